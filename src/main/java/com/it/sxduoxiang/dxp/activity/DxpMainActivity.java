/*
 * Login entry screen. If a session token already exists, it jumps straight to the video page;
 * otherwise it shows WeChat and phone login options. A WeChat authorization code arrives through
 * the "wxcode" extra or an activity result and starts a chain of OkHttp calls: code to WeChat
 * access token, then to the WeChat profile, then either a backend login by unionid or, when a
 * temporary phone-login token is held, a bind request, then a profile sync, then the video page.
 * Each step starts the next from its own network callback, so the order is fixed, and failures
 * mostly route to toLogin. State is shared through DxpApplication static tokens and values saved
 * with SystemInfoUtil.
 */
package com.it.sxduoxiang.dxp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.application.Contants;
import com.it.sxduoxiang.dxp.application.DxpApplication;
import com.it.sxduoxiang.dxp.util.DxpUrlUtils;
import com.it.sxduoxiang.dxp.util.LogUtil;
import com.it.sxduoxiang.dxp.util.NetWorkUtils;
import com.it.sxduoxiang.dxp.util.SystemInfoUtil;
import com.it.sxduoxiang.dxp.weixin.WXAccessTokenEntity;
import com.it.sxduoxiang.dxp.weixin.WXUserInfo;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 主界面入口
 */

public class DxpMainActivity extends BaseActivity {

    private ImageButton imageButton_login;

    private IWXAPI mWxApi;

    private LinearLayout loadingView;

    /**
     * Static handle set in onCreate before any early return, so it points at the newest instance
     * even when that instance finishes at once.
     */
    public static DxpMainActivity mainActivity = null;

    /**
     * Fixed in onCreate from DxpApplication.temp_access_token; getUserInfo reads it to choose
     * between binding and logging in.
     */
    private boolean isPhoneLogin = false;
    public static Activity thisActivity = null;

    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, DxpMainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The "disableduser" flag is read at the end of onCreate to show the disabled-account toast
     * once the login screen is built.
     */
    public static void actionStartDisabled(Activity activity) {
        Intent intent = new Intent(activity, DxpMainActivity.class);
        intent.putExtra("disableduser",true);
        activity.startActivity(intent);
    }

    /**
     * Uses request code 1; onCreate reads the "wxcode" extra and starts the token exchange right
     * away.
     */
    public static void actionStartInput(Activity activity, String wxcode) {
        Intent intent = new Intent(activity, DxpMainActivity.class);
        intent.putExtra("wxcode", wxcode);
        activity.startActivityForResult(intent, 1);
    }

    private TextView user_xy;
    private TextView phone_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        this.isPhoneLogin = false;
        thisActivity = this;
        //初始化错误文件夹
        LogUtil.initsendErrorLog();

