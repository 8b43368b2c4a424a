/*
 * Binds a mobile number and password to the WeChat user already stored on the device. The code
 * button checks the number, starts a countdown tied to that button and posts the number to the SMS
 * endpoint; a successful reply puts the returned key in smsKey. Login checks number, password and
 * code, and the code check passes only once smsKey is set. It then posts them with the stored
 * WeChat unionid; on success the token is saved, WeChat profile data is synced and VideoActivity
 * opens. OkHttp callbacks run off the main thread, so user messages go through handler.
 */
package com.it.sxduoxiang.dxp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.application.Contants;
import com.it.sxduoxiang.dxp.application.DxpApplication;
import com.it.sxduoxiang.dxp.util.CountDownTimerUtils;
import com.it.sxduoxiang.dxp.util.SystemInfoUtil;
import com.it.sxduoxiang.dxp.weixin.WXUserInfo;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PhoneActivity extends BaseActivity {
    //短信验证码唯一标识
    private String smsKey;
    private TextInputLayout mMobileTil;
    private TextInputLayout mPasswdTil1;
    private TextInputLayout mYanzhengTil;
    private ImageButton imageButton_back;
    private  Button button_code;
    private EditText et_passwd1;
    private EditText et_mobile;
    private EditText et_yanzheng;

    /**
     * Static handle to the most recently created instance, assigned in onCreate and never cleared
     * in this class.
     */
    public static Activity thisActivity;

    /**
     * Starts this screen with an empty intent; no extras are passed, so all input comes from the
     * form and from values kept in SystemInfoUtil.
     */
    public static void actionStart(Activity activity){
        Intent intent = new Intent(activity,PhoneActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(R.layout.activity_phone);
        mPasswdTil1 = (TextInputLayout)findViewById(R.id.til_passwd1);
        et_passwd1 = (EditText)findViewById(R.id.et_passwd1);
        mMobileTil = (TextInputLayout) findViewById(R.id.til_mobile);
        mYanzhengTil = (TextInputLayout) findViewById(R.id.til_yanzheng);
        imageButton_back = (ImageButton)findViewById(R.id.back);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);
        // The on-screen back arrow reopens DxpMainActivity explicitly and finishes this screen,
        // the same as onKeyDown does for the hardware back key.
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DxpMainActivity.actionStart(PhoneActivity.this);
                PhoneActivity.this.finish();
            }
        });
        button_code = (Button) findViewById(R.id.yanzhengma);
        // One timer for the life of the screen, bound to the code button: 60000 ms in total,
        // ticking every 1000 ms, so 60 ticks.
        final CountDownTimerUtils count = new CountDownTimerUtils(this,button_code,60000L,1000L);
        button_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent for an invalid number; verifyMobile also shows the error on the
                // mobile field.
                if (verifyMobile()){
                    count.start();       //发送短信
                    // The countdown starts before the request is built, so it runs even when the
                    // request later fails. The sourcetype header 2 and userType 3 match the bind
                    // request below.
                    final FormBody.Builder builder = new FormBody.Builder();
                    builder.add("mobile",et_mobile.getText().toString());
                    builder.add("userType","3");
                    final OkHttpClient client = new OkHttpClient();
                    final Request request = new Request.Builder()
                            .addHeader("sourcetype","2")
                            .url(Contants.getsmscode_url)
                            .post(builder.build())
                            .build();
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // onFailure runs on an OkHttp worker thread, so the text is handed to
                            // handler, which shows it on the main thread.
                            handler.obtainMessage(100, "请检查您的网络").sendToTarget();
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                JSONObject jsonObject = JSON.parseObject(response.body().string());
                                // Only code 100 stores a key. Any other code leaves smsKey
                                // unchanged, so verifyCode keeps failing until a request succeeds,
                                // or keeps the key from an earlier one.
                                if (jsonObject.getInteger("code").equals(100)){
                                    PhoneActivity.this.smsKey = jsonObject.getString("data");
                                }
                            } else {
                                // Releases the unread body of a non-2xx response.
                                response.close();
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * 输入完成手机号、验证码、密码，点击登录验证
     */
    public void onClickLogin(View v) {
        // The checks run left to right and stop at the first failure. With a bad number, for
        // example, the password and code fields keep whatever error state they had.
        if (verifyMobile() && verifyPasswd() && verifyCode()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("mobile",et_mobile.getText().toString());
            builder.add("userType","3");
            builder.add("verifyCode",et_yanzheng.getText().toString());
            // smsKey links the typed code to the SMS request that produced it; verifyCode has
            // already made sure it is non-empty.
            builder.add("verifyKey",smsKey);
            builder.add("password",et_passwd1.getText().toString());
            // The unionid comes from SystemInfoUtil storage, not from this form, so the number is
            // bound to the WeChat user saved there earlier.
            builder.add("wxUnionid",SystemInfoUtil.getSystemInfo(SystemInfoUtil.dxp_wxUnionid));
            OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder()
                    .addHeader("sourcetype","2")
                    .url(Contants.bindphone_url)
                    .post(builder.build())
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.obtainMessage(100, "请检查您的网络").sendToTarget();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()){
                        JSONObject jsonObject = JSON.parseObject(response.body().string());
                        Integer code = jsonObject.getInteger("code");
                        // Code 100 carries the access token in data. It is kept in DxpApplication
                        // for the running process and in SystemInfoUtil storage, then used to sync
                        // WeChat profile data before VideoActivity opens.
                        if (code.equals(100)) {
                            String access_token = jsonObject.getString("data");
                            DxpApplication.access_token = access_token;
                            SystemInfoUtil.updateSystemInfo(SystemInfoUtil.dxp_access_token,access_token);
                            wxsynchroInfo(access_token);
                            VideoActivity.actionStart(PhoneActivity.this);
                            PhoneActivity.this.finish();
                        }
                        // Code 200 carries a server message, which is shown through handler; codes
                        // other than 100 and 200 give no feedback.
                        if (code.equals(200)){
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

    /**
     * 手机号校验
     */
    public boolean verifyMobile() {
        // Returns true only for a valid number and sets or clears the field's error text as a side
        // effect.
        String mobile = et_mobile.getText().toString();
        if (mobile == null || mobile.equals("")) {
            mMobileTil.setErrorEnabled(true);
            mMobileTil.setError("请输入手机号");
            return false;
        }
        // matches() must cover the whole string: a 1 followed by exactly ten digits. 13800000000
        // passes, while 1380000000 (ten digits) and 23800000000 fail.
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
    /**
     * 验证码校验
     */
    public boolean verifyCode() {
        String code = et_yanzheng.getText().toString();
        if (code == null || code.equals("")) {
            mYanzhengTil.setErrorEnabled(true);
            mYanzhengTil.setError("请输入验证码");
            return false;
        }
        // Codes longer than 8 characters are rejected locally; anything shorter is judged only by
        // the server in the bind request.
        if(code.length()>8){
            mYanzhengTil.setErrorEnabled(true);
            mYanzhengTil.setError("验证码错误");
            return false;
        }
        // A code can pass only after the SMS request has returned a key. Typing a code without
        // tapping the button therefore fails with the same message as a wrong code.
        if (smsKey ==null || smsKey.equals("")){
            mYanzhengTil.setErrorEnabled(true);
            mYanzhengTil.setError("验证码错误");
            return false;
        }
        mYanzhengTil.setErrorEnabled(false);
        return true;
    }

    /**
     * 密码校验
     */
    public boolean verifyPasswd() {
        String passwd1 = et_passwd1.getText().toString();
        if (passwd1 == null || passwd1.equals("")) {
            mPasswdTil1.setErrorEnabled(true);
            mPasswdTil1.setError("请设置密码");
            return false;
        }
        // The length must be 6 to 30 characters inclusive: 5 fails, 6 and 30 pass, 31 fails.
        if (passwd1.length() > 30 || passwd1.length() < 6) {
            mPasswdTil1.setErrorEnabled(true);
            mPasswdTil1.setError("密码要求6-30位字符");
            return false;
        }
        mPasswdTil1.setErrorEnabled(false);
        mPasswdTil1.setErrorEnabled(false);
        return true;
    }

    /**
     * Built during construction on the main thread, so it handles messages there. It acts only on
     * what 100 with a String obj and ignores every other message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //返回主线程显示提示
            if (msg.what == 100){
                Toast.makeText(PhoneActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Reads the WeChat profile JSON saved under dxp_wxUserInfo and posts each field together with
     * the new access token. The result is only logged and a network failure is ignored, so the
     * caller moves on to VideoActivity whatever happens.
     */
    private void wxsynchroInfo(final String access_token){
        String userInfo = SystemInfoUtil.getSystemInfo(SystemInfoUtil.dxp_wxUserInfo);
        WXUserInfo wxUserInfo = JSON.parseObject(userInfo, WXUserInfo.class);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("access_token",access_token);
        builder.add("wxUnionid",wxUserInfo.getUnionid());
        builder.add("wxNickname",wxUserInfo.getNickname());
        builder.add("wxHead",wxUserInfo.getHeadimgurl());
        // The sex value is joined to an empty string to turn it into form text.
        builder.add("wxSex",wxUserInfo.getSex()+"");
        builder.add("wxCity",wxUserInfo.getCity());
        builder.add("wxProvince",wxUserInfo.getProvince());
        builder.add("wxCountry",wxUserInfo.getCountry());
        builder.add("wxOpenid",wxUserInfo.getOpenid());
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .addHeader("sourcetype","2")
                .url(Contants.wxsynchro_url)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    JSONObject jsonObject = JSON.parseObject(response.body().string());
                    if (jsonObject.getInteger("code").equals(100)){
                        Logger.d("微信信息同步成功..");
                    }
                    else {
                        Logger.d("微信信息同步失败..");
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reopens DxpMainActivity and finishes this screen; every key, back included,
        // is still passed on to the superclass.
        switch(keyCode)
        {
            //点击返回键
            case KeyEvent.KEYCODE_BACK:
                //让程序退到主页面
                DxpMainActivity.actionStart(PhoneActivity.this);
                PhoneActivity.this.finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
