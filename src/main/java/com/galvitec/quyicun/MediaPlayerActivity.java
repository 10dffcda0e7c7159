package com.galvitec.quyicun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.TabStarViewPagerAdapter;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseNormalActivity;
import com.bean.M3u8Info;
import com.bean.Series;
import com.dao.DownloadVideo;
import com.dao.FavCollect;
import com.dao.FavCollectDao;
import com.dao.PlayHistory;
import com.dao.SerieItemHistory;
import com.entity.CommonConsts;
import com.entity.PathConsts;
import com.entity.VideoFrom;
import com.quarevex.CommentFragment;
import com.quarevex.VideoRecFragment;
import com.player.M3u8Factory_api_js;
import com.player.M3u8Factory_local;
import com.player.MyVideoView;
import com.player.MyVideoView_Android;
import com.player.MyVideoView_Vitamio;
import com.service.DownloadService;
import com.util.FileDownloadUtil;
import com.util.GlideUtil;
import com.util.M3u8Parser;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.ShareUtil;
import com.util.StringUtil;
import com.util.ViewUtil;

import io.vov.vitamio.Vitamio;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class MediaPlayerActivity extends BaseNormalActivity {
    /**
     * Milliseconds without interaction before handler_displayToolbar hides the controllers. Each
     * click, touch-up on the video and seek-bar release removes the pending message and posts a
     * new one, so the delay restarts from the last interaction.
     */
    public static final int LENGTH_DISPLAYTOOLBAR = 4000;
    /**
     * Milliseconds the unlock button stays visible on the lock overlay before handler_displayLock
     * hides it again.
     */
    public static final int LENGTH_DISPLAYLOCK = 3000;
    /**
     * reloadVideo compares error_count >= RETRY_MAX, so the second counted player error triggers
     * the give-up or decoder-switch branch. refreshTime compares retry_count > RETRY_MAX instead.
     */
    public static final int RETRY_MAX = 2;
    /**
     * Both message codes are 0. Each handler only ever receives one kind of message, so the shared
     * value does not collide, and removeMessages(0) clears everything pending on that handler.
     */
    public static final int MESSAGE_DISPLAYTOOLBAR = 0;
    public static final int MESSAGE_REFRESH = 0;
    /**
     * 网络视频播放信息
     */
    private Intent intent;
    /**
     * id and seriesId go through Long.parseLong for DAO keys (downloads, favourites, histories),
     * so they must hold numeric text whenever those paths run. For a file opened by a view intent,
     * id stays null.
     */
    private String id, vid, video_name, resource_url, seriesId;
    /**
     * video_from is 0 when no site is given; startPlay only indexes VideoFrom.sites when it is
     * above 0. resource_type is 1 for a local file, 2 for a downloaded video and 3 for an online
     * one; startPlay, loadVideo_local and loadVideo_http set it.
     */
    private int video_from, resource_type;
    /**
     * Set by loadUri on every load. reloadVideo loads it again, and seekAndPlay loads the current
     * split afresh while it is still null.
     */
    private String video_url;//视频播放地址
    /**
     * All four are milliseconds. video_position is absolute across all splits (player position
     * plus split start). pre_position_refresh holds the previous tick's value for stall detection.
     * seek_position is the offset inside the current split that onVideoPrepared applies.
     */
    private long video_duration, video_position, pre_position_refresh, seek_position;//视频时长，断点位置，视频刷新点，快进位置
    /**
     * Formatted total length, written next to the seek bar while it is dragged. It is replaced in
     * onVideoPrepared.
     */
    private String txt_duration = "00:00:00";
    /**
     * The percent (0 to 100) comes from the split-update broadcast. The index is the split
     * startM3u8Cache asked to prefetch, always current_index + 1, and the completed broadcast
     * marks that index in split_cached.
     */
    private int m3u8_cache_percent, m3u8_cache_index;//下一片段缓冲百分比、下一片段序号
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private boolean isLike = false;
    //图标获取
    private ImageView bt_play, bt_lock, bt_unlock, bt_back, img_loading, img_battery, set_video_orientation, author_image, play_download, play_like, play_share, back_gray;
    private TextView select_screen_size_50, select_screen_size_75, select_screen_size_100, select_screen_size_full;
    private TextView text_video_clear, text_clear_1, text_clear_2, text_clear_3, text_video_from, text_screen_size, author_name, play_count;
    private View select_clear_lists;
    private TextView progress_light_volume, scrolling_current_time, scrolling_offset, txt_current_position, txt_total_duration, txt_clock, txt_title;
    private View layout_controllers, frame_process, layout_scrolling_progress, layout_scrolling_time, screen_size_lists, frame_black_when_switch, frame_lock;
    private RelativeLayout frame_loading;
    private SeekBar videoSeekBar;
    //视频控件
    private MyVideoView videoView;
    private WebView webView;
    private FrameLayout frame_video;
    private CoordinatorLayout layout_content;
    private LinearLayout layout_send_comment;
    //页签
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private EditText comment_content;
    //fragemnt
    private VideoRecFragment videoRecFragment;
    private CommentFragment commentFragment;
    TabStarViewPagerAdapter tabStarViewPagerAdapter;

    //m3u8
    private M3u8Info m3u8;
    /**
     * 播放器控制变量
     */
    private int pre_position_touch;
    private int videoWidth, videoHeight;
    private int screenWidth, screenHeight;
    /**
     * wait_count counts consecutive one-second ticks with an unchanged position; at 10 it triggers
     * a reload. retry_count counts reloads and drops back to 0 as soon as the position advances
     * again.
     */
    private int retry_count, wait_count;// 因播放卡住重试次数
    private int error_count;//因播放出错(非网络)重试次数
    private SharedPreferences preferences_setting;
    /**
     * isFirstLoad gates the resume toast in onVideoPrepared and the per-item history lookup in
     * handler_get_video. isStartedCacheNext is true while DownloadService is asked to prefetch the
     * next split. isCacheCompleted also suppresses the loading spinner in startRotate_loading.
     */
    private boolean isFirstLoad = true, isStartedCacheNext = false, isCacheCompleted = false;
    /**
     * switchScreenWindow and switchClearWindow close the other two menus before toggling their
     * own, and switchFromWindow closes both others as well.
     */
    private boolean is_screen_size_shown = false, is_select_clear_shown = false, is_select_from_shown = false;
    private M3u8Factory_api_js factory_api_js;
    /**
     * current_from_index is the position of the playing source in from_websites, which matches the
     * order of select_video_froms' children. count_error_from counts automatic switches since the
     * last manual pick; autoChangeVideoFrom gives up once it reaches the number of sources.
     */
    private int current_from_index, count_error_from;
    private TextView item_current_from;
    private TextView pre_text_select_screen, pre_text_select_clear;
    private ConnectivityManager connectivityManager;
    private BroadcastReceiver broadcastReceiver;
    private Series series;
    private RotateAnimation rotateAnimation;
    /**
     * isVisible_toolbar_clicked records at touch-down whether the controllers were hidden.
     * onSingleTapUp only hides them when they were already showing when the finger went down.
     */
    private boolean is_landscape = false, isVisible_toolbar_clicked = false;
    /**
     * One LayoutParams object for each orientation, applied to frame_video. show_vertical_view and
     * show_landscape_view overwrite their width and height every time they run.
     */
    private LinearLayout.LayoutParams params_portrait, params_landscape;
    //弹窗动画
    private int move_topMargin_from, move_bottomMargin_screen, move_bottomMargin_clear, move_rightMargin_from, move_rightMargin_screen, move_rightMargin_clear;
    private int move_window_height_from, move_window_height_screen, move_window_height_clear;
    private int color_font, color_font_selected;
    /**
     * Display density, used to turn dp into px. 12 * density is the resting margin a menu snaps to
     * when fully shown.
     */
    private float screnn_scale;//屏幕密度
    private String pic_cover = "", pic_duration = "";//封面地址，时长
    /**
     * Pixels moved per 50 ms frame. For a 140 px menu starting at -140, the frames give -80, -20
     * and then +40; the loop stops because the value is no longer below 0 and snaps to 12 dp, so
     * opening takes about three frames.
     */
    private int move_step = 60;
    @SuppressLint("HandlerLeak")
    Handler handler_move_window_screen = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (is_screen_size_shown) {
                screen_size_lists.setVisibility(View.VISIBLE);
                move_bottomMargin_screen += move_step;
                if (move_bottomMargin_screen < 0) {
                    sendEmptyMessageDelayed(MESSAGE_REFRESH, 50);
                } else {
                    // Showing overshoots 0 by up to one step. The margin is snapped to the 12 dp
                    // resting value instead of keeping the overshoot.
                    move_bottomMargin_screen = (int) (12 * screnn_scale);
                }
            } else {
                move_bottomMargin_screen -= move_step;
                // Hiding stops once the margin reaches minus the menu height, so the whole menu
                // sits past the bottom edge. INVISIBLE rather than GONE keeps its measured height
                // for the next getHeight().
                if (move_bottomMargin_screen > -move_window_height_screen) {
                    sendEmptyMessageDelayed(MESSAGE_REFRESH, 50);
                } else {
                    move_bottomMargin_screen = -move_window_height_screen;
                    screen_size_lists.setVisibility(View.INVISIBLE);
                }
            }
            // New params on every frame, with the height fixed to the measured menu height so the
            // menu keeps its size while only the margin changes.
            RelativeLayout.LayoutParams layoutParams_move = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, move_window_height_screen);
            layoutParams_move.bottomMargin = move_bottomMargin_screen;
            layoutParams_move.rightMargin = move_rightMargin_screen;
            screen_size_lists.setLayoutParams(layoutParams_move);
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handler_move_window_clear = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (is_select_clear_shown) {
                select_clear_lists.setVisibility(View.VISIBLE);
                move_bottomMargin_clear += move_step;
                if (move_bottomMargin_clear < 0) {
                    sendEmptyMessageDelayed(MESSAGE_REFRESH, 50);
                } else {
                    move_bottomMargin_clear = (int) (12 * screnn_scale);
                }
            } else {
                move_bottomMargin_clear -= move_step;
                if (move_bottomMargin_clear > -move_window_height_clear) {
                    sendEmptyMessageDelayed(MESSAGE_REFRESH, 50);
                } else {
                    move_bottomMargin_clear = -move_window_height_clear;
                    select_clear_lists.setVisibility(View.INVISIBLE);
                }
            }
            RelativeLayout.LayoutParams layoutParams_move = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, move_window_height_clear);
            layoutParams_move.bottomMargin = move_bottomMargin_clear;
            layoutParams_move.rightMargin = move_rightMargin_clear;
            select_clear_lists.setLayoutParams(layoutParams_move);
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handler_move_window_from = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (is_select_from_shown) {
                select_video_froms.setVisibility(View.VISIBLE);
                move_topMargin_from += move_step;
                if (move_topMargin_from < 0) {
                    sendEmptyMessageDelayed(MESSAGE_REFRESH, 50);
                } else {
                    move_topMargin_from = (int) (12 * screnn_scale);
                }
            } else {
                move_topMargin_from -= move_step;
                if (move_topMargin_from > -move_window_height_from) {
                    sendEmptyMessageDelayed(MESSAGE_REFRESH, 50);
                } else {
                    move_topMargin_from = -move_window_height_from;
                    select_video_froms.setVisibility(View.INVISIBLE);
                }
            }
            RelativeLayout.LayoutParams layoutParams_move = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, move_window_height_from);
            layoutParams_move.topMargin = move_topMargin_from;
            layoutParams_move.rightMargin = move_rightMargin_from;
            select_video_froms.setLayoutParams(layoutParams_move);
        }
    };
    /**
     * -1 selects the fill-screen branch of switchVideoScale; 50, 75 and 100 scale the screen box
     * by that percent.
     */
    private int screen_size_percent = 100;// -1、50、75、100，-1表示全屏
    /**
     * 0 means no choice yet: that is the preference default, and it is passed to the factory as
     * the requested clarity. initDefaultVideoClear replaces it with m3u8.current_clear once a list
     * arrives.
     */
    private int video_clear = 0;//清晰度：1=标清,2=高清,3=超清
    long touchTime = 0;
    long waitTime = 2000;
    /**
     * A tap within 200 ms of the last accepted tap toggles play and pause instead of the toolbar.
     * touchTime is not updated on that second tap: with taps at 1000, 1150 and 1190 ms, both later
     * taps toggle playback.
     */
    long waitDoubleClickTime = 200;
    /**
     * 顶部和底部工具条
     */
    private ViewGroup layout_top, layout_bottom;
    private AudioManager mAudioManager;
    /**
     * 最大声音
     */
    private int mMaxVolume;
    /**
     * 当前声音
     */
    private int current_volume = -1;
    /**
     * 当前亮度
     */
    private float current_brightness = -1;
    /**
     * 播放器状态，-1：准备加载，2:正常播放，3:用户暂停，5:出错暂停
     */
    private int status = -1;
    /***
     * 显示工具条消息
     */
    private static Handler handler_displayToolbar;
    /***
     * 显示锁屏解锁消息
     */
    private static Handler handler_displayLock;
    /**
     * 显示当前播放进度消息
     */
    private static Handler handler_refresh;
    /**
     * 获取m3u8消息
     */
    private static Handler handler_get_video;
    /**
     * Container that switchDecoder empties and refills with the chosen video view implementation.
     */
    private ViewGroup layout_player;
    /**
     * Filled by initVideoFromItems with one TextView per source, in from_websites order.
     * autoChangeVideoFrom indexes its children by current_from_index, so that order must match.
     */
    private ViewGroup select_video_froms;
    private GestureDetector gestureDetector;
    private boolean isLockScreen = false;//锁屏锁定
    private boolean isTouched = false;//拖动进度条
    /**
     * '0' until the first onScroll of a gesture locks it to 'x' (seek) or 'y' (brightness or
     * volume). It is reset at touch-up, so one gesture cannot change axis partway through.
     */
    private char scrolling_orientation = '0';//滑动方向
    /**
     * Locked to 'v' (volume) or 'l' (light) by the side of the screen a vertical gesture started
     * on; reset at touch-up.
     */
    private char scrolling_orientation_light_volume = '0';//亮度、音量滑动方向
    /**
     * Name of the source picked by the user or by autoChangeVideoFrom. handler_get_video compares
     * it with m3u8.current_from and redirects when they differ.
     */
    private String current_from_website;
    /**
     * Attached to the top and bottom bars. It consumes every touch so taps on the bars never reach
     * frame_video's gesture handling, holds the auto-hide timer while a finger is down and
     * restarts it at lift.
     */
    private View.OnTouchListener doNotingOnTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                handler_displayToolbar.sendEmptyMessageDelayed(MESSAGE_DISPLAYTOOLBAR, LENGTH_DISPLAYTOOLBAR);
            }
            return true;//拦截View TouchEvent
        }
    };
    /**
     * One listener serves every control, dispatched by view id. After the switch, every click
     * restarts the auto-hide timer.
     */
    private View.OnClickListener btOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_play:
                    // Resumes only when neither the status nor the player reports playing;
                    // otherwise it pauses. The spinner shown here stays until refreshTime sees the
                    // position move.
                    if (status != 2 && !videoView.isPlaying()) {
                        bt_play.setImageResource(R.mipmap.mov_icon_pause);
                        videoView.start();
                        status = 2;
                        startRotate_loading();
                    } else {
                        pause_play();
                    }
                    break;
                case R.id.bt_back:
                    //控制旋转全屏方向
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    break;
                case R.id.bt_lock:
                    //屏幕锁定
                    isLockScreen = true;
                    MyToast.makeText(MediaPlayerActivity.this, "屏幕锁定", Toast.LENGTH_SHORT).show();
                    layout_controllers.setVisibility(View.GONE);
                    frame_lock.setVisibility(View.VISIBLE);
                    bt_unlock.setVisibility(View.VISIBLE);
                    handler_displayLock.removeMessages(MESSAGE_DISPLAYTOOLBAR);
                    handler_displayLock.sendEmptyMessageDelayed(MESSAGE_DISPLAYTOOLBAR, LENGTH_DISPLAYLOCK);
                    break;
                case R.id.bt_unlock:
                    //解除屏幕锁定
                    isLockScreen = false;
                    MyToast.makeText(MediaPlayerActivity.this, "解除屏幕锁定", Toast.LENGTH_SHORT).show();
                    layout_controllers.setVisibility(View.VISIBLE);
                    frame_lock.setVisibility(View.GONE);
                    break;
                case R.id.set_video_orientation:
                    //控制旋转全屏方向
                    if (!is_landscape) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                    }
                    break;
                case R.id.text_screen_size:
                    switchScreenWindow();
                    break;
                case R.id.select_screen_size_50:
                    //缩放为50%
                    screen_size_percent = 50;
                    switchVideoScale();
                    break;
                case R.id.select_screen_size_75:
                    //缩放为75%
                    screen_size_percent = 75;
                    switchVideoScale();
                    break;
                case R.id.select_screen_size_100:
                    //缩放为100%
                    screen_size_percent = 100;
                    switchVideoScale();
                    break;
                case R.id.select_screen_size_full:
                    //全屏适应
                    screen_size_percent = -1;
                    switchVideoScale();
                    break;
                case R.id.text_video_clear:
                    // A video that has a download record keeps its clarity. Status 2 is reported
                    // as downloaded; any other status as downloading.
                    DownloadVideo downloadVideo = QuyiApplication.downloadVideoDao.load(Long.parseLong(id));
                    if (downloadVideo != null) {
                        String mark = "";
                        if (downloadVideo.getStatus() == 2) {
                            mark = "已下载";
                        } else {
                            mark = "下载中";
                        }
                        MyToast.makeText(MediaPlayerActivity.this, "该视频" + mark + "，不能切换清晰度。", Toast.LENGTH_SHORT).show();
                    } else {
                        switchClearWindow();
                    }
                    break;
                case R.id.select_clear_1:
                    //标清
                    if (video_clear != 1) {
                        video_clear = 1;
                        switchVideoClear();
                    } else {
                        switchClearWindow();
                    }
                    break;
                case R.id.select_clear_2:
                    //高清
                    if (video_clear != 2) {
                        video_clear = 2;
                        switchVideoClear();
                    } else {
                        switchClearWindow();
                    }
                    break;
                case R.id.select_clear_3:
                    //超清
                    if (video_clear != 3) {
                        video_clear = 3;
                        switchVideoClear();
                    } else {
                        switchClearWindow();
                    }
                    break;
                case R.id.text_video_from:
                    // "来源" is the label the button has until initVideoFromItems writes a source
                    // name, so it means no source list has loaded. The menu toggles in every case
                    // after the toast.
                    if (text_video_from.getText().toString().equals("来源")) {
                        MyToast.makeText(MediaPlayerActivity.this, "没有加载到可播放的源？\n程序猿哥哥已收到立即修正。。", Toast.LENGTH_SHORT).show();
                    } else if (!is_select_from_shown && m3u8 != null && m3u8.from_websites != null && m3u8.from_websites.length < 2) {
                        MyToast.makeText(MediaPlayerActivity.this, "只有一个源？\n程序猿哥哥会不断补充的。。", Toast.LENGTH_SHORT).show();
                    }
                    switchFromWindow();
                    break;
                case R.id.play_download:
                    //缓存视频
                    downloadVideo = QuyiApplication.downloadVideoDao.load(Long.parseLong(id));
                    if (downloadVideo != null) {
                        if (downloadVideo.getStatus() == 2) {
                            MyToast.makeText(MediaPlayerActivity.this, "已经下载过该视频", Toast.LENGTH_SHORT).show();
                        } else {
                            MyToast.makeText(MediaPlayerActivity.this, "正在下载该视频", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        MyToast.makeText(MediaPlayerActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
                        startDownload();
                        play_download.setImageResource(R.mipmap.video_download_done);
                    }
                    break;
                case R.id.play_share:
                    //分享
                    ShareUtil.shareVideo(MediaPlayerActivity.this, id, video_name, video_name, pic_cover, PathConsts.GOV_URL);
                    break;
                case R.id.play_like:
                    //添加收藏
                    if (isLike) {
                        delLike();
                    } else {
                        addLike();
                    }
                    break;
                case R.id.back_gray:
                    finish();
                    break;
                default:
                    break;
            }
            // Runs for every click, including ids the switch ignores, so any press keeps the
            // controllers up for another LENGTH_DISPLAYTOOLBAR.
            handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
            handler_displayToolbar.sendEmptyMessageDelayed(MESSAGE_DISPLAYTOOLBAR, LENGTH_DISPLAYTOOLBAR);
        }
    };
    /**
     * Progress is whole-video milliseconds, because onVideoPrepared sets the max to
     * video_duration. Until then the max is still SeekBar's default of 100, which the getMax() >
     * 100 checks treat as inactive.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        /**
         * 拖到结束时
         * progress：当前进度
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i("test", "onStopTrackingTouch");
            isTouched = false;
            // The real seek happens only on release, through seekAndPlay, which maps the
            // whole-video position onto a split when a list is loaded.
            if (video_duration > 0 && seekBar.getMax() > 100) {
                seekAndPlay(seekBar.getProgress());
            }
            layout_scrolling_progress.setVisibility(View.GONE);
            handler_displayToolbar.sendEmptyMessageDelayed(MESSAGE_DISPLAYTOOLBAR, LENGTH_DISPLAYTOOLBAR);
        }

        /**
         * 开始拖动
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i("test", "onStartTrackingTouch");
            isTouched = true;
            // Swaps the brightness and volume frame for the time overlay while dragging, and holds
            // the auto-hide timer until release.
            if (video_duration > 0 && seekBar.getMax() > 100) {
                frame_process.setVisibility(View.GONE);
                layout_scrolling_progress.setVisibility(View.VISIBLE);
                layout_scrolling_time.setVisibility(View.VISIBLE);
            }
            handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
        }

        /**
         * 拖动过程：触摸不一定会改变progress
         * progress：当前进度
         * fromUser：是否由用户拖动引起
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (video_duration > 0 && seekBar.getMax() > 100) {
                String str_time = StringUtil.getTimeFormat(progress, false);
                txt_current_position.setText(str_time);
                txt_total_duration.setText(txt_duration);
                if (layout_scrolling_progress.isShown()) {
                    // The offset is measured from pre_position_touch, the progress captured at the
                    // last touch-down on the video frame.
                    String txt_offset = StringUtil.getTimeFormat_scrolled(progress - pre_position_touch);
                    str_time = StringUtil.getTimeFormat(progress, true);
                    scrolling_current_time.setText(str_time);
                    scrolling_offset.setText(txt_offset);
                }
            }
        }
    };
    /**
     * Fed by frame_video's touch listener through gestureDetector. Taps toggle the controllers or
     * playback; scrolls seek, or change brightness or volume.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            long currentTime = System.currentTimeMillis();
            // At least waitDoubleClickTime after the last accepted tap, the tap toggles the
            // controllers; sooner, it counts as a double tap.
            if (currentTime - touchTime >= waitDoubleClickTime) {
                touchTime = currentTime;
                if (!layout_controllers.isShown()) {
                    layout_controllers.setVisibility(View.VISIBLE);
                    if (!is_landscape) {
                        back_gray.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Closes any open menu before hiding, so no menu is left floating without its
                    // toolbar.
                    if (!isVisible_toolbar_clicked && layout_controllers.isShown()) {
                        if (is_select_clear_shown) {
                            switchClearWindow();
                        }
                        if (is_screen_size_shown) {
                            switchScreenWindow();
                        }
                        if (is_select_from_shown) {
                            switchFromWindow();
                        }
                        layout_controllers.setVisibility(View.GONE);
                        back_gray.setVisibility(View.GONE);
                        isVisible_toolbar_clicked = false;
                    }
                }
                // Any tap that leaves the controllers showing restarts the hide timer.
                if (layout_controllers.isShown()) {
                    handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
                    handler_displayToolbar.sendEmptyMessageDelayed(MESSAGE_DISPLAYTOOLBAR, LENGTH_DISPLAYTOOLBAR);
                }
            } else {
                // Double-tap branch: pauses when either the status or the player says playing,
                // otherwise resumes.
                if (status == 2 || videoView.isPlaying()) {
                    pause_play();
                } else {
                    bt_play.setImageResource(R.mipmap.mov_icon_pause);
                    videoView.start();
                    status = 2;
                    startRotate_loading();
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Guard against a scroll with a missing start or current event.
            if (e1 == null || e2 == null) {
                return false;
            }
            // The first scroll event of a gesture picks the axis by whichever distance is larger.
            // A horizontal seek holds the auto-hide timer so the toolbar stays up during the drag.
            if (scrolling_orientation == '0') {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrolling_orientation = 'x';
                    frame_process.setVisibility(View.GONE);
                    layout_scrolling_time.setVisibility(View.VISIBLE);
                    handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
                } else {
                    scrolling_orientation = 'y';
                    frame_process.setVisibility(View.VISIBLE);
                    layout_scrolling_time.setVisibility(View.GONE);
                }
            }
            layout_scrolling_progress.setVisibility(View.VISIBLE);
            if (scrolling_orientation == 'x') {
                layout_controllers.setVisibility(View.VISIBLE);
                if (videoSeekBar.getMax() > 100) {
                    // GestureDetector reports the previous x minus the current x, so swiping right
                    // gives a negative distance and moves forward. For a 3,000,000 ms video the
                    // step is 180 ms per px, so 10 px moves 1,800 ms.
                    int offset = (int) (getStepLength(video_duration) * distanceX);
                    int position = videoSeekBar.getProgress() - offset;
                    // Clamped to the seek bar's range so a long swipe stops at the start or the
                    // end.
                    if (position < 0) {
                        position = 0;
                    }
                    if (position > videoSeekBar.getMax()) {
                        position = videoSeekBar.getMax();
                    }
                    // Only the bar moves here. The seek is committed at touch-up in frame_video's
                    // listener.
                    videoSeekBar.setProgress(position);
                }
            } else {
                frame_process.setVisibility(View.VISIBLE);
                float x_old = e1.getX();
                int windowWidth = videoView.getWidth();
                // distanceY is positive when the finger moves up, which raises the value. 50 px up
                // gives 0.05, that is 5 % brightness or 5 % of the maximum volume.
                float per = distanceY * 0.001f;
                // The x where the gesture started decides the target: right half for volume, left
                // half for brightness.
                if (x_old > windowWidth / 2) {
                    changeVolumeSlide(per);
                } else {
                    changeBrightnessSlide(per);
                }
                if (scrolling_orientation_light_volume == '0') {
                    if (x_old > windowWidth / 2) {
                        scrolling_orientation_light_volume = 'v';
                    } else {
                        scrolling_orientation_light_volume = 'l';
                    }
                }

            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }


        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.i("test", "onShowPress");
        }

    };
    /**
     * Accumulates fractional volume steps between scroll events, because the stream volume is an
     * integer index.
     */
    private float volume_changed = 0.0f;
    /**
     * Click on an item in the source menu. Each item's tag holds that source's id from
     * m3u8.from_ids.
     */
    View.OnClickListener fromItemsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (item_current_from != null) {
                // Tapping the source already selected only closes the menu.
                if (item_current_from.equals(v)) {
                    moveWindow_from(false);
                    return;
                } else {
                    item_current_from.setTextColor(color_font);
                }
            }
            item_current_from = (TextView) v;
            item_current_from.setTextColor(color_font_selected);
            current_from_website = item_current_from.getText().toString();
            text_video_from.setText(item_current_from.getText());
            moveWindow_from(false);
            String id = v.getTag().toString();
            if (id != null) {
                MyToast.makeText(MediaPlayerActivity.this, "切换来源为：" + current_from_website, Toast.LENGTH_SHORT).show();
                status = 2;
                videoView.pause();
                // A manual pick resets the automatic-switch counter. Setting status to 2 makes the
                // new source start once prepared; vid is passed as null and the site index as 0.
                count_error_from = 0;
                loadVideo_http(id, null, video_name, 0);
            }
        }
    };
    private boolean isRotating = false;
    private boolean isFinished = false;

    /**
     * The order matters. initViews creates the video view before initListeners binds to it;
     * initReceiver creates the handlers that startPlay posts to; the extras must be read before
     * startPlay; initFragment needs id to be set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        initViews();
        intent = getIntent();
        initListeners();
        initReceiver();
        preferences_setting = getSharedPreferences("preferences_setting", MODE_PRIVATE);
        //获取上次保存的清晰度
        video_clear = preferences_setting.getInt("video_clear", 0);
        video_from = intent.getIntExtra("from", 0);
        resource_type = intent.getIntExtra("resource_type", 0);
        id = intent.getStringExtra("id");
        vid = intent.getStringExtra("vid");
        video_name = intent.getStringExtra("vname");
        seriesId = intent.getStringExtra("seriesId");
        startPlay();
        initFragment();
        checkIsLike();
    }

    private void checkIsLike() {
        // A local file opened by a view intent has no id to look up.
        int count_fav = id == null ? 0 : (int) QuyiApplication.favCollectDao.queryBuilder().where(FavCollectDao.Properties.Id.eq(id)).buildCount().count();
        if (count_fav > 0) {
            isLike = true;
            play_like.setImageResource(R.mipmap.public_fav_on);
        } else {
            isLike = false;
            play_like.setImageResource(R.mipmap.public_fav_off);
        }
    }

    /**
     * Closes the other two menus, toggles the scale menu and highlights the current scale when
     * opening.
     */
    private void switchScreenWindow() {
        if (is_select_clear_shown) {
            is_select_clear_shown = false;
            moveWindow_clear(is_select_clear_shown);
        }
        if (is_select_from_shown) {
            is_select_from_shown = false;
            moveWindow_from(is_select_from_shown);
        }
        is_screen_size_shown = !is_screen_size_shown;
        if(is_screen_size_shown) setSelectScreenColor();
        moveWindow_screenSize(is_screen_size_shown);
    }

    private void switchClearWindow() {
        if (is_screen_size_shown) {
            is_screen_size_shown = false;
            moveWindow_screenSize(is_screen_size_shown);
        }
        if (is_select_from_shown) {
            is_select_from_shown = false;
            moveWindow_from(is_select_from_shown);
        }
        is_select_clear_shown = !is_select_clear_shown;
        moveWindow_clear(is_select_clear_shown);
    }

    private void switchFromWindow() {
        if (is_screen_size_shown) {
            is_screen_size_shown = false;
            moveWindow_screenSize(is_screen_size_shown);
        }
        if (is_select_clear_shown) {
            is_select_clear_shown = false;
            moveWindow_clear(is_screen_size_shown);
        }
        is_select_from_shown = !is_select_from_shown;
        moveWindow_from(is_select_from_shown);
    }

    /**
     * Starts the slide from the menu's current margins and cancels any frame still pending. The
     * height is read after sendEmptyMessage, but the message only runs later on the main thread,
     * so the first frame already sees it.
     */
    private void moveWindow_screenSize(boolean window_screen_size_visible) {
        is_screen_size_shown = window_screen_size_visible;
        RelativeLayout.LayoutParams layoutParams_move = (RelativeLayout.LayoutParams) screen_size_lists.getLayoutParams();
        move_bottomMargin_screen = layoutParams_move.bottomMargin;
        move_rightMargin_screen = layoutParams_move.rightMargin;
        handler_move_window_screen.removeMessages(MESSAGE_REFRESH);
        handler_move_window_screen.sendEmptyMessage(MESSAGE_REFRESH);
        move_window_height_screen = screen_size_lists.getHeight();
    }

    /**
     * Same sequence as moveWindow_screenSize for the clarity menu.
     */
    private void moveWindow_clear(boolean window_visible) {
        is_select_clear_shown = window_visible;
        RelativeLayout.LayoutParams layoutParams_move = (RelativeLayout.LayoutParams) select_clear_lists.getLayoutParams();
        move_bottomMargin_clear = layoutParams_move.bottomMargin;
        move_rightMargin_clear = layoutParams_move.rightMargin;
        handler_move_window_clear.removeMessages(MESSAGE_REFRESH);
        handler_move_window_clear.sendEmptyMessage(MESSAGE_REFRESH);
        move_window_height_clear = select_clear_lists.getHeight();

    }

    /**
     * Same sequence for the source menu, using its top margin.
     */
    private void moveWindow_from(boolean window_visible) {
        is_select_from_shown = window_visible;
        RelativeLayout.LayoutParams layoutParams_move = (RelativeLayout.LayoutParams) select_video_froms.getLayoutParams();
        move_topMargin_from = layoutParams_move.topMargin;
        move_rightMargin_from = layoutParams_move.rightMargin;
        handler_move_window_from.removeMessages(MESSAGE_REFRESH);
        handler_move_window_from.sendEmptyMessage(MESSAGE_REFRESH);
        move_window_height_from = select_video_froms.getHeight();
    }

    /**
     * Binds the views, creates the first video view through switchDecoder, records the screen size
     * in pixels and applies the layout for the starting orientation.
     */
    private void initViews() {
        author_image = (ImageView) findViewById(R.id.author_image);
        play_like = (ImageView) findViewById(R.id.play_like);
        play_download = (ImageView) findViewById(R.id.play_download);
        play_share = (ImageView) findViewById(R.id.play_share);
        back_gray = (ImageView) findViewById(R.id.back_gray);
        play_count = (TextView) findViewById(R.id.play_count);
        author_name = (TextView) findViewById(R.id.author_name);
        layout_content = (CoordinatorLayout) findViewById(R.id.main_content);
        frame_video = (FrameLayout) findViewById(R.id.fram_chat_video);
        webView = (WebView) findViewById(R.id.player_webview);
        color_font = Color.parseColor("#ffffff");
        color_font_selected = Color.parseColor("#FF7900");
        screnn_scale = getResources().getDisplayMetrics().density;
        layout_player = (ViewGroup) findViewById(R.id.layout_player);
        // Both branches pick the Vitamio decoder.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            switchDecoder(true);
        } else {
            switchDecoder(true);
        }
        layout_top = (ViewGroup) findViewById(R.id.layout_top);
        layout_bottom = (ViewGroup) findViewById(R.id.layout_bottom);
        bt_play = (ImageView) findViewById(R.id.bt_play);
        bt_back = (ImageView) findViewById(R.id.bt_back);
        bt_lock = (ImageView) findViewById(R.id.bt_lock);
        bt_unlock = (ImageView) findViewById(R.id.bt_unlock);
        screen_size_lists = findViewById(R.id.screen_size_lists);
        text_screen_size = (TextView) findViewById(R.id.text_screen_size);
        select_screen_size_50 = (TextView) findViewById(R.id.select_screen_size_50);
        select_screen_size_75 = (TextView) findViewById(R.id.select_screen_size_75);
        select_screen_size_100 = (TextView) findViewById(R.id.select_screen_size_100);
        select_screen_size_full = (TextView) findViewById(R.id.select_screen_size_full);
        select_clear_lists = findViewById(R.id.select_clear_lists);
        text_video_clear = (TextView) findViewById(R.id.text_video_clear);
        text_clear_1 = (TextView) findViewById(R.id.select_clear_1);
        text_clear_2 = (TextView) findViewById(R.id.select_clear_2);
        text_clear_3 = (TextView) findViewById(R.id.select_clear_3);
        text_video_from = (TextView) findViewById(R.id.text_video_from);
        select_video_froms = (ViewGroup) findViewById(R.id.select_video_froms);
        txt_total_duration = (TextView) findViewById(R.id.txt_total_duration);
        txt_current_position = (TextView) findViewById(R.id.txt_current_position);
        txt_title = (TextView) findViewById(R.id.video_title);
        videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        scrolling_current_time = (TextView) findViewById(R.id.scrolling_current_time);
        scrolling_offset = (TextView) findViewById(R.id.scrolling_offset);
        progress_light_volume = (TextView) findViewById(R.id.progress_light_volume);
        txt_clock = (TextView) findViewById(R.id.txt_clock);
        img_battery = (ImageView) findViewById(R.id.img_battery);
        set_video_orientation = (ImageView) findViewById(R.id.set_video_orientation);
        layout_controllers = findViewById(R.id.layout_controllers);
        layout_scrolling_progress = findViewById(R.id.layout_scrolling_progress);
        layout_scrolling_time = findViewById(R.id.layout_scrolling_time);
        frame_process = findViewById(R.id.frame_process);
        img_loading = (ImageView) findViewById(R.id.img_loading);
        frame_loading = (RelativeLayout) findViewById(R.id.frame_loading);
        frame_lock = findViewById(R.id.frame_lock);
        frame_black_when_switch = findViewById(R.id.frame_black_when_switch);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // On a screen under 600 px wide, the play button's side margins are dropped.
        if (screenWidth < 600) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bt_play.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            bt_play.setLayoutParams(params);
        }
        params_landscape = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_portrait = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // is_landscape is still false here, so the portrait layout is applied first.
        if (is_landscape) {
            /*横屏*/
            show_landscape_view();
        } else {
            /*竖屏*/
            show_vertical_view();
        }
    }

    private void initListeners() {
        // The maximum music-stream volume sets the scale for changeVolumeSlide.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(this, onGestureListener);
        videoSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        bt_play.setOnClickListener(btOnClickListener);
        bt_back.setOnClickListener(btOnClickListener);
        bt_lock.setOnClickListener(btOnClickListener);
        bt_unlock.setOnClickListener(btOnClickListener);
        text_screen_size.setOnClickListener(btOnClickListener);
        select_screen_size_50.setOnClickListener(btOnClickListener);
        select_screen_size_75.setOnClickListener(btOnClickListener);
        select_screen_size_100.setOnClickListener(btOnClickListener);
        select_screen_size_full.setOnClickListener(btOnClickListener);
        text_video_clear.setOnClickListener(btOnClickListener);
        text_clear_1.setOnClickListener(btOnClickListener);
        text_clear_2.setOnClickListener(btOnClickListener);
        text_clear_3.setOnClickListener(btOnClickListener);
        text_video_from.setOnClickListener(btOnClickListener);
        // Returns isLockScreen, so the overlay consumes touches only while locked. Each touch-down
        // toggles the unlock button and restarts its hide timer when it is shown.
        frame_lock.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (bt_unlock.getVisibility() == View.VISIBLE) {
                        bt_unlock.setVisibility(View.GONE);
                    } else {
                        bt_unlock.setVisibility(View.VISIBLE);
                        handler_displayLock.removeMessages(MESSAGE_DISPLAYTOOLBAR);
                        handler_displayLock.sendEmptyMessageDelayed(MESSAGE_DISPLAYTOOLBAR, LENGTH_DISPLAYLOCK);
                    }
                }
                return isLockScreen;
            }
        });
        layout_top.setOnTouchListener(doNotingOnTouchListener);
        layout_bottom.setOnTouchListener(doNotingOnTouchListener);
        set_video_orientation.setOnClickListener(btOnClickListener);
        play_download.setOnClickListener(btOnClickListener);
        play_share.setOnClickListener(btOnClickListener);
        play_like.setOnClickListener(btOnClickListener);
        back_gray.setOnClickListener(btOnClickListener);
    }

    /**
     * Replaces the video view with a Vitamio or a platform implementation. Vitamio is initialised
     * once per application; if that fails, the method returns and keeps the old view, which is
     * still null on the very first call. The new view gets fresh listeners, and the caller must
     * load a URL into it.
     */
    private void switchDecoder(boolean isSoftDecoder) {
        Log.i("test", "switchDecoder:" + isSoftDecoder);
        if (isSoftDecoder) {
            Log.i("test", "切换到软解码");
            if (!QuyiApplication.getInstance().isVitamioInitialized()) {
                boolean isInit = Vitamio.initialize(getApplicationContext(), getResources().getIdentifier("libarm", "raw", getPackageName()));
                if (!isInit) {
                    return;
                }
            }
            videoView = new MyVideoView_Vitamio(this);
        } else {
            videoView = new MyVideoView_Android(this);
        }
        layout_player.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(params);
        layout_player.addView((View) videoView);
        initPlayerListener();
    }

    /**
     * The two player types expose the same getters on unrelated classes, hence the instanceof
     * branches. For a split list, video_duration already comes from total_seconds; only when that
     * was 0 is the player's duration used, and it is also stored as split 0's length in seconds.
     */
    private void onVideoPrepared(Object mediaPlayer) {
        Log.i("test", "onVideoPrepared");
        stopRotate_loading();
        videoSeekBar.setEnabled(true);
        if (videoView instanceof MyVideoView_Android) {
            MediaPlayer mPlayer = (MediaPlayer) mediaPlayer;
            videoWidth = mPlayer.getVideoWidth();
            videoHeight = mPlayer.getVideoHeight();
            if (resource_type == 1) {
                video_duration = mPlayer.getDuration();
            }
            if (m3u8 != null && video_duration == 0) {
                video_duration = mPlayer.getDuration();
                m3u8.seconds[0] = video_duration / 1000;
            }
        } else if (videoView instanceof MyVideoView_Vitamio) {
            io.vov.vitamio.MediaPlayer mPlayer = (io.vov.vitamio.MediaPlayer) mediaPlayer;
            videoWidth = mPlayer.getVideoWidth();
            videoHeight = mPlayer.getVideoHeight();
            if (resource_type == 1) {
                video_duration = mPlayer.getDuration();
            }
            if (m3u8 != null && video_duration == 0) {
                video_duration = mPlayer.getDuration();
                m3u8.seconds[0] = video_duration / 1000;
            }
        }
        videoView.setSizeParams(videoWidth, videoHeight);
        Log.i("test", "duration:" + video_duration + ",status:" + status);
        // The seek bar works in int milliseconds, which covers durations of up to about 596 hours.
        videoSeekBar.setMax((int) video_duration);
        txt_current_position.setVisibility(View.VISIBLE);
        txt_total_duration.setVisibility(View.VISIBLE);
        txt_title.setText(video_name);
        txt_duration = StringUtil.getTimeFormat(video_duration, false);
        // The secondary bar shows the whole length for a local file and for a one-split download;
        // otherwise it shows the seconds downloaded times 1000.
        if (resource_type == 1) {
            videoSeekBar.setSecondaryProgress((int) video_duration);//只能显示静态值
        } else if (resource_type == 2 && m3u8 != null) {
            if (m3u8.split_num == 1) {
                videoSeekBar.setSecondaryProgress((int) video_duration);
            } else {
                videoSeekBar.setSecondaryProgress((int) (m3u8.total_seconds_downloaded * 1000));
            }
        }
        // First prepare after a fresh load: resume from history unless within 5 s of the end. With
        // a duration of 600,000 and a saved 597,000, the position is above 595,000, so playback
        // restarts at 0. If that lands on a different split, it reloads and returns, and the next
        // prepare starts playback.
        if (isFirstLoad && m3u8 != null) {
            isFirstLoad = false;
            if (video_position > 0) {
                if (video_position < video_duration - 5000) {
                    MyToast.makeText(MediaPlayerActivity.this, "上次播放到：" + StringUtil.getTimeFormat(video_position, false), Toast.LENGTH_SHORT).show();
                } else {
                    video_position = 0;
                    seek_position = 0;
                    if (m3u8.switchSplitIndexByPostion(0)) {
                        loadUri(m3u8.getCurrentUrl(true), 0);
                        return;
                    }
                }
            }
        }
        // seek_position is the offset inside the split just loaded, stored by loadUri.
        if (seek_position > 0) {
            Log.i("test", "seek_position:" + seek_position);
            videoView.seekTo((int) seek_position);
        }
        if (screen_size_percent != 100) {
            switchVideoScale();
        }
        // Playback starts only if nothing paused it while the source was loading.
        if (status == 2) {
            videoView.start();
            bt_play.setImageResource(R.mipmap.mov_icon_pause);
        }
        // The black cover shown at the start of a load stays up until the new source is ready.
        frame_black_when_switch.setVisibility(View.GONE);
    }


    /**
     * If more splits follow, it moves to the next one unless playback is error-paused. After the
     * last split, a series item gets -1 stored as its position; otherwise the user is told it has
     * ended.
     */
    private void onVideoCompletion() {
        if (m3u8 != null && m3u8.current_index < m3u8.split_num - 1) {
            if (status != 5) {
                nextSplit();
            }
        } else {
            if (series != null) {
                saveItemHistory(-1);
            } else {
                MyToast.makeText(this, "播放结束了", Toast.LENGTH_SHORT).show();
                bt_play.setImageResource(R.mipmap.mov_icon_play);
            }
        }
    }

    private void onVideoError(int what, int extra) {
        Log.e("test", "播放出错：" + what);
        // Every player error counts toward error_count, since error_type 1 is passed.
        reloadVideo(0, 1);
    }

    /**
     * Wraps each player type's own listener interfaces so both feed the same prepared, completion
     * and error handlers.
     */
    private void initPlayerListener() {
        if (videoView instanceof MyVideoView_Android) {
            //准备完毕时执行
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    onVideoPrepared(mediaPlayer);
                }
            });

            //播放完毕时执行
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Detaches the surface, resets the player and reattaches the holder, so the
                    // same player can accept the next split's path.
                    mp.setDisplay(null);
                    mp.reset();
                    mp.setDisplay(videoView.getHolder());
                    onVideoCompletion();
                }
            });

            //播放错误时执行
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onVideoError(what, extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also fire
                    // its completion callback.
                    return true;
                }
            });
        } else if (videoView instanceof MyVideoView_Vitamio) {
            //准备完毕时执行
            videoView.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {


                @Override
                public void onPrepared(io.vov.vitamio.MediaPlayer mediaPlayer) {
                    onVideoPrepared(mediaPlayer);
                }

            });

            //播放完毕时执行
            videoView.setOnCompletionListener(new io.vov.vitamio.MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
                    mp.setDisplay(null);
                    mp.reset();
                    mp.setDisplay(videoView.getHolder());
                    onVideoCompletion();
                }
            });

            //播放错误时执行
            videoView.setOnErrorListener(new io.vov.vitamio.MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
                    onVideoError(what, extra);
                    return true;
                }
            });
        }
    }


    /**
     * -1 stretches to the full screen size with no aspect check. Otherwise the screen box is
     * scaled by the percent and one side is shrunk to the video's aspect. At 1920x1080 and 75 %,
     * the box is 1440x810; a 640x480 video gives 640*810 < 480*1440, so the width becomes 1080 and
     * the result is 1080x810.
     */
    private void switchVideoScale() {
        setSelectScreenColor();
        if (screen_size_percent < 0) {
            Log.d("test", "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
            videoView.setVideoScale(screenWidth, screenHeight, true);
        } else {
            int mWidth = screenWidth * screen_size_percent / 100;
            int mHeight = screenHeight * screen_size_percent / 100;
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * mHeight > videoHeight * mWidth) {
                    mHeight = videoHeight * mWidth / videoWidth;
                } else if (videoWidth * mHeight < videoHeight * mWidth) {
                    mWidth = videoWidth * mHeight / videoHeight;
                }
            }
            Log.d("test", "mWidth: " + mWidth + " mHeight: " + mHeight);
            videoView.setVideoScale(mWidth, mHeight, false);
        }
        // Picking a size closes the scale menu.
        if (is_screen_size_shown) {
            switchScreenWindow();
        }
    }

    /**
     * Restores white on the previous choice, highlights the current one and copies its label to
     * the button. An unknown percent leaves the previous selection highlighted.
     */
    private void setSelectScreenColor() {
        if (pre_text_select_screen != null) {
            pre_text_select_screen.setTextColor(Color.parseColor("#FFFFFF"));
        }
        switch (screen_size_percent) {
            case -1:
                pre_text_select_screen = select_screen_size_full;
                break;
            case 50:
                pre_text_select_screen = select_screen_size_50;
                break;
            case 75:
                pre_text_select_screen = select_screen_size_75;
                break;
            case 100:
                pre_text_select_screen = select_screen_size_100;
                break;
            default:
                break;
        }
        if (pre_text_select_screen != null) {
            pre_text_select_screen.setTextColor(Color.parseColor("#FF7900"));
            text_screen_size.setText(pre_text_select_screen.getText());
        }
    }

    /**
     * Steps back 2 s before reloading. For an online video, the split cache is cleaned, because
     * splits fetched at the old clarity do not match the new list. The choice is saved as the
     * default for later videos. loadVideo_http zeroes video_position, so the position survives
     * only through the history rows written here.
     */
    private void switchVideoClear() {
        setSelectClearColor();
        switchClearWindow();
        videoView.pause();
        video_position -= 2000;
        if (video_position < 0) {
            video_position = 0;
        }
        if (resource_type == 3) {
            clearM3u8Cache();
        }
        Log.i("test", "切换清晰度：" + video_clear);
        SharedPreferences.Editor editor = preferences_setting.edit();
        editor.putInt("video_clear", video_clear);
        editor.commit();
        saveHistory();
        saveItemHistory((int) video_position);
        count_error_from = 0;
        loadVideo_http(id, vid, video_name, video_from);
        // Set after the reload request so this load skips the per-item history lookup and the
        // resume toast.
        isFirstLoad = false;
        String desc = null;
        switch (video_clear) {
            case 1:
                desc = "标清";
                break;
            case 2:
                desc = "高清";
                break;
            case 3:
                desc = "超清";
                break;
        }
        MyToast.makeText(this, "切换至" + desc, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows only the clarities the list offers and sizes the menu for 1, 2, or otherwise 3 rows
     * (60, 100 or 140 dp). The menu is parked just past its edge by a bottom margin of minus its
     * height. At density 2 with two clarities, that is 200 px high at -200.
     */
    private void initDefaultVideoClear() {
        if (m3u8 == null || m3u8.clears == null) {
            return;
        }
        int count_clear = 0;
        text_clear_1.setVisibility(View.GONE);
        text_clear_2.setVisibility(View.GONE);
        text_clear_3.setVisibility(View.GONE);
        for (int clear : m3u8.clears) {
            switch (clear) {
                case 1:
                    text_clear_1.setVisibility(View.VISIBLE);
                    count_clear++;
                    break;
                case 2:
                    text_clear_2.setVisibility(View.VISIBLE);
                    count_clear++;
                    break;
                case 3:
                    text_clear_3.setVisibility(View.VISIBLE);
                    count_clear++;
                    break;
            }
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) select_clear_lists.getLayoutParams();
        int height;
        if (count_clear == 1) {
            height = (int) (60f * screnn_scale);
        } else if (count_clear == 2) {
            height = (int) (100f * screnn_scale);
        } else {
            height = (int) (140f * screnn_scale);
        }
        params.height = height;
        params.bottomMargin = -height;
        select_clear_lists.setLayoutParams(params);
        String desc = null;

        video_clear = m3u8.current_clear;
        switch (video_clear) {
            case 1:
                desc = "标清";
                break;
            case 2:
                desc = "高清";
                break;
            case 3:
                desc = "超清";
                break;
        }
        text_video_clear.setText(desc);
        // The clarity button is only shown in landscape, and only when at least one clarity
        // exists; show_vertical_view hides it in portrait.
        if (is_landscape) {
            text_video_clear.setVisibility((count_clear == 0) ? View.GONE : View.VISIBLE);
        }
        setSelectClearColor();
    }

    private void setSelectClearColor() {
        if (pre_text_select_clear != null) {
            pre_text_select_clear.setTextColor(Color.parseColor("#FFFFFF"));
        }
        switch (video_clear) {
            case 1:
                pre_text_select_clear = text_clear_1;
                break;
            case 2:
                pre_text_select_clear = text_clear_2;
                break;
            case 3:
                pre_text_select_clear = text_clear_3;
                break;
        }
        if (pre_text_select_clear != null) {
            pre_text_select_clear.setTextColor(Color.parseColor("#FF7900"));
            text_video_clear.setText(pre_text_select_clear.getText());
        }
    }

    /**
     * Registers for split progress from DownloadService, connectivity changes and battery updates,
     * then creates the four handlers and frame_video's touch listener, which all share the
     * activity's state.
     */
    @SuppressLint("HandlerLeak")
    private void initReceiver() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.charles.split.update");
        filter.addAction("com.charles.split.completed");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Progress of the split being prefetched; it is ignored once the current split is
                // the last.
                if (action.equals("com.charles.split.update") && !m3u8.isLastSplit()) {
                    m3u8_cache_percent = intent.getIntExtra("percent", 0);
                    Log.i("test", "下一分片缓冲：" + m3u8_cache_percent + "%");
                } else if (action.equals("com.charles.split.completed")) {
                    // Marks the prefetched index as cached, so refreshTime can extend the buffered
                    // area past it.
                    isCacheCompleted = true;
                    if (m3u8 != null && m3u8.split_cached != null) {
                        m3u8.split_cached[m3u8_cache_index] = true;
                    }
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Only online playback warns about mobile data or a lost network.
                    if (resource_type == 3) {
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        if (info != null && info.getState() == NetworkInfo.State.CONNECTED && info.isAvailable()) {
                            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                                MyToast.makeText(MediaPlayerActivity.this, "主淫，当前网络为移动网络，注意流量哦(∩_∩)", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            MyToast.makeText(MediaPlayerActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int rawlevel = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    int level = -1;
                    // With raw 45 and scale 50, the level is 90, which shows the 75 icon (above
                    // 65). Missing extras leave -1 and fall through to the lowest icon.
                    if (rawlevel >= 0 && scale > 0) {
                        level = (rawlevel * 100) / scale;
                    }
                    if (level > 95) {
                        img_battery.setImageResource(R.mipmap.battery_100);
                    } else if (level > 65) {
                        img_battery.setImageResource(R.mipmap.battery_75);
                    } else if (level > 40) {
                        img_battery.setImageResource(R.mipmap.battery_50);
                    } else if (level > 25) {
                        img_battery.setImageResource(R.mipmap.battery_25);
                    } else if (level > 10) {
                        img_battery.setImageResource(R.mipmap.battery_4);
                    } else {
                        img_battery.setImageResource(R.mipmap.bg_battery);
                    }
                }
            }
        };
        registerReceiver(broadcastReceiver, filter);
        handler_displayToolbar = new Handler() {
            public void handleMessage(Message msg) {
                // Auto-hide target: posted with LENGTH_DISPLAYTOOLBAR, it hides the controllers
                // and the gray back button.
                layout_controllers.setVisibility(View.GONE);
                back_gray.setVisibility(View.GONE);
            }
        };
        handler_displayLock = new Handler() {
            public void handleMessage(Message msg) {
                bt_unlock.setVisibility(View.GONE);
            }
        };
        //自动缓冲加载分块文件，在线视频从M3u8实时加载需要handler
        handler_refresh = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                refreshTime();
                handler_refresh.sendEmptyMessageDelayed(MESSAGE_REFRESH, 1000);
            }
        };
        // Receives the M3u8Info under the bundle key "m3u8". The start position comes first from
        // the play history keyed by seriesId; then, on a first load only, from the per-item
        // history keyed by id, if that is positive.
        handler_get_video = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (video_position == 0) {
                    PlayHistory history = QuyiApplication.playHistoryDao.load(Long.parseLong(seriesId));
                    video_position = (history == null) ? 0 : history.getPosition();
                }
                if (isFirstLoad && video_position == 0) {
                    SerieItemHistory item_history = QuyiApplication.seriesItemHistoryDao.load(Long.parseLong(id));
                    if (item_history != null && item_history.getPosition() > 0) {
                        video_position = item_history.getPosition();
                    }
                }
                Log.i("test", "上一次历史记录：" + video_position);
                m3u8 = (M3u8Info) msg.getData().getSerializable("m3u8");
                // When the user picked a source other than the one returned, the id for that
                // source name is looked up and the fetch restarts; returning skips playing the
                // list that came back.
                if (M3u8Parser.check(m3u8)) {
                    //切换来源后，跳转到所选来源对应的id
                    if (current_from_website != null && m3u8.from_websites != null && !current_from_website.equals(m3u8.current_from)) {
                        String redrect_id = null;
                        for (int index = 0; index < m3u8.from_websites.length; index++) {
                            if (current_from_website.equals(m3u8.from_websites[index])) {
                                redrect_id = m3u8.from_ids[index];
                                break;
                            }
                        }
                        if (redrect_id != null) {
                            loadVideo_http(redrect_id, null, video_name, 0);
                            return;
                        }
                    }
                    resource_url = m3u8.resource_url;
                    // Seconds to milliseconds, for example 1234.5 s gives 1,234,500.
                    video_duration = (int) (m3u8.total_seconds * 1000);
                    Log.i("test", "获取m3u8,片段数:" + m3u8.split_num + "/时长：" + m3u8.total_seconds);
                    if (resource_type == 3) {
                        initDefaultVideoClear();
                    }
                    // Chooses the split containing the restored position and loads it with the
                    // offset inside that split.
                    m3u8.switchSplitIndexByPostion(video_position);
                    loadUri(m3u8.getCurrentUrl(true), m3u8.split_offset);
                    initVideoFromItems();
                } else {
                    if (resource_type == 3) {
                        // autoChangeVideoFrom runs before m3u8 is cleared, because it reads the
                        // source count from it.
                        autoChangeVideoFrom();
                        m3u8 = null;
                    } else {
                        MyToast.makeText(MediaPlayerActivity.this, "视频播放失败！", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        };
        // Touch-down records the state; touch-up commits a horizontal-swipe seek if the bar moved,
        // resets the axis locks, hides the overlays and restarts the timer. Every event is passed
        // on to gestureDetector, whose result becomes this listener's return value.
        frame_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouched = true;
                    isVisible_toolbar_clicked = !layout_controllers.isShown();
                    pre_position_touch = videoSeekBar.getProgress();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouched = false;
                    scrolling_orientation = '0';
                    scrolling_orientation_light_volume = '0';
                    if (video_duration > 0) {
                        int position = videoSeekBar.getProgress();
                        if (pre_position_touch != position) {
                            seekAndPlay(position);
                            // seekAndPlay only restarts playback itself when a split list exists,
                            // so whole-file seeks are resumed here.
                            if (status == 2) {
                                videoView.start();
                                bt_play.setImageResource(R.mipmap.mov_icon_pause);
                            }
                        }
                    }
                    layout_scrolling_progress.setVisibility(View.INVISIBLE);
                    frame_process.setVisibility(View.GONE);
                    if (layout_controllers.isShown()) {
                        handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
                        handler_displayToolbar.sendEmptyMessageDelayed(MESSAGE_DISPLAYTOOLBAR, LENGTH_DISPLAYTOOLBAR);
                    }
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Three entry routes: a file opened by a view intent, a downloaded video (which needs its log
     * file), or a network fetch. When there is no network it returns early, and the auto-hide
     * timer is not posted.
     */
    private void startPlay() {
        isFirstLoad = true;
        status = 2;
        startRotate_loading();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            resource_type = 1;
            String path_local = intent.getDataString();
            try {
                // The data string is URL-decoded so %-escapes become real path characters. If
                // decoding throws, the undecoded string is used.
                path_local = URLDecoder.decode(path_local, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            video_name = StringUtil.getFileNameFromUrl(path_local);
            loadUri(path_local, 0);
        } else {
            if (resource_type == 2) {
                if (FileDownloadUtil.isLogFileExisted(id)) {
                    loadVideo_local(id, video_name);
                } else {
                    MyToast.makeText(MediaPlayerActivity.this, "视频播放失败\n可能由于下载失败，请尝试重新下载", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (video_from > 0) {
                    Log.i("test", "视频来自：" + VideoFrom.sites[video_from] + ",vid=" + vid);
                }
                boolean dataConnected = checkNetwork();
                if (!dataConnected) {
                    return;
                }
                loadVideo_http(id, vid, video_name, video_from);
            }

        }
        handler_displayToolbar.sendEmptyMessageDelayed(MESSAGE_DISPLAYTOOLBAR, LENGTH_DISPLAYTOOLBAR);

    }

    /**
     * Deletes the previous video's cache files before adopting the new id, and zeroes the position
     * so handler_get_video reloads it from history.
     */
    private void loadVideo_local(String video_id, String name) {
        frame_black_when_switch.setVisibility(View.VISIBLE);
        videoSeekBar.setProgress(0);
        video_duration = 0;
        if (id != null) {
            FileDownloadUtil.deleteCacheFiles(id);
        }
        id = video_id;
        video_name = name;
        video_position = 0;
        resource_type = 2;
        txt_title.setText(video_name);
        startRotate_loading();
        status = 2;
        // The split list for the downloaded video arrives later through handler_get_video.
        new M3u8Factory_local().getVideoM3u8(id, handler_get_video);
    }

    /**
     * Stops any prefetch of the old video and clears the duration and position. A completed
     * download is played locally instead. The factory is created once and reuses the WebView.
     * resource_type becomes 3 only after the network check passes.
     */
    private void loadVideo_http(String video_id, String video_vid, String name, int from) {
        Log.i("test", "loadVideo_http:" + video_id);
        frame_black_when_switch.setVisibility(View.VISIBLE);
        videoSeekBar.setProgress(0);
        if (isStartedCacheNext) {
            stopM3u8Cache();
        }
        video_duration = 0;
        video_position = 0;
        if (FileDownloadUtil.isDownloadCompleted(video_id)) {
            loadVideo_local(video_id, name);
        } else {
            if (id != null) {
                FileDownloadUtil.deleteCacheFiles(id);
            }
            id = video_id;
            vid = video_vid;
            video_name = name;
            video_from = from;
            txt_title.setText(video_name);
            if (checkNetwork()) {
                DownloadVideo downloadVideo = QuyiApplication.downloadVideoDao.load(Long.parseLong(id));
                if (downloadVideo != null) {
                    // An existing download record fixes the clarity to the one it was downloaded
                    // at.
                    video_clear = downloadVideo.getVideo_clear();
                }
                startRotate_loading();
                status = 2;
                isCacheCompleted = false;
                if (factory_api_js == null) {
                    factory_api_js = new M3u8Factory_api_js(this, webView);
                }
                factory_api_js.getVideoM3u8(this, video_id, seriesId, video_clear, handler_get_video);
                Log.i("test", "M3u8Factory_api_js");
                resource_type = 3;
            }
        }

    }

    /**
     * Writes one PlayHistory row keyed by Long.parseLong(id), replacing any earlier row. It does
     * nothing unless both seriesId and id are set.
     */
    private void saveHistory() {
        if (seriesId != null && id != null) {
            PlayHistory history = new PlayHistory(Long.parseLong(id), id, id, video_name, resource_type, video_from, resource_url, new Date(System.currentTimeMillis()), (int) video_position,
                    "1", pic_cover, 1);
            QuyiApplication.playHistoryDao.insertOrReplace(history);
            Log.i("test", "保存历史记录：" + StringUtil.getTimeFormat(video_position, false));
        }
    }

    /**
     * onVideoCompletion stores -1 as the position; handler_get_video only resumes from positive
     * values.
     */
    private void saveItemHistory(int position) {
        if (seriesId != null && id != null) {
            SerieItemHistory itemHistory = new SerieItemHistory(Long.parseLong(id), seriesId, position);
            QuyiApplication.seriesItemHistoryDao.insertOrReplace(itemHistory);
        }
    }

    /**
     * Sets status 5 when offline, which keeps onVideoCompletion from moving on to the next split.
     */
    private boolean checkNetwork() {
        boolean dataConnected = NetworkUtil.dataConnected(this);
        if (!dataConnected) {
            MyToast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
            status = 5;
        }
        return dataConnected;
    }

    private void pause_play() {
        bt_play.setImageResource(R.mipmap.mov_icon_play);
        videoView.pause();
        status = 3;
        stopRotate_loading();
    }

    /**
     * Asks for a whole-video download (taskType 2) keyed by seriesId at the current clarity. The
     * download table it fills is what checkIsDownload and the clarity button read.
     */
    private void startDownload() {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("id", seriesId);
        intent.putExtra("vid", seriesId);
        intent.putExtra("seriesId", seriesId);
        //taskType为1:下载单个切片，2:下载整个视频
        intent.putExtra("taskType", 2);
        intent.putExtra("vname", video_name);
        intent.putExtra("resource_type", 3);
        intent.putExtra("video_clear", video_clear);
        startService(intent);
    }

    /**
     * progress is whole-video milliseconds. Without a list it is a direct seek. With a list: load
     * the split if nothing is loaded yet; if the split changed, stop the prefetch and load it at
     * the new offset; otherwise seek inside the current split.
     */
    private void seekAndPlay(long progress) {
        if (m3u8 == null) {
            videoView.seekTo((int) progress);
        } else {
            startRotate_loading();
            boolean isSwitch = m3u8.switchSplitIndexByPostion(progress);
            if (video_url == null) {
                loadUri(m3u8.getCurrentUrl(true), m3u8.split_offset);
            } else if (isSwitch) {
                if (isStartedCacheNext) {
                    stopM3u8Cache();
                }
                Log.i("test", isCacheCompleted + "," + m3u8_cache_index + "," + m3u8.current_index);
                if (!isCacheCompleted && m3u8_cache_index == m3u8.current_index) {
                    Log.i("test", "当前分片正在缓冲，放弃掉本地文件。");
                }
                loadUri(m3u8.getCurrentUrl(true), m3u8.split_offset);
                Log.i("test", "跳转分片" + m3u8.current_index);
            } else {
                Log.i("test", "拖动位置：" + StringUtil.getTimeFormat(progress, false) + ",当前分片" + m3u8.current_index + ",跳过距离seek=" + StringUtil.getTimeFormat(m3u8.split_offset, false));
                Log.i("test", "是否在播放状态：" + videoView.isPlaying());
                videoView.seekTo((int) m3u8.split_offset);
            }
            if (status == 2) {
                videoView.start();
                bt_play.setImageResource(R.mipmap.mov_icon_pause);
            }
        }
    }

    /**
     * Advances the split index and clamps it at the last split. Otherwise it stops the running
     * prefetch, loads the next split from offset 0 and resets the cache flags, so refreshTime
     * starts prefetching the split after it.
     */
    private void nextSplit() {
        if (m3u8 != null) {
            startRotate_loading();
            m3u8.current_index++;
            if (m3u8.current_index >= m3u8.split_num) {
                m3u8.current_index = m3u8.split_num - 1;
            } else {
                if (isStartedCacheNext) {
                    stopM3u8Cache();
                    isStartedCacheNext = false;
                }
                loadUri(m3u8.getCurrentUrl(true), 0);
                if (status == 2) {
                    videoView.start();
                    bt_play.setImageResource(R.mipmap.mov_icon_pause);
                }
                if (isCacheCompleted) {
                    isCacheCompleted = false;
                    isStartedCacheNext = false;
                }
            }
        }
    }

    /**
     * Stores the URL and offset for onVideoPrepared and reloadVideo, and disables the seek bar
     * until prepare. An empty string, null or the literal "null" is rejected with a toast.
     */
    private void loadUri(String video_url, long seek_split_position) {
        this.video_url = video_url;
        this.seek_position = seek_split_position;
        videoSeekBar.setEnabled(false);
        if (video_url == null || video_url.equals("") || video_url.equalsIgnoreCase("null")) {
            MyToast.makeText(this, getResources().getString(R.string.load_uri_error), Toast.LENGTH_LONG).show();
            stopRotate_loading();
            handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
        } else {
            Log.i("test", "加载视频:" + video_url);
            startRotate_loading();
            // FLV URLs force the Vitamio view before the path is set.
            if (video_url.contains(".flv")) {
                switchDecoder(true);
            }
            try {
                // Exceptions from setVideoPath, including StackOverflowError, are caught and
                // logged, so a bad URL does not end the activity.
                videoView.setVideoPath(video_url);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重试加载视频
     */
    private void reloadVideo(int seek_offset, int error_type) {
        retry_count++;
        if (error_type == 1) {
            error_count++;
        }
        if (error_count >= RETRY_MAX) {
            if (!(videoView instanceof MyVideoView_Android)) {
                videoView.pause();
                stopRotate_loading();
                stopM3u8Cache();
                status = 5;
                bt_play.setImageResource(R.mipmap.mov_icon_play);
                if (resource_type == 3) {
                    autoChangeVideoFrom();
                } else if (resource_type == 2) {
                    MyToast.makeText(this, "视频播放失败\n可能由于下载失败，请尝试重新下载", Toast.LENGTH_LONG).show();
                }
                return;
            } else {
                retry_count = 0;
                error_count = 0;
                switchDecoder(true);
            }
        }
        // The reload goes back to the split holding video_position, at its offset plus
        // seek_offset, and reloads the stored video_url.
        int seek = 0;
        if (m3u8 != null) {
            m3u8.switchSplitIndexByPostion(video_position);
            seek = (int) m3u8.split_offset + seek_offset;
        }
        loadUri(video_url, seek);
    }

    /**
     * Needs a loaded list. The next split counts as already cached if split_cached says so or its
     * file is complete on disk. Otherwise DownloadService gets a single-split task (taskType 1)
     * with that split's URL and index, and reports back through broadcasts.
     */
    private void startM3u8Cache() {
        if (!m3u8.isLastSplit()) {
            isStartedCacheNext = true;
            m3u8_cache_percent = 0;
            //下一分片序号
            m3u8_cache_index = m3u8.current_index + 1;
            String split_name = m3u8_cache_index + CommonConsts.video_extension;
            boolean isCompleted = m3u8.split_cached[m3u8_cache_index];
            if (!isCompleted) {
                isCompleted = FileDownloadUtil.isCacheCompleted(id, split_name);
            }
            if (isCompleted) {
                m3u8.split_cached[m3u8_cache_index] = true;
                isCacheCompleted = true;
                m3u8_cache_percent = 100;
                Log.i("test", "本地分片已存在，不用缓冲");
            } else {
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("id", id);
                intent.putExtra("vid", vid);
                intent.putExtra("seriesId", seriesId);
                //taskType为1:下载单个切片，2:下载整个视频
                intent.putExtra("taskType", 1);
                intent.putExtra("video_from", video_from);
                intent.putExtra("vname", video_name);
                intent.putExtra("download_url", m3u8.urls[m3u8_cache_index]);
                intent.putExtra("split_index", m3u8_cache_index);

                startService(intent);
                Log.i("test", "开始缓冲分片" + m3u8_cache_index);
            }
        }
    }

    /**
     * Sends a pause broadcast for this video's split download; clearM3u8Cache sends the clean
     * broadcast instead.
     */
    private void stopM3u8Cache() {
        Intent intent = new Intent("com.charles.split.pause");
        intent.putExtra("id", id);
        intent.putExtra("vid", vid);
        Log.i("test", "停止分片下载");
        sendBroadcast(intent);
        isStartedCacheNext = false;
    }

    private void clearM3u8Cache() {
        Intent intent = new Intent("com.charles.split.clean");
        intent.putExtra("id", id);
        intent.putExtra("vid", vid);
        Log.i("test", "停止并清理分片下载");
        sendBroadcast(intent);
        isStartedCacheNext = false;
    }

    /**
     * Once per second: updates the clock, derives the absolute position and checks for a stall.
     * The player's in-split position is added to split_position, for example 4,000 + 60,000 =
     * 64,000 ms.
     */
    private void refreshTime() {
        int split_position = 0;
        txt_clock.setText(dateFormat.format(new Date()));
        if (m3u8 != null) {
            split_position = m3u8.getCurrentSplitPosition();
        }
        if (videoView != null && videoView.isPlaying()) {
            if (videoView instanceof MyVideoView_Android) {
                video_position = ((MyVideoView_Android) videoView).getCurrentPosition();
            } else if (videoView instanceof MyVideoView_Vitamio) {
                video_position = ((MyVideoView_Vitamio) videoView).getCurrentPosition();
            }
            if (m3u8 != null) {
                video_position += split_position;
            }
            // Ten ticks in a row at the same position while playing (about 10 s) trigger a reload
            // at the current position.
            if (pre_position_refresh == video_position) {
                wait_count++;
                Log.i("test", "卡住了啊。。。。" + wait_count);
                startRotate_loading();
                if (wait_count >= 10) {
                    wait_count = 0;
                    reloadVideo(0, 0);
                    // Returning here skips the buffer update for this tick.
                    if (retry_count > RETRY_MAX) {
                        return;
                    }
                }
            } else {
                // Progress resets the retry count, hides the spinner and moves the bar, unless the
                // user is dragging it.
                retry_count = 0;
                stopRotate_loading();
                if (!isTouched) {
                    if (video_duration > 0) {
                        videoSeekBar.setProgress((int) video_position);
                    }
                }
            }
            pre_position_refresh = video_position;
        }
        // Buffer bar for online playback. A local split counts as fully buffered. Partial current
        // split: 50 % of a 60,000 ms split starting at 120,000 gives 150,000.
        if (resource_type == 3 && m3u8 != null) {
            int currentBuffer_percent_temp;
            int bufferPosition = 0;
            if (m3u8.is_current_split_local) {
                currentBuffer_percent_temp = 100;
                isCacheCompleted = true;
            } else {
                currentBuffer_percent_temp = videoView.getBufferPercentage();
            }
            if (currentBuffer_percent_temp == 100 && !m3u8.isLastSplit()) {
                if (m3u8_cache_percent < 100) {
                    // While the next split is still downloading, its share is added: percent times
                    // seconds times 10 gives milliseconds, so 40 % of a 30 s split adds 40*30*10 =
                    // 12,000.
                    bufferPosition = (int) (m3u8.getCurrentMilliSecond() + split_position + m3u8_cache_percent * m3u8.seconds[m3u8.current_index + 1] * 10f);
                } else {// 找到连续已缓存分片之后的位置
                    // When the prefetch is done, the walk skips every consecutive cached split and
                    // marks the buffer at the start of the first split not yet cached.
                    int index_cached = m3u8.current_index + 1;
                    while (index_cached < m3u8.split_num && m3u8.split_cached[index_cached]) {
                        index_cached++;
                    }
                    bufferPosition = m3u8.getSplitPosition(index_cached);
                }
            } else {
                bufferPosition = (int) (split_position + currentBuffer_percent_temp * 1.0 / 100 * m3u8.getCurrentMilliSecond());
            }
            // The prefetch runs only while the current split is fully buffered. It stops when that
            // drops below 100 %, for example after a seek into an unbuffered part.
            if (!isStartedCacheNext && currentBuffer_percent_temp == 100 && !m3u8.isLastSplit()) {
                startM3u8Cache();
            }
            if (isStartedCacheNext && currentBuffer_percent_temp < 100) {
                stopM3u8Cache();
            }
            if (video_duration > 0) {
                videoSeekBar.setSecondaryProgress(bufferPosition);
            }
        }

    }

    /**
     * Milliseconds of seek per pixel of horizontal scroll, growing with length. Above 6,000,000 ms
     * (100 min) it is 300; above 4,000,000 it is 240; above 2,000,000 it is 180; above 1,000,000
     * it is 120; otherwise 80.
     */
    private int getStepLength(long video_length) {
        int step = 80;
        if (video_length > 6 * 1000000) {
            step = 300;
        } else if (video_length > 4 * 1000000) {
            step = 240;
        } else if (video_length > 2 * 1000000) {
            step = 180;
        } else if (video_length > 1 * 1000000) {
            step = 120;
        }
        return step;
    }

    /**
     * With a maximum of 15, a current index of 7 and a step of 0.05, the first event adds 0.75 and
     * shows (0.75 + 7) * 100 / 15 = 51 %. The second event reaches 1.5, which exceeds 1, so the
     * index becomes 8 and the accumulator resets to 0, dropping the leftover 0.5.
     */
    private void changeVolumeSlide(float percent) {
        current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volume_changed += mMaxVolume * percent;
        int current_progress = (int) ((volume_changed + current_volume) * 100f / mMaxVolume);
        if (current_progress > 100) {
            current_progress = 100;
        } else if (current_progress < 0) {
            current_progress = 0;
        }
        progress_light_volume.setText("音量：" + current_progress + "%");
        if (Math.abs(volume_changed) > 1) {
            int index = (int) volume_changed + current_volume;
            if (index > mMaxVolume) {
                index = mMaxVolume;
            } else if (index < 0) {
                index = 0;
            }
            // Flags 0 sets the volume without showing the system volume panel.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            volume_changed = 0;
        }
    }

    /**
     * Adjusts only this window's brightness and clamps it to 0.01 to 1.0. When the attribute is
     * still -1 (no override), a 0.05 step gives -0.95, which clamps to 0.01.
     */
    private void changeBrightnessSlide(float percent) {
        current_brightness = getWindow().getAttributes().screenBrightness;
        WindowManager.LayoutParams lpa_light = getWindow().getAttributes();
        lpa_light.screenBrightness = current_brightness + percent;
        if (lpa_light.screenBrightness > 1.0f) {
            lpa_light.screenBrightness = 1.0f;
        } else if (lpa_light.screenBrightness < 0.01f) {
            lpa_light.screenBrightness = (float) 0.01;
        }
        getWindow().setAttributes(lpa_light);
        progress_light_volume.setText("亮度：" + (int) (lpa_light.screenBrightness * 100) + "%");
    }

    /**
     * Hides the source button unless an online list with ids has loaded. Otherwise it builds one
     * item per website, tagged with the id at the same index, and highlights the current source.
     * from_websites and from_ids are read as parallel arrays.
     */
    private void initVideoFromItems() {
        if (resource_type != 3 || m3u8 == null || m3u8.from_ids == null) {
            text_video_from.setVisibility(View.GONE);
            return;
        }
        int padding_v = ViewUtil.dip2px(this, 6);
        int padding_h = ViewUtil.dip2px(this, 12);
        select_video_froms.setVisibility(View.INVISIBLE);
        select_video_froms.removeAllViews();
        for (int i = 0; i < m3u8.from_websites.length; i++) {
            TextView item = new TextView(this);
            item.setPadding(padding_h, padding_v, padding_h, padding_v);
            item.setText(m3u8.from_websites[i]);
            if (m3u8.current_from.equals(m3u8.from_websites[i])) {
                current_from_index = i;
                item_current_from = item;
                item.setTextColor(color_font_selected);
            } else {
                item.setTextColor(color_font);
            }
            item.setTextSize(18);
            item.setTag(m3u8.from_ids[i]);
            item.setOnClickListener(fromItemsListener);
            select_video_froms.addView(item);
        }
        if (m3u8.current_from != null && !"".equals(m3u8.current_from)) {
            text_video_from.setText(m3u8.current_from);
        }

    }

    /**
     * Gives up after as many automatic switches as there are sources, or when there is no list or
     * no items. The index wraps around: with 3 sources, index 2 moves to 0.
     */
    private void autoChangeVideoFrom() {
        count_error_from++;
        if (m3u8 == null || count_error_from >= m3u8.from_ids.length || select_video_froms.getChildCount() == 0) {
            MyToast.makeText(MediaPlayerActivity.this, "视频播放失败！", Toast.LENGTH_SHORT).show();
            stopRotate_loading();
            return;
        }
        current_from_index = (current_from_index + 1) % m3u8.from_ids.length;
        item_current_from = (TextView) select_video_froms.getChildAt(current_from_index);
        if (item_current_from == null) {
            return;
        }
        item_current_from.setTextColor(color_font_selected);
        current_from_website = item_current_from.getText().toString();
        text_video_from.setText(item_current_from.getText());
        moveWindow_from(false);
        String id = item_current_from.getTag().toString();
        if (id != null) {
            Log.i("test", "切换来源为：" + current_from_website);
            MyToast.makeText(MediaPlayerActivity.this, "切换来源为：" + current_from_website, Toast.LENGTH_SHORT).show();
            status = 2;
            videoView.pause();
            loadVideo_http(id, null, video_name, 0);
        }
    }

    /**
     * The spinner only shows for online playback whose prefetch is not complete. The animation is
     * built once, and isRotating keeps a running spin from restarting.
     */
    private void startRotate_loading() {
        if (resource_type != 3 || isCacheCompleted) {
            return;
        }
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isRotating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isRotating = false;
                }
            });
        }
        frame_loading.setVisibility(View.VISIBLE);
        if (!isRotating) {
            img_loading.startAnimation(rotateAnimation);
        }
    }

    private void stopRotate_loading() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        frame_loading.setVisibility(View.INVISIBLE);
    }

    /**
     * Restarts the refresh loop and drops any screen lock. If onPause had paused playback, status
     * is set back to 2 and seek_position is recomputed for the saved position. The button keeps
     * its play icon and the controllers stay shown.
     */
    protected void onResume() {
        super.onResume();
        Log.i("test", "onResume");
        handler_refresh.sendEmptyMessage(MESSAGE_REFRESH);
        if (isLockScreen) {
            isLockScreen = false;
            layout_controllers.setVisibility(View.VISIBLE);
            frame_lock.setVisibility(View.GONE);
        }
        if (videoView != null && status == 3) {
            status = 2;
            if (m3u8 != null) {
                m3u8.switchSplitIndexByPostion(video_position);
                seek_position = m3u8.split_offset;
            }
            bt_play.setImageResource(R.mipmap.mov_icon_play);
            layout_controllers.setVisibility(View.VISIBLE);
        }
        checkIsDownload();
    }

    /**
     * Only switches the icon to done when a record exists; it never switches it back.
     */
    private void checkIsDownload() {
        DownloadVideo downloadVideo = id == null ? null : QuyiApplication.downloadVideoDao.load(Long.parseLong(id));
        if (downloadVideo != null) {
            play_download.setImageResource(R.mipmap.video_download_done);
        }
    }

    /**
     * Saves both histories first, then pauses and stops the refresh loop and the auto-hide timer.
     */
    protected void onPause() {
        super.onPause();
        Log.i("test", "MediaPlayerActivity1 onPause");
        saveHistory();
        saveItemHistory((int) video_position);
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            status = 3;
            bt_play.setImageResource(R.mipmap.mov_icon_play);
        }
        if (handler_refresh != null) {
            handler_refresh.removeMessages(MESSAGE_REFRESH);
        }
        if (handler_displayToolbar != null) {
            handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
        }

    }

    /**
     * Cleanup runs inside the try so one failing step is logged without skipping stopPlayback. The
     * video's temporary cache files are deleted last.
     */
    protected void onDestroy() {
        Log.i("test", "MediaPlayerActivity1 onDestroy");
        try {
            if (isStartedCacheNext) {
                stopM3u8Cache();
            }
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
            handler_displayToolbar.removeMessages(MESSAGE_DISPLAYTOOLBAR);
            handler_refresh.removeMessages(MESSAGE_REFRESH);
            handler_move_window_screen.removeMessages(MESSAGE_REFRESH);
            handler_displayLock.removeMessages(MESSAGE_DISPLAYTOOLBAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (id != null) {
            FileDownloadUtil.deleteCacheFiles(id);
        }
        super.onDestroy();
    }

    /**
     * In landscape, back first returns to portrait; only in portrait does it leave.
     */
    @Override
    public void onBackPressed() {
        Log.i("test", "onBackPressed");
        if (is_landscape) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            finish();
        }

    }

    @Override
    public void finish() {
        // Hides the Vitamio view before finishing; isFinished is set for every finish.
        if (videoView != null && videoView instanceof MyVideoView_Vitamio) {
            ((MyVideoView_Vitamio) videoView).setVisibility(View.INVISIBLE);
        }
        isFinished = true;
        super.finish();
    }

    /**
     * Landscape switches to full-screen flags and sizes the view from the swapped stored
     * dimensions. Portrait restores the flags and sizes a 16:9 box, for example 1080 wide gives
     * 1080 * 9 / 16 = 607.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // In landscape the stored portrait width and height swap roles. The portrait box is
            // 16:9 from the stored width, as the portrait frame is.
            videoView.setSizeParams(screenHeight, screenWidth);
            videoView.getHolder().setFixedSize(screenHeight, screenWidth);
            videoView.setVideoScale(screenHeight, screenWidth, true);
            show_landscape_view();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            videoView.setSizeParams(screenWidth, screenWidth * 9 / 16);
            videoView.getHolder().setFixedSize(screenWidth, screenWidth * 9 / 16);
            show_vertical_view();
        }
    }

    /**
     * Sizes frame_video to a 16:9 box from the stored width, shows the tab content below it and
     * hides the landscape-only controls.
     */
    private void show_vertical_view() {
        is_landscape = false;
        params_portrait.height = screenWidth * 9 / 16;
        params_portrait.width = screenWidth;
        frame_video.setLayoutParams(params_portrait);
        bt_back.setVisibility(View.GONE);
        layout_content.setVisibility(View.VISIBLE);
        text_video_clear.setVisibility(View.GONE);
        bt_lock.setVisibility(View.GONE);
        set_video_orientation.setImageResource(R.mipmap.home_icon_max);
        layout_top.setVisibility(View.GONE);
        back_gray.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the screen with frame_video from the swapped dimensions and hides the tab content;
     * lock, clarity and the top bar become visible.
     */
    private void show_landscape_view() {
        is_landscape = true;
        params_landscape.height = screenWidth;
        params_landscape.width = screenHeight;
        frame_video.setLayoutParams(params_landscape);
        bt_back.setVisibility(View.VISIBLE);
        layout_content.setVisibility(View.GONE);
        text_video_clear.setVisibility(View.VISIBLE);
        bt_lock.setVisibility(View.VISIBLE);
        set_video_orientation.setImageResource(R.mipmap.home_icon_shrink);
        layout_top.setVisibility(View.VISIBLE);
        back_gray.setVisibility(View.GONE);
    }

    /**
     * Both fragments share one Bundle holding id and type "video", so id must already be set. Page
     * 0 is recommendations and page 1 is comments, which is the order onPageSelected relies on.
     */
    public void initFragment() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        comment_content = (EditText) findViewById(R.id.comment_content);
        layout_send_comment = (LinearLayout) findViewById(R.id.layout_sendComment);

        videoRecFragment = new VideoRecFragment();
        commentFragment = new CommentFragment();

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", "video");
        videoRecFragment.setArguments(bundle);

        commentFragment.setArguments(bundle);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(videoRecFragment);
        fragments.add(commentFragment);

        tabStarViewPagerAdapter = new TabStarViewPagerAdapter(getSupportFragmentManager(), fragments);

        mViewPager.setAdapter(tabStarViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(tabStarViewPagerAdapter);
        initFragmentListener();
    }

    private void initFragmentListener() {
        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input is refused, as is input whose trimmed length exceeds 200 characters;
                // otherwise CommentFragment sends it.
                if (TextUtils.isEmpty(comment_content.getText().toString())) {
                    MyToast.makeText(MediaPlayerActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.getTrimmedLength(comment_content.getText().toString()) > 200) {
                    MyToast.makeText(MediaPlayerActivity.this, "输入内容不能超过200个字符", Toast.LENGTH_SHORT).show();
                } else {
                    commentFragment.sendData();
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The comment input bar only shows on the comments page.
                if (position == 0) {
                    layout_send_comment.setVisibility(View.GONE);
                } else {
                    layout_send_comment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * insertOrReplace keyed by id, so adding again replaces the earlier row. The cover and
     * duration are empty until setMiddleView has run.
     */
    private void addLike() {
        FavCollect favCollect = new FavCollect(Long.parseLong(id), video_name, pic_cover, pic_duration);
        QuyiApplication.favCollectDao.insertOrReplace(favCollect);
        isLike = true;
        play_like.setImageResource(R.mipmap.public_fav_on);
        MyToast.makeText(MediaPlayerActivity.this, "添加收藏成功", Toast.LENGTH_SHORT).show();
    }

    private void delLike() {
        QuyiApplication.favCollectDao.deleteByKey(Long.parseLong(id));
        isLike = false;
        play_like.setImageResource(R.mipmap.public_fav_off);
        MyToast.makeText(MediaPlayerActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the author, avatar and play count from the info and user objects, and keeps the cover
     * and duration for sharing and favourites.
     */
    public void setMiddleView(JSONObject info, JSONObject user) {
        author_name.setText(user.getString("username"));
        GlideUtil.showRoundAsBitmapWithCenterCrop(this, user.getString("headpic"), author_image);
        play_count.setText("播放次数: " + info.getString("view_num"));
        pic_cover = info.getString("pic");
        pic_duration = info.getString("duration");
    }

    /**
     * Switches to another video: the given id becomes seriesId and is also passed to
     * loadVideo_http as the video id, with site index 0. checkIsLike runs afterwards because
     * loadVideo_http replaces id.
     */
    public void loadNewVideo(String id, String vid, String name) {
        this.seriesId = id;
        this.vid = vid;
        this.video_name = name;
        startRotate_loading();
        videoView.pause();
        loadVideo_http(id, vid, name, 0);
        checkIsLike();
    }
}
