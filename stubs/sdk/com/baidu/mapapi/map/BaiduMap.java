// Stand-in for the Baidu map SDK's BaiduMap (a map renderer, not served by any registry): keeps the
// map status, the overlays and the listeners, and calls them as the status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    //地图默认中心：北京
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loaded;

    BaiduMap(MapView view) {
        this.view = view;
    }

    void loaded() {
        loaded = true;
        if (loadedCallback != null) loadedCallback.onMapLoaded();
    }

    /**
     * The three my-location setters are ignored here, so no location marker appears, unlike the
     * SDK map, which draws the device position.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) callback.onMapLoaded();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus newStatus = update.apply(status);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
            statusChangeListener.onMapStatusChange(newStatus);
        }
        status = newStatus;
        if (statusChangeListener != null) statusChangeListener.onMapStatusChangeFinish(newStatus);
    }

    /**
     * The overlay is only kept in the list and nothing draws it.
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }
}
