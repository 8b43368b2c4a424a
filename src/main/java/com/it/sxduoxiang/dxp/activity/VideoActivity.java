/*
 * Hosts three TabFragment lists in a ViewPager with a tab bar, and routes events from the
 * fragments and the comment adapter through one main-thread Handler keyed by message.what codes.
 * The static current_tabnum (1-based) marks the visible tab. A page change stops playback in the
 * old tab and starts it in the new one. Each location fix is stored in static fields and makes
 * fragments with created views refresh. Losing the network swaps the pager for a retry overlay.
 * The comment popup posts a comment and updates counts locally. Two back presses within two
 * seconds exit the app.
 */
package com.it.sxduoxiang.dxp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.application.DxpApplication;
import com.it.sxduoxiang.dxp.comment.CommentAdapter;
import com.it.sxduoxiang.dxp.comment.TextEditTextView;
import com.it.sxduoxiang.dxp.dxpbean.DxpType;
import com.it.sxduoxiang.dxp.dxpbean.DxpVideoComplex;
import com.it.sxduoxiang.dxp.dxpbean.ShareBean;
import com.it.sxduoxiang.dxp.util.AppManager;
import com.it.sxduoxiang.dxp.util.DownLoadUtil;
import com.it.sxduoxiang.dxp.util.DxpUrlUtils;
import com.it.sxduoxiang.dxp.util.NetUtil;
import com.it.sxduoxiang.dxp.util.NetWorkStateReceiver;
import com.it.sxduoxiang.dxp.util.ShareUtils;
import com.it.sxduoxiang.dxp.util.SimpleFragmentPageAdapter;
import com.it.sxduoxiang.dxp.util.ZhuangTaiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页视频：推荐、好友、关注三个列表
 */
public class VideoActivity extends BaseActivity implements NetWorkStateReceiver.netEventHandler {

    /**
     * Latest location fix, also copied to DxpApplication.current_location. It stays null until the
     * first fix arrives.
     */
    public static LatLng current_location = null;
    public static DxpType current_type = null;
    /**
     * Tab numbers run 1..3 and getTab subtracts one, so tab 1 is fragments[0] and tab 3 is
     * fragments[2].
     */
    public static int current_tabnum = 1;

    /**
     * Filled in onCreate in tab order 1..3. getTab and every sync loop below depend on that order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private RelativeLayout layout_main;
    private RelativeLayout no_net;
    private LocationClient mLocationClient;

    //底部评论弹窗
    private PopupWindow popupWindow_pl;
    /**
     * Text of the last comment sent. It is set just before message 800 is queued, and the handler
     * reads it when 800 runs.
     */
    private String last_coment;

    public static void actionStart(Activity activity) {
        activity.startActivity(new Intent(activity, VideoActivity.class));
    }

