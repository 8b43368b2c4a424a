/*
 * Plays a template's sample video and lets the user ask to go and shoot their own. onCreate reads
 * five intent extras and shows a cover image, taken from a file on disk when one exists and
 * otherwise from the image URL. It then sets up an AliyunVodPlayer that draws onto the TextureView
 * and picks a source: a saved local file, a cloud VID signed with the app's STS video token, or,
 * when there is no token yet, a token fetch followed by recreate. The shoot button posts a check
 * to the server, and a positive answer sends message 100 to the handler, which passes the task to
 * GoToShotUtil on the main thread. onPause, onResume and onDestroy pause, resume and release the
 * one player instance.
 */
package com.it.sxduoxiang.dxp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.application.Contants;
import com.it.sxduoxiang.dxp.application.DxpApplication;
import com.it.sxduoxiang.dxp.dxpbean.DxpAliToken;
import com.it.sxduoxiang.dxp.util.DownLoadUtil;
import com.it.sxduoxiang.dxp.util.DxpUrlUtils;
import com.it.sxduoxiang.dxp.util.GoToShotUtil;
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
import okhttp3.Request;
import okhttp3.Response;

public class PlayMBActivity extends BaseActivity {
    public String taskuid;
    private String templateuid;

    private TextureView textureView;
    private ImageView video_back;
    private ImageView play_button;
    private ZLoadingView video_loading;
    private AliyunVodPlayer aliyunVodPlayer;
    private String videoid;

    private String canluyin;

    private ImageView pai_button;

    private String imageurl;
    private Handler handler;

    /**
     * Starts this screen and stores the five strings under the keys onCreate reads back;
     * templateuid picks the cover file, videoid picks the video source, and taskuid with canluyin
     * go to the shoot check and the camera step.
     */
    public static void actionStart(Activity activity,String taskuid,String templateuid,String videoid,String imageurl,String canluyin){
        Intent intent=new Intent(activity,PlayMBActivity.class);
        intent.putExtra("taskuid",taskuid);
        intent.putExtra("templateuid",templateuid);
        intent.putExtra("videoid",videoid);
        intent.putExtra("imageurl",imageurl);
        intent.putExtra("canluyin",canluyin);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_playmb);

        ZhuangTaiUtil.setStatusBarWhite(this);

        textureView=(TextureView)findViewById(R.id.surfaceView);
        video_back=(ImageView)findViewById(R.id.video_back);
        play_button=(ImageView)findViewById(R.id.play_button);
        video_loading=(ZLoadingView) findViewById(R.id.video_loading);
        pai_button=(ImageView) findViewById(R.id.pai_button);

        Intent intent=getIntent();
        taskuid=intent.getStringExtra("taskuid");
        templateuid=intent.getStringExtra("templateuid");
        videoid=intent.getStringExtra("videoid");
        imageurl=intent.getStringExtra("imageurl");
        canluyin=intent.getStringExtra("canluyin");

