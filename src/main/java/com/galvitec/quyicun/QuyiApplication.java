/*
 * Process-wide application object that runs once at startup and publishes shared state through
 * static fields. That state covers the version code, channel name, download count, storage choice,
 * device identifier, saved user and the DAOs for the local "quyicun" database. onCreate sets the
 * singleton first, then init reads SharedPreferences, Vitamio starts on a background thread, and
 * initDB builds the DAO session; the static DAOs stay null until that last step. Login state lives
 * in the "preferences_setting" file: saveLoginedUser writes it, initSavedUser reads it back and
 * logout clears it.
 */
package com.galvitec.quyicun;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bean.SDcardInfo;
import com.dao.DaoMaster;
import com.dao.DaoSession;
import com.dao.DownloadVideoDao;
import com.dao.FavChannelDao;
import com.dao.FavCollectDao;
import com.dao.FavStarDao;
import com.dao.PlayHistoryDao;
import com.dao.RecentChannelDao;
import com.dao.RecentStarDao;
import com.dao.SearchDao;
import com.dao.SeriesItemHistoryDao;
import com.entity.CurrentUser;
import com.http.okhttp.OkHttpUtils;
import com.util.AppManager;
import com.util.FileDownloadUtil;
import com.util.StorageUtil;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 应用的Application类
 *
 */
public class QuyiApplication extends Application {


    public static String channelName;
    public static String channelName_encode;

    private static final String TAG = "QuyiApplication";

    // 全局Context，用于获取Resources等内容
    private static QuyiApplication applicationContext;

    /**
     * Filled from the package's versionCode in init, and stays 0 if the package lookup throws.
     */
    public static int appVersion = 0;
    public boolean isNightMode = false;


    private SharedPreferences preferences_setting;
    public static boolean is_download_continue = false;
    public static FavChannelDao favChannelDao;
    public static FavStarDao favStarDao;
    public static FavCollectDao favCollectDao;
    public static RecentStarDao recentStarDao;
    public static RecentChannelDao recentChannelDao;
    public static PlayHistoryDao playHistoryDao;
    public static SeriesItemHistoryDao seriesItemHistoryDao;
    public static SearchDao searchDao;
    public static DownloadVideoDao downloadVideoDao;
    public static int num_download_default = 3;
    /**
     * Starts at the default of 3 and is replaced in init by the stored "num_download" preference
     * when one exists.
     */
    public static int num_download = num_download_default;
    public static String activity_update_url;
    public static String activity_update_name;
    public static boolean is_app_update = false;
    public static String deviceID;
    public static CurrentUser current_user;
    public static ArrayList<SDcardInfo> sdcards;
    public static String download_selected_sdcard;

    /**
     * Returns null until onCreate has run, since the field is assigned only there.
     */
    public static QuyiApplication getInstance() {
        return applicationContext;
    }

    /**
     * vitamio是否初始化OK
     */
    private volatile boolean isVitamioInit;

