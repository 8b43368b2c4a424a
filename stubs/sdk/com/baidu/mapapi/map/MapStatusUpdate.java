// Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry): a change to apply to the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus current) {
        if (status != null) return status;
        //显示整个范围：中心移到范围中心
        return new MapStatus(bounds.getCenter(), current.zoom);
    }
}