        // A cover already saved on disk for this template is used first; only when that file is
        // absent is imageurl loaded over the network, with every cache level on so a later visit
        // can reuse it.
        File file = new File(DownLoadUtil.getimgfilePathOnly(templateuid));
        if (file.exists()){
            Glide.with(this.getApplicationContext()).load(file).asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // A landscape cover such as 1280x720 is letterboxed with FIT_CENTER; a
                    // portrait or square cover is stretched to fill the view with FIT_XY.
                    if (resource.getWidth()>resource.getHeight()) {
                        video_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        video_back.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    video_back.setImageBitmap(resource);
                }
            });
        }else {
            Glide.with(this.getApplicationContext()).load(imageurl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource.getWidth() > resource.getHeight()) {
                        video_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        video_back.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    video_back.setImageBitmap(resource);
                }
            });
        }


        // The listeners, the source and onDestroy below all refer to this one player field, so it
        // must exist before any of them is set.
        aliyunVodPlayer = new AliyunVodPlayer(this);

        //自动播放
        aliyunVodPlayer.setAutoPlay(true);

        //是否循环播放
        aliyunVodPlayer.setCirclePlay(true);


        //显示模式：按比例缩放适应视图
        aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        //清晰度
        aliyunVodPlayer.changeQuality("OD");


        //设置播放界面
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
        {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
                // The player only has an output once this callback wraps the texture in a Surface;
                // prepareAsync can already be running before this happens.
                Surface surface=new Surface(surfaceTexture);
                aliyunVodPlayer.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
                aliyunVodPlayer.surfaceChanged();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true tells the TextureView to release the SurfaceTexture itself once
                // it is destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });


        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // When the first frame arrives the real video size is known, so a landscape video
                // is fitted whole and a portrait video is cropped to fill the view, matching the
                // rule used for the cover.
                if (aliyunVodPlayer.getVideoWidth()>aliyunVodPlayer.getVideoHeight()) {
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                }else {
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }
                play_button.setVisibility(View.INVISIBLE);
                video_loading.setVisibility(View.INVISIBLE);

                // The cover stays up for 300 ms after the first frame so the change from still
                // image to video does not flash; the task cancels its own timer on its single run
                // and posts the hide to the UI thread, because TimerTask runs on the timer's
                // thread.
                final Timer timer = new Timer();
                final TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                video_back.setVisibility(View.GONE);
                            }
                        });

                    }
                };
                timer.schedule(task, 300);
            }
        });
        aliyunVodPlayer.setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
            @Override
            public void onLoadStart() {
                // The spinner shows whenever the player buffers and is raised above both the
                // texture and the cover.
                video_loading.setVisibility(View.VISIBLE);
                video_loading.bringToFront();
            }

            @Override
            public void onLoadProgress(int i) {
            }

            @Override
            public void onLoadEnd() {
                video_loading.setVisibility(View.INVISIBLE);
            }
        });

        //设置播放源
        DxpAliToken dxpAliToken=DxpApplication.dxpAliToken_video;
        if (dxpAliToken==null){
            // Once the token is in, the screen is built again and the sample plays.
            DxpUrlUtils.reGetVideoToken(new Runnable() {
                @Override
                public void run() {
                    // recreate is posted to the UI thread because the token callback's thread is
                    // not guaranteed, and activity methods that rebuild the screen must run on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recreate();
                        }
                    });
                }
            });
        }else {
            // A null path means this video has not been saved locally. In that case the cover
            // stays visible, a download starts so later visits can play from disk, and this visit
            // streams the VID at quality "OD" using the key id, secret and security token.
            // Otherwise the local file plays and the cover is hidden at once.
            String videofilepath = DownLoadVideo.getfilePathOnly(videoid);
            if (videofilepath == null) {
                video_back.setVisibility(View.VISIBLE);
                DownLoadVideo.getInstance(this).startDown(videoid);
                AliyunVidSts aliyunVidSts=new AliyunVidSts();
                aliyunVidSts.setVid(videoid);
                aliyunVidSts.setTitle("模板视频");
                aliyunVidSts.setAcId(dxpAliToken.getAccessKeyId());
                aliyunVidSts.setAkSceret(dxpAliToken.getAccessKeySecret());
                aliyunVidSts.setSecurityToken(dxpAliToken.getSecurityToken());
                aliyunVidSts.setQuality("OD");
                // reset clears any earlier source on the player before the new one is prepared;
                // autoplay then starts playback when preparation finishes.
                aliyunVodPlayer.reset();
                aliyunVodPlayer.prepareAsync(aliyunVidSts);
            } else {
                video_back.setVisibility(View.INVISIBLE);
                AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                alsb.setSource(videofilepath);
                AliyunLocalSource localSource = alsb.build();
                aliyunVodPlayer.reset();
                aliyunVodPlayer.prepareAsync(localSource);
            }
        }




        // A tap on a Paused player resumes it and hides the cover and play icon. A tap on a
        // playing player pauses it and puts the play icon on top. Taps in any other state, such as
        // while preparing, do nothing.
        textureView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressLint("ShowToast")
            public void onClick(View view) {
                if (aliyunVodPlayer!=null&&aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Paused)){
                    aliyunVodPlayer.start();
                    video_back.setVisibility(View.INVISIBLE);
                    play_button.setVisibility(View.INVISIBLE);
                }else if (aliyunVodPlayer != null && aliyunVodPlayer.isPlaying()) {
                    aliyunVodPlayer.pause();
                    play_button.setVisibility(View.VISIBLE);
                    play_button.bringToFront();
                }
            }
        });
        pai_button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ShowToast")
            public void onClick(View view) {
                    gotoPai();
            }
        });
        // The handler is built on the main thread inside onCreate, before the shoot button can be
        // tapped. The network callback posts message 100 here so that gotoshotCamera always runs
        // on the main thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message message) {
                if (message.what==100){
                    gotoshotCamera(taskuid,templateuid,canluyin);
                }
            }
        };
    }


    //回收资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop followed by release frees the player when the screen is destroyed, including when
        // recreate rebuilds it.
        if (aliyunVodPlayer!=null){
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only from Paused, which is the state onPause leaves behind; the play
        // icon is then hidden so it does not sit over running video.
        if (aliyunVodPlayer != null && aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Paused)){
            aliyunVodPlayer.start();
        }
        if (play_button!=null&&play_button.getVisibility()==View.VISIBLE){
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
        // Pausing here stops the video from playing on behind another screen, such as the camera
        // screen opened by the shoot flow.
        if (aliyunVodPlayer != null){
            aliyunVodPlayer.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; the event still goes on to the default handling
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void gotoPai(){
        // Asks the server whether this task can be shot by posting access_token and taskUid as
        // form fields, with header sourcetype=2, to the checktoshot URL; each tap builds a new
        // OkHttpClient.
        FormBody.Builder formbody = new FormBody.Builder();
        formbody.add("access_token", DxpApplication.access_token);
        formbody.add("taskUid", taskuid);
        OkHttpClient okhttp = new OkHttpClient();
        Request re = new Request.Builder().
                addHeader("sourcetype", "2").
                url(Contants.checktoshot)
                .post(formbody.build()).
                        build();
        Call call = okhttp.newCall(re);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs this callback on a background thread, so the toast is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(PlayMBActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The outcomes are: code 100 with data "1" opens the camera through message 100;
                // code 100 with any other data shows the server's msg; any other code shows a
                // fixed toast; and a non-2xx HTTP status closes the response and shows nothing.
                if (response.isSuccessful()) {
                    JSONObject jo = JSON.parseObject(response.body().string());
                    Integer code = jo.getInteger("code");
                    String data = jo.getString("data");
                    if (code.equals(100)) {
                        if (data!=null&& data.equals("1")) {
                            Message m=new Message();
                            m.what=100;
                            handler.sendMessage(m);
                        } else {
                            final String msgstr = jo.getString("msg");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(PlayMBActivity.this, msgstr, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(PlayMBActivity.this, "暂时无法参加", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // On the success path, body().string() reads the body to the end and closes
                    // it; this path closes the response explicitly instead.
                    response.close();
                }
            }
        });
    }
    /**
     * Called from handler message 100 on the main thread; it hands the three ids, this activity
     * and the same handler to GoToShotUtil.
     */
    private void gotoshotCamera(String taskUid,String templateUid,String canLuyin){
        GoToShotUtil.gotoshotCamera(taskUid,templateUid,canLuyin,this,handler);
    }
}
