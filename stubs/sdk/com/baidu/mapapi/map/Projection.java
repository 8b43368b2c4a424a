// Stand-in for the Baidu map SDK's Projection (not served by any registry): places a point on the
// screen by its offset from the map centre, at 256 * 2^zoom pixels per 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = 256 * Math.pow(2, status.zoom) / 360;
        int x = (int) Math.round(width / 2.0 + (point.longitude - status.target.longitude) * scale);
        int y = (int) Math.round(height / 2.0 - (point.latitude - status.target.latitude) * scale);
        return new Point(x, y);
    }
}
