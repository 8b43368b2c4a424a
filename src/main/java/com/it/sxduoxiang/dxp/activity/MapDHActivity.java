/*
 * Shows the user's live position and a destination on a Baidu map, then offers to hand the route
 * to an installed external navigation app. The destination comes from the two intent extras
 * written by actionStart. The location listener fills my_locaiton and myUpdate on each fix, draws
 * both points and fits the camera around them. The recenter button replays myUpdate. The navigate
 * button builds a bottom popup whose buttons read my_locaiton and dh_locaiton to launch the chosen
 * app. The location client and map view are started in onCreate and stopped in onDestroy, and the
 * map view follows onResume and onPause.
 */
package com.it.sxduoxiang.dxp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.dxpbean.DHLocation;

import java.util.ArrayList;
import java.util.List;

public class MapDHActivity extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Null until the first location fix arrives; the com.baidu.BaiduMap navigate button returns
     * early while it is null.
     */
    private LatLng my_locaiton;//我的位置
    /**
     * Set once in onCreate from the intent extras and treated as bd09ll, both for the map marker
     * and when converted for the com.autonavi.minimap package.
     */
    private LatLng dh_locaiton;//目的地
    private ImageButton btn_baidu;
    /**
     * Camera update that fits both points; it is rebuilt on every fix and is null before the first
     * one.
     */
    private MapStatusUpdate myUpdate;

    //导航
    private Button goto_dh;
    /**
     * Recreated on every jumpToDH call; a still-showing earlier instance is dismissed first.
     */
    private PopupWindow popupWindow_dh;//导航
    private View dh_view;
    private ViewGroup layout_main;
    //定位
    private LocationClient mLocationClient;

    /**
     * locality_latitude is stored under "locationX" and locality_longitude under "locationY", as
     * the app names them everywhere. onCreate reads them back by these same keys.
     */
    public static void actionStart(Activity activity, Double locality_latitude, Double locality_longitude) {
        Intent intent = new Intent();
        intent.setClass(activity, MapDHActivity.class);
        intent.putExtra("locationX", locality_latitude);
        intent.putExtra("locationY", locality_longitude);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map_dh);
        Intent intent = getIntent();
        // A missing extra defaults to 0.0, so starting this activity without actionStart puts the
        // destination at latitude 0, longitude 0.
        Double locality_latitude = intent.getDoubleExtra("locationX", 00.00);
        Double locality_longitude = intent.getDoubleExtra("locationY", 00.00);
        dh_locaiton = new LatLng(locality_latitude, locality_longitude);
        //定位
        mLocationClient = new LocationClient(MapDHActivity.this);
        LocationClientOption option = new LocationClientOption();
        // Requesting bd09ll keeps fixes in the same coordinate type that the converter below
        // assumes for dh_locaiton.
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        //获取MapView对象
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Removes the map view's child by position (index 1), so it relies on the child order the
        // SDK's MapView builds.
        mMapView.removeViewAt(1); //删除百度logo
        //开启定位
        mBaiduMap.setMyLocationEnabled(true);
        //注册定位监听
        MyLocationListener listener = new MyLocationListener();
        mLocationClient.registerLocationListener(listener);
        // The listener is registered before start, so the first fix already reaches
        // MyLocationListener; fixes keep arriving until onDestroy stops the client.
        mLocationClient.start();
        btn_baidu = findViewById(R.id.button_baidu);
        btn_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first fix there are no bounds to return to, so the click does
                // nothing.
                if (myUpdate == null) return;
                mBaiduMap.setMapStatus(myUpdate);
            }
        });
        goto_dh = findViewById(R.id.goto_dh);
        goto_dh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToDH();
            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
    }


    /**
     * 定位回调：显示当前位置和目的地，并将地图缩放到两者之间
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            //当前位置
            my_locaiton = new LatLng(location.getLatitude(), location.getLongitude());
            mBaiduMap.setMyLocationData(locData);
            BitmapDescriptor curBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_my_30);
            // NORMAL mode draws the position without moving the camera; true enables the direction
            // indicator, and curBitmap replaces the default location icon.
            final MyLocationConfiguration currentLocation = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, curBitmap);
            mBaiduMap.setMyLocationConfiguration(currentLocation);
            //目的地
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_boss);
            MarkerOptions option = new MarkerOptions().position(dh_locaiton).icon(bitmap).draggable(true);
            mBaiduMap.addOverlay(option);
            LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            //先包括自己的经纬度
            LatLngBounds bounds = new LatLngBounds.Builder().include(myLocation).include(dh_locaiton).build();
            myUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
            mBaiduMap.setMapStatus(myUpdate);

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The SDK's MapView has to receive the activity's resume and pause calls to restart and
        // halt its rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client first ends location callbacks, which write to mBaiduMap, before
        // my-location is turned off and the map view is destroyed.
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
    }

    /**
     * 弹出导航窗口
     */

    public void jumpToDH() {
        // Anchor for showAtLocation; the popup itself is placed by gravity at the bottom centre of
        // the screen.
        layout_main = findViewById(R.id.mainLayout);
        if (popupWindow_dh != null && popupWindow_dh.isShowing()) {
            popupWindow_dh.dismiss();
        }
        // 获取服务
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 获取布局
        dh_view = layoutInflater.inflate(R.layout.daohang, null);
        Button dh_baidu = dh_view.findViewById(R.id.dh_button_baidu);
        Button dh_gaode = dh_view.findViewById(R.id.dh_button_gaode);
        Button dh_cancle = dh_view.findViewById(R.id.dh_button_cancle);

        //百度导航
        dh_baidu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // The check scans every installed package (see isAvilible); without the package, a
                // long toast is shown instead of launching anything.
                if (isAvilible(MapDHActivity.this, "com.baidu.BaiduMap")) {
                    try {
                        if (my_locaiton == null || dh_locaiton == null)
                            return;
                        DHLocation startloc = new DHLocation(my_locaiton.latitude, my_locaiton.longitude, "我的位置");
                        DHLocation endloc = new DHLocation(dh_locaiton.latitude, dh_locaiton.longitude, "目的地");
                        if (startloc == null || endloc == null) {
                            return;
                        }
                        Intent intent_bd = Intent.getIntent("intent://map/direction?origin=latlng:" + startloc.getStringLatLng() + "|name:" + startloc.getAddress() + "&destination=latlng:" + endloc.getStringLatLng() + "|name:" + endloc.getAddress() + "&mode=driving&src=多享拍#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        startActivity(intent_bd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MapDHActivity.this, "未安装百度应用", Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         * 高德地图（定目的地坐标）
         */
        dh_gaode.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                if (isAvilible(MapDHActivity.this, "com.autonavi.minimap")) {
                    if (dh_locaiton == null)
                        return;
                    // 使用CoordinateConverter类将bd09ll坐标转换为gcj02坐标
                    CoordinateConverter converter = new CoordinateConverter();
                    // Only the destination is converted and sent; this URI carries no origin.
                    converter.from(CoordinateConverter.CoordType.BD09LL);
                    converter.coord(dh_locaiton);
                    LatLng lalocation = converter.convert();
                    DHLocation endloc = new DHLocation(lalocation.latitude, lalocation.longitude, "目的地");
                    if (endloc == null) {
                        return;
                    }
                    try {
                        // poiname, lat and lon come from the converted point; setPackage keeps
                        // this VIEW intent from resolving to any other app.
                        Intent intent_ad = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication=多享拍&poiname=" + endloc.getAddress() + "&lat=" + endloc.getLat() + "&lon=" + endloc.getLng() + "&dev=1&style=2"));
                        intent_ad.setPackage("com.autonavi.minimap");
                        startActivity(intent_ad);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MapDHActivity.this, "未安装高德应用", Toast.LENGTH_LONG).show();
                }
            }
        });
        dh_cancle.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                // Dismissing runs the listener set below, which restores full window opacity.
                popupWindow_dh.dismiss();
            }
        });
        LinearLayout ll_popup = dh_view.findViewById(R.id.mainLayout);
        // The whole popup fades in while its inner layout, found by the same id as the activity's
        // root, slides up from the bottom.
        dh_view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in));
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_bottom_in));
        // 创建PopupWindow对象
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width in pixels, but a fixed height of 800 pixels regardless of screen
        // density.
        popupWindow_dh = new PopupWindow(dh_view, dm.widthPixels, 800);
        // Focusable plus outside-touchable with a background drawable lets a touch outside, or
        // Back, close the popup; that close also fires the dismiss listener.
        popupWindow_dh.setFocusable(true);
        popupWindow_dh.setOutsideTouchable(true);
        popupWindow_dh.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity window while the popup shows; only onDismiss sets it back to 1, so
        // every close path has to go through dismiss.
        backgroundAlpha(0.5f);
        popupWindow_dh.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // 显示PopupWindow
        popupWindow_dh.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 窗口透明度
    private void backgroundAlpha(float bgAlpha) {
        // Changes alpha on the activity's own window attributes, which dims the screen behind the
        // popup, not the popup window itself.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    // 判断应用是否安装
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flag 0 asks for no extra package details; only packageName is read below.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // Exact, case-sensitive match: for example, only the string com.baidu.BaiduMap matches
        // that installed package.
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }
}