    /**
     * Runs on the main looper, so fragments and adapters can post list, share and comment events
     * here and have the UI changed on the right thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 300://列表数据
                    if (message.obj != null) {
                        // The cast is unchecked. Each video's cover download starts, keyed by the
                        // video uid, before the fragment is told about the new data.
                        for (DxpVideoComplex dxpVideoComplex : (ArrayList<DxpVideoComplex>) message.obj) {
                            DownLoadUtil.startDownLoadImg("1", dxpVideoComplex.getVideo().getCover(), dxpVideoComplex.getVideo().getUid());
                        }
                    }
                    // arg1 selects the tab (1..3) and arg2 is passed through unchanged. A null
                    // list still reaches the fragment.
                    getTab(message.arg1).staticNotifyDataSetChanged(message.arg2, message.obj);
                    break;
                case 400://清空列表
                    getTab(message.arg1).staticNotifyDataSetDelete();
                    break;
                case 500://分享
                    new ShareUtils(VideoActivity.this, layout_main).jumpToShare((ShareBean) message.obj);
                    break;
                case 600://评论
                    jumpToPinglun((DxpVideoComplex) message.obj);
                    break;
                case 700:
                    ((CommentAdapter) message.obj).updateDate();
                    break;
                case 800:
                    ((CommentAdapter) message.obj).addOnePinglun(last_coment);
                    // Only the visible tab gets this count bump, chosen by current_tabnum at the
                    // moment the message runs.
                    getTab(current_tabnum).staticNotifyAddPingLunNum();
                    break;
                case 900://赞，其他列表同步
                    // The same video object goes to every tab, so a like shown in one list also
                    // shows in the other two.
                    for (Fragment fragment : fragments) {
                        ((TabFragment) fragment).notifyUpdataDateZan((DxpVideoComplex) message.obj);
                    }
                    break;
                case 1100://关注，其他列表同步
                    for (Fragment fragment : fragments) {
                        ((TabFragment) fragment).notifyUpdataDateGuanzhu((DxpVideoComplex) message.obj, message.arg1);
                    }
                    break;
                case 1500:
                    Toast.makeText(VideoActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private TabFragment getTab(int tabnum) {
        // No range check: a tab number outside 1..3 throws IndexOutOfBoundsException.
        return (TabFragment) fragments.get(tabnum - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window up when the keyboard opens instead of resizing it, which keeps
        // the bottom comment popup's input visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_video);
        ZhuangTaiUtil.setStatusBarWhite(this);
        layout_main = (RelativeLayout) findViewById(R.id.mainLayout);
        // Reset because the field is static and would otherwise keep the tab of a previous
        // instance.
        current_tabnum = 1;
        for (int tab = 1; tab <= 3; tab++) {
            TabFragment tabFragment = new TabFragment();
            // Each fragment receives its tab number, this activity and the shared handler before
            // it is added to the list.
            tabFragment.initTabFragment(tab, this, handler);
            fragments.add(tabFragment);
        }
        SimpleFragmentPageAdapter adapter = new SimpleFragmentPageAdapter(getSupportFragmentManager());
        adapter.setNewFragments(fragments);
        viewPager = (ViewPager) findViewById(R.id.video_viewpager);
        // A limit of 2 keeps the other two pages alive, so all three fragment views persist and
        // the sync loops can update them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.video_tabs)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Order matters: the old tab is stopped using the old current_tabnum before the
                // 0-based position is turned into the new 1-based number. For example, position 2
                // makes tab 3 current.
                getTab(current_tabnum).stopPlay();
                current_tabnum = position + 1;
                getTab(current_tabnum).startPlay();
            }
        });
        initMenu();
        initNet();
        initLocation();
    }

    /**
     * Highlights the first bottom item and grays the others. Each other item opens its screen and
     * finishes this one.
     */
    private void initMenu() {
        ((TextView) findViewById(R.id.b12)).setTextColor(getResources().getColorStateList(R.color.system_blue));
        ((TextView) findViewById(R.id.b22)).setTextColor(getResources().getColorStateList(R.color.gray));
        ((TextView) findViewById(R.id.b32)).setTextColor(getResources().getColorStateList(R.color.gray));
        ((TextView) findViewById(R.id.b42)).setTextColor(getResources().getColorStateList(R.color.gray));
        findViewById(R.id.b20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossActivity.actionStart(VideoActivity.this);
                finish();
            }
        });
        findViewById(R.id.b30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskActivity.actionStart(VideoActivity.this);
                finish();
            }
        });
        findViewById(R.id.b40).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivity.actionStart(VideoActivity.this);
                finish();
            }
        });
    }

    //定位后按新位置刷新列表
    private void initLocation() {
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // bd09ll requests latitude and longitude in the Baidu coordinate system, matching the
        // LatLng type from the same SDK.
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                DxpApplication.current_location = latLng;
                current_location = latLng;
                for (Fragment fragment : fragments) {
                    // Fragments whose view has not been created yet are skipped, and the other
                    // fragments reload with the new position.
                    if (fragment.getView() != null) {
                        ((TabFragment) fragment).notifyUpdataDate();
                    }
                }
            }
        });
        mLocationClient.start();
    }

    private void initNet() {
        // The listener list is static, so this activity is removed again in onDestroy to stop the
        // list from holding it.
        NetWorkStateReceiver.mListeners.add(this);
        no_net = (RelativeLayout) findViewById(R.id.no_net);
        no_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A state of 0 is treated as no network, so only the toast is shown. Any other
                // state restarts the screen by finishing it and launching a fresh instance.
                if (NetUtil.getNetworkState(VideoActivity.this) == 0) {
                    Toast.makeText(VideoActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                    actionStart(VideoActivity.this);
                }
            }
        });
    }

    @Override
    public void onNetChange(boolean isNoNet) {
        // Either the broadcast flag or a fresh check can trigger this. Regaining the network does
        // nothing here, and the overlay stays until it is tapped.
        if (isNoNet || NetUtil.getNetworkState(this) == 0) {//无网络
            for (Fragment fragment : fragments) {
                ((TabFragment) fragment).notifyNoNet();
            }
            viewPager.setVisibility(View.INVISIBLE);
            // bringToFront makes the overlay draw above the pager, which is hidden but still laid
            // out.
            no_net.bringToFront();
            no_net.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkStateReceiver.mListeners.remove(this);
        // The client was started in onCreate. It is stopped here so that no further fixes reach a
        // destroyed activity.
        mLocationClient.stop();
    }

    /**
     * Time of the previous back press that showed the exit toast. At 0 the first press always
     * counts as a first press.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            // For example, a press at 10000 ms shows the toast and stores 10000. A press at 11500
            // ms (gap 1500, not over 2000) exits the app. A press at 12500 ms instead (gap 2500)
            // shows the toast again.
            if (secondTime - firstTime > 2000) {
                Toast.makeText(VideoActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                AppManager.getAppManager().AppExit();
            }
        }
        // Other keys, and the exit path, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 评论弹窗，与 PlayActivity 相同
     */
    public void jumpToPinglun(final DxpVideoComplex dxpVideoComplex) {
        // Any popup still showing is dismissed first, because the field is about to point at a new
        // popup.
        if (popupWindow_pl != null && popupWindow_pl.isShowing()) {
            popupWindow_pl.dismiss();
        }
        View pl_view = LayoutInflater.from(this).inflate(R.layout.pinglun_pop, null);
        final ListView listview = (ListView) pl_view.findViewById(R.id.listview);
        // The adapter gets the handler, the video uid and the list view it fills.
        final CommentAdapter commentAdapter = new CommentAdapter(this, handler, dxpVideoComplex.getVideo().getUid(), listview);
        listview.setAdapter(commentAdapter);
        final TextEditTextView pl_content = (TextEditTextView) pl_view.findViewById(R.id.pl_content);
        Button pl_send = (Button) pl_view.findViewById(R.id.pl_send);
        ImageButton pl_cancle = (ImageButton) pl_view.findViewById(R.id.pl_cancle);
        pl_content.clearFocus();
        pl_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The list is hidden while the input has focus, leaving room above the
                    // keyboard. The keyboard-hide listener shows it again.
                    listview.setVisibility(View.GONE);
                }
            }
        });
        pl_content.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                listview.setVisibility(View.VISIBLE);
                pl_content.clearFocus();
            }
        });
        pl_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow_pl.dismiss();
            }
        });
        pl_send.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            public void onClick(View v) {
                String plcontent = pl_content.getText().toString().trim();
                // Input is trimmed first, so whitespace-only text is rejected too.
                if (plcontent.equals("")) {
                    Toast.makeText(VideoActivity.this, "清输入您的评论", Toast.LENGTH_SHORT).show();
                    return;
                }
                // last_coment must be set before the message is sent, because message 800 reads it
                // when it runs.
                last_coment = plcontent;
                Message message = new Message();
                message.what = 800;
                message.obj = commentAdapter;
                // The comment is added locally and sent to the server in the same click. The
                // success toast below does not wait for a server reply.
                handler.sendMessage(message);
                DxpUrlUtils.sendPinglun(plcontent, dxpVideoComplex.getVideo().getUid());
                // The count is raised on the shared video object, then every tab is told, so all
                // lists show the same number.
                dxpVideoComplex.setCommentCount(dxpVideoComplex.getCommentCount() + 1);
                for (Fragment fragment : fragments) {
                    ((TabFragment) fragment).notifyUpdataDatePingLun(dxpVideoComplex);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pl_content.getWindowToken(), 0);
                Toast.makeText(VideoActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                pl_content.getText().clear();
                listview.setVisibility(View.VISIBLE);
                pl_content.clearFocus();
            }
        });
        pl_view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        pl_view.findViewById(R.id.layout_pop).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width and 70% of the height; for example, a 1920-pixel-high screen gives a
        // popup 1344 pixels high.
        popupWindow_pl = new PopupWindow(pl_view, dm.widthPixels, dm.heightPixels * 7 / 10);
        // Needing the input method and being focusable together let the edit text open the
        // keyboard inside the popup.
        popupWindow_pl.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_pl.setFocusable(true);
        popupWindow_pl.setOutsideTouchable(true);
        // A background drawable is set so that touching outside the popup dismisses it.
        popupWindow_pl.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_pl.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
