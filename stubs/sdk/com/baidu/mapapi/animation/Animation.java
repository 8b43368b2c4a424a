// Stand-in for the Baidu map SDK's marker animation (not served by any registry): keeps its settings
// and calls its listener when a marker runs it.
package com.baidu.mapapi.animation;

public abstract class Animation {
    public enum RepeatMode { RESTART, REVERSE }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    long duration;
    RepeatMode repeatMode = RepeatMode.RESTART;
    int repeatCount;
    AnimationListener listener;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener == null) return;
        listener.onAnimationStart();
        for (int i = 0; i < repeatCount; i++) listener.onAnimationRepeat();
        listener.onAnimationEnd();
    }

    public void cancel() {
        if (listener != null) listener.onAnimationCancel();
    }
}
