/*
 * Shows a vertically paged feed of videos, one per page, fetched page by page from a server with
 * OkHttp and played through one Aliyun player shared by every page. initTabFragment must run
 * first, because it stores the activity, tab number and Handler and creates the player that the
 * other methods use. initUrlList does not change the list itself; it sends parsed results to the
 * Handler as a message, and the list changes only in staticNotifyDataSetChanged and
 * staticNotifyDataSetDelete. When a page is swiped away, the layout manager's release callback
 * stops the old holder and starts the next one. initNewVideo then binds the player to that
 * holder's TextureView, chooses a local file or a streamed source, and asks for the next page when
 * the last item starts. Paging and playback share current_page, timeMarker, isover,
 * current_position and current_holder.
 */
package com.it.sxduoxiang.dxp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.application.Contants;
import com.it.sxduoxiang.dxp.application.DxpApplication;
import com.it.sxduoxiang.dxp.dxpbean.DxpAliToken;
import com.it.sxduoxiang.dxp.dxpbean.DxpType;
import com.it.sxduoxiang.dxp.dxpbean.DxpVideoComplex;
import com.it.sxduoxiang.dxp.dxpbean.ShareBean;
import com.it.sxduoxiang.dxp.util.DateUtils;
import com.it.sxduoxiang.dxp.util.DownLoadUtil;
import com.it.sxduoxiang.dxp.util.DxpUrlUtils;
import com.it.sxduoxiang.dxp.util.GlideRoundTransform;
import com.it.sxduoxiang.dxp.video.DownLoadVideo;
import com.it.sxduoxiang.dxp.video.OnViewPagerListener;
import com.it.sxduoxiang.dxp.video.ViewPagerLayoutManager;
import com.orhanobut.logger.Logger;
import com.zyao89.view.zloading.ZLoadingView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The tab number decides the request filters: tab 2 adds isFromFriend, tab 3 adds isFromConcern,
 * and tab 1 adds neither. Only tab 1 loads data in onCreateView; the other tabs load on their
 * first startPlay call.
 */
public class TabFragment extends Fragment{


    /**
     * Set in initTabFragment and used for UI-thread posts, toasts, Glide requests and starting
     * detail activities, so it must be set before any view or network callback runs.
     */
    private Activity activity_content;
    /**
     * Backing list for the adapter. A fresh load replaces it whole and later pages are appended to
     * it. Adapter positions and current_position index straight into it.
     */
    private ArrayList<DxpVideoComplex> video_list = new ArrayList<>();
    private Integer tabnum = 0;
    private RecyclerView mRecyclerView;
    private ViewPagerLayoutManager mLayoutManager;
    private ViewPagerAdapter viewPagerAdapter;
    private ProgressBar mProgressBar;
    /**
     * One-based page number sent to the server. A fresh load sets it to 1, and each next-page
     * request increments it first. Failure and re-login paths decrement it again so the same page
     * is asked for on the next try.
     */
    private Integer current_page = 0;
    /**
     * Category filter copied from VideoActivity by notifyUpdataDate; it is sent as "type" (by uid)
     * unless its sid is 0.
     */
    private DxpType current_type = null;
    /**
     * Last location adopted from VideoActivity. check_location is the snapshot actually sent with
     * every request of one feed session, taken on each fresh load.
     */
    private LatLng current_location = null;
    private LatLng check_location = null;
    private ImageButton no_data_img;
    private Handler handler;
    /**
     * Holder whose video initNewVideo started last. onPageRelease compares against it to replay
     * instead of re-preparing, and staticNotifyAddPingLunNum edits its comment label.
     */
    private ViewPagerAdapter.ViewHolder current_holder;
    /**
     * Adapter index of the page being shown. onPageRelease moves it by one in the swipe direction,
     * a fresh load resets it to 0, and initNewVideo reads the model at this index.
     */
    private int current_position = 0;
    /**
     * Set only when a next-page response comes back empty; it stops further page requests and
     * enables the end-of-feed toast in the scroll listener.
     */
    private boolean isover = false; //没有更多的数据
    /**
     * Records that the first fresh load has been started, so startPlay triggers that load only
     * once and afterwards only resumes playback.
     */
    private boolean isloadingone = false;
    /**
     * Debounce flag so the end-of-feed toast shows at most once per 3 seconds of repeated bottom
     * flings.
     */
    private boolean isshowover = false;
    /**
     * Server time marker taken from the first response of a session and sent with each later page.
     * Cleared on every fresh load so the new session gets a new one.
     */
    private Date timeMarker = null;

    //初始化
    public void initTabFragment(int tab, Activity content, Handler handler) {
        // The player is created once here and shared by all holders. Auto-play and looping mean
        // prepareAsync in initNewVideo starts playback by itself, and a video repeats until
        // another page takes over.
        activity_content = content;
        tabnum = tab;
        this.handler = handler;
        aliyunVodPlayer = new AliyunVodPlayer(activity_content);
        aliyunVodPlayer.setAutoPlay(true);
        aliyunVodPlayer.setCirclePlay(true);
        aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        aliyunVodPlayer.changeQuality("OD");
    }

    /**
     * Kept across calls so a recreated view reuses the same inflated layout. The recycler's layout
     * manager, adapter and listeners are still rebuilt on every call.
     */
    private View rootView;

