/*
 * Shows the app's "my" section as local H5 pages in a WebView, with a native bottom tab bar, an
 * optional floating activity button, a no-network overlay and double-Back exit. Page scripts call
 * a MutualUtil instance exposed as window.contact, which is given this activity's handler; the
 * handler turns message codes into navigation, sharing or loading a task page. onPageStarted keeps
 * the tab bar visible only on my.html, and tab clicks start the sibling activity and finish this
 * one. Network changes arrive through NetWorkStateReceiver's listener list, and a static flag in
 * PlayActivity triggers a reload in onResume.
 */
package com.it.sxduoxiang.dxp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.demo.editor.EditorActivity;
import com.aliyun.demo.publish.PublishActivity;
import com.aliyun.demo.recorder.CameraDemo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.application.DxpApplication;
import com.it.sxduoxiang.dxp.dxpbean.ShareBean;
import com.it.sxduoxiang.dxp.util.AppManager;
import com.it.sxduoxiang.dxp.util.MutualUtil;
import com.it.sxduoxiang.dxp.util.NetUtil;
import com.it.sxduoxiang.dxp.util.NetWorkStateReceiver;
import com.it.sxduoxiang.dxp.util.ShareUtils;
import com.it.sxduoxiang.dxp.util.SystemInfoUtil;

/**
 * 我的活动
 */
public class MyActivity extends BaseActivity implements NetWorkStateReceiver.netEventHandler {
    private WebView webView;
    private RelativeLayout layout_main;
    private ImageView activity_menu;
    //网络请求
    private RelativeLayout no_net;//重新连接的view
    private LinearLayout linearLayout;//下面的menu
    private View viewline;

