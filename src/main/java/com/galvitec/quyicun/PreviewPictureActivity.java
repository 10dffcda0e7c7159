/*
 * Runs a full-screen, swipeable viewer over a list of StarPicture items passed as a Serializable
 * IMAGES extra, opening at POSITION; a missing or empty list finishes the activity at once. When
 * the caller also passes an ANIM_DATA bundle with the thumbnail's size and screen position,
 * SmoothImageView zooms up from those bounds before the pager appears. The first back press or a
 * photo tap zooms back to the grid cell of the picture now shown, placed by assuming a two-column
 * grid with 6 dp gaps. The download button fetches the current picture's bytes through Glide and
 * writes them under /quyicun/userPic/, named by the MD5 of the URL, skipping files already saved.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.base.BaseNormalActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.entity.StarPicture;
import com.util.BitmapUtil;
import com.util.FileDownloadUtil;
import com.util.GlideUtil;
import com.util.ImageUtil;
import com.util.MyToast;
import com.util.StringUtil;
import com.util.ViewUtil;
import com.views.HackyViewPager;
import com.views.LoadingDialog;
import com.views.SmoothImageView;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.views.recycleviewpager.RecyclingPagerAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览
 * 功能：横滑预览图片
 *
 */
public class PreviewPictureActivity extends BaseNormalActivity {
    /**
     * Keys shared by the Intent extras and the saved state. ALLOW_SAVE's string differs from its
     * name, so callers should pass the constant rather than a literal.
     */
    public static final String POSITION = "position";
    public static final String IMAGES = "images";
    public static final String ANIM_DATA = "anim_data";
    public static final String ALLOW_SAVE = "arrow_sava";
    public static final String INTENT_IMAGE_URL = "intent_image_url";
    public static final String IS_FROM_MAGEZINE="is_from_magezine";
    /**
     * Counts back presses. The first starts the zoom-out animation, and any later one finishes at
     * once.
     */
    private int mExitCount;
    private Bundle animData;
    /**
     * Thumbnail size and screen position read from ANIM_DATA. The exit animation's target is
     * offset from these.
     */
    private int mOriginalW;
    private int mOriginalH;
    private int mLastX;
    private int mlastY;
    public static final String INTENT_IMAGE_W_TAG = "INTENT_IMAGE_W_TAG";
    public static final String INTENT_IMAGE_H_TAG = "INTENT_IMAGE_H_TAG";
    public static final String INTENT_IMAGE_X_TAG = "INTENT_IMAGE_X_TAG";
    public static final String INTENT_IMAGE_Y_TAG = "INTENT_IMAGE_Y_TAG";
    private SmoothImageView mSmoothView; // 动画对象，保存图片位置，扩大缩小效果
    private HackyViewPager mViewPager; // 切换对象
    private int mColumnCount = 2; // 计算起始图片坐标使用
    private boolean mIsFirst = true;
    private boolean mAllowSave=true;
    private ArrayList<StarPicture> mImageInfos; // 数据源
    private int mPosition; // 当前观看图片位置
    private StarPicture mCurrImageInfo; // 当前操作的图片信息
    private PicturesAdapter mAdapter; // 适配器
    private Activity mActivity;
    private boolean mIsAnimEnd;
    private boolean mIsLoadComplate;
    private View mDownloadView; // 下载图片
    private LayoutInflater mInflater;
    private LoadingDialog mLoadingDialog;


    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings must come before setContentView, which runs next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        setContentView(R.layout.activity_preview_pictrue);
        // onSaveInstanceState stores IMAGES, the start POSITION and ALLOW_SAVE; the pager restores
        // the picture being viewed itself.
        if (savedInstanceState == null) {
            mImageInfos = (ArrayList<StarPicture>) getIntent().getSerializableExtra(IMAGES);
            mPosition = getIntent().getIntExtra(POSITION, 0);
            mAllowSave=getIntent().getBooleanExtra(ALLOW_SAVE,true);
        } else {
            mImageInfos = (ArrayList<StarPicture>) savedInstanceState.getSerializable(IMAGES);
            mPosition = savedInstanceState.getInt(POSITION, 0);
            mAllowSave=savedInstanceState.getBoolean(ALLOW_SAVE,true);
        }
        screenWidth = ViewUtil.getScreenWidth(mActivity);
        // Views and listeners are set up only for a non-empty list, so the later mImageInfos.get
        // calls have data.
        if (mImageInfos != null && mImageInfos.size() > 0) {
            initView();
            initListener();
            initData();
        } else {
            finish();
        }
    }

    private void initData() {
        mAdapter = new PicturesAdapter();
        mViewPager.setAdapter(mAdapter);
        // mPosition must lie inside the list, or get throws. The current picture is set here
        // directly rather than waiting for onPageSelected.
        mViewPager.setCurrentItem(mPosition);
        mCurrImageInfo = mImageInfos.get(mPosition);
        // ANIM_DATA is always read from the Intent, even after a restore, so the enter zoom also
        // replays when the activity is recreated.
        animData = getIntent().getBundleExtra(ANIM_DATA);
        if (animData != null) {
            mOriginalW = animData.getInt(INTENT_IMAGE_W_TAG);
            mOriginalH = animData.getInt(INTENT_IMAGE_H_TAG);
            mLastX = animData.getInt(INTENT_IMAGE_X_TAG);
            mlastY = animData.getInt(INTENT_IMAGE_Y_TAG);

            startImageAnimIn(mCurrImageInfo.getPic_url(), mOriginalW, mOriginalH, mLastX, mlastY);
        }
    }

    /**
     * 动画
     */
    @SuppressWarnings("deprecation")
    private void startImageAnimIn(String url, int w, int h, int x, int y) {
        // The pager and the download button stay hidden while mSmoothView zooms from the thumbnail
        // bounds. They are swapped back when the transform reports mode 1.
        mViewPager.setVisibility(View.INVISIBLE);
        mDownloadView.setVisibility(View.GONE);
        // The thumbnail bounds are set before transformIn starts. Glide then loads the full
        // picture into the animating view, caching the source data on disk.
        mSmoothView.setOriginalInfo(w, h, x, y);
        mSmoothView.transformIn();
        Glide.with(mActivity).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mSmoothView);
        mSmoothView.setOnTransformListener(new SmoothImageView.TransformListener() {
            @Override
            public void onTransformComplete(int mode) {
                if (mode == 1) {
                    // 进入放大动画结束
                    mViewPager.setVisibility(View.VISIBLE);
                    mSmoothView.setVisibility(View.GONE);
                    // After the zoom-in, the download button shows only if saving is allowed.
                    mDownloadView.setVisibility(mAllowSave ? View.VISIBLE : View.GONE);
                    mIsFirst = false;
                } else if (mode == 2) {
                    // 退出
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once the zoom-out has started, a second back press closes the activity without waiting
        // for the animation.
        if (mExitCount >= 1) {
            finish();
        } else {
            mExitCount++;
            mViewPager.setVisibility(View.GONE);
            mDownloadView.setVisibility(View.GONE);
            mSmoothView.setVisibility(View.VISIBLE);
            startImageAnimOut();
        }
    }

    /**
     * 移动到对应位置
     */
    private void startImageAnimOut() {
        // An offset is needed only if the user swiped away from the start picture; otherwise the
        // zoom-out returns to the original thumbnail bounds.
        if (mPosition != mViewPager.getCurrentItem()) {
            // 计算偏移量
            int originRow = mPosition / mColumnCount;
            int originCol = mPosition % mColumnCount;
            int currentRow = mViewPager.getCurrentItem() / mColumnCount;
            int currentCol = mViewPager.getCurrentItem() % mColumnCount;
            int to_y = (currentRow - originRow)
                    * mOriginalH + (currentRow - originRow) * ViewUtil.dip2px(mActivity, 6);
            int to_x = (currentCol - originCol)
                    * mOriginalW + (currentCol - originCol) * ViewUtil.dip2px(mActivity, 6);
            mSmoothView.setOriginalInfo(mOriginalW, mOriginalH, mLastX + to_x, mlastY + to_y);

        }
        mSmoothView.transformOut();
    }

    /**
     * 初始化view对象
     */
    private void initView() {
        mInflater = LayoutInflater.from(this);
        mLoadingDialog = new LoadingDialog(this);
        mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
        mSmoothView = (SmoothImageView) findViewById(R.id.smooth_image);
        mDownloadView = findViewById(R.id.lay_download);
        // When ALLOW_SAVE is false, saving is not offered and the download button stays hidden.
        if (!mAllowSave){
            mDownloadView.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the download target in step with the visible page. It also loads that
                // picture into the hidden mSmoothView, so a later zoom-out shows the right image.
                mCurrImageInfo = mImageInfos.get(position);
                // 加载自身的图片
                Glide.with(mActivity).load(mCurrImageInfo.getPic_url()).asBitmap().dontAnimate()
                        .into(mSmoothView);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // The download view is the only view wired to mClickListener here.
        mDownloadView.setOnClickListener(mClickListener);

    }

    private boolean isVisable = true;

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_download: // 下载图片
                    getCurrentImage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 保存到本地
     */
    private void saveFile(byte[] bytes) {
        // A null directory is taken to mean no external storage is present, and nothing is
        // written.
        String dir = FileDownloadUtil.getDefaultLocalDir("/quyicun/userPic/");
        if (dir == null) {
            MyToast.makeText(this, "未检测到sd卡！", Toast.LENGTH_SHORT).show();
        } else {
            File file_dir = new File(dir);
            String img_url = mCurrImageInfo.getPic_url();
            // The file name is the MD5 of the URL plus ".png", so one URL always maps to the same
            // file and a repeat download can be found.
            String fileName = StringUtil.getMD5Str(img_url) + ".png";
            String path_img = dir + fileName;
            File file_img = new File(path_img);
            boolean is_have = false;
            // listFiles returns null when the directory can't be listed; that case counts as not
            // yet saved.
            File[] listFiles = file_dir.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    if (listFiles[i].equals(file_img)) {
                        is_have = true;
                        break;
                    }
                }
            }
            if (is_have) {
                MyToast.makeText(this, "已经下载过此图片！", Toast.LENGTH_SHORT).show();
            } else {
                // The bytes are written to the target path, and the return value decides which
                // toast shows.
                boolean isSuccess = BitmapUtil.saveGifToSDCard(bytes, path_img);
                if (isSuccess) {
                    MyToast.makeText(mActivity, "图片保存至：/quyicun/userPic", Toast.LENGTH_LONG).show();
                    // After a successful write, ImageUtil is asked to add the file to the gallery.
                    ImageUtil.updateGallery(mActivity, path_img);
                } else {
                    MyToast.makeText(mActivity, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

    /**
     * 获取当前图片
     */
    private void getCurrentImage() {
        String url = mCurrImageInfo.getPic_url();
        showDialog(mActivity);
        // Glide decodes the picture as a bitmap and turns it into a byte array. The dialog is
        // closed on both the failure and the success path before the user sees a toast.
        Glide.with(this)
                .load(url)
                .asBitmap()
                .toBytes()
                .into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        dissMissDialog();
                        MyToast.makeText(PreviewPictureActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation) {
                        dissMissDialog();
                        saveFile(bytes);
                    }
                });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list, the start position (the exit animation's offsets count from it) and the flag.
        outState.putSerializable(IMAGES, mImageInfos);
        outState.putInt(POSITION, mPosition);
        outState.putBoolean(ALLOW_SAVE, mAllowSave);
        super.onSaveInstanceState(outState);
    }

    /**
     * Pages are built from mImageInfos, and getCount returns 0 while the list is null.
     */
    class PicturesAdapter extends RecyclingPagerAdapter {

        private int mChildCount = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View itemView = mInflater.inflate(R.layout.item_picture_detail, null);
            final StarPicture imageInfo = mImageInfos.get(position);
            final PhotoView imageView = (PhotoView) itemView.findViewById(R.id.album_icon);
            final ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.progressBar);
            pb.setVisibility(View.VISIBLE);
            // Each page shows its own progress bar, which ImageRequestListener hides when the load
            // ends.
            GlideUtil.showAsBitmapNoPlaceHolder(mActivity, imageInfo.getPic_url(), imageView, new ImageRequestListener(imageInfo, pb));
            // A tap starts the same zoom-out as the first back press but leaves mExitCount
            // unchanged, so a later back still runs the back-press path.
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    mViewPager.setVisibility(View.GONE);
                    mSmoothView.setVisibility(View.VISIBLE);
                    mDownloadView.setVisibility(View.GONE);
                    startImageAnimOut();
                }
            });
            return itemView;
        }

        @Override
        public int getCount() {
            return mImageInfos == null ? 0 : mImageInfos.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Stores the page count so that the next getItemPosition calls, one per page, return
            // POSITION_NONE and the pager rebuilds every page. Once that count is spent, the
            // default answer applies again.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }

    /**
     * Hides the page's progress bar on both success and failure. Returning false lets Glide go on
     * with its normal handling of the image or the error.
     */
    class ImageRequestListener implements RequestListener {
        private StarPicture imageInfo;
        private ProgressBar progressBar;

        public ImageRequestListener(StarPicture imageInfo, ProgressBar progressBar) {
            this.imageInfo = imageInfo;
            this.progressBar = progressBar;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onException(Exception e, Object o, Target target, boolean b) {
            progressBar.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onResourceReady(Object o, Object o1, Target target, boolean b, boolean b1) {
            progressBar.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the transition only while finishing keeps the zoom-out from being followed by a
        // second window animation.
        if (isFinishing()) {
            // 退出不显示动画
            overridePendingTransition(0, 0);
        }
    }

}
