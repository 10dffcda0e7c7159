/*
 * Screen that sends user feedback. onCreate wires the back and send buttons, and sendFeedback
 * checks the input and the network, then posts a form through OkHttpUtils while a progress dialog
 * is shown. The reply is parsed into a JSONObject on a worker thread and handled on the main
 * thread. There, errorCode "0" thanks the user and closes the screen, and any other code shows the
 * server's errorMsg.
 */
package com.galvitec.quyicun;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseActivity;
import com.entity.PathConsts;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.util.MyToast;
import com.util.NetworkUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 意见反馈：把输入的内容连同设备号与用户 id 发给后台
 */
public class FeedbackActivity extends BaseActivity {
    private EditText feedback_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedback_content = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        // Trimmed, so input made only of spaces counts as empty and is refused with a toast.
        String content = feedback_content.getText().toString().trim();
        if (content.length() == 0) {
            MyToast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before the dialog is shown, so with no connection no dialog opens and no request
        // is made.
        if (!NetworkUtil.dataConnected(this)) {
            MyToast.showShortToast(this, R.string.no_network);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        // The device id is null when it could not be read; an empty value is sent then.
        params.put("device_id", QuyiApplication.deviceID == null ? "" : QuyiApplication.deviceID);
        // When nobody is logged in an empty uid is sent, so anonymous feedback still goes through.
        params.put("uid", QuyiApplication.current_user == null ? "" : QuyiApplication.current_user.getId());
        // Opened before execute and closed only in onAfter, which RequestCall runs after onError
        // and after onResponse alike.
        showDialog(this);
        OkHttpUtils.post().url(PathConsts.getUrlFeedback()).params(params).build().execute(new Callback<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response) throws Exception {
                return JSON.parseObject(response.body().string());
            }

            @Override
            public void onError(Call call, Exception e) {
                MyToast.makeText(FeedbackActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Only "0" finishes the screen; any other code leaves the typed text in place, so
                // the user can send it again.
                if (jsonObject.getString("errorCode").equals("0")) {
                    MyToast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    MyToast.makeText(FeedbackActivity.this, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // The base onAfter in Callback is empty; closing the dialog here covers success
                // and failure, because onAfter follows both.
                dissMissDialog();
            }
        });
    }
}
