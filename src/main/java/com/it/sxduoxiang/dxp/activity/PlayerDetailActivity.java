/*
 * Shows a player detail page from HTML bundled in the app's assets, passing playersid after the
 * '#' of the URL. Scripts on the page reach the app through a MutualUtil bridge named "contact".
 * That bridge posts to the handler: message 100 returns to the main screen, 200 opens sharing for
 * a ShareBean, and 1010 loads a task detail page in the same WebView. The activity also registers
 * as a network listener; when the network drops it swaps the WebView for a retry panel, and
 * tapping the panel relaunches the screen.
 */
package com.it.sxduoxiang.dxp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.dxpbean.ShareBean;
import com.it.sxduoxiang.dxp.util.MutualUtil;
import com.it.sxduoxiang.dxp.util.NetUtil;
import com.it.sxduoxiang.dxp.util.NetWorkStateReceiver;
import com.it.sxduoxiang.dxp.util.ShareUtils;

public class PlayerDetailActivity extends BaseActivity implements NetWorkStateReceiver.netEventHandler{
    private RelativeLayout layout_main;
    private WebView webView;
    private String playersid;
    private RelativeLayout no_net;

    /**
     * This handler is built on the main thread when the field is initialised, so page requests
     * coming through the bridge end up on the UI thread. For message 200, obj must be a ShareBean;
     * for 1010, obj must be a String task id. Other codes are ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case 100:
                    DxpMainActivity.actionStart(PlayerDetailActivity.this);
                    finish();
                    break;
                case 200:
                    ShareBean shareBean=(ShareBean)message.obj;
                    new ShareUtils(PlayerDetailActivity.this,layout_main).jumpToShare(shareBean);
                    break;
                case 1010:
                    String taskid=(String)message.obj;
                    // The task id goes into the fragment, so "abc" loads taskDetail.html#abc in
                    // this same WebView; Back then returns to the player page through the key
                    // listener.
                    webView.loadUrl("file:///android_asset/h5/taskDetail.html#"+taskid);
                    break;
            }
        }
    };
    public static void actionStart(Activity activity,String playersid){
        Intent intent=new Intent(activity,PlayerDetailActivity.class);
        intent.putExtra("playersid",playersid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_webview);

        layout_main=(RelativeLayout)findViewById(R.id.mainLayout);

        Intent intent=getIntent();
        playersid=intent.getStringExtra("playersid");

        initWebView();
        initNet();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWebView(){
        webView=(WebView)findViewById(R.id.webView);
        webView.bringToFront();
        WebSettings ws=webView.getSettings();
        ws.setSupportZoom(true);
        // Scripts are needed for the bundled pages and the bridge, while file URLs are still
        // blocked from reading content from other origins.
        ws.setJavaScriptEnabled(true);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.supportMultipleWindows();
        MutualUtil mutualUtil=new MutualUtil(handler,this,webView);
        // Page scripts reach MutualUtil through a global object named "contact".
        webView.addJavascriptInterface(mutualUtil,"contact");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages load here, next to the contact bridge.
                if (url != null && url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                }
                // Returning true for every URL stops the WebView from navigating on its own: asset
                // URLs are loaded again here, and all other URLs are dropped.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first steps through the WebView's own history, for example from task detail
                // to the player page. On the first page it returns false, so the activity's
                // onKeyDown finishes the screen.
                if((keyCode == KeyEvent.KEYCODE_BACK)&&event.getAction()==KeyEvent.ACTION_DOWN) {
                    // Allow back navigation if applicable.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        // The id becomes the fragment, so "12" gives player.html?#12; because of string
        // concatenation, a null id gives "#null".
        webView.loadUrl("file:///android_asset/h5/player.html?#"+playersid);
    }



    private void initNet(){
        // Joining the receiver's shared listener list is what makes onNetChange fire for this
        // activity.
        NetWorkStateReceiver.mListeners.add(this);
        no_net=(RelativeLayout)findViewById(R.id.no_net);
        no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A state of 0 is treated as no network and only shows a toast; any other state
                // finishes and relaunches the screen with the same id, so the page loads again
                // from the start.
                int ns=NetUtil.getNetworkState(PlayerDetailActivity.this);
                if (ns==0){
                    Toast.makeText(PlayerDetailActivity.this,"请检查您的网络",Toast.LENGTH_SHORT).show();
                }else {
                    finish();
                    actionStart(PlayerDetailActivity.this,playersid);
                }
            }
        });
    }

    @Override
    public void onNetChange(boolean isNoNet) {
        // Either the flag or a fresh state of 0 brings up the panel; a later reconnect does not
        // hide it, only the retry tap does.
        if (isNoNet==true||NetUtil.getNetworkState(this)==0){
                    webView.setVisibility(View.INVISIBLE);
                    no_net.bringToFront();
                    no_net.setVisibility(View.VISIBLE);
        }
    }
}
