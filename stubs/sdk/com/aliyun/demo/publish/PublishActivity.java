// Stand-in for the Aliyun short-video SDK's PublishActivity (not served by any registry): a plain screen.
package com.aliyun.demo.publish;

import android.app.Activity;
import android.os.Bundle;

public class PublishActivity extends Activity {
    public static Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thisActivity == this) thisActivity = null;
    }
}
