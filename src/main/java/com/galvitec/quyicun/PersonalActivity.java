/*
 * Shows one star's detail screen. The header holds an avatar, a blurred background and an
 * expandable intro, and a tab pager has three pages: works, comments and pictures. Each page is
 * fed the "star_id" and "star_name" extras of the launching Intent. onCreate opens a loading
 * dialog, sizes the header images, builds the pages, wires the listeners and records the visit in
 * the recent-star table. The favourite toggle keeps is_add_fav_star in step with favStarDao rows
 * keyed by the star id. Every DB call parses "star_id" with Long.parseLong, so a missing or
 * non-numeric extra throws NumberFormatException.
 */
package com.galvitec.quyicun;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.TabStarViewPagerAdapter;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseCompActivity;
import com.dao.RecentStar;
import com.dao.SimpleName;
import com.quarevex.CommentFragment;
import com.quarevex.StarMasterpieceFragment;
import com.quarevex.StarPictureFragment;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.util.GlideUtil;
import com.util.MyToast;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人详情页
 */
public class PersonalActivity extends BaseCompActivity {

    private ViewPager mViewPager;
    private ImageView star_icon, fav_star_add;
    private ImageView star_bg_icon_big;
    private EditText comment_content;
    private LinearLayout layout_send_comment;
    private ExpandableTextView expTv1;
    private ValueAnimator anim;

