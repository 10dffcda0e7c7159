/*
 * Shows a fullscreen login screen with a fading background image and lets the user sign in through
 * WeChat, Weibo or QQ. Each platform flow first gets a token from that platform's SDK or web API,
 * then fetches the user's profile. It turns the profile into a CurrentUser and hands it to
 * afterLogin with a platform type: 1 for QQ, 2 for Weibo and 3 for WeChat. afterLogin sends the
 * profile to the app's own login endpoint; on success it stores the returned user in
 * QuyiApplication and closes the screen. The WeChat result arrives as an EventBus RefreshEvent,
 * while the Weibo and QQ results arrive through onActivityResult, which must forward them to the
 * SDKs. A loading dialog is shown when a flow starts and is dismissed by the error, cancel and
 * completion callbacks.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.base.BaseNormalActivity;
import com.entity.CurrentUser;
import com.entity.PathConsts;
import com.event.RefreshEvent;
import de.greenrobot.event.EventBus;
import com.http.okhttp.OkHttpUtils;
import com.http.okhttp.callback.Callback;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.util.StringUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseNormalActivity {
    /**
     * Context handed to the SDKs, dialogs and toasts; it is assigned in initView, so it is null
     * until onCreate has run.
     */
    private Activity mActivity;
    /**
     * Created on each Weibo tap and kept as a field because onActivityResult must pass the
     * authorization result back to this same handler.
     */
    private SsoHandler mSsoHandler;
    /**
     * Static, so it is shared by every instance of this screen and reachable from the static
     * initOpenidAndToken; it is created on the first QQ tap and reused after that.
     */
    public static Tencent mTencent;
    private IWXAPI wx_api;
    private InputMethodManager imm;

    private View top_view;
    private ImageView img_login_bg, img_sign_wx, img_sign_wb, img_sign_qq;
    /**
     * Set from the Weibo authorization bundle in AuthListener.onComplete.
     */
    private Oauth2AccessToken mAccessToken;
    private AuthInfo mWeiboAuth;
    private ImageView iv_back;
    private LinearLayout ll_login_content;
    private EditText phone_num, check_code_num;
    private TextView text_login, send_check_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws
        // an exception; the same applies to these flags set ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login);
        // initView must run before bindListeners, because bindListeners attaches the shared
        // listener to views that initView looks up.
        initView();
        bindListeners();
    }

    /**
     * Makes the view visible and fades it from 10% to full opacity over 1500 ms; the listener
     * callbacks are empty, so nothing happens when the fade ends.
     */
    private void showBg(final View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);

        alphaAnimation.setDuration(1500);
        // setAnimation attaches the fade rather than starting it at once, so it runs when the view
        // is next drawn.
        view.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
    }

    private void initView() {
        mActivity = LoginActivity.this;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Registering here lets onEventMainThread receive the WeChat authorization code; it is
        // paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        top_view = findViewById(R.id.top_view);
        img_login_bg = (ImageView) findViewById(R.id.img_login_bg);
        ll_login_content = (LinearLayout) findViewById(R.id.ll_login_content);
        img_sign_wx = (ImageView) findViewById(R.id.img_sign_wx);
        img_sign_wb = (ImageView) findViewById(R.id.img_sign_wb);
        img_sign_qq = (ImageView) findViewById(R.id.img_sign_qq);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        phone_num = (EditText) findViewById(R.id.phone_num);
        check_code_num = (EditText) findViewById(R.id.check_code_num);
        send_check_code = (TextView) findViewById(R.id.send_check_code);
        text_login = (TextView) findViewById(R.id.text_login);

        img_login_bg.setImageResource(R.mipmap.login_bg);
        showBg(img_login_bg);
    }

    private void bindListeners() {
        ll_login_content.setOnClickListener(clickListener);
        img_sign_wx.setOnClickListener(clickListener);
        img_sign_wb.setOnClickListener(clickListener);
        img_sign_qq.setOnClickListener(clickListener);
        send_check_code.setOnClickListener(clickListener);
        text_login.setOnClickListener(clickListener);
        iv_back.setOnClickListener(clickListener);
    }

    /**
     * A single listener serves every clickable view and picks its action from the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.ll_login_content:
                    // A tap on the content area hides the soft keyboard; any view in the window
                    // can supply the token, and phone_num is used here.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(phone_num.getWindowToken(), 0);
                    }
                    break;
                case R.id.img_sign_wx:// 微信登录
                    // The WeChat API is created and registered again on each tap. The SendAuth
                    // request asks for the snsapi_userinfo scope, and its reply does not come back
                    // here but as a RefreshEvent handled by onEventMainThread.
                    wx_api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);
                    wx_api.registerApp("YOUR_WX_APP_ID");

                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "carjob_wx_login";
                    wx_api.sendReq(req);
                    break;
                case R.id.img_sign_wb:// 微博登录
                    // The dialog is shown before the network check, so the no-network branch
                    // dismisses it again; otherwise the AuthListener callbacks dismiss it.
                    showDialog(mActivity);
                    if (!NetworkUtil.dataConnected(mActivity)) {
                        MyToast.makeText(mActivity, mActivity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        dissMissDialog();
                    } else {
                        // Builds the Weibo auth info from the app key, redirect URL and scope.
                        // authorize reports back through onActivityResult, which calls
                        // authorizeCallBack, which calls AuthListener.
                        mWeiboAuth = new AuthInfo(mActivity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "follow_app_official_microblog");
                        mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);
                        mSsoHandler.authorize(new AuthListener());
                    }
                    break;
                case R.id.img_sign_qq:// QQ登录
                    showDialog(mActivity);
                    if (!NetworkUtil.dataConnected(mActivity)) {
                        MyToast.makeText(mActivity, mActivity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        dissMissDialog();
                    } else {
                        // The Tencent instance is created lazily and then reused, so later taps
                        // keep any token already stored on it.
                        if (mTencent == null) {
                            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
                        }
                        // Both Exception and Error from the SDK login are caught, so a failure
                        // hides the dialog and shows a toast instead of ending the screen.
                        try {
                            mTencent.login(mActivity, "all", loginListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dissMissDialog();
                            MyToast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
                        } catch (Error e) {
                            e.printStackTrace();
                            dissMissDialog();
                            MyToast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 接收微信登录通知
     *
     * @param loginEvent
     */
    public void onEventMainThread(RefreshEvent loginEvent) {
        // With this EventBus, the method name makes delivery happen on the main thread. Only tag
        // 2001 is handled, and its data is the WeChat authorization code; any other tag is
        // ignored.
        switch (loginEvent.tag) {
            case 2001:
                String code = (String) loginEvent.data;
                if (code != null) {
                    // The first request swaps the code for an access_token and an openid using the
                    // authorization_code grant.
                    String url_access_token = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" +
                            "&code=" + code + "&grant_type=authorization_code";
                    showDialog(mActivity);

                    // The two requests are chained: the user-info request starts only inside the
                    // first request's onResponse. The first callback dismisses the dialog only on
                    // error, so it stays up while the second request runs.
                    OkHttpUtils.post().url(url_access_token).build().execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response) throws Exception {
                            return JSON.parseObject(response.body().string());
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            dissMissDialog();
                        }

                        @Override
                        public void onResponse(Object response) {
                            com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) response;
                            String token = json.getString("access_token");
                            String openid = json.getString("openid");
                            String url_user_info = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid;
                            showDialog(mActivity);
                            OkHttpUtils.post().url(url_user_info).build().execute(new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response) throws Exception {
                                    return JSON.parseObject(response.body().string());
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    dissMissDialog();
                                }

                                @Override
                                public void onResponse(Object response) {
                                    com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) response;
                                    CurrentUser user = new CurrentUser();
                                    user.setUsername(json.getString("nickname"));
                                    user.setHead_pic(json.getString("headimgurl"));
                                    user.setWx_id(json.getString("openid"));
                                    // A sex value of "1" maps to "1" and any other value to "0";
                                    // for example, a sex of 2 is stored as "0".
                                    user.setGendar(json.getString("sex").equals("1") ? "1" : "0");
                                    user.setSignature("");
                                    // The unionid is stored so afterLogin can send it with the
                                    // openid for type 3.
                                    user.setUnion(json.getString("unionid"));
                                    afterLogin(user, 3);
                                }

                                @Override
                                public void onAfter() {
                                    super.onAfter();
                                    dissMissDialog();
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    /**
     * Copies the token, expiry and openid from a QQ login response onto the shared mTencent, but
     * only when all three are non-empty. A missing key makes org.json throw JSONException, which
     * is caught, so mTencent keeps its earlier values.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * QQ login callback. It is passed both to mTencent.login and to the onActivityResult
     * forwarding, and it extends BaseUiListener, which supplies error and cancel handling.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            // The token and openid must be stored before the UserInfo request, because that
            // request reads them back through getQQToken and getOpenId.
            initOpenidAndToken(values);
            if (mActivity != null && mTencent != null) {
                UserInfo mInfo = new UserInfo(mActivity, mTencent.getQQToken());
                mInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onError(UiError arg0) {
                        dissMissDialog();
                    }

                    @Override
                    public void onComplete(Object response) {
                        if (response != null) {
                            JSONObject json = (JSONObject) response;
                            CurrentUser user = new CurrentUser();
                            try {
                                user.setUsername(json.getString("nickname"));
                                user.setHead_pic(json.getString("figureurl_qq_2"));
                                user.setQq_id(mTencent.getOpenId());
                                // A gender of "男" maps to "1" and anything else to "0"; for
                                // example, "女" becomes "0".
                                user.setGendar(json.getString("gender").equals("男") ? "1" : "0");
                                user.setSignature("");
                                // Type 1 marks QQ in afterLogin.
                                afterLogin(user, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        dissMissDialog();
                    }
                });
            }
        }
    };

    /**
     * Adapts IUiListener for QQ: onComplete casts the response to JSONObject and passes it to
     * doComplete, which subclasses override. Errors dismiss the dialog and show a failure toast,
     * and cancel only dismisses the dialog.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            dissMissDialog();
            MyToast.makeText(mActivity, "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            dissMissDialog();
        }
    }

    /**
     * Receives the Weibo SSO result. A valid session leads to a profile request for the token's
     * uid, with the result going to mListener. An invalid session shows "failed", with the
     * returned code added when there is one, and dismisses the dialog.
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                UsersAPI mUsersAPI = new UsersAPI(mActivity, "YOUR_WEIBO_APP_KEY", mAccessToken);
                if (mAccessToken != null) {
                    // Long.parseLong throws NumberFormatException if the uid is not numeric.
                    long uid = Long.parseLong(mAccessToken.getUid());
                    mUsersAPI.show(uid, mListener);
                }
            } else {
                String code = values.getString("code");
                String message = "failed";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                MyToast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                dissMissDialog();
            }
        }

        @Override
        public void onCancel() {
            dissMissDialog();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mActivity, "登录失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
            dissMissDialog();
        }
    }

    /**
     * Turns the Weibo profile JSON into a CurrentUser. A null or empty response does nothing.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (response != null && !"".equals(response)) {
                LogUtil.e("sina 返回数据", "" + response);
                User user_sina = User.parse(response);
                CurrentUser user = new CurrentUser();
                user.setWeibo_id(user_sina.id);
                user.setUsername(user_sina.screen_name);
                user.setHead_pic(user_sina.avatar_large);
                // A gender of "m" maps to "1" and any other value to "0".
                user.setGendar(user_sina.gender.equals("m") ? "1" : "0");
                afterLogin(user, 2);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mActivity, "登录失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
            dissMissDialog();
        }
    };

    /**
     * Logs in to the app's server with a platform profile. It does nothing unless the username is
     * non-empty and the type is 1, 2 or 3 with a non-empty id; any other type leaves pf_id empty,
     * so no request is sent.
     */
    private void afterLogin(CurrentUser pf_user, final int pf_type) {
        if (pf_user != null && !TextUtils.isEmpty(pf_user.getUsername())) {
            String pf_id = "";
            switch (pf_type) {
                case 1:
                    pf_id = pf_user.getQq_id();
                    break;
                case 2:
                    pf_id = pf_user.getWeibo_id();
                    break;
                case 3:
                    pf_id = pf_user.getWx_id();
                    // For WeChat, the union id is added to pf_id as an extra query parameter, so
                    // it is also part of the hash. For example, wx_id "abc" and union "u1" give
                    // pf_id "abc&pf_union_id=u1".
                    pf_id += "&pf_union_id=" + pf_user.getUnion();
                    break;
            }
            if (!TextUtils.isEmpty(pf_id) && !TextUtils.isEmpty(pf_user.getUsername())) {
                if (TextUtils.isEmpty(pf_user.getUsername()))
                    pf_user.setUsername("曲艺村***");
                // A missing head picture is sent as an empty value.
                if (TextUtils.isEmpty(pf_user.getHead_pic()))
                    pf_user.setHead_pic("");
                // The username and head picture are URL-encoded. ak is the MD5 of the type digit
                // joined with pf_id; for example, type 3 with the pf_id above hashes
                // "3abc&pf_union_id=u1".
                String url_login = PathConsts.getUrlLogin("&pf_username=" + Uri.encode(pf_user.getUsername()) + "&pf_headpic=" + Uri.encode(pf_user.getHead_pic()) + "&pf_type=" + pf_type + "&pf_id=" + pf_id
                        + "&ak=" + StringUtil.getMD5Str(pf_type + pf_id));
                OkHttpUtils.get().url(url_login).build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        return JSON.parseObject(response.body().string());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dissMissDialog();
                    }

                    @Override
                    public void onResponse(Object response) {
                        com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) response;
                        // An errorCode of 0 means success. The user fields are copied from
                        // data.user, the user is set as the app-wide current user and saved, and
                        // finish closes the login screen.
                        if (jsonObject.getInteger("errorCode") == 0) {
                            CurrentUser user = new CurrentUser();
                            com.alibaba.fastjson.JSONObject obj_user = jsonObject.getJSONObject("data").getJSONObject("user");
                            if (obj_user != null) {
                                user.setId(obj_user.getString("id"));
                                user.setUsername(obj_user.getString("username"));
                                user.setHead_pic(obj_user.getString("headpic"));
                                user.setGendar(obj_user.getString("sex"));
                                user.setSignature(obj_user.getString("signature"));
                                user.setAccessKey(obj_user.getString("accesskey"));
                            }
                            QuyiApplication.current_user = user;
                            QuyiApplication.getInstance().saveLoginedUser(user);
                            finish();
                        } else {
                            dissMissDialog();
                            // On a non-zero errorCode, the server's errorMsg is shown and the
                            // screen stays open for another try.
                            MyToast.makeText(mActivity, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dissMissDialog();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode,
                    resultCode, data);
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        // For this specific request and result code pair, the data is also passed to
        // Tencent.handleResultData with the same listener.
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, loginListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and EventBus is unregistered, so no further RefreshEvents reach
        // a destroyed activity.
        dissMissDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
