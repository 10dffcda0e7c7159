/*
 * Lists stars in three exclusive tabs: a personal area with favourite and recently seen stars, an
 * A–Z name list with a letter side bar, and a list grouped by category with sticky headers.
 * Category data is requested from the network only when today's date differs from the saved one. A
 * successful response stores the date and writes stars.json on a background thread, and other
 * loads parse that file. parseResult fills both the category list and the flat star list. The flat
 * list is then given sort letters and sorted on a worker thread, which posts to handler to show
 * it. The personal grids are reloaded from the local database on every resume.
 */
package com.quarevex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CategoryStarStikyAdapter;
import com.adapter.StarStikyAdapter;
import com.adapter.StarTopAdapter;
import com.adapter.StarTopRecentAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseFragment;
import com.dao.RecentStar;
import com.dao.RecentStarDao;
import com.dao.SimpleName;
import com.entity.ItemCategoryStar;
import com.entity.ItemStar;
import com.entity.PathConsts;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.galvitec.quyicun.QuyiApplication;
import com.galvitec.quyicun.R;
import com.util.FileDownloadUtil;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.StringUtil;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.util.handle.CharacterParser;
import com.util.handle.PinyinComparator;
import com.util.handle.SideBar;
import com.views.DividerListItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class StarStickyFragment extends BaseFragment {
    /**
     * Flat list of every star with a non-empty title across all categories; parseResult fills it
     * and seperateLists sorts it in place.
     */
    private List<ItemStar> list_star = new ArrayList<>();
    StarStikyAdapter adapter;
    private Activity mActivity;
    private View mMainView;
    private TextView dialog;
    private SideBar sideBar;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private RecyclerView listView;
    private RecyclerView category_list;
    private LinearLayoutManager mLinearLayoutManager;
    CategoryStarStikyAdapter adapter_category;
    private List<ItemCategoryStar> list_category_star;
    private LinearLayout layout_mine;
    private TextView mine, name, catelog;
    /**
     * Holds the date of the last successful network fetch under "last_day_get_stars".
     */
    private SharedPreferences preferences_new_day;

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * so handleMessage runs there. seperateLists sends an empty message from its worker thread
     * once sorting ends; this shows the sorted list and closes the dialog that parseResult opened.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.setDatas(list_star);
            dissMissDialog();
        }
    };
    private GridView gridView_recent;
    private GridView gridView_like;
    StarTopAdapter like_adapter;
    StarTopRecentAdapter recent_adapter;

    private TextView title_my_like;
    private TextView title_my_recent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated: a later call only detaches it from
        // its old parent, so init, and with it loadData, runs once per fragment instance.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_star, container, false);
            init();
        } else {
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            if (parent != null) {
                parent.removeView(mMainView);
            }
        }
        return mMainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化
     */
    private void init() {
        preferences_new_day = mActivity.getSharedPreferences("newday_star_new_day", mActivity.MODE_PRIVATE);
        initView();
        initListener();
    }

    private void initListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the adapter position for the touched letter's section; -1 means no star
                // is filed under that letter, and the list does not scroll.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.scrollToPosition(position);
                }
            }
        });

        // Each of the three tab clicks shows its own content and hides the other two. The side bar
        // appears only with the name list. Each click also resets the text colour and on/off
        // background of all three labels.
        mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_mine.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                category_list.setVisibility(View.GONE);
                mine.setTextColor(getResources().getColor(R.color.white));
                mine.setBackgroundResource(R.drawable.star_bg_left_on);
                name.setTextColor(getResources().getColor(R.color.txt_color));
                name.setBackgroundResource(R.drawable.star_bg_center_off);
                catelog.setTextColor(getResources().getColor(R.color.txt_color));
                catelog.setBackgroundResource(R.drawable.star_bg_right_off);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
                category_list.setVisibility(View.GONE);
                layout_mine.setVisibility(View.GONE);
                sideBar.setVisibility(View.VISIBLE);
                mine.setTextColor(getResources().getColor(R.color.txt_color));
                mine.setBackgroundResource(R.drawable.star_bg_left_off);
                name.setTextColor(getResources().getColor(R.color.white));
                name.setBackgroundResource(R.drawable.star_bg_center_on);
                catelog.setTextColor(getResources().getColor(R.color.txt_color));
                catelog.setBackgroundResource(R.drawable.star_bg_right_off);
            }
        });
        catelog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category_list.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                layout_mine.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                mine.setTextColor(getResources().getColor(R.color.txt_color));
                mine.setBackgroundResource(R.drawable.star_bg_left_off);
                name.setTextColor(getResources().getColor(R.color.txt_color));
                catelog.setTextColor(getResources().getColor(R.color.white));
                name.setBackgroundResource(R.drawable.star_bg_center_off);

                catelog.setBackgroundResource(R.drawable.star_bg_right_on);
            }
        });
    }

    private void initView() {
        // The three lists and their adapters must exist before loadData, because parseResult and
        // the handler write into those adapters.
        initCategoryList();
        initMineList();
        initStarList();
        // Fresh lists are created just before loadData, because parseResult appends to them.
        list_star = new ArrayList<>();
        list_category_star = new ArrayList<>();
        //加载数据
        loadData();
    }

    private void initMineList() {
        // These adapters are attached to the grids only in onResume, and only when there are rows
        // to show.
        like_adapter = new StarTopAdapter(mActivity);
        recent_adapter = new StarTopRecentAdapter(mActivity);
        layout_mine = (LinearLayout) mMainView.findViewById(R.id.layout_mine);
        name = (TextView) mMainView.findViewById(R.id.name);
        mine = (TextView) mMainView.findViewById(R.id.mine);
        catelog = (TextView) mMainView.findViewById(R.id.category);
        gridView_recent = (GridView) mMainView.findViewById(R.id.layout_recent_grid);
        gridView_like = (GridView) mMainView.findViewById(R.id.layout_like_grid);
        title_my_like = (TextView) mMainView.findViewById(R.id.title_my_like);
        title_my_recent = (TextView) mMainView.findViewById(R.id.title_my_recent);
    }

    private void initCategoryList() {
        category_list = (RecyclerView) mMainView.findViewById(R.id.category_list);
        category_list.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        category_list.setLayoutManager(mLinearLayoutManager);
        adapter_category = new CategoryStarStikyAdapter(mActivity);
        category_list.setAdapter(adapter_category);
        // Add the sticky headers decoration
        final StickyRecyclerHeadersDecoration headersDecors = new StickyRecyclerHeadersDecoration(adapter_category);
        category_list.addItemDecoration(headersDecors);
        // Add decoration for dividers between list items
        category_list.addItemDecoration(new DividerListItemDecoration(mActivity, LinearLayoutManager.VERTICAL, 5));

        // On every full data change, invalidateHeaders drops the decoration's cached header views
        // so they are rebuilt for the new items.
        adapter_category.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecors.invalidateHeaders();
            }
        });
    }

    private void initStarList() {
        listView = (RecyclerView) mMainView.findViewById(R.id.fav_list);
        adapter = new StarStikyAdapter(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        listView.setAdapter(adapter);
        // Add the sticky headers decoration
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        listView.addItemDecoration(headersDecor);
        // Add decoration for dividers between list items
        listView.addItemDecoration(new DividerListItemDecoration(mActivity, LinearLayoutManager.VERTICAL, 5));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
        // The parser and comparator are used later by seperateLists to set each star's sort letter
        // and order the list.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) mMainView.findViewById(R.id.sidrbar);
        dialog = (TextView) mMainView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
    }

    private void loadData() {
        // Online, the network is asked only if the saved day differs from today; otherwise
        // stars.json is parsed. Offline, stars.json is parsed, or a toast is shown if it is empty.
        // Example: after a successful fetch earlier today, last_day equals today, so the disk copy
        // is used and no request goes out. If that file is empty on such a same-day online load,
        // nothing is shown and no toast appears.
        if (NetworkUtil.dataConnected(mActivity)) {
            //判断今天是否已从网络获取过
            String last_day = preferences_new_day.getString("last_day_get_stars", "");
            String today = StringUtil.getDateFormat(new Date());
            // The date is saved once the request succeeds, and the day's later loads read
            // stars.json from disk; after a failure the next load asks the network again.
            if (!today.equals(last_day)) {//今天还没获取过
                initData();
            } else {

                String json = FileDownloadUtil.getDataFromDisk("stars.json");
                if (!TextUtils.isEmpty(json)) {
                    parseResult(JSONObject.parseObject(json));
                }
            }
        } else {

            String json = FileDownloadUtil.getDataFromDisk("stars.json");
            if (!TextUtils.isEmpty(json)) {
                parseResult(JSONObject.parseObject(json));
            } else {
                MyToast.showShortToast(mActivity, R.string.no_network);
            }
        }

    }

    private void initData() {
        // On error the dialog is closed here; on success it stays open until the handler has shown
        // the sorted list.
        showDialog(mActivity);
        String mUrl = PathConsts.getUrlStarCategoryList(null);
        OkHttpUtils
                .post().url(mUrl)
                .tag("first")
                .build()
                .execute(new Callback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dissMissDialog();
                        MyToast.makeText(mActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        return JSON.parseObject(response.body().string());
                    }

                    @Override
                    public void onResponse(final Object response) {
                        final JSONObject jsonObject = (JSONObject) response;
                        // errorCode is compared as a string, and "0" means success. Only then is
                        // today recorded and the raw JSON written to stars.json, on a new thread
                        // so the write runs beside parsing.
                        if (jsonObject.getString("errorCode").equals("0")) {
                            SharedPreferences.Editor editor = preferences_new_day.edit();
                            editor.putString("last_day_get_stars", StringUtil.getDateFormat(new Date()));
                            editor.commit();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileDownloadUtil.cacheResult("stars.json", jsonObject
                                            .toString());
                                }
                            }).start();
                            parseResult(jsonObject);
                        } else {
                            dissMissDialog();
                            MyToast.makeText(mActivity, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }

    private void parseResult(JSONObject jsonObject) {
        // The dialog stays up until the handler dismisses it after sorting; parseResult is only
        // given responses whose errorCode is "0".
        showDialog(mActivity);
        JSONObject jsonData = jsonObject.getJSONObject("data");
        // Content read back from stars.json goes through this same check.
        if (jsonObject.getString("errorCode").equals("0")) {
            JSONArray jsonArray = jsonData.getJSONArray("list");
            // Each category's inner list becomes its ItemStar list. Entries whose title is empty
            // or missing are left out of both the category and the flat list. Example: titles "A",
            // "" and "B" keep two stars.
            for (int i = 0; i < jsonArray.size(); i++) {
                ItemCategoryStar itemCategoryStar = new ItemCategoryStar();
                JSONObject json = (JSONObject) jsonArray.get(i);
                itemCategoryStar.setId(json.getString("id"));
                itemCategoryStar.setName(json.getString("title"));
                JSONArray jsonStarArray = json.getJSONArray("list");
                List<ItemStar> list = new ArrayList<>();
                for (int j = 0; j < jsonStarArray.size(); j++) {
                    ItemStar star = new ItemStar();
                    JSONObject jsonStar = jsonStarArray.getJSONObject(j);
                    if (!TextUtils.isEmpty(jsonStar.getString("title"))) {
                        star.setName(jsonStar.getString("title"));
                        star.setImage(jsonStar.getString("pic"));
                        star.setId(jsonStar.getString("id"));
                        list.add(star);
                        // The same ItemStar object sits in both lists, so the sort letters set
                        // later by seperateLists are also on the category items.
                        list_star.add(star);
                    }
                }

                itemCategoryStar.setItemStar(list);

                list_category_star.add(itemCategoryStar);
            }
            // Categories are shown at once; the name list appears only after the background sort.
            adapter_category.setDatas(list_category_star);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    seperateLists();
                }
            }).start();
        }
    }

    private void seperateLists() {
        for (int i = 0; i < list_star.size(); i++) {
            ItemStar entity = list_star.get(i);
            // Takes the first character of the string from characterParser.getSelling and
            // upper-cases it. A letter A–Z becomes the sort letter; anything else, such as a
            // digit, is filed under "#". Example: a spelling starting with "z" gives "Z", and one
            // starting with "3" gives "#".
            String sortString = characterParser.getSelling(entity.getName()).substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                entity.setSortLetters(sortString.toUpperCase());
            } else {
                entity.setSortLetters("#");
            }
        }

        // 根据a-z进行排序源数据
        Collections.sort(list_star, pinyinComparator);
        // This runs on a worker thread, so the adapter update is posted to handler instead of
        // being made here.
        handler.sendEmptyMessage(0);
    }

    /**
     * 为条目填充排序字母
     */
    private ItemStar filledData(ItemStar s) {
        // Applies the same letter rule as seperateLists to a single item, changing it in place and
        // returning it.
        String sortString = characterParser.getSelling(s.getName()).substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            s.setSortLetters(sortString.toUpperCase());
        } else {
            s.setSortLetters("#");
        }
        return s;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only once, so favourites and recent stars changed elsewhere
        // appear when the user comes back.
        super.onResume();
        initMyLike();
        initMyRecent();
    }

    private void initMyRecent() {
        // Rows come back ordered by highest Sysid first, and only the first eight are shown.
        // Example: with 12 rows, subList(0, 8) keeps the eight highest Sysid values.
        List<RecentStar> list_recent_star = QuyiApplication.recentStarDao
                .queryBuilder()
                .orderDesc(RecentStarDao.Properties.Sysid).list();
        // With no rows only the title is hidden; the grid keeps whatever adapter and data it
        // already had.
        if (list_recent_star == null || list_recent_star.size() == 0) {
            title_my_recent.setVisibility(View.GONE);
        } else {
            title_my_recent.setVisibility(View.VISIBLE);
            gridView_recent.setAdapter(recent_adapter);

            if(list_recent_star.size()>8){
                recent_adapter.setData(list_recent_star.subList(0,8));
            }else {
                recent_adapter.setData(list_recent_star);
            }
            
        }
    }

    private void initMyLike() {
        // Loads every favourite in the DAO's default order, with no limit.
        List<SimpleName> list_fav_star = QuyiApplication.favStarDao
                .queryBuilder().list();

        // When there are no favourites the title is hidden and the grid emptied.
        if (list_fav_star == null || list_fav_star.size() == 0) {
            title_my_like.setVisibility(View.GONE);
            like_adapter.setData(list_fav_star);
        } else {
            title_my_like.setVisibility(View.VISIBLE);
            // The like grid first gets its adapter here, once there is at least one favourite.
            gridView_like.setAdapter(like_adapter);
            like_adapter.setData(list_fav_star);
        }
    }
}
