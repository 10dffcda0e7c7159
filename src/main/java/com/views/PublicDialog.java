/*
 * Shows a two-button confirmation dialog with a tip text, inflated from R.layout.dialog_public.
 * Construction inflates the layout, looks up the tip and both buttons, and attaches one shared
 * click listener. The setters fill the texts and return the dialog for chaining. Either button
 * dismisses the dialog first and then calls its optional callback: cancel calls OnCloseListener
 * and commit calls OnConfrimListener.
 */
package com.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvitec.quyicun.R;

public class PublicDialog  extends Dialog {

    private Activity mActivity;

    private TextView mTip;
    private Button mCancel;
    private Button mCommit;
    private OnCloseListener mOnCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }

    public void setOnConfrimListener(OnConfrimListener onConfrimListener) {
        mOnConfrimListener = onConfrimListener;
    }

    private OnConfrimListener mOnConfrimListener;


    /**
     * Order matters: mClickListener is assigned by its field initializer right after super, so it
     * already exists when initListener runs. initView must fill the button fields before
     * initListener uses them.
     */
    public PublicDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_public);
        initView();
        initListener();
    }

    /**
     * Uses the MyDialogStyle theme and casts the context to Activity, so callers must pass an
     * Activity.
     */
    public PublicDialog(Context context) {
        this(context, R.style.MyDialogStyle);
        mActivity = (Activity) context;
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bt_cancel:
                    dismiss();
                    if (mOnCloseListener != null){
                        mOnCloseListener.onClose();
                    }
                    break;
                case R.id.bt_commit:
                    dismiss();
                    if (mOnConfrimListener != null){
                        mOnConfrimListener.onConfrim();
                    }
                    break;
            }
        }
    };

    private void initListener() {
        mCancel.setOnClickListener(mClickListener);
        mCommit.setOnClickListener(mClickListener);
    }

    private void initView() {
        mTip = (TextView) findViewById(R.id.txt_tip);
        mCancel = (Button) findViewById(R.id.bt_cancel);
        mCommit = (Button) findViewById(R.id.bt_commit);
    }

    /**
     * 文本格式 "前#高亮#后" 时中间部分高亮显示
     */
    public PublicDialog setTip(String title){
        // Example: "Delete #3# files?" splits into "Delete ", "3" and " files?", and 3 is shown in
        // red. A null title, text without '#', or fewer than three pieces such as "a#b" are shown
        // as plain text.
        String[] split = title != null && title.contains("#") ? title.split("#") : null;
        if (split != null && split.length >= 3){
            mTip.setText(Html.fromHtml(split[0] + " <font color='#ca2837'>" + split[1] + "</font> " + split[2]));
        }else {
            mTip.setText(title);
        }
        return this;
    }

    public PublicDialog setCancelBtnText(String title){
        mCancel.setText(title);
        return this;
    }

    public PublicDialog setConfrimBtnText(String title){
        mCommit.setText(title);
        return this;
    }

    public interface OnConfrimListener{
        void onConfrim();
    }

    public interface OnCloseListener{
        void onClose();
    }
   
}
