// Stand-in for the Baidu map SDK's Marker (not served by any registry): a placed marker that runs its animation.
package com.baidu.mapapi.map;

import com.baidu.mapapi.animation.Animation;

public class Marker extends Overlay {
    private final MarkerOptions options;
    private Animation animation;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        if (animation != null) animation.start();
    }

    public void cancelAnimation() {
        if (animation != null) animation.cancel();
    }
}
