/*
 * Shows a star browser with three panes that the tabs switch between: a "mine" pane with grids of
 * favourite and recently viewed stars, an alphabetical list with a letter side bar, and a category
 * grid headed by a strip of category names. loadData gets the category JSON either from the
 * network or from the stars.json disk cache, and parseResult fills two lists from it: the
 * per-category list_category_star and the flat list_star. The flat list gets sort letters and is
 * sorted on a worker thread, then reaches the sticky list adapter through handler, which also
 * closes the loading dialog. onResume rebuilds the mine pane from the favourite and recent DAOs
 * every time the fragment resumes.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CategoryItemAdapter;
import com.adapter.StarStikyAdapter;
import com.adapter.StarTopAdapter;
import com.adapter.StarTopCategoryAdapter;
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
import com.views.DividerGridItemDecoration;
import com.views.DividerListItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 明星
 */
public class StarFragment extends BaseFragment{


    /**
     * Alphabetical star list backed by the sticky-header adapter; it receives data only through
     * handler, after sorting.
     */
    private RecyclerView listView;
    /**
     * Flat list of every star with a non-empty title across all categories; seperateLists sorts it
     * in place, and initView replaces it with a fresh empty list before loading.
     */
    private List<ItemStar> list_star = new ArrayList<>();
    private PinyinComparator pinyinComparator;
    private TextView mine,name,catelog,title_my_like,title_my_recent;
    private SideBar sideBar;
    private TextView dialog;
    private CharacterParser characterParser;
    private LinearLayout layout_mine;
    private GridView gridView_like,gridView_recent;

    private RecyclerView category_list;
    /**
     * Grid adapter for the stars of the selected category; the name strip is attached as its
     * header view.
     */
    CategoryItemAdapter adapter_category;
    /**
     * One entry per category in server order; an index here matches the same index in
     * categoryStarList and the position tapped in the name strip.
     */
    private List<ItemCategoryStar> list_category_star;

    private View mMainView;
    private Activity mActivity;

