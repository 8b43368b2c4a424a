/*
 * Logs a user in with a mobile number and password and routes the result. A valid form is posted
 * to the phone login endpoint. On code 100 the returned token is saved for good only when the
 * account already has a WeChat unionid; then DxpUrlUtils.getPlayer(true) runs and the main screen
 * opens. Without a unionid the token is held as temporary and a WeChat authorization request is
 * sent instead. Code 202 reports a disabled account and any other code shows the server message,
 * with toasts from the OkHttp thread routed through runOnUiThread or handler.
 */
package com.it.sxduoxiang.dxp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.application.Contants;
import com.it.sxduoxiang.dxp.application.DxpApplication;
import com.it.sxduoxiang.dxp.util.DxpUrlUtils;
import com.it.sxduoxiang.dxp.util.SystemInfoUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PhoneLoginActivity extends BaseActivity{
    private TextInputLayout mMobileTil;
    private TextInputLayout mPasswdTil;
    private EditText et_passwd;
    private EditText et_mobile;
    private ImageButton imageButton_back;
    private TextView user_xy;
    /**
     * Static handle to the most recently created instance, assigned in onCreate and never cleared
     * in this class.
     */
    public static Activity thisActivity;

    /**
     * Starts this screen with an empty intent; it needs no extras.
     */
    public static void actionStart(Activity activity){
        Intent intent = new Intent(activity,PhoneLoginActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        thisActivity = this;
        user_xy = (TextView)findViewById(R.id.user_xy);
        // Underlines this text so it reads as a link; tapping it opens UserXYActivity.
        user_xy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        user_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ShowToast")
            public void onClick(View v) {
                UserXYActivity.actionStart(PhoneLoginActivity.this);
            }
        });
        mMobileTil = (TextInputLayout)findViewById(R.id.til_mobile);
        mPasswdTil = (TextInputLayout)findViewById(R.id.til_passwd);
        imageButton_back = (ImageButton)findViewById(R.id.back);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_passwd =(EditText) findViewById(R.id.et_passwd);
        // The on-screen back arrow reopens DxpMainActivity and finishes this screen, the same as
        // onKeyDown does for the hardware back key.
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DxpMainActivity.actionStart(PhoneLoginActivity.this);
                PhoneLoginActivity.this.finish();
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. Nothing is sent unless both fields pass,
     * and verifyPasswd is skipped when the number fails.
     */
    public void onClickLogin(View v){
        if (verifyMobile() && verifyPasswd()){
            FormBody.Builder builder = new FormBody.Builder();
            // This endpoint names the number phone, where the SMS and bind requests in
            // PhoneActivity use mobile.
            builder.add("phone",et_mobile.getText().toString());
            builder.add("password",et_passwd.getText().toString());

            OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder()
                    .addHeader("sourcetype","2")
                    .url(Contants.phone_login_url)
                    .post(builder.build())
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on an OkHttp worker thread, so the text is passed to handler for
                    // display.
                    handler.obtainMessage(100, "请检查您的网络").sendToTarget();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()){
                        JSONObject jsonObject = JSON.parseObject(response.body().string());
                        Integer code = jsonObject.getInteger("code");
                        // Code 100 returns data as an object with token and wxUnionid; the unionid
                        // decides whether login finishes here or goes through WeChat authorization
                        // first.
                        if (code.equals(100)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            final String access_token = data.getString("token");
                            final String wxUnionid = data.getString("wxUnionid");
                            // With a non-empty unionid, both token and unionid are stored in
                            // DxpApplication and in SystemInfoUtil storage before the main screen
                            // opens.
                            if (wxUnionid != null && !wxUnionid.equals("")){
                                DxpApplication.access_token = access_token;
                                SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_access_token,access_token);
                                DxpApplication.wxUnionid = wxUnionid;
                                SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_wxUnionid,wxUnionid);
                                DxpUrlUtils.getPlayer(true);
                                DxpMainActivity.actionStart(PhoneLoginActivity.this);
                                PhoneLoginActivity.this.finish();
                            }else {
                                // Without a unionid the token goes only into temp_access_token and
                                // is not written to SystemInfoUtil storage.
                                DxpApplication.temp_access_token = access_token;
                                PhoneLoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PhoneLoginActivity.this,"请先绑定微信",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                IWXAPI api;
                                // The same app id string is used to create the API object and to
                                // register the app.
                                api = WXAPIFactory.createWXAPI(PhoneLoginActivity.this, "YOUR_WX_APP_ID",true);
                                api.registerApp("YOUR_WX_APP_ID");
                                // If the WeChat client is missing, the flow stops after a toast
                                // and temp_access_token stays set.
                                if (!api.isWXAppInstalled()){
                                    PhoneLoginActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PhoneLoginActivity.this,"您还未安装微信客户端",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }
                                //发送授权登录认证请求
                                final SendAuth.Req req = new SendAuth.Req();
                                // snsapi_userinfo asks the user to grant access to their profile,
                                // and WeChat returns the state value wx_login with the
                                // authorization response so its handler can identify this request.
                                req.scope ="snsapi_userinfo";
                                req.state = "wx_login";
                                api.sendReq(req);
                            }
                        }
                        else if (code.equals(202)){
                            // Code 202 shows a fixed disabled-account message instead of the
                            // server's msg.
                            PhoneLoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PhoneLoginActivity.this,"您的账号被禁用，请联系管理员",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else {
                            // Any code other than 100 and 202 shows the server's msg through
                            // handler.
                            String errorMsg = jsonObject.getString("msg");
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = errorMsg;
                            handler.sendMessage(msg);
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    public boolean verifyMobile(){
        String mobile = et_mobile.getText().toString();
        if (mobile == null || mobile.equals("")){
            mMobileTil.setErrorEnabled(true);
            mMobileTil.setError("请输入手机号");
            return false;
        }
        // The whole string must be a 1 followed by exactly ten digits, so 13800000000 passes and
        // 1380000000 fails.
        Pattern p = Pattern.compile("1\\d{10}");
        Matcher m = p.matcher(et_mobile.getText().toString());
        if(m.matches()){
            mMobileTil.setErrorEnabled(false);
            return true;
        }else{
            mMobileTil.setErrorEnabled(true);
            mMobileTil.setError("手机号格式错误");
            return false;
        }
    }
    public boolean verifyPasswd(){
        String passwd = et_passwd.getText().toString();
        // Only emptiness is checked here; there is no 6-30 length rule as in PhoneActivity.
        if (passwd == null || passwd.equals("")){
            mPasswdTil.setErrorEnabled(true);
            mPasswdTil.setError("请输入密码");
            return false;
        }
        mPasswdTil.setErrorEnabled(false);
        return true;
    }
    /**
     * Built on the main thread during construction; it shows only what 100 messages and ignores
     * the rest.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //返回主线程显示提示
            if (msg.what == 100){
                Toast.makeText(PhoneLoginActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reopens DxpMainActivity and finishes this screen, and every key is still
        // passed on to the superclass.
        switch(keyCode)
        {
            //点击返回键
            case KeyEvent.KEYCODE_BACK:
                //让程序退到主页面
                DxpMainActivity.actionStart(PhoneLoginActivity.this);
                PhoneLoginActivity.this.finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