    /**
     * Builds the pager UI over the cached root view and wires the scroll and page-release
     * listeners. For tab 1 it also starts the first fresh load and shows the progress bar.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_recyclerview_pager, null);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.gank_loading);
            no_data_img = (ImageButton) rootView.findViewById(R.id.imageButton_no_data);
        }

        // A new adapter is safe here because it reads video_list directly, so already-loaded
        // videos reappear without a reload.
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.viewpager);
        mLayoutManager = new ViewPagerLayoutManager(activity_content, OrientationHelper.VERTICAL);
        viewPagerAdapter = new ViewPagerAdapter();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(viewPagerAdapter);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.gank_loading);
        no_data_img = (ImageButton) rootView.findViewById(R.id.imageButton_no_data);
        // Shows an end-of-feed toast when the user stops at the bottom after the server has run
        // out of videos.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only a settled scroll counts, and only after isover, so ordinary swiping between
            // pages does nothing.
            if(newState == RecyclerView.SCROLL_STATE_IDLE && isover && mRecyclerView != null)
            {
                // Extent plus offset reaching the range means the bottom edge is visible. Example:
                // range 5000, extent 1000, offset 4000 gives 5000 >= 5000, so the toast is shown.
                if(recyclerView.computeVerticalScrollExtent()+recyclerView.computeVerticalScrollOffset()>=recyclerView.computeVerticalScrollRange() && !isshowover){
                    activity_content.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(activity_content,"没有视频了，去其他地方逛逛~~",Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The flag is set before the timer is scheduled. The timer's thread clears it
                    // 3000 ms later, and bottom flings in between do not toast again.
                    isshowover = true;
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                                       @Override
                                       public void run() {
                                        isshowover = false;
                                       }
                                   },
                            3000);
                    }

            }
            }

        });

        // Paging callbacks from the custom layout manager; only page release is used, and it
        // drives both stopping and starting playback.
        mLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {

            }

            // position is the page being released. isNext decides whether the page after it or the
            // page before it becomes current, and current_position follows that choice.
            @Override
            public void onPageRelease(boolean isNext, int position) {
                ViewPagerAdapter.ViewHolder viewHolder;
                ViewPagerAdapter.ViewHolder nextHolder;
                if (isNext) {
                    viewHolder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                    nextHolder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position + 1);
                    // -1 is RecyclerView.NO_POSITION; the index is left unchanged then, so a stale
                    // index is not shifted by one.
                    if (position != -1) {
                        current_position = position + 1;
                    }

                } else {
                    viewHolder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                    nextHolder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position - 1);
                    if (position != -1) {
                        current_position = position - 1;
                    }
                }
                // Stopping through the old holder stops the single shared player. The old texture
                // is hidden so that page no longer shows video output.
                if (viewHolder != null) {

                    viewHolder.stopVideo();
                    if (viewHolder.video_texture != null) {
                        viewHolder.video_texture.setVisibility(View.INVISIBLE);
                    }

                }
                if (nextHolder != null) {
                    // Going back to the page already bound to the player only replays it, which
                    // skips building a new source and surface. Any other page runs the full
                    // initNewVideo setup.
                    if (nextHolder == current_holder) {

                        if (aliyunVodPlayer != null) {
                            aliyunVodPlayer.replay();

                        }
                    } else {
                        nextHolder.startVideo();
                    }
                }
            }
        });
        //进来时第一次加载数据

        if (tabnum.equals(1)) {
            // Tab 1 marks its first load as started here, so a later startPlay resumes playback
            // instead of loading again.
            mProgressBar.setVisibility(View.VISIBLE);
            isloadingone = true;
            initUrlList(true);


        }
        return rootView;
    }


    /**
     * Loads one page of the feed. isNewDate true starts a new session: it resets paging state,
     * stops the player, snapshots the location and sends message 400. isNewDate false asks for the
     * next page. Callbacks run on an OkHttp worker thread, so view changes go through
     * runOnUiThread, and results reach the list only through the Handler.
     */
    private void initUrlList(final boolean isNewDate) {

        if (isNewDate) {
            timeMarker = null;
            current_page = 1;
            isover = false;
            activity_content.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                    no_data_img.setVisibility(View.INVISIBLE);
                }
            });

            // A new session restarts at the first item, which setTag on item 0 then plays
            // automatically.
            current_position = 0;
            if (aliyunVodPlayer != null) {
                aliyunVodPlayer.stop();
            }
            // Preference order: the location adopted from VideoActivity, then the application-wide
            // location, else none. With none, no location fields are sent.
            check_location = null;
            if (current_location != null) {
                check_location = current_location;
            } else {
                if (DxpApplication.current_location != null) {
                    check_location = DxpApplication.current_location;
                }
            }
            // Sent before the request goes out, with the tab number in arg1, so the Handler hears
            // of the reset even if the request later fails.
            Message message = new Message();
            message.what = 400;
            message.arg1 = tabnum;
            handler.sendMessage(message);
        } else {
            // Next-page path: the page number is advanced, and nothing is requested once an empty
            // page has already ended the feed.
            current_page++;
            if (isover) {
                return;
            }
        }
        String access_token = DxpApplication.access_token;
        FormBody.Builder builder = new FormBody.Builder()
                .add("access_token", access_token);
        // Latitude goes out as locationX and longitude as locationY.
        if (check_location != null) {
            builder.add("locationX", check_location.latitude + "");
            builder.add("locationY", check_location.longitude + "");
        }

        // The marker is formatted in the device's default time zone with a seconds-precision
        // pattern.
        if (timeMarker != null) {
            builder.add("timeMarker", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeMarker));
        }

        // Tabs 2 and 3 narrow the feed with a flag each; the flags are not exclusive in form, but
        // a tab has only one number.
        if (tabnum.equals(2)) {
            builder.add("isFromFriend", "1");
        }
        if (tabnum.equals(3)) {
            //关注
            builder.add("isFromConcern", "1");
        }

        // limit comes from the shared constant, and the server pages by the one-based
        // current_page.
        builder.add("page", current_page.toString())
                .add("limit", Contants.page_limit.toString());
        // A type whose sid is 0 adds no filter; any other type is sent by its uid, not its sid.
        if (current_type != null && !current_type.getSid().equals(0)) {
            builder.add("type", current_type.getUid());
        }

        okhttp3.RequestBody requestBody = builder
                .build();
        Request request = new Request.Builder()
                .addHeader("sourcetype", "2")
                .url(Contants.video_list_url)
                .post(requestBody)
                .build();
        // A new client is built for each request.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //这一页没拿到，下次再取同一页
                if (!isNewDate) {
                    // Example: page 3 fails, the counter goes back to 2, and the next call
                    // increments to 3 and asks for the same page. A fresh load needs no undo
                    // because it always restarts at 1.
                    current_page--;
                }
                // Hides the spinner even for next-page loads, where it was never shown; this is
                // harmless.
                activity_content.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(activity_content, "请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a fresh load showed the progress bar, so only it hides the bar here.
                if (isNewDate) {
                    activity_content.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                // The body is read before the status check; a non-2xx response is dropped with no
                // message and no page-counter rollback.
                String json = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject jsonobject;
                    try {
                        // Unparseable JSON sends message 1500 without arg1, so the Handler cannot
                        // tell which tab failed from the message alone.
                        jsonobject = JSON.parseObject(json);

                    } catch (Exception ex) {
                        //拿不到数据
                        Message message = new Message();
                        message.what = 1500;
                        handler.sendMessage(message);
                        return;
                    }

                    Integer code = jsonobject.getInteger("code");

                    // Only the first response of a session sets the marker. Later pages reuse it,
                    // so every page of one session is requested against the same server time.
                    if (timeMarker == null) {
                        timeMarker = jsonobject.getDate("timeMarker");
                    }

                    //广播
                    DxpUrlUtils.broadcastDisabled(activity_content, code);

                    // Code 100 carries the data array; each video is turned into a model and
                    // queued for background download so later plays can use the local file.
                    if (code.equals(100)) {
                        //ok
                        JSONArray array = jsonobject.getJSONArray("data");
                        ArrayList<DxpVideoComplex> dxpVideoComplices = new ArrayList<>();
                        String uids = "";
                        if (array != null && array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                DxpVideoComplex v = DxpVideoComplex.jsonToBean(array.getJSONObject(i));
                                dxpVideoComplices.add(v);
                                // Builds a log string of video sids, e.g. sids 12, 15 and 20 give
                                // "-12-15-20". An empty page logs an empty string.
                                uids += "-" + v.getVideo().getSid();

                                //开始下载
                                DownLoadVideo.getInstance(activity_content).startDown(v.getVideo().getVid());
                            }
                        }
                        Logger.e(uids, uids);

                        // arg1 names the tab, and arg2 is 1 for a fresh load and 0 for a next
                        // page, the same split staticNotifyDataSetChanged takes as type. obj is
                        // the parsed list, which may be empty.
                        Message message = new Message();
                        message.what = 300;
                        message.arg1 = tabnum;
                        if (isNewDate) {
                            message.arg2 = 1;
                        } else {
                            message.arg2 = 0;
                        }
                        message.obj = dxpVideoComplices;
                        handler.sendMessage(message);
                    }

                    // Code 201 triggers a re-login, then repeats the same call. Example: page 3
                    // returns 201, the counter drops to 2, and the retried next-page call
                    // increments it back to 3.
                    if (code.equals(201)) {
                        //重新登陆 重新来过，取的还是同一页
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
     * Opens the author's detail screen with the author sid as a string.
     */
    public void jumpToUser(String uid) {
        PlayerDetailActivity.actionStart(activity_content, uid);
    }

    /**
     * Opens the boss detail screen with the boss sid as a string.
     */
    public void jumpToBoss(String uid) {
        BossDetailActivity.actionStart(activity_content, uid);
    }


    /**
     * Syncs this tab with the location and type last chosen in VideoActivity and reloads from page
     * 1 on the first difference found. It returns after one reload, so if both changed, the type
     * is adopted only on the next call.
     */
    public void notifyUpdataDate() {

        if (current_location == null) {
            if (VideoActivity.current_location != null) {
                current_location = VideoActivity.current_location;
                initUrlList(true);
                return;
            }
        } else {
            // A null VideoActivity location counts as a change here; the field becomes null and
            // the reload falls back to the application location.
            if (!current_location.equals(VideoActivity.current_location)) {
                current_location = VideoActivity.current_location;
                initUrlList(true);
                return;
            }
        }

        if (current_type == null) {
            if (VideoActivity.current_type != null) {
                current_type = VideoActivity.current_type;
                initUrlList(true);
                return;
            }

        } else {
            // Type changes compare by equals on the model, so a different but equal instance does
            // not reload.
            if (!current_type.equals(VideoActivity.current_type)) {
                current_type = VideoActivity.current_type;
                initUrlList(true);
                return;
            }
        }
    }


    /**
     * Applies a page result delivered through the Handler. type 1 replaces the list, and any other
     * value appends to it. The adapter is told the exact inserted range so paging keeps the
     * current page in place.
     */
    public void staticNotifyDataSetChanged(int type, Object object) {
        ArrayList<DxpVideoComplex> dxpVideoComplices = (ArrayList<DxpVideoComplex>) object;
        if (type == 1) {
            // An empty first page keeps the old list and only shows the no-data image; the spinner
            // was already hidden in onResponse.
            if (current_page.intValue() == 1 && (dxpVideoComplices == null || dxpVideoComplices.size() == 0)) {
                //没有数据显示noImg
                no_data_img.setVisibility(View.VISIBLE);
                return;
            }
            //清除原先的list
            video_list = dxpVideoComplices;
            if (video_list.size() > 0) {
                viewPagerAdapter.notifyItemRangeInserted(0, video_list.size());
                viewPagerAdapter.notifyItemRangeChanged(0, video_list.size());

            }
        } else {
            // Example: 10 items loaded and 10 more arrive, so notifyItemRangeInserted(10, 10) adds
            // positions 10 to 19 below the current page.
            int old_list_size = video_list.size();
            if (dxpVideoComplices.size() > 0) {
                video_list.addAll(dxpVideoComplices);
                viewPagerAdapter.notifyItemRangeInserted(old_list_size, dxpVideoComplices.size());
            } else {

                // An empty next page ends the feed: initUrlList stops requesting and the scroll
                // listener can show the end toast.
                isover = true;
            }

        }
    }

    /**
     * Empties the feed. The removal is announced with the old size before the list is cleared, so
     * the adapter's count matches what it was told.
     */
    public void staticNotifyDataSetDelete() {
        //清除原先的list
        if (video_list.size() > 0) {
            viewPagerAdapter.notifyItemRangeRemoved(0, video_list.size());
            video_list.clear();

            viewPagerAdapter.notifyItemRangeChanged(0, video_list.size());

        }
    }


    /**
     * One full-screen page per video, built from video_list. Playback is not started in binding;
     * it goes through the holder's startVideo and setTag into initNewVideo.
     */
    class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {

        public ViewPagerAdapter() {

        }

        @Override
        public ViewPagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, so the RecyclerView adds the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_list_2, parent, false);
            return new ViewPagerAdapter.ViewHolder(view);
        }

        /**
         * Fills the overlay: cover, author and boss avatars and names, follow buttons, counts,
         * like state and click handlers. Listeners capture this position's model, so a rebind at
         * another position replaces them.
         */
        @Override
        public void onBindViewHolder(final ViewPagerAdapter.ViewHolder holder, final int position) {

            // The item's model also drives the click handlers below.
            final DxpVideoComplex dxpVideoComplex = video_list.get(position);
            final String imgurl = dxpVideoComplex.getVideo().getCover();

            // A cover file saved locally under the video uid is preferred; otherwise the cover URL
            // is loaded with full disk caching.
            File imageFile = new File(DownLoadUtil.getimgfilePathOnly(dxpVideoComplex.getVideo().getUid()));
            if (imageFile.exists()) {
                Glide.with(activity_content.getApplicationContext())
                        .load(imageFile)
                        .asBitmap()
                        .dontAnimate()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // A landscape cover is letterboxed, while a portrait or square one
                                // is stretched to fill. Example: 1280x720 gives FIT_CENTER, and
                                // 720x1280 gives FIT_XY.
                                if (bitmap.getWidth() > bitmap.getHeight()) {
                                    holder.video_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                } else {
                                    holder.video_back.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                holder.video_back.setImageBitmap(bitmap);

                            }
                        });
            } else {
                // Same scale rule as the local branch, but fetched from the cover URL.
                Glide.with(activity_content.getApplicationContext())
                        .load(imgurl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (bitmap.getWidth() > bitmap.getHeight()) {
                                    holder.video_back.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                } else {
                                    holder.video_back.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                holder.video_back.setImageBitmap(bitmap);


                            }
                        });
            }
            // The cover stays visible until the first-frame timer in initNewVideo hides it.
            holder.video_back.setVisibility(View.VISIBLE);

            //头像

            Glide.with(activity_content.getApplicationContext())
                    .load(dxpVideoComplex.getAuthor().getWxHead())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CenterCrop(activity_content.getApplicationContext()), new GlideRoundTransform(activity_content.getApplicationContext(), 20))

                    .into(holder.list_top1);
            // Raised so the avatar and badge draw above the video texture and cover image.
            holder.list_top1.bringToFront();
            holder.list_top11.bringToFront();

            //如果自己在视频中出现
            if (dxpVideoComplex.getFromFriend()) {
                // The badge shows only for entries whose model flags them as coming from a friend.
                holder.list_top11.setVisibility(View.VISIBLE);
            } else {
                holder.list_top11.setVisibility(View.INVISIBLE);
            }


            //名字
            holder.list_top1_1.setText(dxpVideoComplex.getAuthor().getWxNickname());
            // The creation time is shown in the form DateUtils.changeDateStr produces.
            holder.list_top1_2.setText(DateUtils.changeDateStr(dxpVideoComplex.getVideo().getCreateAt()));

            // Name and time labels are raised above the video layers so they get touches.
            holder.list_top1_1.bringToFront();
            holder.list_top1_2.bringToFront();

            // The author name, time and avatar all open the same author detail screen.
            holder.list_top1_1.setOnClickListener(new View.OnClickListener() {
                //去详情
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    jumpToUser(dxpVideoComplex.getAuthor().getSid().toString());
                }
            });

            holder.list_top1_2.setOnClickListener(new View.OnClickListener() {
                //去详情
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    jumpToUser(dxpVideoComplex.getAuthor().getSid().toString());
                }
            });
            // Avatar tap: same author target as the two labels above.
            holder.list_top1.setOnClickListener(new View.OnClickListener() {
                //去详情
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    jumpToUser(dxpVideoComplex.getAuthor().getSid().toString());
                }
            });

            //老板
            Glide.with(activity_content.getApplicationContext())
                    .load(dxpVideoComplex.getBoss().getHead())
                    .dontAnimate()
                    .transform(new CenterCrop(activity_content.getApplicationContext()), new GlideRoundTransform(activity_content.getApplicationContext(), 20))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.list_bottom1);


            // The boss label shows the boss's real name, and the second label shows the video's
            // type name.
            holder.list_bottom1_1.setText(dxpVideoComplex.getBoss().getTrueName());
            holder.list_bottom1_2.setText(dxpVideoComplex.getType().getName());

            // The boss avatar, name and type labels all open the boss detail screen by boss sid.
            holder.list_bottom1.setOnClickListener(new View.OnClickListener() {
                //去详情
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    jumpToBoss(dxpVideoComplex.getBoss().getSid().toString());
                }
            });

            // Name label: same boss target.
            holder.list_bottom1_1.setOnClickListener(new View.OnClickListener() {
                //去详情
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    jumpToBoss(dxpVideoComplex.getBoss().getSid().toString());
                }
            });

            // Type label: also opens the boss, not a type screen.
            holder.list_bottom1_2.setOnClickListener(new View.OnClickListener() {
                //去详情
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    jumpToBoss(dxpVideoComplex.getBoss().getSid().toString());
                }
            });
            // Brings the whole top bar above the video layers.
            holder.list_top.bringToFront();


            if (dxpVideoComplex.getFromConcernPlayer()) {
                //已经关注这个皮手
                holder.list_top2.setVisibility(View.INVISIBLE);
            } else {
                // Follow-author button. A click hides it at once, calls concernPlayer with the
                // author uid and sends message 1100. arg1 is 1 for author and 2 for boss, the same
                // codes notifyUpdataDateGuanzhu takes as type.
                holder.list_top2.setVisibility(View.VISIBLE);
                holder.list_top2.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(View v) {

                        // Hidden before the request, so a second tap cannot send a duplicate.
                        holder.list_top2.setVisibility(View.INVISIBLE);
                        //关注他
                        DxpUrlUtils.concernPlayer(dxpVideoComplex.getAuthor().getUid());
                        Message message = new Message();
                        message.what = 1100;
                        message.obj = dxpVideoComplex;
                        message.arg1 = 1;
                        handler.sendMessage(message);
                    }
                });
            }

            if (dxpVideoComplex.getFromConcernBoss()) {
                //已经关注这个悬赏
                holder.list_bottom2.setVisibility(View.INVISIBLE);
            } else {
                // Follow-boss button; works like the author one but with arg1 2 and the boss uid.
                holder.list_bottom2.setVisibility(View.VISIBLE);
                holder.list_bottom2.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(View v) {
                        holder.list_bottom2.setVisibility(View.INVISIBLE);
                        //关注
                        DxpUrlUtils.concernBoss(dxpVideoComplex.getBoss().getUid());
                        Message message = new Message();
                        message.what = 1100;
                        message.obj = dxpVideoComplex;
                        message.arg1 = 2;
                        handler.sendMessage(message);
                    }
                });
            }

            // This leaves the author follow button hidden for every bound page. initNewVideo sets
            // it from the follow state when the page starts playing.
            holder.list_top2.setVisibility(View.INVISIBLE);

            //评论
            String pinglun = dxpVideoComplex.getCommentCount().toString();
            // The comment and like counts come from the model, which notifyUpdataDatePingLun and
            // notifyUpdataDateZan keep in sync.
            holder.list_right2_2.setText(pinglun);

            //赞
            String zan = dxpVideoComplex.getLikeCount().toString();
            holder.list_right2_3.setText(zan);
            //是否赞
            if (dxpVideoComplex.getMyLike()) {
                holder.list_right3.setImageResource(R.mipmap.likeyes);
            } else {
                holder.list_right3.setImageResource(R.mipmap.likeno);
            }


            // Like toggle. It flips the model's flag and count, moves the label by one, calls
            // zanVideo with 1 to like or 0 to unlike, and sends message 900 with the model.
            // Example: label "12" on a liked video becomes "11" and zanVideo(uid, 0) is called.
            holder.list_right3.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    //赞
                    DxpVideoComplex temp_v = video_list.get(position);
                    if (temp_v.getMyLike()) {
                        holder.list_right3.setImageResource(R.mipmap.likeno);
                        temp_v.setMyLike(false);
                        temp_v.setLikeCount(temp_v.getLikeCount() - 1);
                        // The new label is computed from the current label text, not from the
                        // model; Integer.parseInt throws if the label is not a plain integer.
                        Integer zan = Integer.parseInt(holder.list_right2_3.getText().toString()) - 1;
                        holder.list_right2_3.setText(zan.toString());
                        //取消赞
                        DxpUrlUtils.zanVideo(temp_v.getVideo().getUid(), 0);

                    } else {
                        holder.list_right3.setImageResource(R.mipmap.likeyes);
                        temp_v.setMyLike(true);
                        temp_v.setLikeCount(temp_v.getLikeCount() + 1);
                        Integer zan = Integer.parseInt(holder.list_right2_3.getText().toString()) + 1;
                        holder.list_right2_3.setText(zan.toString());
                        //赞
                        DxpUrlUtils.zanVideo(temp_v.getVideo().getUid(), 1);
                    }

                    //发送一个通知
                    Message message = new Message();
                    // Other tabs can copy the new count and flag through notifyUpdataDateZan.
                    message.what = 900;
                    message.obj = temp_v;
                    handler.sendMessage(message);

                }
            });

            //右侧1触发


            holder.list_right1.setOnClickListener(new View.OnClickListener() {
                // Share opens through the Handler with a prepared ShareBean.
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    jumpToShare(dxpVideoComplex);
                }
            });

            //触发评论
            holder.list_right2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    // Comments open through the Handler with this video's model.
                    jumpToPingLun(dxpVideoComplex);
                }
            });

            //触发任务
            holder.list_right4.setOnClickListener(new View.OnClickListener() {
                //去详情
                @SuppressLint("ShowToast")
                @Override
                public void onClick(View v) {
                    // A non-null, non-empty task password makes the user type it before the task
                    // detail opens; otherwise the detail opens at once.
                    if (dxpVideoComplex.getTask().getPassword() != null && !dxpVideoComplex.getTask().getPassword().equals("")) {
                        //有密码

                        new MaterialDialog.Builder(activity_content)
                                .neutralColorRes(R.color.system_blue)
                                .widgetColorRes(R.color.system_blue)
                                .buttonRippleColorRes(R.color.system_blue)
                                .dividerColorRes(R.color.system_blue)
                                .positiveColorRes(R.color.system_blue)
                                .negativeColorRes(R.color.system_blue)
                                .autoDismiss(false)
                                .title("活动密码")
                                .contentColorRes(R.color.system_blue)
                                .content(dxpVideoComplex.getTask().getName())
                                .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .positiveText("确定")
                                .negativeText("取消")
                                .input("请输入活动密码", null, new MaterialDialog.InputCallback() {
                                    // With autoDismiss false, a wrong or empty entry leaves the
                                    // dialog open for another try. Only the negative button
                                    // dismisses it explicitly.
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        if (input != null && !input.toString().equals("")) {

                                            // An exact, case-sensitive string match is needed to
                                            // open the task.
                                            if (!input.toString().equals(dxpVideoComplex.getTask().getPassword())) {
                                                Toast.makeText(activity_content, "密码错误", Toast.LENGTH_SHORT).show();

                                                return;
                                            } else {
                                                TaskDetailActivity.actionStart(activity_content, dxpVideoComplex.getTask().getSid().toString());
                                            }

                                        } else {
                                            Toast.makeText(activity_content, "请输入密码", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Needed because autoDismiss(false) stops the button from
                                        // closing the dialog on its own.
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    } else {
                        TaskDetailActivity.actionStart(activity_content, dxpVideoComplex.getTask().getSid().toString());
                    }
                }
            });

            // Run last, after all views are filled, because it may start playback into this
            // holder.
            holder.setTag(position);
        }

        /**
         * Reads the current list, so a swapped reference is seen without resetting the adapter.
         */
        @Override
        public int getItemCount() {
            return video_list.size();
        }

        /**
         * Caches the item's views and its bound position, and is the handle through which pages
         * start and stop the shared player.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView list_top1;
            TextView list_top1_1;
            TextView list_top1_2;
            ImageView list_bottom1;
            TextView list_bottom1_1;
            TextView list_bottom1_2;
            RelativeLayout list_top;
            Button list_top2;
            Button list_bottom2;
            TextView list_right2_2;
            TextView list_right2_3;
            ImageView list_right3;
            ImageView list_right1;
            ImageView list_right2;
            ImageView list_right4;
            ImageView play_button;
            ImageView video_back;
            TextureView video_texture;
            ZLoadingView video_loading;
            ImageView list_top11;
            int position;


            /**
             * Looks up every view once so binding and playback avoid repeated findViewById calls.
             */
            public ViewHolder(final View itemView) {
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
             * Auto-starts playback only for item 0, and only when this tab is VideoActivity's
             * current tab and current_position is still 0. This covers the first page of a load,
             * which gets no release event; other pages start from onPageRelease.
             */
            public void setTag(int position) {
                this.position = position;
                if (position == 0 &&
                        tabnum.intValue() == VideoActivity.current_tabnum) {
                    if (position == current_position) {
                        initNewVideo(this);
                    }
                }
            }

            /**
             * Returns the position stored by setTag.
             */
            public int getTag() {
                return this.position;
            }

            /**
             * Starts the shared player for this page using current_position, not the stored
             * position.
             */
            public void startVideo() {
                initNewVideo(this);
            }

            /**
             * Stops the shared player whichever holder it is drawing into, so stopping any holder
             * stops playback.
             */
            public void stopVideo() {
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.stop();
                }
            }

        }

    }

    /**
     * Binds the shared player to this holder's TextureView, makes it current_holder, prefetches
     * the next page at the last item, and prepares a local or streamed source. It also replaces
     * the player's first-frame and loading listeners and refreshes the overlay from the model at
     * current_position.
     */
    public void initNewVideo(final ViewPagerAdapter.ViewHolder holder) {

        holder.video_texture.setVisibility(View.GONE);
        holder.video_texture.setVisibility(View.VISIBLE);
        // The cover and loading spinner stay up until the first-frame listener hides them.
        holder.video_back.setVisibility(View.VISIBLE);
        holder.video_loading.setVisibility(View.VISIBLE);
        // If the texture's surface already exists, the player gets it now. Otherwise the player
        // waits for the availability callback. Clearing the listener in the first branch removes
        // any listener an earlier call left on this holder.
        if (holder.video_texture.isAvailable()) {
            Surface surface = new Surface(holder.video_texture.getSurfaceTexture());
            aliyunVodPlayer.setSurface(surface);
            aliyunVodPlayer.surfaceChanged();
            holder.video_texture.setSurfaceTextureListener(null);

        } else {
            holder.video_texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    Surface surface2 = new Surface(surface);
                    aliyunVodPlayer.setSurface(surface2);
                    aliyunVodPlayer.surfaceChanged();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaces, int width, int height) {

                    aliyunVodPlayer.surfaceChanged();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release its SurfaceTexture itself.
                    Logger.d(" onSurfaceTextureDestroyed ");
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }

        // Recorded before the source is prepared, so onPageRelease and the comment-count update
        // target this holder.
        current_holder = holder;
        // Prefetch: starting the last loaded video asks for the next page. Example: with 10 items,
        // current_position 9 calls initUrlList(false).
        if (video_list.size() > 0 && current_position == video_list.size() - 1) {
            //加载
            initUrlList(false);
        }

        // current_position must already be updated, by onPageRelease or a fresh load, before this
        // runs, or the wrong video is played into this holder.
        final DxpVideoComplex dxpVideoComplex = video_list.get(current_position);

        // Tapping the video resumes it if paused, hiding the cover and play button, and pauses it
        // if playing, showing the play button. In other states the tap does nothing.
        holder.video_texture.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {

                if (aliyunVodPlayer != null && aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Paused)) {
                    aliyunVodPlayer.start();
                    holder.video_back.setVisibility(View.INVISIBLE);
                    holder.play_button.setVisibility(View.INVISIBLE);
                    return;
                }

                if (aliyunVodPlayer != null && aliyunVodPlayer.isPlaying()) {
                    aliyunVodPlayer.pause();
                    holder.play_button.setVisibility(View.VISIBLE);
                    return;
                }

            }
        });

        AliyunVidSts vidSts;
        final DxpAliToken dxpAliToken_video = DxpApplication.dxpAliToken_video;
        // Reports each start of this video by uid, whether it plays locally or streamed.
        DxpUrlUtils.lookvideo(dxpVideoComplex.getVideo().getUid());
        // With no STS token cached, only a new token is requested and nothing is prepared this
        // time; the page stays on its cover until started again.
        if (dxpAliToken_video == null) {
            DxpUrlUtils.reGetVideoToken();
        } else {

            //看看是否是下载
            String url = DownLoadVideo.getfilePathOnly(dxpVideoComplex.getVideo().getVid());
            // A null path means no downloaded copy. The video is then streamed with the cached STS
            // credentials and also queued for download, so a later play can use the local file.
            if (url == null) {
                //非本地启动播放
                //开始下载
                DownLoadVideo.getInstance(activity_content).startDown(dxpVideoComplex.getVideo().getVid());

                vidSts = new AliyunVidSts();
                vidSts.setVid(dxpVideoComplex.getVideo().getVid());
                vidSts.setTitle(dxpVideoComplex.getVideo().getName());
                vidSts.setAcId(dxpAliToken_video.getAccessKeyId());
                vidSts.setAkSceret(dxpAliToken_video.getAccessKeySecret());
                vidSts.setSecurityToken(dxpAliToken_video.getSecurityToken());
                vidSts.setQuality("OD");
                // Stopping and resetting first clears the previous page's source from the shared
                // player before the new one is prepared.
                aliyunVodPlayer.stop();
                aliyunVodPlayer.reset();
                //播放
                aliyunVodPlayer.prepareAsync(vidSts);
            } else {
                // A downloaded file plays from its local path with no credentials.
                AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                asb.setSource(url);
                AliyunLocalSource alu = asb.build();
                aliyunVodPlayer.stop();
                aliyunVodPlayer.reset();
                //播放
                aliyunVodPlayer.prepareAsync(alu);
            }

        }

        // The listener is replaced on every call, so only the holder started last reacts to the
        // first frame. A landscape video is fitted, and anything else is scaled to fill with
        // cropping; example: 1920x1080 gives SCALE_TO_FIT.
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                if (aliyunVodPlayer.getVideoWidth() > aliyunVodPlayer.getVideoHeight()) {
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                } else {
                    aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }


                holder.play_button.setVisibility(View.INVISIBLE);
                holder.video_loading.setVisibility(View.INVISIBLE);
                // The cover is hidden 300 ms after the first frame, posted back to the UI thread.
                // The timer cancels itself in run, so each start uses one short-lived timer
                // thread.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity_content.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.video_back.setVisibility(View.GONE);
                            }
                        });
                    }
                };

                timer.schedule(task, 300);

            }
        });

        //加载开始
        aliyunVodPlayer.setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
            // The spinner follows the player's buffering while this holder is the current one.
            @Override
            public void onLoadStart() {
                holder.video_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadEnd() {
                holder.video_loading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadProgress(int i) {

            }
        });

        // Repeats the overlay state from binding for the page now playing, and adds the own-video
        // check for the follow button.
        holder.list_top11.bringToFront();
        //如果自己在视频中出现
        if (dxpVideoComplex.getFromFriend()) {
            holder.list_top11.setVisibility(View.VISIBLE);
        } else {
            holder.list_top11.setVisibility(View.INVISIBLE);
        }
        // Restores the author follow button that onBindViewHolder hid, based on the follow flag.
        if (dxpVideoComplex.getFromConcernPlayer()) {
            //已经关注这个皮手
            holder.list_top2.setVisibility(View.INVISIBLE);
        } else {
            holder.list_top2.setVisibility(View.VISIBLE);
        }
        // Your own videos hide the follow button, matched by author uid against the signed-in
        // player's uid.
        if (DxpApplication.current_dxpPlayer != null && dxpVideoComplex.getAuthor().getUid().equals(DxpApplication.current_dxpPlayer.getUid())) {
            //是自己就不显示关注
            holder.list_top2.setVisibility(View.INVISIBLE);
        }
        if (dxpVideoComplex.getFromConcernBoss()) {
            //已经关注这个悬赏
            holder.list_bottom2.setVisibility(View.INVISIBLE);
        } else {
            holder.list_bottom2.setVisibility(View.VISIBLE);
        }
        //评论
        String pinglun = dxpVideoComplex.getCommentCount().toString();
        // The labels are refreshed from the model, so counts changed through the notifyUpdataDate
        // methods appear when the page starts.
        holder.list_right2_2.setText(pinglun);
        //赞
        String zan = dxpVideoComplex.getLikeCount().toString();
        holder.list_right2_3.setText(zan);
        //是否赞
        if (dxpVideoComplex.getMyLike()) {
            holder.list_right3.setImageResource(R.mipmap.likeyes);
        } else {
            holder.list_right3.setImageResource(R.mipmap.likeno);
        }
    }

    /**
     * Builds the share payload and sends it with message 500. ismy is true only when a player is
     * signed in and their sid equals the author sid. The title joins slogan and name, e.g. slogan
     * "A" and name "B" give "A-B".
     */
    public void jumpToShare(DxpVideoComplex dxpVideoComplex) {
        ShareBean shareBean = new ShareBean(1);
        shareBean.setIsmy(false);
        if (DxpApplication.current_dxpPlayer != null && DxpApplication.current_dxpPlayer.getSid().equals(dxpVideoComplex.getAuthor().getSid())) {
            //我的
            shareBean.setIsmy(true);
        }

        shareBean.setDxpVideoComplex(dxpVideoComplex);
        shareBean.setDesc(dxpVideoComplex.getVideo().getDepict());
        if (dxpVideoComplex.getTask().getSlogan() != null && !dxpVideoComplex.getTask().getSlogan().equals("")) {
            shareBean.setTitle(dxpVideoComplex.getTask().getSlogan() + "-" + dxpVideoComplex.getVideo().getName());
        } else {
            shareBean.setTitle(dxpVideoComplex.getVideo().getName());
        }
        shareBean.setUid(dxpVideoComplex.getVideo().getUid());
        // toshare gets type 1 and the video sid, and the cover URL serves as the share image.
        shareBean.toshare(1, dxpVideoComplex.getVideo().getSid().toString());
        shareBean.setImgurl(dxpVideoComplex.getVideo().getCover());
        //发送一个通知
        Message message = new Message();
        message.what = 500;
        message.obj = shareBean;
        handler.sendMessage(message);
    }

    /**
     * The comment screen opens through the Handler, with the whole model passed on.
     */
    public void jumpToPingLun(DxpVideoComplex complex) {
        //评论活着任务
        //发送一个通知
        Message message = new Message();
        message.what = 600;
        message.obj = complex;
        handler.sendMessage(message);
    }

    /**
     * Stops the shared player without releasing it, so startPlay can bring it back.
     */
    public void stopPlay() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
        }


    }

    /**
     * The first call on a tab starts its first load. Later calls restart the current page's video
     * when the player is Idle and replay it in any other state.
     */
    public void startPlay() {
        if (!isloadingone) {
            isloadingone = true;
            initUrlList(true);
        } else {
            if (aliyunVodPlayer != null) {
                if (aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Idle)) {
                    // The holder is null if the current page is not laid out; nothing plays then.
                    ViewPagerAdapter.ViewHolder viewHolder = (ViewPagerAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(current_position);
                    if (viewHolder != null) {
                        viewHolder.startVideo();
                    }

                } else {
                    aliyunVodPlayer.replay();
                }

            }

        }
    }

    /**
     * The one player shared by every page of this tab; null until initTabFragment runs.
     */
    private AliyunVodPlayer aliyunVodPlayer;

    /**
     * Only the visible label of the current page changes; the model's comment count is not touched
     * here.
     */
    public void staticNotifyAddPingLunNum() {
        //评论数加1
        if (current_holder != null) {
            Integer pinglun = Integer.parseInt(current_holder.list_right2_2.getText().toString()) + 1;
            current_holder.list_right2_2.setText(pinglun.toString());

        }
    }

    /**
     * Stops and frees the player's native resources when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
        }
    }

    /**
     * Resumes only a player this fragment paused; other states are left alone. The play button is
     * hidden because playback is running again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (aliyunVodPlayer != null) {
            if (aliyunVodPlayer.getPlayerState().equals(IAliyunVodPlayer.PlayerState.Paused)) {
                aliyunVodPlayer.start();
            }
        }
        // runOnUiThread runs the task at once when already on the UI thread, as onResume is.
        if (current_holder != null && current_holder.play_button != null && current_holder.play_button.getVisibility() == View.VISIBLE) {
            //变成隐藏按钮
            activity_content.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    current_holder.play_button.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    /**
     * Pauses, not stops, so onResume can continue from the same point.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.pause();
        }

    }


    /**
     * Spreads a follow to every loaded entry with the same author (type 1) or boss (type 2),
     * matched by uid. Only the model flags change, so views show it on their next bind or start.
     */
    public void notifyUpdataDateGuanzhu(DxpVideoComplex dxpVideoComplex, int type) {

        for (DxpVideoComplex temp_video : video_list) {
            if (type == 1 && dxpVideoComplex.getAuthor().getUid().equals(temp_video.getAuthor().getUid())) {
                temp_video.setFromConcernPlayer(true);
            }
            if (type == 2 && dxpVideoComplex.getBoss().getUid().equals(temp_video.getBoss().getUid())) {
                temp_video.setFromConcernBoss(true);
            }
        }

    }

    /**
     * Copies the like count and flag to every loaded entry of the same video uid; a null argument
     * is ignored.
     */
    public void notifyUpdataDateZan(DxpVideoComplex dxpVideoComplex) {
        if(dxpVideoComplex == null){
            return;
        }
        //赞更新
        for (DxpVideoComplex temp_video : video_list) {
            if (dxpVideoComplex.getVideo().getUid().equals(temp_video.getVideo().getUid())) {
                temp_video.setLikeCount(dxpVideoComplex.getLikeCount());
                temp_video.setMyLike(dxpVideoComplex.getMyLike());
            }
        }
    }

    /**
     * Copies the comment count to every loaded entry with the same video uid; the views show it on
     * their next bind or start.
     */
    public void notifyUpdataDatePingLun(DxpVideoComplex dxpVideoComplex) {

        if(dxpVideoComplex == null){
            return;
        }

        for (DxpVideoComplex temp_video : video_list) {
            if (dxpVideoComplex.getVideo().getUid().equals(temp_video.getVideo().getUid())) {
                temp_video.setCommentCount(dxpVideoComplex.getCommentCount());
            }
        }
    }

    /**
     * Stops playback on loss of network; the player is kept for a later startPlay.
     */
    public void notifyNoNet() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
        }

    }
}
