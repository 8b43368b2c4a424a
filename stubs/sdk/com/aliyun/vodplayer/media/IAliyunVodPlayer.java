// Stand-in for the Aliyun VOD player SDK (a video renderer, not served by any registry): the
// player's states, modes and listener types.
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {
    enum PlayerState { Idle, Prepared, Started, Paused, Stopped, Released, Error }

    enum VideoScalingMode { VIDEO_SCALING_MODE_SCALE_TO_FIT, VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    interface OnErrorListener {
        void onError(int what, int extra, String message);
    }
}
