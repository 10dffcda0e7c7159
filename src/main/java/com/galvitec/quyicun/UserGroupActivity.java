/*
 * Static screen that shows the activity_user_group layout and only wires its back button to finish
 * the activity; it loads no data and keeps no state.
 */
package com.galvitec.quyicun;

import android.os.Bundle;
import android.view.View;

import com.base.BaseActivity;

/**
 * 用户群：标题栏和一段用户群说明
 */
public class UserGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
