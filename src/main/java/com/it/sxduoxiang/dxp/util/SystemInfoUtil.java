/*
 * Keeps app-wide settings in a properties file in the app's private files folder, cached in one
 * static Properties object. init must run before any other method, because it sets both the cache
 * and the file path. It loads an existing file, or creates one filled with defaults. Each setter
 * changes the cache first and then rewrites the whole file. Write errors are ignored, so the cache
 * can differ from the file until the next start.
 */
package com.it.sxduoxiang.dxp.util;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class SystemInfoUtil {

    private static String SYSTEM_INFO = "dxp_system.properties";

    /**
     * Stays null until init assigns it, so any getter or setter called earlier throws
     * NullPointerException.
     */
    private static Properties dxp_info;
    private static String file_name; //文件路径

    /**
     * Keys stored in the file; callers pass them as the consts argument of the getters and
     * setters.
     */
    public static String dxp_wxUserHead = "wxUserHead";
    public static String dxp_wxNickName = "wxNickName";
    public static String dxp_wxUnionid = "wxUnionid";
    public static String dxp_access_token = "accessToken";
    public static String dxp_wxUserInfo = "wxUserInfo";
    public static String dxp_player = "player";
    public static String dxp_location = "location";
    public static String dxp_isActivity = "isActivity";
    public static String dxp_isYinDao = "isYinDao";
    public static String dxp_isFirstIn = "isFirstIn";
    public static String dxp_appversion = "appversion";

    public static void init(Context context) {
        try {
            Properties properties = new Properties();
            File login_info = new File(context.getFilesDir(), SYSTEM_INFO);
            file_name = login_info.getAbsolutePath();
            if (login_info.exists()) {
                FileInputStream fis = new FileInputStream(login_info);
                properties.load(fis);
                dxp_info = properties;
                fis.close();
            } else {
                // The new file is empty, so loading it gives empty properties; the defaults are
                // then set and written so the next start takes the other branch.
                login_info.createNewFile();
                FileInputStream fis = new FileInputStream(login_info);
                properties.load(fis);
                fis.close();
                dxp_info = properties;

                dxp_info.setProperty(dxp_wxUserHead, "");
                dxp_info.setProperty(dxp_wxNickName, "");
                dxp_info.setProperty(dxp_wxUnionid, "");
                dxp_info.setProperty(dxp_access_token, "");
                dxp_info.setProperty(dxp_wxUserInfo, "");
                dxp_info.setProperty(dxp_player, "");
                dxp_info.setProperty(dxp_location, "");
                dxp_info.setProperty(dxp_isActivity, "true");
                dxp_info.setProperty(dxp_isYinDao, "true");
                dxp_info.setProperty(dxp_isFirstIn, "true");
                dxp_info.setProperty(dxp_appversion, "0");
                FileOutputStream fos = new FileOutputStream(login_info);
                dxp_info.store(fos, "comment line");
                fos.close();
            }
        } catch (Exception e) {
            // If the failure comes before the properties are assigned, the cache stays unset.
            Logger.e("系统文件读取错误", e);
        }
    }

    /**
     * The cache is changed before the write, so getSystemInfo returns the new value even when the
     * write fails.
     */
    public static void updateSystemInfo(String consts, String value) {
        dxp_info.setProperty(consts, value);
        try {
            OutputStream outputStream = new FileOutputStream(file_name);
            dxp_info.store(outputStream, "comment line");
        } catch (IOException e) {
        }
    }

    public static String getSystemInfo(String consts) {

        // An empty stored value and a missing key both give null, so callers cannot tell them
        // apart.
        String info = dxp_info.getProperty(consts, null);
        if (info == null || info.equals("")) {
            return null;
        } else {
            return info;
        }
    }

    /**
     * Only the six user fields are blanked; location, the three flags and the app version keep
     * their values.
     */
    public static void clearSystemInfo() {
        dxp_info.setProperty(dxp_wxUserHead, "");
        dxp_info.setProperty(dxp_wxNickName, "");
        dxp_info.setProperty(dxp_wxUnionid, "");
        dxp_info.setProperty(dxp_access_token, "");
        dxp_info.setProperty(dxp_wxUserInfo, "");
        dxp_info.setProperty(dxp_player, "");
        try {
            OutputStream outputStream = new FileOutputStream(file_name);
            dxp_info.store(outputStream, "comment line");
        } catch (Exception e) {
        }
    }

    public static boolean getBoolean(String consts) {
        // A missing key counts as true; any value other than "true", in any case, gives false, so
        // "TRUE" is true and "yes" is false.
        return Boolean.parseBoolean(dxp_info.getProperty(consts, "true"));
    }

    public static void setBoolean(String consts, boolean isok) {
        if (isok) {
            dxp_info.setProperty(consts, "true");
        } else {
            dxp_info.setProperty(consts, "false");
        }
        try {
            OutputStream outputStream = new FileOutputStream(file_name);
            dxp_info.store(outputStream, "comment line");
        } catch (Exception e) {
        }
    }

    public static int getAppVersion() {
        // A missing key gives 0; a non-numeric stored value throws NumberFormatException.
        return Integer.parseInt(dxp_info.getProperty(dxp_appversion, "0"));
    }

    public static void setAppVersion(Integer versionCode) {
        // versionCode must not be null, since toString is called on it.
        dxp_info.setProperty(dxp_appversion, versionCode.toString());
        try {
            OutputStream outputStream = new FileOutputStream(file_name);
            dxp_info.store(outputStream, "comment line");
        } catch (Exception e) {
        }
    }
}
