// Stand-in for the Baidu map SDK (not served by any registry): initialisation is a no-op here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