    /**
     * Preferences file holding both the date of the last successful fetch and the first-run flag
     * used by initMyLike.
     */
    private SharedPreferences preferences_new_day;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime, so init and the data load run
        // only once; on later calls it is detached from its old parent so the container can add it
        // again.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_star,container,false);
            init();
        }else {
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


    private void init() {
        // Preferences must be opened before initView, because loadData reads the last fetch date
        // from them.
        preferences_new_day = mActivity.getSharedPreferences("newday_star_new_day", Context.MODE_PRIVATE);
        initView();
        initListener();
    }

    private void initListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the first character of the touched letter to a list position;
                // -1 means no star has that letter, and the list is not scrolled.
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    listView.scrollToPosition(position);
                }
            }
        });
        // Each tab shows its own pane, hides the other two, and swaps the text colour and on/off
        // background of all three tabs; the side bar is shown only with the alphabetical list.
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

    /**
     * Views and adapters are built before loadData, because parseResult and the handler write
     * straight into adapter_category, starTopCategoryAdapter and adapter.
     */
    private void initView() {
        initCategoryList();
        initMineList();
        initStarList();
        list_star = new ArrayList<>();
        list_category_star = new ArrayList<>();
        loadData();
    }

    private void initMineList() {
        // These adapters are only filled and attached in onResume; this method also binds the tab
        // views that initListener needs.
        like_adapter = new StarTopAdapter(mActivity);
        recent_adapter = new StarTopRecentAdapter(mActivity);

        layout_mine = (LinearLayout)mMainView.findViewById(R.id.layout_mine);
        name = (TextView)mMainView.findViewById(R.id.name);
        mine = (TextView)mMainView.findViewById(R.id.mine);
        catelog = (TextView)mMainView.findViewById(R.id.category);
        gridView_recent = (GridView)mMainView.findViewById(R.id.layout_recent_grid);
        gridView_like = (GridView)mMainView.findViewById(R.id.layout_like_grid);

        title_my_like = (TextView)mMainView.findViewById(R.id.title_my_like);
        title_my_recent = (TextView)mMainView.findViewById(R.id.title_my_recent);

    }

    private View categoryStarHeaderView;
    private GridView categoryStarTopGridview;
    private StarTopCategoryAdapter starTopCategoryAdapter;
    private LinearLayoutManager mGridLayoutManager;

    private void initCategoryList() {
        // The name strip is inflated without a parent and added as a header of the category
        // adapter, so it scrolls with the grid; tapping a name switches the grid to that category.
        categoryStarHeaderView = LayoutInflater.from(mActivity)
                .inflate(R.layout.fragment_star_category_top,null);
        categoryStarTopGridview = (GridView) categoryStarHeaderView.findViewById(R.id.layout_top_category);
        starTopCategoryAdapter = new StarTopCategoryAdapter(mActivity);
        categoryStarTopGridview.setAdapter(starTopCategoryAdapter);
        categoryStarTopGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                initCurrentCategoryStars(position);
            }
        });

        category_list = (RecyclerView) mMainView.findViewById(R.id.category_list);
        category_list.setHasFixedSize(true);
        //显示是网格型，每行显示4个

        mGridLayoutManager = new GridLayoutManager(mActivity, 4);
        category_list.setLayoutManager(mGridLayoutManager);
        category_list.addItemDecoration( new DividerGridItemDecoration(4,8,false) );
        adapter_category = new CategoryItemAdapter(mActivity);
        adapter_category.addHeaderView(categoryStarHeaderView);
        category_list.setAdapter(adapter_category);
    }

    private void initStarList() {
        listView = (RecyclerView) mMainView.findViewById(R.id.fav_list);
        adapter = new StarStikyAdapter(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        listView.setAdapter(adapter);
        // The sticky header decoration caches header views, so the observer below clears that
        // cache on every onChanged to redraw the letters for the new data.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        listView.addItemDecoration(headersDecor);
        listView.addItemDecoration(new DividerListItemDecoration(mActivity,
                LinearLayoutManager.VERTICAL, 5));

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) mMainView.findViewById(R.id.sidrbar);
        dialog = (TextView) mMainView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
    }

    /**
     * With a connection, the network is hit only on the first load of a calendar day; later loads
     * that day, and all offline loads, read the cached stars.json. The date is saved only once the
     * request succeeds, so after a failure the next load asks the network again.
     */
    private void loadData() {

        if(NetworkUtil.dataConnected(mActivity)){
            // An empty default means a first ever load always fetches; for example, a saved date
            // from yesterday differs from today's formatted date, so initData runs.
            String last_day = preferences_new_day.getString("last_day_get_stars", "");
            String today = StringUtil.getDateFormat(new Date());
            if(!today.equals(last_day)){
                //当天第一次加载时，从网络取数据再存入缓存，成功后记下日期
                initData();
            }else{
                String json = FileDownloadUtil.getDataFromDisk("stars.json");
                // If the cache is empty on a day that has already been fetched, nothing is shown
                // and no message appears.
                if (!TextUtils.isEmpty(json)) {
                    parseResult(JSONObject.parseObject(json));
                }
            }
        }else{
            String json = FileDownloadUtil.getDataFromDisk("stars.json");
            if (!TextUtils.isEmpty(json)) {
                parseResult(JSONObject.parseObject(json));
            } else {
                MyToast.showShortToast(mActivity, R.string.no_network);
            }
        }
    }

    private void initData() {
        // The dialog is closed here on failure or on a non-zero code; after a good response it
        // stays open until the handler runs after sorting.
        showDialog(mActivity);

        String mUrl = PathConsts.getUrlStarCategoryList(null);
        OkHttpUtils
                .get()
                .url(mUrl)
                .tag("first")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        // The body is parsed into a JSONObject in the parse step, and onResponse
                        // casts it back.
                        return JSON.parseObject(response.body().string());
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        dissMissDialog();
                        MyToast.makeText(mActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Object response) {
                        final JSONObject jsonObject = (JSONObject)response;
                        // Only errorCode "0" is cached and parsed and marks today as fetched; any
                        // other code shows the server's errorMsg instead.
                        if (jsonObject.getString("errorCode").equals("0")) {
                            SharedPreferences.Editor editor = preferences_new_day.edit();
                            editor.putString("last_day_get_stars", StringUtil.getDateFormat(new Date()));
                            editor.commit();

                            // The cache write runs on its own thread so disk work is kept off the
                            // callback; parsing carries on without waiting for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileDownloadUtil.cacheResult("stars.json", jsonObject.toString());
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


    /**
     * Category titles in the same order as list_category_star; they are only appended, never
     * cleared.
     */
    private ArrayList<String> categoryStarList = new ArrayList<>();//gridView 上面名字列表，用来适配的
    /**
     * Appends to categoryStarList, list_category_star and list_star without clearing them. It
     * checks errorCode again because cached JSON reaches it unchecked. For example, two categories
     * with three and two titled stars give two categories and five entries in list_star; stars
     * with empty titles go into neither list.
     */
    private void parseResult(JSONObject jsonObject) {
        showDialog(mActivity);
        JSONObject jsonData = jsonObject.getJSONObject("data");
        if (jsonObject.getString("errorCode").equals("0")) {
            JSONArray jsonArray = jsonData.getJSONArray("list");

            for (int i = 0; i < jsonArray.size(); i++) {
                ItemCategoryStar itemCategoryStar = new ItemCategoryStar();
                JSONObject json = (JSONObject) jsonArray.get(i);
                itemCategoryStar.setId(json.getString("id"));
                itemCategoryStar.setName(json.getString("title"));
                categoryStarList.add(json.getString("title"));

                JSONArray jsonStarArray = json.getJSONArray("list");
                List<ItemStar> list = new ArrayList<>();
                for (int j = 0; j < jsonStarArray.size(); j++) {
                    ItemStar star = new ItemStar();

                    JSONObject jsonStar = jsonStarArray.getJSONObject(j) ;
                    if(!TextUtils.isEmpty(jsonStar.getString("title"))){
                        star.setName(jsonStar.getString("title"));
                        star.setImage(jsonStar.getString("pic"));
                        star.setId(jsonStar.getString("id"));
                        list.add(star);
                        list_star.add(star);
                    }
                }
                itemCategoryStar.setItemStar(list);
                list_category_star.add(itemCategoryStar);
            }

            // Needs at least one category, because initCurrentCategoryStars reads
            // list_category_star.get(position) with position 0.
            initCurrentCategoryStars(0);//默认展示第一类
            //新开一个线程去整理明星列表并按字母排序
            new Thread(new Runnable() {
                @Override
                public void run() {
                    seperateLists();//也是用的这个list_star
                }
            }).start();

        }
    }




    /**
     * 分类展示明星的列表
     * @param position
     */
    private void initCurrentCategoryStars(int position) {
        // The strip adapter gets every title together with the selected position, and the grid
        // below gets that category's stars.
        starTopCategoryAdapter.setData(categoryStarList,position);

        adapter_category.setDatas(list_category_star.get(position).getItemStar());
    }


    // seperate lists
    private void seperateLists(){
        for(int i =0;i<list_star.size();i++){
            ItemStar entity = list_star.get(i);
            // get entity's sort key
            String sortString = characterParser.getSelling(entity.getName()).substring(0,1).toUpperCase();
            if(sortString.matches("[A-Z]")){
                entity.setSortLetters(sortString.toUpperCase());
            }else{
                entity.setSortLetters("#");
            }
        }
        Collections.sort(list_star,pinyinComparator);
        handler.sendEmptyMessage(0);
    }


    /**
     * Applies the same letter rule to a single star and returns that same object.
     */
    private ItemStar filledData(ItemStar s) {
        // get entity's sort key
        String sortString = characterParser.getSelling(s.getName()).substring(0,1).toUpperCase();
        if(sortString.matches("[A-Z]")){
            s.setSortLetters(sortString.toUpperCase());
        }else{
            s.setSortLetters("#");
        }
        return s;
    }

    StarTopAdapter like_adapter;
    StarStikyAdapter adapter;

    StarTopRecentAdapter recent_adapter;

    @Override
    public void onResume() {
        super.onResume();
        initMyLike();

        initMyRecent();
    }

    private void initMyRecent() {
        // Newest rows come first through the descending Sysid order, and at most eight are shown;
        // for example, twelve rows are cut to the first eight with subList.
        List<RecentStar> list_recent_star = QuyiApplication.recentStarDao.queryBuilder().orderDesc(RecentStarDao.Properties.Sysid).list();
        if (list_recent_star == null || list_recent_star.size() == 0) {
            title_my_recent.setVisibility(View.GONE);
        } else {
            title_my_recent.setVisibility(View.VISIBLE);
            gridView_recent.setAdapter(recent_adapter);
            if (list_recent_star.size() > 8) {
                recent_adapter.setData(list_recent_star.subList(0, 8));
            } else {
                recent_adapter.setData(list_recent_star);
            }
        }
    }

    private void initMyLike() {
        // The flag defaults to true, so only the first resume after install seeds two default
        // favourites. insertOrReplace keys them by fixed id, so a repeat does not duplicate them,
        // and the flag is then saved as false.
        if(preferences_new_day.getBoolean("is_installed", true)){
            QuyiApplication.favStarDao.insertOrReplace(new SimpleName(Long.valueOf(37), "郭德纲"));
            QuyiApplication.favStarDao.insertOrReplace(new SimpleName(Long.valueOf(142), "岳云鹏"));

            SharedPreferences.Editor editor = preferences_new_day.edit();
            editor.putBoolean("is_installed", false);
            editor.commit();
        }

        // Runs on every resume so favourites changed elsewhere are picked up; the title is hidden
        // and the grid emptied when there are none.
        List<SimpleName> list_fav_star = QuyiApplication.favStarDao.queryBuilder().list();
        if (list_fav_star == null || list_fav_star.size() == 0) {
            title_my_like.setVisibility(View.GONE);
            // The adapter still gets the empty list so that items from an earlier resume
            // disappear.
            like_adapter.setData(list_fav_star);
        } else {
            title_my_like.setVisibility(View.VISIBLE);
            gridView_like.setAdapter(like_adapter);
            like_adapter.setData(list_fav_star);
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the fragment.
     * handleMessage therefore runs there, not on the sorting thread. The message content is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            adapter.setDatas(list_star);
            dissMissDialog();
        }
    };



}
