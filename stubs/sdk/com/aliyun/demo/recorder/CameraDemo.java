// Stand-in for the Aliyun short-video recorder (a camera device, not served by any registry): a plain
// screen opened by the action com.duanqu.qupai.action.camera that shows the dxp_param it was given.
package com.aliyun.demo.recorder;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Arrays;

public class CameraDemo extends Activity {
    public static Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        String[] param = getIntent().getStringArrayExtra("dxp_param");
        TextView textView = new TextView(this);
        textView.setText("camera\n" + (param == null ? "" : TextUtils.join("\n", Arrays.asList(param))));
        setContentView(textView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thisActivity == this) thisActivity = null;
    }
}