    /**
     * Created on the main thread while the activity is built, so its messages are handled there
     * and may touch views. It is handed to MutualUtil in initWebView. Each code expects its own
     * msg.obj type: 200 a ShareBean, 1010 a String; any other type makes the cast throw.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //跳到我的页面
                case 100:
                    // Leaves for DxpMainActivity and finishes, so this activity does not remain
                    // beneath it.
                    DxpMainActivity.actionStart(MyActivity.this);
                    finish();
                    break;
                // 分享
                case 200:
                    // layout_main is set in onCreate before any page loads, so ShareUtils always
                    // gets a non-null anchor here.
                    ShareUtils shareUtils = new ShareUtils(MyActivity.this, layout_main);
                    ShareBean share = (ShareBean) msg.obj;
                    shareUtils.jumpToShare(share);
                    break;
                //评论跳转
                case 1010:
                    String taskid = (String) msg.obj;
                    // Example: obj "42" loads taskDetail.html#42 in this same WebView, so Back
                    // returns to the previous page through the WebView history.
                    webView.loadUrl("file:///android_asset/h5/taskDetail.html#" + taskid);
                    break;
                default:
                    break;
            }

        }
    };

    public static void actionStart(Activity activity) {
        Intent intent = new Intent(activity, MyActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Finishes any still-open publish, editor and recorder screens through their static
        // thisActivity references when this screen opens.
        if (PublishActivity.thisActivity != null) {
            PublishActivity.thisActivity.finish();

        }
        if (EditorActivity.thisActivity != null) {

            EditorActivity.thisActivity.finish();
        }
        if (CameraDemo.thisActivity != null) {
            CameraDemo.thisActivity.finish();
        }
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_my);
        layout_main = findViewById(R.id.mainLayout);
        //下面的menu
        linearLayout = findViewById(R.id.bnv_menu);
        viewline = findViewById(R.id.bottom_divice);
        //活动
        activity_menu = findViewById(R.id.activity_menu);
        // Order matters: onPageStarted uses the views found above, and initActivity uses
        // activity_menu, which is found before it.
        initMenu();
        initWebView();
        initNet();
        initActivity();
    }

    /**
     * 下面的menu
     */
    private void initMenu() {
        LinearLayout buVideo = findViewById(R.id.b10);
        LinearLayout buLoc = findViewById(R.id.b20);
        LinearLayout buComm = findViewById(R.id.b30);
        LinearLayout buMy = findViewById(R.id.b40);
        ImageView imgVideo = findViewById(R.id.b11);
        ImageView imgLoc = findViewById(R.id.b21);
        ImageView imgComm = findViewById(R.id.b31);
        ImageView imgMy = findViewById(R.id.b41);
        //文字
        TextView tvVideo = findViewById(R.id.b12);
        TextView tvLoc = findViewById(R.id.b22);
        TextView tvComm = findViewById(R.id.b32);
        TextView tvMy = findViewById(R.id.b42);
        // Marks the fourth tab as current; buMy gets no click listener because it is this screen.
        imgMy.setImageDrawable(getResources().getDrawable(R.mipmap.icon_my_yes));
        tvVideo.setTextColor(getResources().getColorStateList(R.color.gray));
        tvLoc.setTextColor(getResources().getColorStateList(R.color.gray));
        tvComm.setTextColor(getResources().getColorStateList(R.color.gray));
        tvMy.setTextColor(getResources().getColorStateList(R.color.system_blue));
        // Each other tab starts its activity and then finishes this one, so this screen does not
        // remain under it.
        buVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.actionStart(MyActivity.this);
                finish();
            }
        });
        buLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossActivity.actionStart(MyActivity.this);
                finish();
            }
        });
        buComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskActivity.actionStart(MyActivity.this);
                finish();
            }
        });
    }

    //上次按返回键的时间
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the focused WebView has history, its key listener consumes Back first. Example:
        // presses at 10000 and 11500 ms are 1500 ms apart, so the second one exits. At 12500
        // instead, the gap is 2500 ms, so the toast shows again and firstTime moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;//更新firstTime
                return true;
            } else {
                // After AppExit the event still falls through to the default handling below.
                AppManager.getAppManager().AppExit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWebView() {
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);  //支持缩放
        settings.setJavaScriptEnabled(true); //启用JS脚本
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.supportMultipleWindows();
        MutualUtil mutualUtil = new MutualUtil(handler, MyActivity.this, webView);
        // Page scripts reach MutualUtil as window.contact. File URLs get no universal access;
        // asset pages reach the server by CORS.
        webView.addJavascriptInterface(mutualUtil, "contact");
        //应用内的h5页面用WebView打开，其他网页交给系统浏览器打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // A null URL is swallowed without loading anything.
                if (url == null) {
                    return true;
                }
                // Local H5 pages are loaded here explicitly, and returning true stops the
                // WebView's own handling of the same request.
                if (url.startsWith("file:///android_asset/h5/")) {
                    webview.loadUrl(url);
                    return true;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // http and https go to whichever app handles ACTION_VIEW; if none exists, the
                // error is printed. Any other scheme is dropped by the final return true.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //判断是否为首页
                if (url != null && !url.startsWith("file:///android_asset/h5/my.html")){
                    //当不是首页的时候隐藏menu
                    linearLayout.setVisibility(View.GONE);
                    viewline.setVisibility(View.GONE);
                    activity_menu.setVisibility(View.INVISIBLE);
                }else {
                    // isactivity_static is null-checked before unboxing, since it stays null until
                    // initActivity or another screen sets it.
                    if (url != null && DxpApplication.isactivity_static!=null && DxpApplication.isactivity_static) {
                        activity_menu.setVisibility(View.VISIBLE);
                    }
                    linearLayout.setVisibility(View.VISIBLE);
                    viewline.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //点击返回按钮的时候判断有没有上一页
                if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                        && webView.canGoBack()) {
                    // Consuming the event here keeps it from reaching onKeyDown, so Back walks the
                    // page history before the exit logic applies.
                    webView.goBack(); //goBack()表示返回WebView的上一页面
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl("file:///android_asset/h5/my.html");
    }

    /**
     * 检查网络
     */
    private void initNet() {
        // Adds this activity to NetWorkStateReceiver's static listener list, through which
        // onNetChange is called.
        NetWorkStateReceiver.mListeners.add(this);
        no_net = findViewById(R.id.no_net);
        no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A state of 0 gets the check-network toast; any other state finishes and restarts
                // this activity, reloading the page from scratch.
                if (NetUtil.getNetworkState(MyActivity.this) == 0) {
                    Toast.makeText(MyActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                    MyActivity.actionStart(MyActivity.this);
                }
            }
        });
    }

    @Override
    public void onNetChange(boolean isNoNet) {
        // Either the reported flag or a state of 0 hides the WebView and raises the overlay.
        // Nothing here shows the WebView again, so recovery goes through the overlay's restart
        // click.
        if (isNoNet || NetUtil.getNetworkState(MyActivity.this) == 0) {
            webView.setVisibility(View.INVISIBLE);
            no_net.bringToFront();
            no_net.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // PlayActivity.isdianzan works as a one-shot signal: it is cleared whether or not a reload
        // happens, and only a WebView currently on a myVideo.html page is reloaded.
        if(PlayActivity.isdianzan){
            PlayActivity.isdianzan=false;
            //我的点赞
            if(webView.getUrl().contains("myVideo.html")){
                webView.reload();
            }
        }
    }

    /**
     * 判断活动
     */
    private void initActivity() {
        // Read from SystemInfoUtil only while the static field is still null; later instances
        // reuse the cached value.
        if (DxpApplication.isactivity_static == null) {
            DxpApplication.isactivity_static = SystemInfoUtil.getBoolean(SystemInfoUtil.dxp_isActivity);
        }
        // When the flag is false, the button stays invisible and gets no click listener.
        if (!DxpApplication.isactivity_static) {
            activity_menu.setVisibility(View.INVISIBLE);
            return;
        }
        activity_menu.bringToFront();
        // Glide loads the bundled drawable into the button and caches it on disk.
        Glide.with(this)
                .load(R.drawable.activity) // 图片地址
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(activity_menu);
        // Same target as the task tab: start TaskActivity and finish this one.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskActivity.actionStart(MyActivity.this);
                finish();
            }
        };
        activity_menu.setOnClickListener(listener);
    }
}