        //跳转入口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //获取权限
            requestPermission();
        }


        Intent intent = getIntent();
        String wxcode = intent.getStringExtra("wxcode");
        // A pending temp token means the user came from phone login, so a later WeChat
        // authorization binds the account instead of logging in.
        if (DxpApplication.temp_access_token != null) {
            this.isPhoneLogin = true;
        }

        //判断运行状态     是否已经登陆过了
        if (DxpApplication.access_token != null) {
            // Already logged in: the login layout is never inflated. This refreshes player data
            // with the false flag and asks for a video token only if none is cached.
            DxpUrlUtils.getPlayer(false);
            if (DxpApplication.dxpAliToken_video == null) {
                DxpUrlUtils.reGetVideoToken();
            }
            //权限齐全时 requestPermission 已经打开了首页
            if (!isFinishing()) {
                // On API 23+ with every permission granted, requestPermission has already started
                // VideoActivity and called finish, so this check avoids launching it twice.
                VideoActivity.actionStart(DxpMainActivity.this);
            }
            // finish and return run in both cases, so nothing below touches views that were never
            // set up.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        user_xy = (TextView) findViewById(R.id.user_xy);
        // Underlines the user-agreement link text.
        user_xy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        user_xy.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View view) {
                UserXYActivity.actionStart(DxpMainActivity.this);
            }
        });
        phone_login = (TextView) findViewById(R.id.phone_login);
        phone_login.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View view) {
                PhoneLoginActivity.actionStart(DxpMainActivity.this);
                // Closes this screen after opening phone login, so Back does not return here.
                finish();
                return;
            }
        });

        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        // The loading view stays hidden until an authorization code is being exchanged.
        loadingView.setVisibility(View.INVISIBLE);

        // 微信登录
        // 注册appId
        mWxApi = WXAPIFactory.createWXAPI(DxpMainActivity.this, "YOUR_WECHAT_APP_ID", true);
        // The app id must be registered with the WeChat SDK before the button below can send a
        // SendAuth request.
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");

        imageButton_login = (ImageButton) findViewById(R.id.imageButton_login);
        imageButton_login.setVisibility(View.VISIBLE);
        imageButton_login.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View view) {
                // 判断是否能调用微信
                if (!mWxApi.isWXAppInstalled()) {
                    Toast.makeText(DxpMainActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An APN type of 0 is treated as having no network.
                if (NetWorkUtils.getAPNType(DxpMainActivity.this) == 0) {
                    Toast.makeText(DxpMainActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                    return;
                }


                // This only sends the authorization request with user-info scope and state
                // "wx_login". The login chain starts only when a code arrives as the "wxcode"
                // extra or in onActivityResult.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wx_login";
                mWxApi.sendReq(req);
            }
        });

        // A non-empty code hides both login options, shows the loading view and starts the chain.
        // An empty string counts as no code.
        if (wxcode != null && !wxcode.equals("")) {
            imageButton_login.setVisibility(View.INVISIBLE);
            phone_login.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            getAccessToken(wxcode);
        }

        // runOnUiThread is called from onCreate, which is already on the UI thread, so the toast
        // is shown at once.
        boolean disabled = intent.getBooleanExtra("disableduser",false);
        if(disabled){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DxpMainActivity.this, "您的账号被禁用，请联系管理员", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // 申请权限
    @TargetApi(23)
    private void requestPermission() {
        // Collects only those DxpApplication.PERMISSIONS entries that are not yet granted.
        List<String> PermissionList = new ArrayList<String>();
        for (String permission : DxpApplication.PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(DxpMainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionList.add(permission);
            }
        }
        if (PermissionList.size() > 0) {
            // Request code 1001 ties this request to onRequestPermissionsResult.
            requestPermissions(PermissionList.toArray(new String[PermissionList.size()]), 1001);
        } else {
            // With nothing to ask and a token present, this goes straight to the video page;
            // onCreate then sees isFinishing and skips its own launch.
            if (DxpApplication.access_token != null) {
                VideoActivity.actionStart(DxpMainActivity.this);
                finish();
            }
        }
    }

    // 处理申请权限的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1001) {
            // Only the first result is checked. For example, results {GRANTED, DENIED} take the
            // else branch, and a logged-in user moves on to VideoActivity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DxpMainActivity.this, "请给予相应的权限", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                if (DxpApplication.access_token != null) {
                    VideoActivity.actionStart(DxpMainActivity.this);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 expects a "wxcode" extra in the returned intent. Unlike onCreate, this
        // path leaves phone_login visible.
        if (requestCode == 100) {
            String wxcode = data.getStringExtra("wxcode");
            if (wxcode != null && !wxcode.equals("")) {
                imageButton_login.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                getAccessToken(wxcode);
            }
        }
    }


    private void getAccessToken(String code) {
        // Exchanges the authorization code. For example, code "abc" gives
        // .../sns/oauth2/access_token?appid=...&secret=...&code=abc&grant_type=authorization_code.
        String url = Contants.wx_api_url + "/sns/oauth2/access_token?appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so toasts below are posted with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network error ends the chain at toLogin.
                toLogin();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {

                    // string() reads and closes the body. The JSON is mapped onto
                    // WXAccessTokenEntity, whose access token and openid feed getUserInfo.
                    WXAccessTokenEntity model = JSON.parseObject(response.body().string(), WXAccessTokenEntity.class);

                    if (model != null) {

                        getUserInfo(model);
                    } else {
                        Logger.d("获取失败");
                        toLogin();
                    }
                } else {
                    // The body is never read on this branch, so the response is closed explicitly.
                    response.close();
                    toLogin();
                }
            }
        });
    }

    //获取微信用户信息
    private void getUserInfo(WXAccessTokenEntity model) {
        // Uses the access token and openid returned by the previous step.
        String url = Contants.wx_api_url + "/sns/userinfo?access_token=" + model.getAccess_token() + "&openid=" + model.getOpenid();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                toLogin();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {

                    Logger.d("userInfo:" + response);
                    String strinfo = response.body().string();
                    //保存微信用户信息
                    WXUserInfo userInfo = JSON.parseObject(strinfo, WXUserInfo.class);
                    // The raw profile JSON, head image URL, nickname and unionid are saved before
                    // any backend call, so they stay saved even if login later fails.
                    SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_wxUserInfo, strinfo);
                    String headimgurl = userInfo.getHeadimgurl();
                    SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_wxUserHead, headimgurl);
                    String nickname = userInfo.getNickname();

                    SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_wxNickName, nickname);
                    String wxUnionid = userInfo.getUnionid();

                    SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_wxUnionid, wxUnionid);

                    Logger.d("微信登录资料已获取，后续未完成");

                    // isPhoneLogin was fixed in onCreate from temp_access_token.
                    if (isPhoneLogin) {
                        bindwechart(userInfo);
                    } else {
                        loginDxp(userInfo);
                    }
                } else {
                    response.close();
                    toLogin();
                }
            }
        });
    }

    //登录
    private void loginDxp(final WXUserInfo userInfo) {
        //用户微信信息统一unionid进行登录
        final String wxUnionid = userInfo.getUnionid();
        // The backend login is keyed only by the WeChat unionid, with userType 3 and a sourcetype
        // 2 header.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("wxUnionid", wxUnionid);
        builder.add("userType", "3");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("sourcetype", "2").url(Contants.wxentry_url).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                toLogin();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSON.parseObject(response.body().string());
                    Integer code = jsonObject.getInteger("code");
                    // Result codes: 100 means login succeeded with the token as the "data" string;
                    // 150 means the unionid needs a phone binding; 202 means the account is
                    // disabled; anything else fails.
                    if (code.equals(100)) {
                        //success
                        String token = jsonObject.getString("data");
                        // The token is kept in memory and persisted before the sync call. If sync
                        // then fails, the new screen opened by toLogin sees the token and goes on
                        // to VideoActivity.
                        DxpApplication.access_token = token;
                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_access_token, token);
                        DxpUrlUtils.getPlayer(true);
                        wxsynchroInfo(token, userInfo);
                    } else if (code.equals(150)) {
                        //手机号绑定
                        toPhone();
                    } else if(code.equals(202)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DxpMainActivity.this, "您的账号被禁用，请联系管理员", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Opens a fresh login screen and closes this one; the disabled toast
                            // is shown here rather than through actionStartDisabled.
                            actionStart(DxpMainActivity.this);
                            finish();
                    }else {

                        toLogin();
                    }
                } else {
                    response.close();
                    toLogin();
                }
            }
        });
    }


    //同步微信信息数据
    private void wxsynchroInfo(String token, WXUserInfo userInfo) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("access_token", token);


        // Sends every profile field to the sync endpoint with the new token; sex is sent as its
        // string form.
        builder.add("wxUnionid", userInfo.getUnionid());
        builder.add("wxNickname", userInfo.getNickname());
        builder.add("wxHead", userInfo.getHeadimgurl());
        builder.add("wxSex", userInfo.getSex() + "");
        builder.add("wxCity", userInfo.getCity());
        builder.add("wxProvince", userInfo.getProvince());
        builder.add("wxCountry", userInfo.getCountry());
        builder.add("wxOpenid", userInfo.getOpenid());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("sourcetype", "2").url(Contants.wxsynchro_url).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toLogin();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    JSONObject jsonObject = JSON.parseObject(string);
                    Integer code = jsonObject.getInteger("code");
                    // Only code 100 leads to VideoActivity; any other result goes to toLogin, and
                    // the token stored earlier stays set.
                    if (code.equals(100)) {

                        Logger.d("微信信息同步成功..");
                        toNext();
                    } else {

                        Logger.d("微信信息同步失败..");
                        toLogin();
                    }
                } else {
                    response.close();
                    toLogin();
                }
            }
        });
    }

    //绑定
    private void bindwechart(WXUserInfo userInfo) {
        // Binding pairs the WeChat unionid with the temporary token from phone login.
        final String wxUnionid = userInfo.getUnionid();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("wxUnionid", wxUnionid);
        builder.add("access_token", DxpApplication.temp_access_token);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("sourcetype", "2").url(Contants.bindwechart).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The temp token is cleared on every outcome, so a later visit is no longer
                // treated as a phone login.
                DxpApplication.temp_access_token = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DxpMainActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                });
                finish();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                DxpApplication.temp_access_token = null;
                if (response.isSuccessful()) {
                    JSONObject jsonObject = JSON.parseObject(response.body().string());
                    Integer code = jsonObject.getInteger("code");
                    if (code.equals(100)) {
                        // Unlike loginDxp, the token here sits inside a "data" object under
                        // "token".
                        JSONObject data = jsonObject.getJSONObject("data");
                        String token = data.getString("token");
                        DxpApplication.access_token = token;
                        SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_access_token, token);
                        DxpUrlUtils.getPlayer(true);
                        wxsynchroInfo(token, userInfo);
                    } else {
                        // Any other code is reported as the WeChat account or phone number being
                        // already bound, and the screen just closes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DxpMainActivity.this, "微信或者手机号已经绑定", Toast.LENGTH_SHORT).show();
                            }
                        });
                        finish();
                    }
                } else {
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DxpMainActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                }
            }
        });
    }

    //登录失败
    private void toLogin() {

        // Called from network threads, so the toast is posted to the UI thread. A new
        // DxpMainActivity replaces this one, and if a token is already stored it continues to
        // VideoActivity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DxpMainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        });
        DxpMainActivity.actionStart(DxpMainActivity.this);
        finish();
    }

    //登录成功  进入主页面
    private void toNext() {
        // Final step of a successful login or bind chain.
        VideoActivity.actionStart(this);
        finish();
    }

    //跳转到手机号绑定页面
    private void toPhone() {
        // Reached when the backend login returns code 150.
        PhoneActivity.actionStart(this);
        finish();
    }
}