    private StarMasterpieceFragment starMasterpieceFragment;
    private CommentFragment commentFragment;
    private Activity mActivity;
    private boolean is_add_fav_star = false;
    private TextView toolbar_title;
    TabStarViewPagerAdapter tabStarViewPagerAdapter;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置背景透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_personal);
        mActivity = this;
        // Within this class the dialog is closed only in setHeadView, so it stays up until
        // something calls that method with the header data.
        showDialog(mActivity);
        calculateTuanzhiItemWH();
        // initView must run before initData and bindListener, because both use views it looks up,
        // such as toolbar_title, mViewPager, mTabLayout and fav_star_add.
        initView();
        initData();
        bindListener();
        // Runs on every creation, so the star's recent-visit time is refreshed each time this
        // screen opens.
        addRecentStar();
    }

    private void calculateTuanzhiItemWH() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }


    private void initData() {
        // Reads fav_star_add, so it needs initView to have run. It only changes the icon when a
        // favourite row exists, and otherwise leaves the icon as it is.
        checkInDB();
        // A 300 ms animator from 0 to 1, kept in a field so onDestroy can cancel it.
        anim = ObjectAnimator.ofFloat(0f, 1f).setDuration(300);
        //初始化两个Fragment
        starMasterpieceFragment = new StarMasterpieceFragment();
        commentFragment = new CommentFragment();

        // The works and comments fragments share this one Bundle, so each gets the same star name,
        // id and the type "artist"; the pictures fragment reads the id as "star_id".
        Bundle bundle = new Bundle();
        bundle.putString("name", this.getIntent().getStringExtra("star_name"));
        bundle.putString("id", this.getIntent().getStringExtra("star_id"));
        bundle.putString("type", "artist");

        toolbar_title.setText(this.getIntent().getStringExtra("star_name"));
        starMasterpieceFragment.setArguments(bundle);
        commentFragment.setArguments(bundle);
        StarPictureFragment starPictureFragment = new StarPictureFragment();
        Bundle pictureBundle = new Bundle();
        pictureBundle.putString("star_id", this.getIntent().getStringExtra("star_id"));
        starPictureFragment.setArguments(pictureBundle);

        List<Fragment> fragments = new ArrayList<>();
        // Page order matters: index 0 is the works page, index 1 the comments page and index 2
        // the pictures page. onPageSelected shows the comment bar only for page 1.
        fragments.add(0, starMasterpieceFragment);
        fragments.add(1, commentFragment);
        fragments.add(2, starPictureFragment);
        // The adapter's page order fixes the tab positions. setupWithViewPager makes swipes move
        // the selected tab and builds tabs from the adapter.
        tabStarViewPagerAdapter = new TabStarViewPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(tabStarViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(tabStarViewPagerAdapter);
    }

    private void initView() {
        comment_content = (EditText) this.findViewById(R.id.comment_content);
        layout_send_comment = (LinearLayout) this.findViewById(R.id.layout_sendComment);
        fav_star_add = (ImageView) this.findViewById(R.id.add_fav_star);
        expTv1 = (ExpandableTextView) this.findViewById(R.id.expand_text_view);
        star_bg_icon_big = (ImageView) this.findViewById(R.id.group_icon_big);
        star_icon = (ImageView) this.findViewById(R.id.star_icon);

        /**
         * 动态计算图片的宽高
         */
        LinearLayout.LayoutParams star_icon_layoutparams = (LinearLayout.LayoutParams) star_icon.getLayoutParams();
        // The avatar is a square a quarter of the screen wide, e.g. 1080 px gives 270 x 270 px.
        star_icon_layoutparams.width = ViewUtil.getScreenWidth(mActivity) / 4;
        star_icon_layoutparams.height = ViewUtil.getScreenWidth(mActivity) / 4;
        star_icon.setLayoutParams(star_icon_layoutparams);

        // These casts require star_icon's parent in activity_personal to be a LinearLayout and the
        // background's parent to be a RelativeLayout, or a ClassCastException is thrown.
        RelativeLayout.LayoutParams star_bg_layoutparams = (RelativeLayout.LayoutParams) star_bg_icon_big.getLayoutParams();
        star_bg_layoutparams.width = ViewUtil.getScreenWidth(mActivity);
        // Keeps a 3:2 shape across the full width. With 1080 px the height is 1080 * 2 / 3 = 720
        // px, and integer division truncates any fraction.
        star_bg_layoutparams.height = ViewUtil.getScreenWidth(mActivity) * 2 / 3;
        star_icon.setLayoutParams(star_icon_layoutparams);
        star_bg_icon_big.setLayoutParams(star_bg_layoutparams);

        toolbar_title = (TextView) this.findViewById(R.id.tv_title);
        mTabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) this.findViewById(R.id.viewPager);

    }

    /**
     * One listener serves both the back arrow and the favourite star.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_back:
                    onBackPressed();
                    break;
                case R.id.add_fav_star:
                    // The flag flips only after the DB write and icon change, so the next tap does
                    // the opposite action.
                    if (is_add_fav_star) {
                        deleStarFromDB();
                        is_add_fav_star = false;
                    } else {
                        setStarToDB();
                        is_add_fav_star = true;
                    }
                    break;
            }
        }
    };

    private void bindListener() {
        fav_star_add.setOnClickListener(clickListener);
        findViewById(R.id.top_back).setOnClickListener(clickListener);


        // A tab tap moves the pager. The check skips setCurrentItem when the pager is already on
        // that page, as happens when a swipe itself selected the tab.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                //viewPage的位置没有改变，才让他去设置当前的Item
                if (i != mViewPager.getCurrentItem()) {
                    mViewPager.setCurrentItem(i);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                // Only page 1 (comments) shows the comment input; works and pictures hide it.
                if (i != 1) {
                    layout_send_comment.setVisibility(View.GONE);
                } else {
                    layout_send_comment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a prompt and sends nothing.
                if (TextUtils.isEmpty(comment_content.getText().toString())) {
                    MyToast.makeText(mActivity, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The limit counts the trimmed length, so whitespace at the ends is free. For
                // example, 200 letters with spaces around them pass, but 201 letters are rejected.
                if (TextUtils.getTrimmedLength(comment_content.getText().toString()) > 200) {
                    MyToast.makeText(mActivity, "输入内容不能超过200个字符", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This activity only validates the text. The actual posting is done by
                // commentFragment.sendData.
                commentFragment.sendData();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the animator and drops the reference when the screen is torn down.
        if (anim != null) {
            anim.cancel();
            anim = null;
        }
    }


    /**
     * Public so that code holding this activity can fill the header. It reads the keys "pic",
     * "bg_pic" and "intro", passes 15 to the blur helper for the background, then closes the
     * loading dialog opened in onCreate.
     */
    public void setHeadView(JSONObject info) {
        GlideUtil.showRoundAsBitmapWithCenterCrop(this, info.getString("pic"), star_icon);
        GlideUtil.showBlurImage(this, info.getString("bg_pic"), star_bg_icon_big, 15);
        expTv1.setText(info.getString("intro"));
        dissMissDialog();
    }

    private void setStarToDB() {

        // Rows are keyed by the numeric star id, which checkInDB also loads by, so insertOrReplace
        // overwrites an existing row rather than adding a second one.
        SimpleName simpleName = new SimpleName(Long.parseLong(this.getIntent().getStringExtra("star_id")), this.getIntent().getStringExtra("star_name"));
        QuyiApplication.favStarDao.insertOrReplace(simpleName);
        fav_star_add.setImageResource(R.mipmap.public_fav_star_on);
        MyToast.makeText(mActivity, "添加喜欢成功", Toast.LENGTH_SHORT).show();
    }

    private void deleStarFromDB() {
        SimpleName simpleName = new SimpleName(Long.parseLong(this.getIntent().getStringExtra("star_id")), this.getIntent().getStringExtra("star_name"));
        // The delete matches on the same id key. The icon switches off and the toast shows
        // whatever the table held.
        QuyiApplication.favStarDao.delete(simpleName);
        fav_star_add.setImageResource(R.mipmap.public_fav_star_off);
        MyToast.makeText(mActivity, "取消喜欢成功", Toast.LENGTH_SHORT).show();
    }

    private void checkInDB() {
        // The star id from the Intent is the primary key looked up in the favourites table.
        long star_id = Long.parseLong(this.getIntent().getStringExtra("star_id"));
        SimpleName simpleName = QuyiApplication.favStarDao.load(star_id);
        if (simpleName != null) {
            is_add_fav_star = true;
            fav_star_add.setImageResource(R.mipmap.public_fav_star_on);
        }
    }

    private void addRecentStar() {
        // Any earlier row for this star is removed before a fresh row with the current time is
        // inserted, so each star keeps one entry holding its latest visit time.
        RecentStar current_star = QuyiApplication.recentStarDao.load(Long.parseLong(this.getIntent().getStringExtra("star_id")));
        RecentStar recentStar = new RecentStar(Long.parseLong(this.getIntent().getStringExtra("star_id")), System.currentTimeMillis(), this.getIntent().getStringExtra("star_name"));
        if (current_star != null) {
            QuyiApplication.recentStarDao.delete(current_star);
        }
        QuyiApplication.recentStarDao.insertOrReplace(recentStar);
    }

}
