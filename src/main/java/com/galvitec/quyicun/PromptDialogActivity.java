/*
 * Shows a full-screen, untitled confirmation prompt and reports the user's choice back to the
 * caller as an activity result. The message and button labels come from the launching Intent.
 * onCreate inflates the layout, then initView binds the views before initData reads the extras and
 * wires the two buttons. When the "login" extra is true, the confirm button opens LoginActivity
 * instead of returning PROMPT_OK.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.base.BaseNormalActivity;

public class PromptDialogActivity extends BaseNormalActivity {

	private Activity activity_context;
	private Intent pre_intent;
	private TextView txt_tip;
	private Button bt_cancel;
	private Button bt_commit;
	private boolean is_login=false;
	private boolean is_show_top=false;
	private String title_content="";
	private String prompt_content="";
	private String cancel_content="";
	private String commit_content="";
	/**
	 * Result codes the caller receives: 111 from the cancel button, and 112 from the confirm
	 * button when not in login mode.
	 */
	public final static int PROMPT_CACLE=111;
	public final static int PROMPT_OK=112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.activity_prompt_dialog);
		activity_context=PromptDialogActivity.this;
		pre_intent=getIntent();
		// initView has to come before initData, which sets text and listeners on the views that
		// initView looks up.
		initView();
		initData();
	}

	private void initView() {
		txt_tip=(TextView) findViewById(R.id.txt_tip);
		bt_cancel=(Button) findViewById(R.id.bt_cancel);
		bt_commit=(Button) findViewById(R.id.bt_commit);
	}

	private void initData() {
		is_login=pre_intent.getBooleanExtra("login", false);
		prompt_content=pre_intent.getStringExtra("prompt");
		// A missing or empty extra leaves the text defined in the layout; the two button labels
		// below follow the same rule.
		if (prompt_content!=null && !"".equals(prompt_content)) {
			txt_tip.setText(prompt_content);
		}
		cancel_content=pre_intent.getStringExtra("cancle");
		if (cancel_content!=null && !"".equals(cancel_content)) {
			bt_cancel.setText(cancel_content);
		}
		commit_content=pre_intent.getStringExtra("commit");
		if (commit_content!=null && !"".equals(commit_content)) {
			bt_commit.setText(commit_content);
		}
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(PROMPT_CACLE);
				finish();
			}
		});
		bt_commit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// In login mode no result is set, so the caller sees the default canceled result
				// while LoginActivity opens.
				if (is_login) {
					Intent intent=new Intent(); 	
					intent.setClass(activity_context, LoginActivity.class);
					startActivity(intent);
				} else {
					setResult(PROMPT_OK);
				}
				finish();
			}

		});

	}

}
