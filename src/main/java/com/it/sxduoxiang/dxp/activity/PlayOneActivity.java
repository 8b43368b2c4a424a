/*
 * Shows one video chosen by its sid. onCreate reads the sid from the intent, builds an
 * AliyunVodPlayer that draws into a TextureView, and posts the sid with the stored access token to
 * the video detail endpoint. When the reply has code 100 and the video passes the deleted, censor
 * and view-state checks, the parsed DxpVideoComplex is kept in currentvideoBean. Message 1000 then
 * runs initVideoView on the main thread, which fills the author and boss rows, counters and
 * buttons and starts playback from a downloaded file or from an STS-authorised vid. The handler is
 * the shared route back to the UI thread for share (500), comment popup (600), list reload (700),
 * local comment append (800) and view setup (1000), while the lifecycle methods pause, resume and
 * release the player.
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
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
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
import com.zyao89.view.zloading.ZLoadingView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 播放一个视频界面
 */

public class PlayOneActivity extends BaseActivity {

    /**
     * Sid of the video to show, copied from the "videosid" intent extra in onCreate and sent as
     * the "sid" form field of the detail request.
     */
    public String videosid;
    /**
     * Parsed detail of the shown video. It is null until the detail request succeeds, is read by
     * the listeners set up in initVideoView, and is changed in place by the like toggle and the
     * comment send button.
     */
    public DxpVideoComplex currentvideoBean;

    /**
     * Created and configured in onCreate, paused in onPause, restarted in onResume, and stopped
     * and released in onDestroy.
     */
    private AliyunVodPlayer aliyunVodPlayer;
    private TextureView video_texture;
    private ImageView play_button;
    private ZLoadingView video_loading;
    private ImageView video_back;
    private RelativeLayout list_top;
    private ImageView list_top11;//头像角标
    private ImageView list_top1;//头像
    private TextView list_top1_1;//名字
    private TextView list_top1_2;//时间

    private ImageView list_bottom1;//P头像
    private TextView list_bottom1_1;//P名字
    private TextView list_bottom1_2;//P类型

    private Button list_top2;//用户关注
    private Button list_bottom2;//P关注

    /**
     * Its text also serves as the on-screen comment counter: case 800 parses it, adds one and
     * writes it back, so it must always hold a plain integer.
     */
    private TextView list_right2_2;//评论数
    /**
     * Its text also serves as the on-screen like counter: the like toggle parses it, steps it by
     * one and writes it back.
     */
    private TextView list_right2_3;//点赞数
    private ImageView list_right1;//分享
    private ImageView list_right2;//评论
    private ImageView list_right3;//点赞
    private ImageView list_right4;//到达活动

    private RelativeLayout layout_main;
    /**
     * Comment popup from the latest jumpToPinglun call; a showing one is dismissed before a new
     * one is built, and its dismiss listener restores the window alpha.
     */
    private PopupWindow popupWindow_pl;
    /**
     * Root view inflated from pinglun_pop for the current comment popup; it is rebuilt on every
     * call to jumpToPinglun.
     */
    private View pl_view;

    /**
     * Text of the comment just sent. pl_send sets it right after queuing message 800, and case 800
     * reads it only when the handler runs later on the main looper, so the value is already in
     * place by then.
     */
    private String last_coment;