    /**
     * Reads the volatile flag written by the background thread in initVitamio, so it reports false
     * until Vitamio.initialize has returned true on that thread.
     */
    public boolean isVitamioInitialized() {
        return isVitamioInit;
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    public void setNightMode(boolean isNight) {
        isNightMode = isNight;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Assigned before anything else so that getInstance already works while the later setup
        // steps run.
        applicationContext = this;
        OkHttpUtils.getInstance().setConnectTimeout(8000, TimeUnit.MILLISECONDS);
        init();
        // Runs asynchronously: onCreate goes on to initDB on the main thread without waiting for
        // Vitamio.
        initVitamio();
        initDB();
    }


    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    DaoMaster.DevOpenHelper helper;


    private void initDB() {
        // Opens or creates the database file named "quyicun"; getWritableDatabase on the next line
        // does any create work.
        helper = new DaoMaster.DevOpenHelper(QuyiApplication.this, "quyicun", null); // 创建数据库quyicun
        db = helper.getWritableDatabase(); // 获得可写数据库
        daoMaster = new DaoMaster(db); // 获得数据库主对象
        daoSession = daoMaster.newSession(); // 获得数据库会话对象
        // Every static DAO comes from this single session and is assigned only here.
        playHistoryDao = daoSession.getPlayHistoryDao();
        seriesItemHistoryDao = daoSession.getSeriesItemHistoryDao();
        favCollectDao = daoSession.getFavCollectDao();
        downloadVideoDao = daoSession.getDownloadVideoDao();
        favChannelDao = daoSession.getFavChannelDao();
        favStarDao = daoSession.getFavStarDao();
        recentStarDao = daoSession.getRecentStarDao();
        recentChannelDao = daoSession.getRecentChannelDao();
        searchDao = daoSession.getSearchDao();
    }

    /**
     * 登出
     */
    public void logout() {
        // Only user_id is removed, and initSavedUser treats a missing user_id as logged out, so
        // the other stored profile keys are ignored afterwards. With no current user this does
        // nothing.
        if (current_user != null) {
            current_user = null;
            SharedPreferences settings = getSharedPreferences("preferences_setting", Context.MODE_PRIVATE);
            Editor editor = settings.edit();
            editor.remove("user_id");
            editor.commit();
        }
    }


    private void init() {
        //获取渠道名称
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            appVersion = pi.versionCode;
            pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If getPackageInfo throws, this block is skipped and channelName and its UTF-8
            // URL-encoded copy both stay null.
            channelName = "test";
            channelName_encode = URLEncoder.encode(channelName, "UTF-8");
            Log.d("test", " channelName = " + channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must be assigned before the three calls below, each of which reads preferences_setting.
        preferences_setting = getSharedPreferences("preferences_setting", Context.MODE_PRIVATE);
        num_download = preferences_setting.getInt("num_download", num_download_default);
        initSDcard();
        deviceID = getDeviceID();
        current_user = initSavedUser();
    }


    /**
     * Rebuilds the user from stored preference keys and returns null when no user_id is stored;
     * missing profile fields become empty strings.
     */
    public CurrentUser initSavedUser() {
        // 设置当前登录的用户
        String userId = preferences_setting.getString("user_id", null);
        CurrentUser user = null;
        if (userId != null) {
            String name = preferences_setting.getString("user_name", "");
            String gendar = preferences_setting.getString("user_sex", "");
            String head_pic = preferences_setting.getString("user_img", "");
            user = new CurrentUser();
            user.setId(userId);
            user.setUsername(name);
            user.setGendar(gendar);
            user.setHead_pic(head_pic);
            user.setAccessKey(preferences_setting.getString("accesskey", ""));
        }
        return user;
    }

    /**
     * Tries three sources in order: the telephony device id as is, else "mac_" plus the Wi-Fi MAC
     * address, else a stored "uuid_" random UUID. The UUID is generated once and persisted under
     * "device_id" so it survives restarts. Any exception is logged and leaves whatever uID held at
     * that point, possibly null.
     */
    private String getDeviceID() {
        String uID = null;
        try {
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            uID = telManager.getDeviceId();//需要权限
            if (uID == null || uID.equals("")) {
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                String uMac = wifiManager.getConnectionInfo().getMacAddress();
                if (uMac == null || uMac.equals("")) {
                    String uuid = preferences_setting.getString("device_id", null);
                    if (uuid == null) {
                        uuid = "uuid_" + UUID.randomUUID().toString();
                        Editor editor = preferences_setting.edit();
                        editor.putString("device_id", uuid);
                        editor.commit();
                    }
                    uID = uuid;
                } else {
                    uID = "mac_" + uMac;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w("test", "deviceID:" + uID);
        return uID;
    }


    public void initSDcard() {

        // Uses the stored choice, falling back to the default root; the check below overrides it
        // when only one card is found.
        download_selected_sdcard = preferences_setting.getString("video_selected_sdcard", FileDownloadUtil.getSDcardRoot_default());
        sdcards = StorageUtil.listAllSDcard(this);
        // With exactly one card, the default root is forced and persisted, replacing any earlier
        // stored choice.
        if (sdcards.size() == 1) {
            download_selected_sdcard = FileDownloadUtil.getSDcardRoot_default();
            Editor editor = preferences_setting.edit();
            editor.putString("video_selected_sdcard", download_selected_sdcard);
            editor.commit();
        }
        Log.i("test", "video_selected_sdcard:" + download_selected_sdcard);
    }

    /**
     * 关闭程序
     */
    public void exit() {
        try {
            // The download-exit broadcast is skipped when downloads are set to continue after
            // exit.
            if (!is_download_continue) {
                Intent intent = new Intent("com.charles.download.exit");
                sendBroadcast(intent);
            }
            AppManager.getAppManager().AppExit(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w("test", "QuyiApplication onLowMemory");
        // Requests garbage collection and pending finalization; both are hints the runtime may
        // ignore.
        System.gc();
        System.runFinalization();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.w("test", "QuyiApplication onTerminate");
    }


    /**
     * With no mounted storage, getSDPath yields an empty string, so this returns
     * "/quyicun/imgCache/" at the filesystem root. getTempDirectory returns an empty string in
     * that case.
     */
    public String getDirectory() {
        return getSDPath() + "/quyicun/imgCache/";
    }

    public String getTempDirectory() {
        String filePath = "";
        String sdpath = getSDPath();
        if (!TextUtils.isEmpty(sdpath)) {
            filePath = sdpath + "/quyicun/temp/";
        }
        return filePath;
    }

    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        // Returns an empty string, not null, when external storage is not mounted.
        return sdDir != null ? sdDir.toString() : "";
    }


    /**
     * 获得sd卡剩余空间 单位字节
     */
    @SuppressLint("NewApi")
    public long readSDCard() {
        String state = Environment.getExternalStorageState();
        long blockSize = 0;
        long availableBlocks = 0;
        // 判断是否可用状态
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // sdcard所在目录
            final File path = Environment.getExternalStorageDirectory();
            final StatFs sf = new StatFs(path.getPath());
            blockSize = sf.getBlockSize();
            int allBlocks = sf.getBlockCount();
            availableBlocks = sf.getAvailableBlocks();
            Log.d(TAG, "block大小:" + blockSize + ",block数目:" + allBlocks + ",总大小:"
                    + (allBlocks * blockSize / 1024) + "KB");
            Log.d(TAG, "可用的block数目：:" + availableBlocks + ",剩余空间:"
                    + (availableBlocks * blockSize / 1024) + "KB");
        }
        // Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
        // give 4096000. Both factors stay 0 when storage is not mounted, so the result is then 0.
        return availableBlocks * blockSize;
    }

    private void initVitamio() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Looks up the raw resource named libarm by name at run time and stores the result
                // of initialization in the volatile flag.
                isVitamioInit = Vitamio.initialize(getApplicationContext(), getResources().getIdentifier("libarm", "raw", getPackageName()));
                Log.d("sohu", "vitamio init:" + isVitamioInit);
            }
        });
        // Set one step below normal priority so that this background work yields to the main
        // thread.
        t.setPriority(Thread.NORM_PRIORITY - 1);
        t.start();
    }


    /**
     * Writes under the keys initSavedUser reads back on the next start.
     */
    public void saveLoginedUser(CurrentUser user) {
        // A null user writes nothing. "signature" is also stored, although initSavedUser does not
        // read it back.
        if (user != null) {
            Editor editor = preferences_setting.edit();
            editor.putString("user_id", user.getId());
            editor.putString("accesskey", user.getAccessKey());
            editor.putString("user_name", user.getUsername());
            editor.putString("user_img", user.getHead_pic());
            editor.putString("user_sex", user.getGendar());
            editor.putString("signature", user.getSignature());
            editor.commit();
        }
    }

}
