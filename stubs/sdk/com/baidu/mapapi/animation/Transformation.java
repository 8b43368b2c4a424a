// Stand-in for the Baidu map SDK's Transformation animation (not served by any registry): moves a marker through screen points.
package com.baidu.mapapi.animation;

import android.graphics.Point;

public class Transformation extends Animation {
    public Transformation(Point... points) {
    }
}