    /**
     * Starts this screen for one video; the sid travels as the "videosid" extra that onCreate
     * reads back.
     */
    public static void actionStart(Activity context, String sid) {
        Intent intent = new Intent(context, PlayOneActivity.class);
        intent.putExtra("videosid", sid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window instead of resizing the layout when the keyboard opens, so
        // the comment field in the popup stays in view.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
        setContentView(R.layout.item_simple_list_2);
        //改状态栏为白色
        ZhuangTaiUtil.setStatusBarWhite(this);

        videosid = getIntent().getStringExtra("videosid");
        // The player is built before any data arrives so the surface listener below can hand it a
        // Surface as soon as the texture exists.
        aliyunVodPlayer = new AliyunVodPlayer(this);
        aliyunVodPlayer.setAutoPlay(true); //准备完成后自动播放
        aliyunVodPlayer.setCirclePlay(true);   //循环播放
        // Only a starting value; the first-frame listener picks the final scaling mode from the
        // real video size.
        aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT); //按比例适应
        aliyunVodPlayer.changeQuality("OD");    //进入就是原画

        layout_main = (RelativeLayout) findViewById(R.id.video_main_view);//总view

        video_back = (ImageView) findViewById(R.id.video_back);//显示封面图
        list_top1 = (ImageView) findViewById(R.id.list_top1);
        list_top1_1 = (TextView) findViewById(R.id.list_top1_1);
        list_top1_2 = (TextView) findViewById(R.id.list_top1_2);
        list_bottom1 = (ImageView) findViewById(R.id.list_bottom1);
        list_bottom1_1 = (TextView) findViewById(R.id.list_bottom1_1);
        list_bottom1_2 = (TextView) findViewById(R.id.list_bottom1_2);

        list_top = (RelativeLayout) findViewById(R.id.list_top);
        list_top2 = (Button) findViewById(R.id.list_top2);//用户关注
        list_bottom2 = (Button) findViewById(R.id.list_bottom2);//P关注
        list_right2_2 = (TextView) findViewById(R.id.list_right2_2);
        list_right2_3 = (TextView) findViewById(R.id.list_right2_3);
        list_right3 = (ImageView) findViewById(R.id.list_right3);
        list_right1 = (ImageView) findViewById(R.id.list_right1);
        list_right2 = (ImageView) findViewById(R.id.list_right2);
        list_right4 = (ImageView) findViewById(R.id.list_right4);

        video_texture = (TextureView) findViewById(R.id.video_texture);//播放区
        // The player can only render after the TextureView has its SurfaceTexture, so the Surface
        // is created and passed in this callback rather than directly in onCreate.
        video_texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Surface sur = new Surface(surface);
                aliyunVodPlayer.setSurface(sur);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Tells the player that the surface size changed so it can lay out the picture
                // again.
                aliyunVodPlayer.surfaceChanged();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself once it is
                // destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        play_button = (ImageView) findViewById(R.id.play_button);//开始按钮

        video_loading = (ZLoadingView) findViewById(R.id.video_loading);//加载loadingview
        list_top11 = (ImageView) findViewById(R.id.list_top11);

        // Called after every view lookup, because the reply path ends in initVideoView, which uses
        // all of these fields.
        initVideoDate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (aliyunVodPlayer != null) {
            // Stop comes before release, and the null check covers the case where onCreate never
            // got as far as building the player.
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (aliyunVodPlayer != null) {
            // Only a Paused player is restarted, which covers both the pause from onPause and a
            // pause the user made by tapping; any other state is left alone.
            if (aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Paused)) {
                aliyunVodPlayer.start();
            }
        }
        // The play overlay is hidden to match the restarted player.
        if (play_button != null && play_button.getVisibility() == View.VISIBLE) {
            // onResume already runs on the UI thread, so runOnUiThread executes this Runnable at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    play_button.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //初始化视频首页数据集合
    private void initVideoDate() {
        FormBody.Builder builder = new FormBody.Builder();
        // The request carries the global access token and the video sid as form fields.
        builder.add("access_token", DxpApplication.access_token);
        builder.add("sid", videosid);


        OkHttpClient client = new OkHttpClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("sourcetype", "2")
                .url(Contants.videodetail)
                .post(builder.build())
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why the UI work below
        // goes through runOnUiThread or the handler.
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure callback only shows a network toast; no retry is made.
                        Toast.makeText(PlayOneActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Only successful HTTP statuses are parsed; any other status ends here with no
                // message to the user.
                if (response.isSuccessful()) {
                    String responseText = response.body().string();
                    JSONObject jsonObject = JSON.parseObject(responseText);
                    Integer responseCode = jsonObject.getInteger("code");
                    JSONObject responseData = jsonObject.getJSONObject("data");
                    // Code 100 is a valid detail reply. The checks below run in order and the
                    // first one that matches shows its toast and closes the screen. For example,
                    // state 1 with censorState 2 stops at the censor check.
                    if (responseCode.equals(100)) {//返回状态是100
                        currentvideoBean = DxpVideoComplex.jsonToBean(responseData);
                        if (currentvideoBean.getVideo().getState() != null && currentvideoBean.getVideo().getState().equals(0)) {//视频状态为0，是被删除
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PlayOneActivity.this, "视频已经被删除，暂不能分享~~", Toast.LENGTH_SHORT).show();
                                }
                            });
                            finish();
                        } else if (currentvideoBean.getVideo().getCensorState() != null && currentvideoBean.getVideo().getCensorState().equals(2)) {//审核状态为2，是审核未通过
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PlayOneActivity.this, "视频审核未通过，暂不能分享~~", Toast.LENGTH_SHORT).show();
                                }
                            });
                            finish();
                        } else if (currentvideoBean.getVideo().getInnerViewState() != null && currentvideoBean.getVideo().getInnerViewState().equals(0)) {//校内开放状态下架
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PlayOneActivity.this, "视频已经下架，暂不能分享~~", Toast.LENGTH_SHORT).show();
                                }
                            });
                            finish();
                        } else if (currentvideoBean.getVideo().getOuterViewState() != null && currentvideoBean.getVideo().getOuterViewState().equals(0)) {//外部开放状态下架
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PlayOneActivity.this, "视频已经下架，暂不能分享~~", Toast.LENGTH_SHORT).show();
                                }
                            });
                            finish();
                        } else {
                            // The view setup has to run on the main thread, so it is handed to the
                            // handler as message 1000 instead of being called from this worker
                            // thread.
                            Message message = new Message();
                            message.what = 1000;
                            handler.sendMessage(message);
                        }
                    } else if (responseCode.equals(201)) {//登录超时
                        DxpUrlUtils.reLogin(new Runnable() {
                            @Override
                            public void run() {
                                initVideoDate();
                            }
                        });
                    }
                }
            }
        });
    }

    //通知更新这个view
    private void initVideoView() {
        // The cover stays visible over the texture until the first video frame is shown, or is
        // hidden at once when a local file plays.
        video_back.setVisibility(View.VISIBLE);

        // A cover cached on disk under a path derived from the video uid is used first; otherwise
        // the cover URL is loaded through Glide.
        File file_cover = new File(DownLoadUtil.getimgfilePathOnly(currentvideoBean.getVideo().getUid()));//封面图片缓存地址

        if (file_cover.exists()) {
            Glide
                    .with(getApplicationContext())
                    .load(file_cover)
                    .asBitmap()
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            // Landscape covers keep their proportions, and portrait or square ones
                            // are stretched to fill. For example, a 1280x720 cover gets FIT_CENTER
                            // and a 720x1280 one gets FIT_XY.
                            if (resource.getWidth() > resource.getHeight()) {//图宽度大，要适应中间
                                video_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                video_back.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            video_back.setImageBitmap(resource);
                        }
                    });
        } else {
            //封面图片
            Glide
                    .with(getApplicationContext())
                    .load(currentvideoBean.getVideo().getCover())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            // Same orientation rule as the cached-file branch, applied to the
                            // downloaded cover.
                            if (resource.getWidth() > resource.getHeight()) {//图宽度大，要适应中间
                                video_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                video_back.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            video_back.setImageBitmap(resource);
                        }
                    });
        }

        //视频用户的头像
        Glide
                .with(getApplicationContext())
                .load(currentvideoBean.getAuthor().getWxHead())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CenterCrop(getApplicationContext()), new GlideRoundTransform(getApplicationContext(), 20))
                .into(list_top1);
        // The avatar views are raised above the video texture, and list_top11 is raised after
        // list_top1 so the badge ends up on top of the avatar.
        list_top1.bringToFront();
        list_top11.bringToFront();
        // The corner badge is shown only when getFromFriend() is true.
        if (currentvideoBean.getFromFriend()) {
            list_top11.setVisibility(View.VISIBLE);
        } else {
            list_top11.setVisibility(View.INVISIBLE);
        }
        list_top1_1.setText(currentvideoBean.getAuthor().getWxNickname());
        list_top1_2.setText(DateUtils.changeDateStr(currentvideoBean.getVideo().getCreateAt()));
        list_top1_1.bringToFront();
        list_top1_2.bringToFront();
        // The name, time and avatar views all open the author's page by the author's sid.
        list_top1_1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                jumpToUser(currentvideoBean.getAuthor().getSid().toString());
            }
        });
        list_top1_2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                jumpToUser(currentvideoBean.getAuthor().getSid().toString());
            }
        });
        list_top1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                jumpToUser(currentvideoBean.getAuthor().getSid().toString());
            }
        });

        //P用户的头像
        Glide
                .with(getApplicationContext())
                .load(currentvideoBean.getBoss().getHead())
                .dontAnimate()
                .transform(new CenterCrop(getApplicationContext()), new GlideRoundTransform(getApplicationContext(), 20))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(list_bottom1);
        list_bottom1_1.setText(currentvideoBean.getBoss().getTrueName());
        list_bottom1_2.setText(currentvideoBean.getType().getName());
        // The boss avatar, name and type views all open the boss page by the boss sid.
        list_bottom1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                jumpToBoss(currentvideoBean.getBoss().getSid().toString());
            }
        });
        list_bottom1_1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                jumpToBoss(currentvideoBean.getBoss().getSid().toString());
            }
        });
        list_bottom1_2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                jumpToBoss(currentvideoBean.getBoss().getSid().toString());
            }
        });
        list_top.bringToFront();
        // The follow button shows only when the author is not already followed. A click hides it
        // at once and calls concernPlayer without waiting for a result.
        if (currentvideoBean.getFromConcernPlayer()) {
            list_top2.setVisibility(View.INVISIBLE);
        } else {
            list_top2.setVisibility(View.VISIBLE);
            list_top2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    list_top2.setVisibility(View.INVISIBLE);
                    DxpUrlUtils.concernPlayer(currentvideoBean.getAuthor().getUid());
                }
            });
        }
        // Same pattern for the boss: the button is shown only if not yet followed, and a click
        // hides it before concernBoss is called.
        if (currentvideoBean.getFromConcernBoss()) {
            list_bottom2.setVisibility(View.INVISIBLE);
        } else {
            list_bottom2.setVisibility(View.VISIBLE);
            list_bottom2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    list_bottom2.setVisibility(View.INVISIBLE);
                    DxpUrlUtils.concernBoss(currentvideoBean.getBoss().getUid());

                }
            });
        }


        list_top2.setVisibility(View.INVISIBLE);//用户关注按钮始终隐藏
        // Both counters start from the bean; afterwards the like toggle and case 800 change the
        // shown text directly.
        String pl_count = currentvideoBean.getCommentCount().toString();
        list_right2_2.setText(pl_count);
        String dz_count = currentvideoBean.getLikeCount().toString();
        list_right2_3.setText(dz_count);
        if (currentvideoBean.getMyLike()) {//我点赞了该视频
            list_right3.setImageResource(R.mipmap.likeyes);
        } else {
            list_right3.setImageResource(R.mipmap.likeno);
        }
        // Tapping flips the icon and the bean flag, moves the bean count and the shown number by
        // one, then calls zanVideo with 0 to unlike or 1 to like. For example, with 5 likes and
        // none from this user, a tap shows likeyes and "6" and calls zanVideo(uid, 1). The screen
        // changes before the call, and nothing here waits on its result.
        list_right3.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {//点击点赞或者取消点赞
                if (currentvideoBean.getMyLike()) {//我点赞了该视频，点击后就变没点赞
                    list_right3.setImageResource(R.mipmap.likeno);
                    currentvideoBean.setMyLike(false);
                    currentvideoBean.setLikeCount(currentvideoBean.getLikeCount() - 1);
                    // The shown number is parsed from the label rather than taken from the bean,
                    // so the label and the bean are stepped separately and stay in step only while
                    // both start equal.
                    Integer now_dz = Integer.parseInt(list_right2_3.getText().toString());
                    now_dz--;
                    list_right2_3.setText(now_dz.toString());

                    DxpUrlUtils.zanVideo(currentvideoBean.getVideo().getUid(), 0);
                } else {
                    list_right3.setImageResource(R.mipmap.likeyes);
                    currentvideoBean.setMyLike(true);
                    currentvideoBean.setLikeCount(currentvideoBean.getLikeCount() + 1);
                    Integer now_dz = Integer.parseInt(list_right2_3.getText().toString());
                    now_dz++;
                    list_right2_3.setText(now_dz.toString());

                    DxpUrlUtils.zanVideo(currentvideoBean.getVideo().getUid(), 1);
                }
            }
        });

        // Goes through jumpToShare(DxpVideoComplex), which builds a ShareBean and posts message
        // 500.
        list_right1.setOnClickListener(new View.OnClickListener() {//分享
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                jumpToShare(currentvideoBean);
            }
        });
        // jumpToPingLun only posts message 600; the popup itself is built by jumpToPinglun
        // (lowercase l), which case 600 calls.
        list_right2.setOnClickListener(new View.OnClickListener() {//评论
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                jumpToPingLun(currentvideoBean);
            }
        });
        list_right4.setOnClickListener(new View.OnClickListener() {//活动
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // A task with a non-empty password asks for it in a dialog first; a task without
                // one opens TaskDetailActivity directly.
                if (currentvideoBean.getTask().getPassword() != null && !currentvideoBean.getTask().getPassword().equals("")) {
                    // autoDismiss(false) keeps the dialog open after the confirm button, so a
                    // wrong or empty entry can be retried, and the cancel button has to dismiss it
                    // explicitly.
                    new MaterialDialog.Builder(PlayOneActivity.this)
                            .neutralColorRes(R.color.system_blue)
                            .widgetColorRes(R.color.system_blue)                       // The color resource specified is used for the content highlight
                            .buttonRippleColorRes(R.color.system_blue)
                            .dividerColorRes(R.color.system_blue)
                            .positiveColorRes(R.color.system_blue)
                            .negativeColorRes(R.color.system_blue)
                            .autoDismiss(false)
                            .title("活动密码")
                            .contentColorRes(R.color.system_blue)
                            .content(currentvideoBean.getTask().getName())
                            .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .positiveText("确定")
                            .negativeText("取消")
                            .input("请输入活动密码", null, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // Empty input shows a prompt toast, and input that differs
                                    // from the task password shows the wrong-password toast. Only
                                    // an exact match opens the task page, and the dialog is still
                                    // left showing.
                                    if (input != null && !input.toString().equals("")) {
                                        if (!input.toString().equals(currentvideoBean.getTask().getPassword())) {
                                            Toast.makeText(PlayOneActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                                        } else {
                                            TaskDetailActivity.actionStart(PlayOneActivity.this, currentvideoBean.getTask().getSid().toString());
                                        }
                                    } else {
                                        Toast.makeText(PlayOneActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    TaskDetailActivity.actionStart(PlayOneActivity.this, currentvideoBean.getTask().getSid().toString());
                }
            }
        });

        //播放器部分的监听器----------------------------------------------------------------------------------------
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // The final scaling mode is picked from the real video size: wider than tall fits
                // the whole picture, while portrait or square fills the view and crops. For
                // example, 1920x1080 is fitted and 1080x1920 is cropped.
                if (aliyunVodPlayer.getVideoWidth() > aliyunVodPlayer.getVideoHeight()) {
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                } else {
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }
                // Once a frame is out, the play overlay and the loading spinner are no longer
                // needed.
                play_button.setVisibility(View.INVISIBLE);
                video_loading.setVisibility(View.INVISIBLE);//加载loadingview消失
                // The cover is removed 300 ms after the first frame, not at once, so it hides the
                // change-over to the video. The one-shot timer cancels itself, and because
                // TimerTask runs on the timer's own thread, the view change is sent back to the UI
                // thread.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        video_back.setVisibility(View.GONE);
                                    }
                                });
                    }
                };
                timer.schedule(timerTask, 300);
            }
        });

        //加载
        aliyunVodPlayer.setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
            @Override
            public void onLoadStart() {//视频开始加载时触发
                // Buffering shows the spinner and raises it above the video texture; onLoadEnd
                // hides it again.
                video_loading.setVisibility(View.VISIBLE);
                video_loading.bringToFront();
            }

            @Override
            public void onLoadEnd() {//视频加载完成时触发
                video_loading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadProgress(int i) {//缓冲进度百分比

            }
        });


        //播放视频----------------------------------------------------------------------------------------
        DxpAliToken dxpAliToken_video = DxpApplication.dxpAliToken_video;
        // With no cached video token nothing is prepared yet. reGetVideoToken's callback posts
        // 1000, so all of initVideoView runs again from the top: the cover is reloaded, listeners
        // are replaced, and this check is made once more.
        if (dxpAliToken_video == null) {
            // Once the token is in, the view is set up again and the video plays.
            DxpUrlUtils.reGetVideoToken(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1000);
                }
            });
        } else {
            // A local file for this vid is preferred; a null path means it has not been
            // downloaded, so the video is streamed instead.
            String url_need_play = DownLoadVideo.getfilePathOnly(currentvideoBean.getVideo().getVid());
            if (url_need_play == null) {//不存在就用播放进行

                // The cover stays up while streaming starts and is hidden by the first-frame
                // timer.
                video_back.setVisibility(View.VISIBLE);

                // Starts a download of the same vid alongside the stream.
                DownLoadVideo.getInstance(PlayOneActivity.this).startDown(currentvideoBean.getVideo().getVid());

                // The stream is authorised with the id, secret and security token of the cached
                // STS token. reset clears any earlier source before prepareAsync, and the autoplay
                // set in onCreate starts playback once it is prepared.
                AliyunVidSts aliyunVidSts = new AliyunVidSts();
                aliyunVidSts.setVid(currentvideoBean.getVideo().getVid());
                aliyunVidSts.setTitle(currentvideoBean.getVideo().getName());
                aliyunVidSts.setAcId(dxpAliToken_video.getAccessKeyId());
                aliyunVidSts.setAkSceret(dxpAliToken_video.getAccessKeySecret());
                aliyunVidSts.setSecurityToken(dxpAliToken_video.getSecurityToken());
                aliyunVidSts.setQuality("OD");
                aliyunVodPlayer.reset();
                aliyunVodPlayer.prepareAsync(aliyunVidSts);
            } else {//存在就用下载的播放

                // A local file needs no cover while it loads, so the cover is hidden at once.
                video_back.setVisibility(View.INVISIBLE);

                AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                alsb.setSource(url_need_play);
                AliyunLocalSource localSource = alsb.build();
                aliyunVodPlayer.reset();
                aliyunVodPlayer.prepareAsync(localSource);
            }
        }


        // A tap resumes a Paused player and clears the cover and overlay, or pauses a playing one
        // and raises the play overlay above the texture. Taps in other states, such as while
        // preparing, do nothing.
        video_texture.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                if (aliyunVodPlayer != null && aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Paused)) {
                    aliyunVodPlayer.start();
                    video_back.setVisibility(View.INVISIBLE);
                    play_button.setVisibility(View.INVISIBLE);
                } else if (aliyunVodPlayer != null && aliyunVodPlayer.isPlaying()) {
                    aliyunVodPlayer.pause();
                    play_button.setVisibility(View.VISIBLE);
                    play_button.bringToFront();
                }
            }
        });
    }

    //跳到分享界面
    public void jumpToShare(DxpVideoComplex dxpVideoComplex) {
        // isMy becomes true only when a player is logged in and their sid equals the author's sid.
        ShareBean shareBean = new ShareBean(1);
        shareBean.setIsmy(false);
        if (DxpApplication.current_dxpPlayer != null && DxpApplication.current_dxpPlayer.getSid().equals(dxpVideoComplex.getAuthor().getSid())) {
            shareBean.setIsmy(true);
        }

        shareBean.setDxpVideoComplex(dxpVideoComplex);
        shareBean.setDesc(dxpVideoComplex.getVideo().getDepict());
        // With a slogan the title becomes slogan + "-" + video name. For example, slogan "A" and
        // name "B" give "A-B"; without a slogan it is just the name.
        if (dxpVideoComplex.getTask().getSlogan() != null && !dxpVideoComplex.getTask().getSlogan().equals("")) {//口号不为空
            shareBean.setTitle(dxpVideoComplex.getTask().getSlogan() + "-" + dxpVideoComplex.getVideo().getName());
        } else {//口号为空
            shareBean.setTitle(dxpVideoComplex.getVideo().getName());
        }
        shareBean.setUid(dxpVideoComplex.getVideo().getUid());
        shareBean.toshare(1, dxpVideoComplex.getVideo().getSid().toString());
        shareBean.setImgurl(dxpVideoComplex.getVideo().getCover());
        // The bean goes through message 500, which calls the jumpToShare(ShareBean) overload on
        // the main thread.
        Message message_share = new Message();
        message_share.what = 500;
        message_share.obj = shareBean;
        handler.sendMessage(message_share);
    }

    //跳到评论界面
    public void jumpToPingLun(DxpVideoComplex videoBean) {
        // Posts message 600 so the comment popup is built on the main thread by jumpToPinglun.
        Message message = new Message();
        message.what = 600;
        message.obj = videoBean;
        handler.sendMessage(message);
    }

    //跳到用户界面
    public void jumpToUser(String sid) {
        PlayerDetailActivity.actionStart(this, sid);
    }

    //跳到P界面
    public void jumpToBoss(String sid) {
        BossDetailActivity.actionStart(this, sid);
    }


    //跳到分享页面
    public void jumpToShare(ShareBean shareBean) {
        // The share sheet is anchored to layout_main, the root view of this screen.
        new ShareUtils(this, layout_main).jumpToShare(shareBean);
    }

    //跳到评论页面   dxpVideoComplex 当前视频对象
    public void jumpToPinglun(final DxpVideoComplex dxpVideoComplex) {
        // A popup that is still showing is dismissed first, so only one comment popup is open at a
        // time.
        if (popupWindow_pl != null && popupWindow_pl.isShowing()) {
            popupWindow_pl.dismiss();
        }

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated fresh on each call, so every popup gets a new list and a new
        // CommentAdapter for the video uid.
        pl_view = mLayoutInflater.inflate(R.layout.pinglun_pop, null);

        final ListView listview = (ListView) pl_view.findViewById(R.id.listview);
        final CommentAdapter commentAdapter = new CommentAdapter(this, handler, dxpVideoComplex.getVideo().getUid(), listview);
        listview.setAdapter(commentAdapter);


        final TextEditTextView pl_content = (TextEditTextView) pl_view.findViewById(R.id.pl_content);
        Button pl_send = (Button) pl_view.findViewById(R.id.pl_send);
        ImageButton pl_cancel = (ImageButton) pl_view.findViewById(R.id.pl_cancle);

        pl_content.clearFocus();
        // While the input has focus the list is hidden so the keyboard and field fit; the
        // keyboard-hide callback below shows the list again and drops focus.
        pl_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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


        pl_cancel.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                if (popupWindow_pl != null && popupWindow_pl.isShowing()) {
                    popupWindow_pl.dismiss();
                }
            }
        });
        pl_send.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty and gets the
                // prompt toast.
                String pl_thing = pl_content.getText().toString().trim();
                if (pl_thing == null || pl_thing.equals("")) {
                    Toast.makeText(PlayOneActivity.this, "清输入您的评论", Toast.LENGTH_SHORT).show();
                } else {
                    // Message 800 makes the adapter append last_coment and raises the shown
                    // comment count by one. It is handled only after this click returns, so the
                    // assignment to last_coment below is already done.
                    Message message = new Message();
                    message.what = 800;
                    message.obj = commentAdapter;
                    handler.sendMessage(message);

                    // The comment is sent to the server, and the success toast below is shown
                    // right away without waiting on this call.
                    DxpUrlUtils.sendPinglun(pl_thing, dxpVideoComplex.getVideo().getUid());

                    // The bean's comment count is raised here, while the on-screen counter is
                    // raised in case 800.
                    dxpVideoComplex.setCommentCount(dxpVideoComplex.getCommentCount() + 1);

                    closeKeybord(pl_content, PlayOneActivity.this);
                    Toast.makeText(PlayOneActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    last_coment = pl_thing;
                    pl_content.getText().clear();
                    listview.setVisibility(View.VISIBLE);
                    pl_content.clearFocus();
                }

            }
        });


        RelativeLayout layout_pop = (RelativeLayout) pl_view.findViewById(R.id.layout_pop);
        //弹出动画
        pl_view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        layout_pop.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The popup spans the full screen width and 7/10 of its height. For example, a 1080x1920
        // display gives a 1080x1344 popup.
        popupWindow_pl = new PopupWindow(pl_view, dm.widthPixels, dm.heightPixels * 7 / 10);
        // INPUT_METHOD_NEEDED and focusable let the keyboard open for the comment field inside the
        // popup.
        popupWindow_pl.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_pl.setFocusable(true);
        popupWindow_pl.setOutsideTouchable(true);
        // On older Android releases a PopupWindow only closes on outside touches when it has a
        // background, hence the empty BitmapDrawable.
        popupWindow_pl.setBackgroundDrawable(new BitmapDrawable());

        //添加pop窗口关闭事件
        backgroundAlpha(0.5f);
        // The activity window is dimmed to half alpha while the popup is open, and this listener
        // sets it back to fully opaque on any dismiss.
        popupWindow_pl.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // The popup is anchored at the bottom centre of the main layout.
        popupWindow_pl.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Focus is cleared again after showing, so the popup opens with the list visible and the
        // keyboard closed.
        pl_content.clearFocus();
    }

    /**
     * The keyboard is hidden using the window token of the given field.
     */
    private void closeKeybord(EditText etname, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etname.getWindowToken(), 0);
    }


    //界面处理，处理popwindows与主界面显示
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not of any single view.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    //handler
    private Handler handler = new Handler() {
        // The handler is created with the activity on the main thread, so every case below runs on
        // the UI thread no matter which thread sent the message.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500://跳到分享界面
                    ShareBean shareBean = (ShareBean) msg.obj;
                    jumpToShare(shareBean);
                    break;
                case 600://跳到评论界面
                    DxpVideoComplex videoBean = (DxpVideoComplex) msg.obj;
                    jumpToPinglun(videoBean);
                    break;
                case 700://刷新列表
                    CommentAdapter commentAdapter = (CommentAdapter) msg.obj;
                    // Code 700 carries a CommentAdapter and asks it to reload its data.
                    commentAdapter.updateDate();
                    break;
                case 800://直接增加评论列表
                    CommentAdapter commentAdapter2 = (CommentAdapter) msg.obj;
                    // Code 800 appends the comment held in last_coment and then raises the shown
                    // comment counter by one, parsed from its current text.
                    commentAdapter2.addOnePinglun(last_coment);
                    Integer now_pl = Integer.parseInt(list_right2_2.getText().toString());
                    now_pl++;
                    list_right2_2.setText(now_pl.toString());
                    break;
                case 1000://更新该视图
                    // Code 1000 can arrive more than once, after the detail reply and again after
                    // a token refresh, and each time it repeats the full view setup.
                    initVideoView();
                    break;
                default:
                    break;
            }
        }
    };

}
