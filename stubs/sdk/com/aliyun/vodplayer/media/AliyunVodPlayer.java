// Stand-in for the Aliyun VOD player (a video renderer, not served by any registry): no picture is
// drawn. It keeps the source it was given and moves through Idle, Prepared, Started, Paused and
// Stopped, calling the loading, first-frame and error listeners on the main thread as a player would.
// A local file that does not exist gives an error instead of a first frame.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.Idle;
    //正在播放的来源：本地文件路径或 vid
    private String source;
    private boolean autoPlay;
    private OnFirstFrameStartListener firstFrameListener;
    private OnLoadingListener loadingListener;
    private OnErrorListener errorListener;

    public AliyunVodPlayer(Context context) {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Ignored here, while the SDK player uses this flag to loop playback.
     */
    public void setCirclePlay(boolean circlePlay) {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    /**
     * Ignored here, while the SDK player switches to the named quality.
     */
    public void changeQuality(String quality) {
    }

    public void setSurface(Surface surface) {
    }

    public void surfaceChanged() {
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        firstFrameListener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        loadingListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void prepareAsync(AliyunVidSts vidSts) {
        // The credentials are never read and no service is asked, so any vid prepares; the SDK
        // player fetches the stream with them and can fail.
        prepare(vidSts.getVid(), true);
    }

    public void prepareAsync(AliyunLocalSource localSource) {
        prepare(localSource.getSource(), new File(localSource.getSource()).exists());
    }

    private void prepare(final String newSource, final boolean playable) {
        if (state == PlayerState.Released) return;
        source = newSource;
        if (loadingListener != null) loadingListener.onLoadStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == PlayerState.Released || !newSource.equals(source)) return;
                if (loadingListener != null) loadingListener.onLoadEnd();
                if (!playable) {
                    state = PlayerState.Error;
                    if (errorListener != null) errorListener.onError(4003, 0, "file not found: " + newSource);
                    return;
                }
                state = PlayerState.Prepared;
                if (autoPlay) start();
            }
        });
    }

    public void start() {
        if (state == PlayerState.Prepared || state == PlayerState.Paused) {
            boolean first = state == PlayerState.Prepared;
            state = PlayerState.Started;
            if (first && firstFrameListener != null) firstFrameListener.onFirstFrameStart();
        }
    }

    public void pause() {
        if (state == PlayerState.Started) state = PlayerState.Paused;
    }

    public void stop() {
        if (state != PlayerState.Idle && state != PlayerState.Released) state = PlayerState.Stopped;
    }

    public void reset() {
        if (state != PlayerState.Released) {
            state = PlayerState.Idle;
            source = null;
        }
    }

    public void replay() {
        if (source == null || state == PlayerState.Released) return;
        state = PlayerState.Prepared;
        start();
    }

    public void release() {
        state = PlayerState.Released;
        source = null;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    /**
     * Always 0 in this stub; the SDK player reports the video's size once prepared.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
