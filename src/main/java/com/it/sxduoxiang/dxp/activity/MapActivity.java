/*
 * Lets the user pick a point on a map. It tracks the device position, keeps a marker pinned at the
 * screen centre, and records the map centre each time a map move finishes. The chosen point goes
 * back through the static fields find_locaiton and is_location rather than through the empty
 * result intent. Both buttons set is_location and finish with result code 100, and the clear
 * button also nulls the point. Each location fix recentres the map at zoom 19 and is remembered so
 * the recentre button can return to it.
 */
package com.it.sxduoxiang.dxp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.Transformation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.it.sxduoxiang.dxp.R;

public class MapActivity extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageButton btn_baidu;

    /**
     * The picked point, written by each location fix and each finished map move. It is static so
     * it outlives this activity.
     */
    public static LatLng find_locaiton = null;

    private TextView clear_location;
    private TextView ok_location;

    public static void actionStart(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MapActivity.class);
        // Uses request code 100.
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Reset to false in onCreate and set to true only by the two buttons, so leaving with Back
     * keeps it false.
     */
    public static Boolean is_location = false;

    /**
     * Built from the latest location fix; it is null until the first fix, so the recentre button
     * does nothing before then.
     */
    private MapStatusUpdate myUpdate;

    /**
     * Screen pixel position of the map centre, captured once the map loads; the marker is fixed
     * there.
     */
    private Point mScreenCenterPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised with the application context before setContentView inflates the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map);

        is_location = false;
        //定位初始化
        mLocationClient = new LocationClient(this);
        // 设置定位的相关配置
        LocationClientOption option = new LocationClientOption();
        // bd09ll makes fixes arrive in the same latitude/longitude system the map uses, so the
        // listener passes them straight to LatLng.
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.removeViewAt(1);
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationListener myListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myListener);
        // Starts locating; MyLocationListener moves the map on each fix.
        mLocationClient.start();

        btn_baidu = (ImageButton) findViewById(R.id.button_baidu);
        btn_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (myUpdate != null) {
                    mBaiduMap.setMapStatus(myUpdate);
                }
            }
        });

        clear_location = (TextView) findViewById(R.id.clear_location);
        clear_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_location = true;
                // Clearing nulls the point but still reports result 100, so callers must check
                // find_locaiton for null.
                find_locaiton = null;
                Intent intent = new Intent();
                MapActivity.this.setResult(100, intent);
                MapActivity.this.finish();
            }
        });

        ok_location = (TextView) findViewById(R.id.ok_location);
        ok_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_location = true;
                Intent intent = new Intent();
                MapActivity.this.setResult(100, intent);
                MapActivity.this.finish();
            }
        });


        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus status) {
            }

            ;

            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            public void onMapStatusChange(MapStatus status) {
            }

            ;

            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            public void onMapStatusChangeFinish(MapStatus status) {
                // Before the map has loaded there is no marker, and find_locaiton is not updated.
                if (mMarkerF == null) return;
                // The marker is fixed at the screen centre, so the map's centre target is the
                // point under it.
                find_locaiton = status.target;
                mMarkerF.setAnimation(getTransformationPoint());
                mMarkerF.startAnimation();
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
            ;
        });

        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (mBaiduMap.getMapStatus() != null) {
                    // With fixedScreenPosition, the marker stays at this screen point while the
                    // map pans beneath it.
                    llF = mBaiduMap.getMapStatus().target;
                    mScreenCenterPoint = mBaiduMap.getProjection().toScreenLocation(llF);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map_boss_80);

                    MarkerOptions optionF = new MarkerOptions().
                            position(llF).
                            icon(descriptor).
                            perspective(true).
                            zIndex(100).
                            fixedScreenPosition(mScreenCenterPoint);

                    // mMarkerF is set after mScreenCenterPoint, so whenever the marker exists
                    // getTransformationPoint has a point to work from.
                    mMarkerF = (Marker) mBaiduMap.addOverlay(optionF);
                }
            }
        });

    }

    private Marker mMarkerF;
    private LatLng llF;

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // 释放动画资源
        super.onDestroy();
        // 地图未加载完成时没有标记点
        if (mMarkerF != null) {
            // Marker animation is cancelled only if the map loaded and created the marker.
            mMarkerF.cancelAnimation();
        }
        // 退出时销毁定位
        mLocationClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
    }

    private LocationClient mLocationClient;


    // 标记点动画
    private Animation getTransformationPoint() {
        Animation animation = null;
        // Returns null until the map has loaded and mScreenCenterPoint is known.
        if (mScreenCenterPoint != null) {
            int fromX = mScreenCenterPoint.x;
            int fromY = mScreenCenterPoint.y;

            Point fromPoint = new Point(fromX, fromY);

            // All three points carry the centre coordinates. The animation lasts 500 ms and
            // repeats once in RESTART mode.
            animation = new Transformation(mScreenCenterPoint, fromPoint, mScreenCenterPoint);
            animation.setDuration(500L);
            animation.setRepeatMode(Animation.RepeatMode.RESTART);
            animation.setRepeatCount(1);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {

                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
        }
        return animation;
    }

    /**
     * 实现定位监听
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Each fix updates the my-location layer with a custom icon in NORMAL mode, with
            // direction allowed.
            mBaiduMap.setMyLocationData(locData);

            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.mipmap.map_my_30);

            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
            mBaiduMap.setMyLocationConfiguration(config);


            // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）

            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // A fresh fix overwrites any point the user picked by moving the map.
            MapActivity.find_locaiton = ll;
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(ll)
                    .zoom(19)
                    .build();

            // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            myUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            // Kept in myUpdate so the recentre button can apply it again.
            mBaiduMap.setMapStatus(myUpdate);
        }
    }


}
