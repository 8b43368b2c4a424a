// Stand-in for the Aliyun short-video SDK's EditorActivity (not served by any registry): a plain screen.
package com.aliyun.demo.editor;

import android.app.Activity;
import android.os.Bundle;

public class EditorActivity extends Activity {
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
