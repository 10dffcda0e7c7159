/*
 * Builds the home tab: a list of category sections under a header whose image banner pages forward
 * by itself every three seconds. On creation and on each refresh, loadData either reads the last
 * saved reply from disk or fetches it over HTTP, saving a successful reply before parsing it.
 * parseResult appends banner entries and sections to shared lists, gives the sections to the
 * adapter and, on the first parse after initData, builds the banner images, dots and pager
 * adapter. A Timer posts to a main-thread Handler to advance the pager, touches pause and resume
 * it, and a tap opens a screen chosen by the entry's type.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.HomepageAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseFragment;
import com.entity.Homepage;
import com.entity.PathConsts;
import com.entity.ScrollInfo;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.galvitec.quyicun.ChannelListActivity;
import com.galvitec.quyicun.DownloadActivity;
import com.galvitec.quyicun.MediaPlayerActivity;
import com.galvitec.quyicun.MyHistoryActivity;
import com.galvitec.quyicun.PersonalActivity;
import com.galvitec.quyicun.R;
import com.galvitec.quyicun.SearchActivity;
import com.galvitec.quyicun.WebPageActivity;
import com.util.FileDownloadUtil;
import com.util.GlideUtil;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.ParseInfo;
import com.views.DividerListItemDecoration;
import com.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class HomepageFragment extends BaseFragment {

    /**
     * Non-null only while auto-scrolling; startScroll and stopScroll test it against null, so at
     * most one timer runs at a time.
     */
    private Timer timer;
    /**
     * Index into mScrollInfos of the banner page on screen, not the pager's raw position;
     * onPageSelected sets it and the single-tap handler reads it.
     */
    private int current_position;
    private Activity mActivity;
    private View mMainView;
    private View mHeaderView;
    private MyViewPager mScrollpager;
    private ViewGroup mLayoutDots;
    private TextView txt_tip, scrollTitle;
    private ImageView my_download, my_history, my_search;
    /**
     * Banner entries and their images run in parallel: mImages entry i shows mScrollInfos entry
     * i's picture. Both lists are replaced with new ones before every reload.
     */
    private List<ScrollInfo> mScrollInfos = new ArrayList<>();
    private List<ImageView> mImages = new ArrayList<>();
    /**
     * Set by initData and cleared by parseResult once the banner is built, so each load builds the
     * banner images once.
     */
    private boolean mIsRefresh = false;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private HomepageAdapter homepageAdapter;

    /**
     * Category sections from the reply's "list" array, passed whole to the adapter after every
     * parse.
     */
    private List<Homepage> list_homepage = new ArrayList<Homepage>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for inflating views, starting activities, toasts and image loading.
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and loaded only once. A later call returns the same view, first
        // removing it from its old parent, since a view can have only one parent.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fragment_homepage, container, false);
            initView();
            initData();
        } else {
            ViewGroup viewGroup = (ViewGroup) mMainView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mMainView);
            }
        }
        return mMainView;
    }

    private void initView() {
        // initHeader must run first: the adapter below needs mHeaderView and initListener needs
        // mScrollpager.
        initHeader();

        txt_tip = (TextView) mMainView.findViewById(R.id.txt_tip);
        my_download = (ImageView) mMainView.findViewById(R.id.my_download);
        my_history = (ImageView) mMainView.findViewById(R.id.my_history);
        my_search = (ImageView) mMainView.findViewById(R.id.my_search);
        mRefreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.refreshView);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mRecyclerView = (RecyclerView) mMainView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Vertical divider between list rows, passing 10 as the spacing argument.
        mRecyclerView.addItemDecoration(new DividerListItemDecoration(mActivity
                , LinearLayoutManager.VERTICAL, 10));

        homepageAdapter = new HomepageAdapter(mActivity);
        mRecyclerView.setAdapter(homepageAdapter);
        // The banner header becomes the first item of the list, so it scrolls with the sections.
        homepageAdapter.addHeaderView(mHeaderView);
        initListener();
    }

    /**
     * Inflates the banner header and sizes its pager area to the screen width by width*7/15; on a
     * 1080 px wide screen that gives 1080*7/15 = 504 px tall, with integer division dropping any
     * fraction.
     */
    private void initHeader() {
        mHeaderView = LayoutInflater.from(this.mActivity).inflate(R.layout.view_recommend_header, null);
        scrollTitle = (TextView) mHeaderView.findViewById(R.id.scroll_title);
        LinearLayout pagerLayout = (LinearLayout) mHeaderView.findViewById(R.id.view_pager_content);
        mLayoutDots = (ViewGroup) mHeaderView.findViewById(R.id.layout_dots);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 7 / 15);
        pagerLayout.setLayoutParams(params);
        mScrollpager = new MyViewPager(mActivity);
        pagerLayout.addView(mScrollpager);
        mScrollpager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mScrollpager.addOnPageChangeListener(new ViewPagerChangeListener());
        // The adapter is made here but only set on the pager in setScrollImage, once there are
        // images for it to show.
        mViewPagerAdapter = new ViewPagerAdapter();
    }

    /**
     * One handler for the retry tip and the three shortcut icons; the tip hides itself and
     * reloads, the icons each open their own screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.txt_tip:
                    txt_tip.setVisibility(View.GONE);
                    // As on a pull to refresh, parseResult appends, so the lists start empty.
                    mScrollInfos = new ArrayList<>();
                    list_homepage = new ArrayList<>();
                    mImages = new ArrayList<>();
                    initData();
                    break;
                case R.id.my_download:
                    intent.setClass(mActivity, DownloadActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_history:
                    intent.setClass(mActivity, MyHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_search:
                    intent.setClass(mActivity, SearchActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private void initListener() {
        txt_tip.setOnClickListener(onClickListener);
        my_download.setOnClickListener(onClickListener);
        my_history.setOnClickListener(onClickListener);
        my_search.setOnClickListener(onClickListener);
        // Pull to refresh clears the lists the same way as the retry tip, since parseResult only
        // appends.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mScrollInfos = new ArrayList<>();
                list_homepage = new ArrayList<>();
                mImages = new ArrayList<>();
                initData();
            }
        });

        // A tap opens the screen for the entry on show. Type 1 opens the player with the entry's
        // vid as id, vid and seriesId; type 2 opens it as a URL in a web page; type 3 opens a
        // person's page; type 4 opens a channel list; any other type does nothing.
        mScrollpager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // No entries means no banner pages, and current_position would not index anything.
                if (mScrollInfos.size() == 0) {
                    return;
                }
                ScrollInfo scroll_info = mScrollInfos.get(current_position);
                int type = scroll_info.getType();
                Intent intent = new Intent();
                switch (type) {
                    case 1:
                        intent.setClass(mActivity, MediaPlayerActivity.class);
                        intent.putExtra("id", scroll_info.getVid());
                        intent.putExtra("vid", scroll_info.getVid());
                        intent.putExtra("seriesId", scroll_info.getVid());
                        intent.putExtra("resource_type", 3);
                        intent.putExtra("vname", scroll_info.getName());
                        startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(mActivity, WebPageActivity.class);
                        intent.putExtra("url", scroll_info.getVid());
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(mActivity, PersonalActivity.class);
                        intent.putExtra("star_id", scroll_info.getVid());
                        intent.putExtra("star_name", scroll_info.getName());
                        startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(mActivity, ChannelListActivity.class);
                        intent.putExtra("channel_name", scroll_info.getVid());
                        startActivity(intent);
                        break;
                }
            }
        });

        mScrollpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing or dragging pauses auto-scroll so the timer does not move the page
                // under the finger; lifting the finger restarts it.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopScroll();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    startScroll();
                }
                // 解决与下拉刷新控件滑动事件冲突
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the pager, so swiping and the single-tap
                // listener still work.
                return false;
            }
        });
    }

    private void initData() {
        // Marks this load as one that must rebuild the banner when its result is parsed.
        mIsRefresh = true;
        loadData();
    }

    private void loadData() {
        // Falls back to the copy saved on disk only when there is no data connection and no banner
        // entries are loaded yet. The no-network toast shows whether or not a saved copy exists,
        // and the refresh spinner is stopped because no request will end it.
        if (!NetworkUtil.dataConnected(mActivity) && mScrollInfos.isEmpty()) {
            String json = FileDownloadUtil.getDataFromDisk("homepage.json");
            if (!TextUtils.isEmpty(json)) {
                parseResult(JSONObject.parseObject(json));
            }
            MyToast.showShortToast(mActivity, R.string.no_network);
            mRefreshLayout.setRefreshing(false);
        } else {
            // Shows the progress dialog only when the swipe spinner is not already showing, so a
            // pull to refresh does not get two indicators.
            if (!mRefreshLayout.isRefreshing()) {
                showDialog(mActivity);
            }
            String mUrl = PathConsts.getUrlHomePage("");
            OkHttpUtils
                    .get()
                    .url(mUrl)
                    .tag("first")
                    .build()
                    .execute(new Callback() {

                        @Override
                        public Object parseNetworkResponse(Response response) throws Exception {
                            // Reads the whole body as a JSON object, which onResponse receives as
                            // its argument.
                            return JSON.parseObject(response.body().string());
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Shows the tip, whose tap clears the lists and retries the load.
                            txt_tip.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResponse(Object response) {
                            final JSONObject jsonObject = (JSONObject) response;
                            String status = jsonObject.getString("errorCode");
                            // An errorCode of "0" means success. The reply is saved to disk on a
                            // new thread so the write does not hold up parsing, and that saved
                            // copy is what the offline path reads.
                            if (status.equals("0")) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        FileDownloadUtil.cacheResult("homepage.json", jsonObject.toString());
                                    }
                                }).start();
                                parseResult(jsonObject);
                            } else {
                                // Any other code shows the server's errorMsg and leaves the
                                // current data as it is.
                                MyToast.makeText(mActivity, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            dissMissDialog();
                            mRefreshLayout.setRefreshing(false);

                        }
                    });
        }
    }

    /**
     * Reads "scroll" and "list" from the reply's "data" object and appends to the shared lists; a
     * missing array is skipped. Banner fields map "mid" to vid and "title" to name. Each section
     * takes its name from "category", with its videos and people parsed by ParseInfo.
     */
    private void parseResult(JSONObject result) {
        JSONObject dataObject = result.getJSONObject("data");
        JSONArray scrollArray = dataObject.getJSONArray("scroll");
        if (scrollArray != null) {
            for (int i = 0; i < scrollArray.size(); i++) {
                ScrollInfo scrollInfo = new ScrollInfo();
                JSONObject object = scrollArray.getJSONObject(i);
                scrollInfo.setId((object.getString("id")));
                scrollInfo.setVid(object.getString("mid"));
                scrollInfo.setType(object.getInteger("type"));
                scrollInfo.setPic(object.getString("pic"));
                scrollInfo.setName(object.getString("title"));
                mScrollInfos.add(scrollInfo);
            }
        }

        JSONArray jsonArray = dataObject.getJSONArray("list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                Homepage homepage = new Homepage();
                JSONObject object = jsonArray.getJSONObject(i);
                homepage.setName(object.getString("category"));
                homepage.setSeriesList(ParseInfo.getSeries(object.getJSONArray("videos")));
                homepage.setUserList(ParseInfo.getUsers(object.getJSONArray("peoples")));
                list_homepage.add(homepage);
            }
        }

        // The adapter gets the full section list each time, not just the new entries.
        homepageAdapter.setDatas(list_homepage);

        if (mIsRefresh) {
            setScrollImage(mScrollInfos);
            mIsRefresh = false;
        }
    }

    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * Makes one image per banner entry and shows them in the pager. An empty or null list returns
     * early, leaving the dots and adapter unset. Each image is tagged with its picture URL so
     * instantiateItem can load the same picture into a copy.
     */
    private void setScrollImage(List<ScrollInfo> scrollInfos) {
        if (scrollInfos == null || scrollInfos.isEmpty()) {
            return;
        }
        for (ScrollInfo info : scrollInfos) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(R.id.tag_first, info.getPic());
            GlideUtil.showAsBitmapWithCenterCrop(mActivity, imageView.getTag(R.id.tag_first).toString(), imageView);
            mImages.add(imageView);
        }

        initDots();
        // setAdapter moves the pager back to page 0, and a shorter list may not reach the old index.
        current_position = 0;
        mScrollpager.setAdapter(mViewPagerAdapter);
        startScroll();
    }

    /**
     * position is an index into mScrollInfos. Every dot is reset to normal and then the one at
     * position is focused; the null checks skip a position with no matching dot.
     */
    private void refreshDots(int position) {
        scrollTitle.setText(mScrollInfos.get(position).getName());
        for (int i = 0; i < mLayoutDots.getChildCount(); i++) {
            View dot = mLayoutDots.getChildAt(i);
            if (null != dot) {
                dot.setBackgroundResource(R.mipmap.dot_normal);
            }
        }
        View dot = mLayoutDots.getChildAt(position);
        if (null != dot) {
            dot.setBackgroundResource(R.mipmap.dot_focused);
        }
    }

    /**
     * Rebuilds the dots, one per image with a 6 px left margin, and focuses the first.
     * setScrollImage only calls this after adding at least one image, so child 0 exists.
     */
    private void initDots() {
        mLayoutDots.removeAllViews();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView dot = new ImageView(mActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 6;
            dot.setLayoutParams(layoutParams);
            dot.setBackgroundResource(R.mipmap.dot_normal);
            mLayoutDots.addView(dot);
        }
        mLayoutDots.getChildAt(0).setBackgroundResource(R.mipmap.dot_focused);
    }

    /**
     * Makes the banner look endless. The page count is Integer.MAX_VALUE and each page maps to an
     * image by modulo. An image still shown in another slot (as with one or two entries) is copied
     * for the new slot, and destroyItem removes a slot's view.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A near-endless page count lets the user and the timer keep moving forward without
            // reaching an end.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The raw position maps to an image by modulo: with 3 images, position 7 gives 7 % 3 = 1,
         * the second image. With no images, nothing is added and null is returned. The view goes
         * in at index 0 of the pager's children.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            if (null != mImages && mImages.size() != 0) {
                view = mImages.get(position % mImages.size());
                ViewParent vp = view.getParent();
                // A view still in another slot stays there: this slot gets its own copy.
                if (vp != null) {
                    ImageView copy = new ImageView(mActivity);
                    copy.setScaleType(ImageView.ScaleType.FIT_XY);
                    GlideUtil.showAsBitmapWithCenterCrop(mActivity, view.getTag(R.id.tag_first).toString(), copy);
                    view = copy;
                }
                try {
                    ((ViewPager) container).addView(view, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page is stale on a data change, so all
            // pages are made again.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No pager state is saved or restored: restoreState does nothing and saveState returns
         * null.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * Keeps current_position, the banner title and the dots in step with the page shown.
     */
    public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // On any change of scroll state, asks the pager's parent not to take over the touch,
            // so a banner swipe stays with the pager.
            mScrollpager.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Returns on an empty list, which would otherwise divide by zero in the modulo below.
            if (mScrollInfos.size() == 0) {
                return;
            }
            // Maps the raw page to an entry index; with 5 entries, page 12 gives 12 % 5 = 2.
            int current_index = position % mScrollInfos.size();
            current_position = current_index;
            refreshDots(current_index);
        }

    }

    /**
     * Also drops any tick already posted to the handler, so the page does not move after scrolling
     * stops.
     */
    private void stopScroll() {
        if (timer != null) {
            handler_auto_next.removeMessages(0);
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The first tick comes 3 s after starting, then one every 3 s. TimerTask runs on the timer's
     * own thread, so it only posts message 0 and the handler moves the pager on the main thread.
     */
    private void startScroll() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler_auto_next.sendEmptyMessage(0);
                }
            }, 3 * 1000, 3 * 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler_auto_next = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((mScrollInfos != null) && (mScrollInfos.size() > 1)) {
                int index = mScrollpager.getCurrentItem() + 1;
                mScrollpager.setCurrentItem(index, true);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog and stops the banner's timer, so neither outlives the fragment.
        dissMissDialog();
        stopScroll();
    }
}
