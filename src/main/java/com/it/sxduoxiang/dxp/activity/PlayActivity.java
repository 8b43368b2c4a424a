/*
 * Shows a vertical, full-screen pager of short videos fetched page by page from the server, and
 * plays the page on screen with one shared player. initUrlList posts a form request whose callback
 * runs on a background thread, and the parsed page reaches the main-thread handler as message 300,
 * which replaces or extends video_list and notifies the adapter. As the user swipes, onPageRelease
 * updates current_position and tells the holders to stop or start. initNewVideo then binds that
 * holder's TextureView to the player, picks a local file or a streamed source, and requests the
 * next page once the last item is current. Like, follow, share, comment and task buttons on each
 * page update the item at once and send their request in the background; the comment popup reports
 * back through the same handler.
 */
package com.it.sxduoxiang.dxp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.application.Contants;
import com.it.sxduoxiang.dxp.application.DxpApplication;
import com.it.sxduoxiang.dxp.comment.CommentAdapter;
import com.it.sxduoxiang.dxp.comment.TextEditTextView;
import com.it.sxduoxiang.dxp.dxpbean.DxpAliToken;
import com.it.sxduoxiang.dxp.dxpbean.DxpVideoComplex;
import com.it.sxduoxiang.dxp.dxpbean.ShareBean;
import com.it.sxduoxiang.dxp.util.DateUtils;
import com.it.sxduoxiang.dxp.util.DownLoadUtil;
import com.it.sxduoxiang.dxp.util.DxpUrlUtils;
import com.it.sxduoxiang.dxp.util.GlideRoundTransform;
import com.it.sxduoxiang.dxp.util.ShareUtils;
import com.it.sxduoxiang.dxp.util.ZhuangTaiUtil;
import com.it.sxduoxiang.dxp.video.DownLoadVideo;
import com.it.sxduoxiang.dxp.video.OnViewPagerListener;
import com.it.sxduoxiang.dxp.video.ViewPagerLayoutManager;
import com.orhanobut.logger.Logger;
import com.zyao89.view.zloading.ZLoadingView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通用播放界面
 *
 * @类型 0：无类型，首页的 1：我的 2：老板 3：选手 4：活动
 */
public class PlayActivity extends BaseActivity {

    //播放器相关
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Vertical pager in which each full-screen page is one entry of video_list, bound by
     * ViewPagerAdapter.
     */
    private RecyclerView mRecyclerView;
    /**
     * Reports page releases through OnViewPagerListener; that callback is the only place where
     * swiping switches playback between holders.
     */
    private ViewPagerLayoutManager mLayoutManager;
    //数据相关
    private ArrayList<DxpVideoComplex> video_list = new ArrayList<>();
    /**
     * 1-based page number sent as the page form field. A fresh load resets it to 1 and each paging
     * call raises it by one. It is stepped back by one when a paging request fails or needs a
     * re-login, so the same page is asked for again.
     */
    private Integer current_page = 0;
    /**
     * Index into video_list of the page on screen. It is set in onPageRelease and read by
     * initNewVideo to choose what to play, so it must point at the new page before a holder's
     * startVideo runs.
     */
    private int current_position = 0;
    /**
     * One player instance serves every page. Holders only rebind their own surface to it, so
     * stopping any holder stops whatever is playing.
     */
    private AliyunVodPlayer aliyunVodPlayer;
    private ProgressBar mProgressBar;
    private ImageButton no_data_img;
    /**
     * Holder most recently passed to initNewVideo. It is used to spot a swipe back onto the same
     * page, to raise the comment count after a comment is posted, and to hide the play icon on
     * resume.
     */
    private ViewPagerAdapter.ViewHolder current_holder;
    /**
     * Set once an appended page comes back empty. It blocks further paging requests and enables
     * the end-of-list toast; a fresh load clears it.
     */
    private boolean isover = false;
    /**
     * Throttles the end-of-list toast: it is true for 3000 ms after the toast is shown.
     */
    private boolean isshowover = false;
    private RelativeLayout layout_main;
    /**
     * Main-thread handler, keyed by message.what, for work posted from network callbacks, click
     * listeners and the comment adapter: 300 data page, 400 clear list, 500 share, 600 open
     * comments, 700 and 800 comment list updates.
     */
    private Handler handler;

    //底部popUpView
    private PopupWindow popupWindow_pl;
    /**
     * Text of the most recently sent comment; the 800 case reads it to add a row to the comment
     * list.
     */
    private String last_coment;
    /**
     * Root view of the comment popup; it is inflated again each time the popup opens.
     */
    private View pl_view;

    //传递相关
    public String videotype;
    /**
     * Id of the list owner, sent as boss, player or task for list types 2, 3 and 4.
     */
    private String puid;
    /**
     * Uid of a video to open at. While it is non-null, normal swipe playback is skipped and setTag
     * scrolls to the matching item; initNewVideo sets it back to null once that video plays.
     */
    private String vuid;
    private String vvid;
    /**
     * Sent as timeMarker with the boss, player and task lists.
     */
    private String timeMarker;
    /**
     * Number of pages the calling screen had loaded. It is used once, on the first request, to
     * widen limit, and is then set to null.
     */
    private String pagenum;
    /**
     * Sub-filter for list types 1, 2 and 4: "2" and "3" each add one extra flag to the request;
     * other values add nothing.
     */
    private String selecttype;
    /**
     * Page size as a string. It is sent as limit, and on the first request it is multiplied by
     * pagenum.
     */
    private String pagelimit;

    //收藏点赞标记
    public static boolean isdianzan=false;

    /**
     * Starts caching the chosen video by its vid before launching, then passes every argument as a
     * string extra. The type argument is read back into the videotype field, while selecttype
     * travels under the key videotype and is read back into selecttype.
     */
    public static void actionStart(Activity activity,String type, String puid,String pagenum,String vuid,String pagelimit,String vvid, String timeMarker,String selecttype) {
        DownLoadVideo.getInstance(activity).startDown(vvid);
        Intent intent = new Intent(activity, PlayActivity.class);
        //type 视频列表类型
        intent.putExtra("type", type);
        //传递puid
        intent.putExtra("puid", puid);
        intent.putExtra("pagenum", pagenum);
        //传递vuid
        intent.putExtra("vuid", vuid);
        intent.putExtra("pagelimit", pagelimit);
        //传递vvid
        intent.putExtra("vvid", vvid);
        //传递timeMarker
        intent.putExtra("timeMarker", timeMarker);
        intent.putExtra("videotype", selecttype);
        activity.startActivity(intent);
    }

