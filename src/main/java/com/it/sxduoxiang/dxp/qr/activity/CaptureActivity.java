/*
 * Scans QR codes from the live camera preview. The camera is opened in onResume and released in
 * onPause, and the surface callback attaches the preview to the SurfaceView. Each preview frame is
 * handed to zxing. The first frame that decodes either opens an http or https link with
 * ACTION_VIEW or shows the text in a toast, and then the activity finishes.
 */
package com.it.sxduoxiang.dxp.qr.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.it.sxduoxiang.dxp.R;
import com.it.sxduoxiang.dxp.activity.BaseActivity;

/**
 * 扫描二维码：相机预览帧交给 zxing 解码，链接用浏览器打开，其他内容提示出来
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    /**
     * One reader is reused for every frame. It is reset after each attempt so that state from one
     * frame does not carry into the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    public static void actionStart(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera. It throws RuntimeException if the
            // camera is in use or access is refused, and then the screen closes with a toast.
            camera = Camera.open();
            // The callback is set before the preview starts so that the first frames are
            // delivered.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives for a released
            // camera. The field is nulled so surfaceCreated and a later pause skip it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview display is attached only if the camera is already open when the surface
            // appears.
            if (camera != null) camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The default preview format is NV21, whose first width×height bytes are the luminance
        // plane that PlanarYUVLuminanceSource reads. The crop is the whole frame, and the image is
        // not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // Returning from inside try still runs the finally block, so the reader is reset for
            // the next frame.
            return;//这一帧没有二维码
        } finally {
            reader.reset();
        }
        String text = result.getText();
        if (URLUtil.isNetworkUrl(text)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } else {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        // The activity finishes after the first decoded result, whichever branch ran.
        finish();
    }
}
