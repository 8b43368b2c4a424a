// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (not served by any registry): decodes an app resource.
package com.baidu.mapapi.map;

import android.app.ActivityThread;
import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(
                ActivityThread.currentApplication().getResources(), resId));
    }
}