    /**
     * Reads the extras, configures the shared player, builds the message handler, then sets up the
     * views and asks for the first page. The handler must exist before initUrlList, because a
     * fresh load posts message 400 straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //键盘顶起布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_recyclerview_pager);
        ZhuangTaiUtil.setStatusBarWhite(this);
        // Reset on every creation so that only likes withdrawn on this screen are flagged. The
        // field is public static, so it can be read outside this activity after the screen closes.
        isdianzan=false;
        Intent intent = getIntent();
        //获取相关属性
        videotype = intent.getStringExtra("type");
        puid = intent.getStringExtra("puid");
        pagenum=intent.getStringExtra("pagenum");
        vuid = intent.getStringExtra("vuid");
        pagelimit = intent.getStringExtra("pagelimit");
        vvid = intent.getStringExtra("vvid");
        timeMarker = intent.getStringExtra("timeMarker");
        selecttype= intent.getStringExtra("videotype");
        //初始化播放器
        aliyunVodPlayer = new AliyunVodPlayer(this);
        // Each source prepared later starts without a separate start call, and looping is turned
        // on.
        aliyunVodPlayer.setAutoPlay(true);
        aliyunVodPlayer.setCirclePlay(true);
        // Only a default; onFirstFrameStart picks the mode again for each video from its aspect
        // ratio.
        aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        //设定默认清晰度OD
        aliyunVodPlayer.changeQuality("OD");
        //主进程消息监听器
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what){
                    //静态通知数据加载
                    case 300:{
                        //逐个下载封面
                        if(message.obj!=null)
                        {
                            // obj is the list built in onResponse. Each cover is saved locally
                            // under the video uid, the same key that onBindViewHolder passes to
                            // getimgfilePathOnly before it falls back to the network URL.
                            for (DxpVideoComplex dxpVideoComplex : (ArrayList<DxpVideoComplex>) message.obj)
                            {
                                DownLoadUtil.startDownLoadImg("1",dxpVideoComplex.getVideo().getCover(),dxpVideoComplex.getVideo().getUid());
                            }
                        }
                        // arg1 of 1 means a fresh load that replaces the list; 0 means a page to
                        // append.
                        staticNotifyDataSetChanged(message.arg1, message.obj);
                    }
                    break;
                    //清空现有数据
                    case 400:
                        // A fresh load posts this before enqueuing its request, so it is handled
                        // ahead of that request's 300 message and the old items are removed before
                        // the new ones arrive.
                        staticNotifyDataSetDelete();
                        break;
                    case 500:
                        // Share payload built by the list_right1 click listener of a page.
                        ShareBean showbean = (ShareBean) message.obj;
                        ShareUtils shareUtils=new ShareUtils(PlayActivity.this,layout_main);
                        shareUtils.jumpToShare(showbean);
                        break;
                    case 600:
                        // Item whose comment popup should open; it is posted by the list_right2
                        // click listener.
                        DxpVideoComplex videoComplex=(DxpVideoComplex) message.obj;
                        jumpToPinglun(videoComplex);
                        break;
                    // jumpToPinglun gives the CommentAdapter this handler when it builds it; this
                    // case refreshes the adapter passed as obj.
                    case 700:
                        ((CommentAdapter) message.obj).updateDate();
                        break;
                    case 800:
                        ((CommentAdapter) message.obj).addOnePinglun(last_coment);
                        //更新评论数据
                        if(current_holder!=null){
                            // The count label text is parsed and raised by one, for example "12"
                            // becomes "13". The model's count is raised separately in the send
                            // listener.
                            Integer new_num=Integer.parseInt(current_holder.list_right2_2.getText().toString())+1;
                            current_holder.list_right2_2.setText(new_num.toString());
                        }
                        break;
                }
            }
        };
        //初始化界面相关
        initView();
        //获取视频数据
        initUrlList(true);
    }

    /**
     * 初始化各种UI界面元素，包括绑定点击事件等
     */
    private void initView() {
        // Binds the views, installs the pager layout manager and adapter, and registers two
        // listeners: one shows a toast at the end of a fully loaded list, the other moves playback
        // when a page is released.
        mProgressBar = (ProgressBar) findViewById(R.id.gank_loading);
        no_data_img = (ImageButton) findViewById(R.id.imageButton_no_data);
        layout_main = (RelativeLayout) findViewById(R.id.mainLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.viewpager);
        mLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        viewPagerAdapter = new ViewPagerAdapter();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(viewPagerAdapter);
        mProgressBar = (ProgressBar) findViewById(R.id.gank_loading);
        no_data_img = (ImageButton) findViewById(R.id.imageButton_no_data);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //滑动状态改变
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isover) {
                    if (mRecyclerView == null) return;
                    //是否拉到底部，再下拉不到
                    if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange() && isshowover == false) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PlayActivity.this,"没有视频了，去其他地方逛逛~~",Toast.LENGTH_SHORT).show();
                            }
                        });
                        isshowover = true;
                        // The Timer runs on its own thread. After 3000 ms it allows the toast to
                        // show again on the next idle state at the bottom.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isshowover = false;
                            }
                        }, 3000);
                    }
                }
            }
        });
        //滑动选中监听
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }
            @Override
            public void onPageRelease(boolean isNext, int position) {
                ViewPagerAdapter.ViewHolder releaseholder;
                ViewPagerAdapter.ViewHolder selectholder;
                // position is the page being released, and the selected page is its neighbour in
                // the swipe direction. For example, releasing 4 while swiping up selects 5 and
                // sets current_position to 5, and swiping down selects 3. A position of -1 leaves
                // current_position as it was.
                if (isNext) {
                    //手指向上滑
                    releaseholder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                    selectholder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position + 1);
                    if (position != -1) {
                        current_position = position + 1;
                    }
                } else {
                    //手指向下滑
                    releaseholder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                    selectholder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position - 1);
                    if (position != -1) {
                        current_position = position - 1;
                    }
                }
                // While a target vuid is pending, stop and start are skipped, so pages passed
                // during the scroll toward the target are not played.
                if (releaseholder != null && vuid == null)
                {
                    releaseholder.stopVideo();
                    if(releaseholder.video_texture!=null)
                    {
                        releaseholder.video_texture.setVisibility(View.INVISIBLE);
                    }
                }
                if (selectholder != null && vuid == null) {
                    // Landing back on the page that is already playing gives the same holder. The
                    // player still holds that source, so it is restarted from the beginning
                    // instead of being prepared again.
                    if (selectholder == current_holder) {
                        //为重复同一个视频，播放器不会更改，需要强制回到开头播放
                        if (aliyunVodPlayer != null) {
                            aliyunVodPlayer.replay();
                        }
                        return;
                    } else {
                        selectholder.startVideo();
                    }
                }
                //如果指定了播放内容
                try {
                    // Handles the target case: if the newly current item is the pending vuid
                    // video, its holder is started, and starting it clears vuid. Any exception
                    // here, such as an index past the end of video_list, is ignored and nothing
                    // starts.
                    DxpVideoComplex videoComplex = video_list.get(current_position);
                    if (vuid != null&&vuid.equals(videoComplex.getVideo().getUid())) {
                        selectholder.startVideo();
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onPageSelected(int position, boolean isBottom) {
            }
        });
    }

    /**
     * 获取视频数据
     *
     * @param isNewDate 是否刷新
     */
    private void initUrlList(boolean isNewDate) {
            //表示新数据
            if (isNewDate) {
                // A fresh load restarts at page 1 and clears the end flag. It shows the spinner,
                // hides the pager while a target vuid is pending so items passed on the way are
                // not seen, stops playback and posts message 400 to empty the list.
                current_page = 1;
                isover = false;
                // Views are touched through runOnUiThread, so this block behaves the same
                // whichever thread reaches it, including a re-entry from the re-login retry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.VISIBLE);
                        no_data_img.setVisibility(View.INVISIBLE);
                        if(vuid!=null){
                            mRecyclerView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // Playback starts again from the first item of the new list.
                current_position = 0;
                //停止播放
                aliyunVodPlayer.stop();
                //前期通知
                Message msg = new Message();
                msg.what = 400;
                handler.sendMessage(msg);
            } else {
                //表示加载新页
                current_page++;
                if (isover) {
                    return;
                }
            }
            // Every request carries access_token, page and limit; the filter fields added below
            // depend on videotype.
            final FormBody.Builder body = new FormBody.Builder();
            body.add("access_token", DxpApplication.access_token);
            body.add("page",current_page.toString());
            if(pagenum!=null)
            {
                // The first request after arriving from a list that had already loaded several
                // pages asks for all of them as one larger page. For example, pagenum "3" and
                // pagelimit "10" give limit 30 for page 1, and later pages send limit 10. Both
                // strings must parse as integers here.
                int all_page=Integer.parseInt(pagenum)*Integer.parseInt(pagelimit);
                body.add("limit",String.valueOf(all_page));
                //用完以后制空
                pagenum=null;
            }
            else {
                body.add("limit", pagelimit);
            }
            // Default endpoint, used for type 0 or any value not matched below; types 1 to 4 each
            // replace it.
            String url = Contants.video_list_url;
            //是否为我的视频(标准播放器)
            if (videotype != null && videotype.equals("1"))
            {
                // Own videos: selecttype 2 adds the seen flag and 3 adds the liked flag.
                url = Contants.my_video_list_url;
                if(selecttype!=null&&selecttype.equals("2"))
                {
                    //我看过的
                    body.add("isMySeen","1");
                }
                if(selecttype!=null&&selecttype.equals("3"))
                {
                    //我的喜欢
                    body.add("isMyLike","1");
                }

            }
            //是否为老板视频
            if (videotype != null && videotype.equals("2"))
            {
                // Boss list: the boss id and timeMarker are always sent; selecttype 2 or 3 adds
                // the friend or concern flag.
                url = Contants.boss_video_list_url;
                body.add("boss", puid);
                body.add("timeMarker", timeMarker);
                if(selecttype!=null&&selecttype.equals("2"))
                {
                    //来自好友
                    body.add("isFromFriend","1");
                }
                if(selecttype!=null&&selecttype.equals("3"))
                {
                    //来自关注
                    body.add("isFromConcern","1");
                }
            }
            //是否为选手页面视频
            if (videotype != null && videotype.equals("3"))
            {
                // Player list: the player id and timeMarker are sent, and no selecttype flag is
                // added.
                url = Contants.player_video_list_url;
                body.add("player", puid);
                body.add("timeMarker", timeMarker);
            }
            //是否为活动视频
            if (videotype != null && videotype.equals("4"))
            {
                // Task list: the same flags as the boss list, keyed by task id.
                url = Contants.task_video_list_url;
                body.add("task", puid);
                body.add("timeMarker", timeMarker);
                if(selecttype!=null&&selecttype.equals("2"))
                {
                    //来自好友
                    body.add("isFromFriend","1");
                }
                if(selecttype!=null&&selecttype.equals("3"))
                {
                    //来自关注
                    body.add("isFromConcern","1");
                }
            }
            // A new OkHttpClient is built for each request. Its callbacks run on a background
            // thread, so views are touched only through runOnUiThread and list changes go through
            // the handler.
            new OkHttpClient().newCall(new Request.Builder().addHeader("sourcetype","2").url(url).post(body.build()).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //这一页没拿到，下次再取同一页
                    if (!isNewDate) {
                        current_page--;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(PlayActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While a target vuid is pending the spinner stays up; initNewVideo
                            // hides it when the target starts playing.
                            if(vuid==null)
                            {
                                mProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    // The body is read before the status check. A response with an unsuccessful
                    // status posts nothing and shows nothing.
                    String json = response.body().string();
                    if (response.isSuccessful()) {
                        JSONObject jsondata = JSON.parseObject(json);
                        Integer code = jsondata.getInteger("code");
                        // Every response code is handed to this call before the checks below.
                        DxpUrlUtils.broadcastDisabled(PlayActivity.this,code);
                        // 100 is the success code. Each item is parsed, and its video is queued
                        // for download before the user reaches it.
                        if(code.equals(100)) {
                            //解析视频数据
                            JSONArray jsonary = jsondata.getJSONArray("data");
                            ArrayList<DxpVideoComplex> jsonlist = new ArrayList<DxpVideoComplex>();
                            // A missing or empty data array still posts an empty list. The handler
                            // then shows the no-data image on a fresh load, or sets isover when
                            // paging.
                            if (jsonary != null && jsonary.size() > 0) {
                                for (int i = 0; i < jsonary.size(); i++) {
                                    JSONObject temp_dxp_data = jsonary.getJSONObject(i);
                                    DxpVideoComplex videoComplex = DxpVideoComplex.jsonToBean(temp_dxp_data);
                                    jsonlist.add(videoComplex);
                                    DownLoadVideo.getInstance(PlayActivity.this).startDown(videoComplex.getVideo().getVid());
                                }
                            }
                            //开启通知
                            Message message = new Message();
                            message.what = 300;
                            if (isNewDate) {
                                message.arg1 = 1;
                            } else {
                                message.arg1 = 0;
                            }
                            message.obj = jsonlist;
                            handler.sendMessage(message);
                        }
                        // 201 triggers a re-login, whose Runnable repeats this same request with
                        // the same isNewDate value.
                        if(code.equals(201))
                        {
                            //重新登录后再取同一页
                            if (!isNewDate) {
                                current_page--;
                            }
                            DxpUrlUtils.reLogin(new Runnable() {
                                @Override
                                public void run() {
                                    initUrlList(isNewDate);
                                }
                            });
                        }
                    }
                }
            });
    }

    /**
     * 跳转到选手页面
     *
     * @param puid
     */
    public void jumpToUser(String puid) {
        // Called with the author's sid from the avatar, name and date click listeners.
        PlayerDetailActivity.actionStart(PlayActivity.this,puid);
    }

    /**
     * 跳转到老板页面
     *
     * @param buid
     */
    public void jumpToBoss(String buid) {
        // Called with the boss's sid from the boss avatar, name and type click listeners.
        BossDetailActivity.actionStart(PlayActivity.this,buid);
    }

    /**
     * 播放视频并处理相关界面显示
     *
     * @param holder
     */
    public void initNewVideo(ViewPagerAdapter.ViewHolder holder) {
        //首先隐藏，然后立刻显示，保证不会产生渲染延迟
        holder.video_texture.setVisibility(View.GONE);
        holder.video_texture.setVisibility(View.VISIBLE);
        // The cover image and the spinner stay visible until the first frame arrives;
        // onFirstFrameStart hides them.
        holder.video_back.setVisibility(View.VISIBLE);
        holder.video_loading.setVisibility(View.VISIBLE);
        //绑定视频和画面
        if (holder.video_texture.isAvailable()) {
            Surface surface = new Surface(holder.video_texture.getSurfaceTexture());
            aliyunVodPlayer.setSurface(surface);
            aliyunVodPlayer.surfaceChanged();
            holder.video_texture.setSurfaceTextureListener(null);
        } else {
            holder.video_texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                    Surface surface = new Surface(surfaceTexture);
                    aliyunVodPlayer.setSurface(surface);
                    aliyunVodPlayer.surfaceChanged();
                }
                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                    aliyunVodPlayer.surfaceChanged();
                }
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    Logger.d("onSurfaceTextureDestroyed ");
                    // Returning true lets the TextureView release its SurfaceTexture itself.
                    return true;
                }
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
        }
        //开始播放
        //获取到封面数据
        DxpVideoComplex videoComplex = video_list.get(current_position);
        //如果是指定的视频
        if(vuid!=null&&videoComplex!=null&&videoComplex.getVideo().getUid().equals(vuid))
        {
            // The item was taken from current_position rather than from the holder, so
            // current_position must already point at this holder's page. Once the target plays,
            // clearing vuid returns onPageRelease to normal swipe playback, and the pager hidden
            // during the fresh load is shown again.
            vuid=null;
            mProgressBar.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        //设置定位选手标记的显示与否
        holder.list_top11.bringToFront();
        // The friend badge is shown only for videos from friends, and type 1 lists hide it.
        if (videoComplex.getFromFriend())
        {
            holder.list_top11.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.list_top11.setVisibility(View.INVISIBLE);
        }
        if(videotype!=null&&videotype.equals("1"))
        {
            holder.list_top11.setVisibility(View.INVISIBLE);
        }
        // Recorded before paging so that later callbacks and the comment count update refer to
        // this holder.
        current_holder = holder;
        // Reaching the last loaded item asks for the next page. For example, with 10 items,
        // current_position 9 calls initUrlList(false).
        if (video_list.size() > 0 && current_position == (video_list.size() - 1)) {
            initUrlList(false);
        }
        //启动播放器
        DxpAliToken dxpAliToken_video = DxpApplication.dxpAliToken_video;
        // The view is reported for this video's uid whether or not playback starts.
        DxpUrlUtils.lookvideo(videoComplex.getVideo().getUid());
        if (dxpAliToken_video == null) {
            //需要刷新
            DxpUrlUtils.reGetVideoToken();
        } else {
            // A non-null path means a downloaded copy exists and is played locally. A null path
            // means the video is streamed by vid with the credentials while a download starts for
            // later viewings.
            String localurl = DownLoadVideo.getfilePathOnly(videoComplex.getVideo().getVid());
            if (localurl == null) {
                //下载播放
                DownLoadVideo.getInstance(this).startDown(videoComplex.getVideo().getVid());
                AliyunVidSts vidSts = new AliyunVidSts();
                vidSts.setVid(videoComplex.getVideo().getVid());
                vidSts.setTitle(videoComplex.getVideo().getName());
                vidSts.setAcId(dxpAliToken_video.getAccessKeyId());
                vidSts.setAkSceret(dxpAliToken_video.getAccessKeySecret());
                vidSts.setSecurityToken(dxpAliToken_video.getSecurityToken());
                vidSts.setQuality("OD");
                // reset clears the previous page's source from the shared player before the new
                // one is prepared.
                aliyunVodPlayer.reset();
                aliyunVodPlayer.prepareAsync(vidSts);
            } else {
                //开始播放
                AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                alsb.setSource(localurl);
                AliyunLocalSource finalSource = alsb.build();
                aliyunVodPlayer.reset();
                aliyunVodPlayer.prepareAsync(finalSource);
            }

        }
        //按钮数字
        String pinglunshuliang = videoComplex.getCommentCount().toString();
        // The counts and the like icon are refreshed from the model, which the like listener keeps
        // updated, so a page shown again displays current values.
        holder.list_right2_2.setText(pinglunshuliang);
        String lovecount = videoComplex.getLikeCount().toString();
        holder.list_right2_3.setText(lovecount);
        //点赞更新
        if (videoComplex.getMyLike()) {
            holder.list_right3.setImageResource(R.mipmap.likeyes);
        } else {
            holder.list_right3.setImageResource(R.mipmap.likeno);
        }
        //设置定位选手标记的显示与否
        holder.list_top11.bringToFront();
        if (videoComplex.getFromFriend()) {
            holder.list_top11.setVisibility(View.VISIBLE);
        } else {
            holder.list_top11.setVisibility(View.INVISIBLE);
        }
        //设置加为选手按按钮显示与否
        if (videoComplex.getFromConcernPlayer()) {
            holder.list_top2.setVisibility(View.INVISIBLE);
        } else {
            holder.list_top2.setVisibility(View.VISIBLE);
        }
        // The follow button is hidden when the signed-in player is the author of this video.
        if(DxpApplication.current_dxpPlayer!=null&&videoComplex.getAuthor().getUid().equals(DxpApplication.current_dxpPlayer.getUid()))
        {
            holder.list_top2.setVisibility(View.INVISIBLE);
        }
        //设置加为老板按按钮显示与否
        if (videoComplex.getFromConcernBoss()) {
            holder.list_bottom2.setVisibility(View.INVISIBLE);
        } else {
            holder.list_bottom2.setVisibility(View.VISIBLE);
        }
        // The listeners below are registered again for every new video and capture this holder, so
        // their callbacks update the page now playing.
        aliyunVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int i, int i1, String s) {
            }
        });
        /**
         * 准备加载成功会在这里触发
         */
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // Landscape video, such as 1280x720, is fitted whole. Portrait or square video,
                // such as 720x1280, fills the view with cropping.
                if(aliyunVodPlayer.getVideoWidth()>aliyunVodPlayer.getVideoHeight())
                {
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode. VIDEO_SCALING_MODE_SCALE_TO_FIT);
                }
                else
                {
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode. VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }
                holder.play_button.setVisibility(View.INVISIBLE);
                holder.video_loading.setVisibility(View.INVISIBLE);
                // The cover is hidden 300 ms after the first frame by a one-shot Timer, which
                // cancels itself and posts the change back to the UI thread.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.video_back.setVisibility(View.GONE);
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 300);
            }
        });
            /**缓冲转圈开始的回调*/
        aliyunVodPlayer.setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
            @Override
            public void onLoadStart() {
                holder.video_loading.setVisibility(View.VISIBLE);
            }
            /**缓冲转圈结束的回调*/
            @Override
            public void onLoadEnd() {
                holder.video_loading.setVisibility(View.INVISIBLE);
            }
            /**缓冲百分比*/
            @Override
            public void onLoadProgress(int i) {
            }
        });
        //绑定播放按钮
        holder.video_texture.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View view) {
                // A tap toggles playback: in the Paused state it resumes and hides the cover and
                // the play icon; while playing it pauses and shows the play icon. Other states,
                // such as preparing, ignore the tap.
                if (aliyunVodPlayer != null && aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Paused)) {
                    aliyunVodPlayer.start();
                    holder.video_back.setVisibility(View.INVISIBLE);
                    holder.play_button.setVisibility(View.INVISIBLE);
                } else if (aliyunVodPlayer != null && aliyunVodPlayer.isPlaying()) {
                    aliyunVodPlayer.pause();
                    holder.play_button.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 静态通知数据插入
     */
    public void staticNotifyDataSetChanged(int type, Object listdata) {
        // Type 1 replaces the list. An empty first page shows the no-data image and leaves the
        // list as message 400 left it. Type 0 appends and notifies only the inserted range, and an
        // empty page marks the end by setting isover.
        ArrayList<DxpVideoComplex> datalist = (ArrayList<DxpVideoComplex>) listdata;
        //更新现有
        if (type == 1) {
            if (current_page == 1&&(datalist == null || datalist.size() == 0)) {
                no_data_img.setVisibility(View.VISIBLE);
                return;
            }
            // The parsed list itself becomes video_list.
            video_list = datalist;
            if (video_list.size()>0) {
                viewPagerAdapter.notifyItemRangeInserted(0, video_list.size());
                viewPagerAdapter.notifyItemRangeChanged(0, video_list.size());
            }
        } else {
            int old_list_size = video_list.size();
            if (datalist.size()>0) {
                video_list.addAll(datalist);
                viewPagerAdapter.notifyItemRangeInserted(old_list_size, datalist.size());
            } else {
                isover = true;
            }
        }
    }

    /**
     * ViewHolder类相关
     */
    class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_list_1, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewPagerAdapter.ViewHolder holder, int position) {
            //绑定数据
            final DxpVideoComplex dxpVideoComplex = video_list.get(position);
            // Every bind shows the cover first; playback hides it later.
            holder.video_back.setVisibility(View.VISIBLE);
            //加载封面图
            //优先检测是否存在本地封面
            File file = new File(DownLoadUtil.getimgfilePathOnly(dxpVideoComplex.getVideo().getUid()));
            // A cover saved by the 300 handler is loaded from disk. Otherwise it comes from its
            // URL through Glide's disk cache.
            if(file.exists())
            {
                Glide.with(PlayActivity.this.getApplicationContext()).load(
                        file).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Landscape covers are fitted whole, while portrait or square covers are
                        // stretched to fill the view.
                        if (width > height) {
                            holder.video_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            holder.video_back.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        holder.video_back.setImageBitmap(bitmap);
                    }
                });
            }
            else {
                Glide.with(PlayActivity.this.getApplicationContext()).load(dxpVideoComplex.getVideo().getCover()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        if (width > height) {
                            holder.video_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            holder.video_back.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        holder.video_back.setImageBitmap(bitmap);
                    }
                });
            }
            //选手页面数据
            Glide.with(PlayActivity.this.getApplicationContext()).load(dxpVideoComplex.getAuthor().getWxHead()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().transform(new CenterCrop(PlayActivity.this.getApplicationContext()), new GlideRoundTransform(PlayActivity.this.getApplicationContext(), 20)).into(holder.list_top1);
            // The author's avatar, name and date each open the author's page by sid; the boss
            // fields below open the boss page in the same way.
            holder.list_top1.bringToFront();
            holder.list_top1_1.setText(dxpVideoComplex.getAuthor().getWxNickname());
            holder.list_top1_2.setText(DateUtils.changeDateStr(dxpVideoComplex.getVideo().getCreateAt()));
            //选手跳转
            holder.list_top1_1.bringToFront();
            holder.list_top1_2.bringToFront();
            holder.list_top1_1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    jumpToUser(dxpVideoComplex.getAuthor().getSid().toString());
                }
            });
            holder.list_top1_2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    jumpToUser(dxpVideoComplex.getAuthor().getSid().toString());
                }
            });
            holder.list_top1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    jumpToUser(dxpVideoComplex.getAuthor().getSid().toString());
                }
            });
            //老板页面数据
            Glide.with(PlayActivity.this.getApplicationContext()).load(dxpVideoComplex.getBoss().getHead()).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().transform(new CenterCrop(PlayActivity.this.getApplicationContext()), new GlideRoundTransform(PlayActivity.this.getApplicationContext(), 20)).into(holder.list_bottom1);
            holder.list_bottom1_1.setText(dxpVideoComplex.getBoss().getTrueName());
            holder.list_bottom1_2.setText(dxpVideoComplex.getType().getName());
            //老板跳转
            holder.list_bottom1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    jumpToBoss(dxpVideoComplex.getBoss().getSid().toString());
                }
            });
            holder.list_bottom1_1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    jumpToBoss(dxpVideoComplex.getBoss().getSid().toString());
                }
            });
            holder.list_bottom1_2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    jumpToBoss(dxpVideoComplex.getBoss().getSid().toString());
                }
            });
            //设置相关属性
            holder.list_top.bringToFront();
            //选手按钮显示与否
            if (dxpVideoComplex.getFromConcernPlayer()) {
                holder.list_top2.setVisibility(View.INVISIBLE);
            } else {
                // The follow button hides as soon as it is tapped, and the follow request is sent
                // in the background.
                holder.list_top2.setVisibility(View.VISIBLE);
                holder.list_top2.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(View view) {
                        holder.list_top2.setVisibility(View.INVISIBLE);
                        //联网更新
                        DxpUrlUtils.concernPlayer(dxpVideoComplex.getAuthor().getUid());
                    }
                });
            }
            //老板按钮显示与否
            if (dxpVideoComplex.getFromConcernBoss()) {
                holder.list_bottom2.setVisibility(View.INVISIBLE);
            } else {
                holder.list_bottom2.setVisibility(View.VISIBLE);
                holder.list_bottom2.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(View view) {
                        holder.list_bottom2.setVisibility(View.INVISIBLE);
                        // Follows the boss by uid once the button has been hidden.
                        DxpUrlUtils.concernBoss(dxpVideoComplex.getBoss().getUid());
                    }
                });
            }
            // The same own-video rule as in initNewVideo, applied when the page is bound.
            if(DxpApplication.current_dxpPlayer!=null&&dxpVideoComplex.getAuthor().getUid().equals(DxpApplication.current_dxpPlayer.getUid()))
            {
                holder.list_top2.setVisibility(View.INVISIBLE);
            }
            //按钮数字
            String pinglunshuliang = dxpVideoComplex.getCommentCount().toString();
            holder.list_right2_2.setText(pinglunshuliang);
            String lovecount = dxpVideoComplex.getLikeCount().toString();
            holder.list_right2_3.setText(lovecount);
            //点赞更新
            if (dxpVideoComplex.getMyLike()) {
                holder.list_right3.setImageResource(R.mipmap.likeyes);
            } else {
                holder.list_right3.setImageResource(R.mipmap.likeno);
            }
            // Toggles the like at once: the icon, the model's flag, the model's count and the
            // label all change before the request is sent with 1 for like and 0 for unlike. The
            // item is looked up by the position bound here. For example, a liked video whose label
            // reads 12 becomes 11 and is marked unliked.
            holder.list_right3.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    DxpVideoComplex temp = video_list.get(position);
                    //点赞按钮
                    if (temp.getMyLike()) {
                        holder.list_right3.setImageResource(R.mipmap.likeno);
                        temp.setMyLike(false);
                        temp.setLikeCount(temp.getLikeCount() - 1);
                        Integer newnum = Integer.parseInt(holder.list_right2_3.getText().toString()) - 1;
                        holder.list_right2_3.setText(newnum.toString());
                        //标记我的视频点赞状态即刻更新
                        isdianzan=true;
                        DxpUrlUtils.zanVideo(temp.getVideo().getUid(), 0);
                    } else {
                        holder.list_right3.setImageResource(R.mipmap.likeyes);
                        temp.setMyLike(true);
                        temp.setLikeCount(temp.getLikeCount() + 1);
                        Integer newnum = Integer.parseInt(holder.list_right2_3.getText().toString()) + 1;
                        holder.list_right2_3.setText(newnum.toString());
                        DxpUrlUtils.zanVideo(temp.getVideo().getUid(), 1);
                    }
                }
            });
            //分享按钮
            holder.list_right1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    //显示分享
                    ShareBean showbean = new ShareBean(1);
                    showbean.setIsmy(false);
                    if (DxpApplication.current_dxpPlayer!=null&&DxpApplication.current_dxpPlayer.getSid().equals(dxpVideoComplex.getAuthor().getSid())) {
                        showbean.setIsmy(true);
                    }
                    showbean.setDxpVideoComplex(dxpVideoComplex);
                    //设定属性
                    showbean.setDesc(dxpVideoComplex.getVideo().getDepict());
                    if(dxpVideoComplex.getTask().getSlogan()!=null&&!dxpVideoComplex.getTask().getSlogan().equals(""))
                    {
                        showbean.setTitle(dxpVideoComplex.getTask().getSlogan()+"-"+dxpVideoComplex.getVideo().getName());
                    }
                    else
                    {
                        showbean.setTitle(dxpVideoComplex.getVideo().getName());
                    }
                    showbean.setUid(dxpVideoComplex.getVideo().getUid());
                    showbean.toshare(1, dxpVideoComplex.getVideo().getSid().toString());
                    showbean.setImgurl(dxpVideoComplex.getVideo().getCover());
                    Message message = new Message();
                    message.what = 500;
                    message.obj = showbean;
                    handler.sendMessage(message);
                }
            });
            //评论
            holder.list_right2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    //发送评论通知
                    Message message = new Message();
                    message.what = 600;
                    message.obj = dxpVideoComplex;
                    handler.sendMessage(message);
                }
            });
            //跳转活动
            holder.list_right4.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View view) {
                    //判断是否有密码，有密码弹窗，然后跳转
                    if (dxpVideoComplex.getTask().getPassword() != null && !dxpVideoComplex.getTask().getPassword().equals("")) {
                        // Password-protected task: autoDismiss(false) keeps the dialog open after
                        // an empty or wrong entry so the user can try again. The entry is compared
                        // with the task's password, and only a match opens the task. Cancel
                        // dismisses the dialog explicitly because auto-dismiss is off.
                        new MaterialDialog.Builder(PlayActivity.this)
                                .neutralColorRes(R.color.system_blue)
                                .widgetColorRes(R.color.system_blue)
                                .buttonRippleColorRes(R.color.system_blue)
                                .dividerColorRes(R.color.system_blue)
                                .positiveColorRes(R.color.system_blue)
                                .negativeColorRes(R.color.system_blue)
                                .contentColorRes(R.color.system_blue)
                                .autoDismiss(false)
                                .title("活动密码").content(dxpVideoComplex.getTask().getName())
                                .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .positiveText("确定").negativeText("取消")
                                .input("请输入活动密码", null, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        if (input == null || input.toString().equals("")) {
                                            Toast.makeText(PlayActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                                        } else if (!input.toString().equals(dxpVideoComplex.getTask().getPassword())) {
                                            Toast.makeText(PlayActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                                        } else {
                                            TaskDetailActivity.actionStart(PlayActivity.this, dxpVideoComplex.getTask().getSid().toString());
                                        }
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // A task without a password opens directly.
                        TaskDetailActivity.actionStart(PlayActivity.this, dxpVideoComplex.getTask().getSid().toString());
                    }
                }
            });
            //界面tag
            holder.setTag(position);
        }

        @Override
        public int getItemCount() {
            return video_list.size();
        }

        /**
         * Holds one page's views. It also decides whether a bind should start playback, and it
         * passes start and stop to the shared player.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            //选手相关
            ImageView list_top1;
            TextView list_top1_1;
            TextView list_top1_2;
            //老板相关
            ImageView list_bottom1;
            TextView list_bottom1_1;
            TextView list_bottom1_2;
            //按钮相关
            RelativeLayout list_top;
            Button list_top2;
            Button list_bottom2;
            TextView list_right2_2;
            TextView list_right2_3;
            ImageView list_right3;
            ImageView list_right1;
            ImageView list_right2;
            ImageView list_right4;
            //视频相关
            ImageView play_button;
            ImageView video_back;
            ZLoadingView video_loading;
            ImageView list_top11;
            TextureView video_texture;
            //position相关
            int position;

            public ViewHolder(View itemView) {
                super(itemView);
                video_back = (ImageView) itemView.findViewById(R.id.video_back);
                list_top1 = (ImageView) itemView.findViewById(R.id.list_top1);
                list_top1_1 = (TextView) itemView.findViewById(R.id.list_top1_1);
                list_top1_2 = (TextView) itemView.findViewById(R.id.list_top1_2);
                list_bottom1 = (ImageView) itemView.findViewById(R.id.list_bottom1);
                list_bottom1_1 = (TextView) itemView.findViewById(R.id.list_bottom1_1);
                list_bottom1_2 = (TextView) itemView.findViewById(R.id.list_bottom1_2);
                list_top = (RelativeLayout) itemView.findViewById(R.id.list_top);
                list_top2 = (Button) itemView.findViewById(R.id.list_top2);
                list_bottom2 = (Button) itemView.findViewById(R.id.list_bottom2);
                list_right2_2 = (TextView) itemView.findViewById(R.id.list_right2_2);
                list_right2_3 = (TextView) itemView.findViewById(R.id.list_right2_3);
                list_right3 = (ImageView) itemView.findViewById(R.id.list_right3);
                list_right1 = (ImageView) itemView.findViewById(R.id.list_right1);
                list_right2 = (ImageView) itemView.findViewById(R.id.list_right2);
                list_right4 = (ImageView) itemView.findViewById(R.id.list_right4);
                play_button = (ImageView) itemView.findViewById(R.id.play_button);
                video_loading = (ZLoadingView) itemView.findViewById(R.id.video_loading);
                list_top11 = (ImageView) itemView.findViewById(R.id.list_top11);
                video_texture = (TextureView) itemView.findViewById(R.id.video_texture);
            }

            /**
             * Called at the end of every bind. With a pending vuid, it walks video_list: a match
             * at index 0 starts at once, and a match at a later index smooth-scrolls the pager
             * there so that onPageRelease starts it on arrival. The loop keeps going after a
             * match. Without a vuid, only page 0 bound while current_position is 0 starts, which
             * is what plays the first video of a fresh list.
             */
            public void setTag(int position) {
                this.position = position;
                if (vuid != null) {
                    //是否为指定
                    int index = 0;
                    for (DxpVideoComplex temp_video : video_list) {
                        if (temp_video.getVideo().getUid().equals(vuid)) {
                            if (index == 0) {
                                initNewVideo(this);
                                return;
                            }
                            mRecyclerView.smoothScrollToPosition(index);
                        }
                        index = index + 1;
                    }
                } else {
                    //否则表明为正常滑动
                    if (position == 0 && position == current_position) {
                        initNewVideo(this);
                    }
                }
            }

            public int getTag() {
                return position;
            }

            /**
             * Plays the item at current_position in this holder's views.
             */
            public void startVideo() {
                initNewVideo(this);
            }

            /**
             * Stops the shared player, whichever holder it is currently drawing into.
             */
            public void stopVideo() {
                aliyunVodPlayer.stop();
            }

        }
    }

    /**
     * 静态通知数据删除
     */
    public void staticNotifyDataSetDelete() {
        // Removal is reported while the list still has its old size, then the list is cleared.
        if (video_list.size() > 0) {
            viewPagerAdapter.notifyItemRangeRemoved(0, video_list.size());
            video_list.clear();
            viewPagerAdapter.notifyItemRangeChanged(0, video_list.size());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player when it is in the Paused state, which covers both the pause in
        // onPause and a pause by tap, and hides any play icon left showing.
        if (aliyunVodPlayer != null && aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Paused)) {
            aliyunVodPlayer.start();
        }
        if(current_holder!=null&&current_holder.play_button!=null&&current_holder.play_button.getVisibility()==View.VISIBLE)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    current_holder.play_button.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a player that is actually playing is paused.
        if (aliyunVodPlayer != null && aliyunVodPlayer.isPlaying()) {
            aliyunVodPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and then released, and it is not used after this.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
        }
    }

    /**
     * 用户点击评论控件，弹出底部弹窗
     */
    public void jumpToPinglun(final DxpVideoComplex dxpVideoComplex) {
        //关闭之前PopupWindow显示
        if (popupWindow_pl != null && popupWindow_pl.isShowing()) {
            // A fresh view and adapter are built on every call, so any popup that is still open is
            // closed first.
            popupWindow_pl.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        pl_view = inflater.inflate(R.layout.pinglun_pop, null);
        final ListView listview = (ListView) pl_view.findViewById(R.id.listview);
        // The adapter receives the main handler and the video uid; message 800 later routes the
        // new comment back to it.
        final CommentAdapter commentAdapter = new CommentAdapter(PlayActivity.this, handler, dxpVideoComplex.getVideo().getUid(), listview);
        listview.setAdapter(commentAdapter);
        final TextEditTextView pl_content = (TextEditTextView) pl_view.findViewById(R.id.pl_content);
        Button pl_send = (Button) pl_view.findViewById(R.id.pl_send);
        ImageButton pl_cancle = (ImageButton) pl_view.findViewById(R.id.pl_cancle);
        //收起键盘
        pl_content.clearFocus();
        // While the field has focus, the list is hidden so the input stays in view; hiding the
        // keyboard brings the list back and clears focus.
        pl_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus) {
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
            @SuppressLint("ShowToast")
            public void onClick(View v) {
                //关闭之前PopupWindow显示
                if (popupWindow_pl != null && popupWindow_pl.isShowing()) {
                    //使其消失
                    popupWindow_pl.dismiss();
                }
            }
        });
        //底部
        pl_send.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            public void onClick(View v) {
                // Empty or whitespace-only text is refused. Message 800 is queued before
                // last_coment is set, which works because the handler runs on this same main
                // thread after this listener returns, when last_coment already holds the text.
                String plcontent=pl_content.getText().toString().trim();
                if (plcontent== null||plcontent.equals("")) {
                    Toast.makeText(PlayActivity.this,"清输入您的评论",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Message message = new Message();
                    message.what = 800;
                    message.obj =commentAdapter;
                    handler.sendMessage(message);
                    // The comment is sent to the server, while the list, the label and the model
                    // count are updated locally at once.
                    DxpUrlUtils.sendPinglun(plcontent, dxpVideoComplex.getVideo().getUid());
                    dxpVideoComplex.setCommentCount(dxpVideoComplex.getCommentCount() + 1);
                    //关闭键盘
                    closeKeybord(pl_content, PlayActivity.this);
                    Toast.makeText(PlayActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                    last_coment=plcontent;
                    pl_content.getText().clear();
                    //收起键盘
                    listview.setVisibility(View.VISIBLE);
                    pl_content.clearFocus();
                }
            }
        });
        //底部弹窗动画显示，POP的父类
        RelativeLayout pop_layout = (RelativeLayout) pl_view.findViewById(R.id.layout_pop);
        pl_view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        pop_layout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));
        /**底部弹窗设置**/
        //获取手机屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is full width and 7/10 of the screen height, so a 1920 px tall screen gives
        // 1344 px.
        popupWindow_pl = new PopupWindow(pl_view, dm.widthPixels, dm.heightPixels * 7 / 10);
        // INPUT_METHOD_NEEDED :  popupwindow获取焦点  并且 PopupWindow背后的view 不能触摸
        // INPUT_METHOD_NOT_NEEDED : popupwindow 不获取焦点，并且 PopupWindow背后的view 可以触摸
        popupWindow_pl.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_pl.setFocusable(true);
        popupWindow_pl.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow_pl.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity window while the popup is open; onDismiss restores full opacity.
        backgroundAlpha(0.5f);
        popupWindow_pl.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow_pl.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Focus is cleared again after showing, so the focus listener does not hide the comment
        // list until the field is tapped.
        pl_content.clearFocus();
    }

    /**
     * 设置背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 收起键盘
     */
    private void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the field's window.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
