/*
 * Holds process-wide static state: the login token, WeChat profile fields, the current player,
 * device location, the video token and a shared thread pool. On process start it restores saved
 * values through SystemInfoUtil, rebuilds the player from saved JSON, and sets up logging and
 * crash capture.
 */
package com.it.sxduoxiang.dxp.application;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.it.sxduoxiang.dxp.dxpbean.DxpAliToken;
import com.it.sxduoxiang.dxp.dxpbean.DxpPlayer;
import com.it.sxduoxiang.dxp.util.SystemInfoUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DxpApplication extends Application {

    public static String access_token;
    public static String temp_access_token;
    public static String wxUserInfo;
    public static String wxUserHead;
    public static String wxNickName;
    public static String wxUnionid;
    public static DxpPlayer current_dxpPlayer;
    //设备当前位置
    public static LatLng current_location;
    public static DxpAliToken dxpAliToken_video;
    public static Boolean isactivity_static;
    public static Boolean isyindao_static;

    public static String[] PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE};

    /**
     * Core size 3 and maximum 6, but with an unbounded LinkedBlockingQueue extra tasks wait in the
     * queue, so at most 3 threads run. Idle threads above the core size would end after 60
     * seconds.
     */
    public static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 6, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the getSystemInfo calls below, which read from what init set up.
        SystemInfoUtil.init(this);
        //恢复保存的登录信息
        access_token = SystemInfoUtil.getSystemInfo(SystemInfoUtil.dxp_access_token);
        wxUserInfo = SystemInfoUtil.getSystemInfo(SystemInfoUtil.dxp_wxUserInfo);
        wxUserHead = SystemInfoUtil.getSystemInfo(SystemInfoUtil.dxp_wxUserHead);
        wxNickName = SystemInfoUtil.getSystemInfo(SystemInfoUtil.dxp_wxNickName);
        wxUnionid = SystemInfoUtil.getSystemInfo(SystemInfoUtil.dxp_wxUnionid);
        String player = SystemInfoUtil.getSystemInfo(SystemInfoUtil.dxp_player);
        // With no saved player the field stays null. Otherwise the saved JSON string is parsed and
        // mapped with DxpPlayer.jsonToBean.
        if (player != null) {
            current_dxpPlayer = DxpPlayer.jsonToBean(JSON.parseObject(player));
        }
        Logger.addLogAdapter(new AndroidLogAdapter());
        // Installs crash logging for the whole process; CrashHandler guards against being
        // installed twice.
        CrashHandler.getInstance().init(this);
    }
}
