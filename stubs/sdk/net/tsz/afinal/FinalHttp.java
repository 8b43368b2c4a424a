// Stand-in for the afinal library's FinalHttp (not served by any registry): download() fetches the url
// with OkHttp on a background thread and writes it to the target file. With isResume and a partly
// written target it asks for the rest with a Range header and appends. Callbacks arrive on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FinalHttp {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * onStart is never called here, unlike afinal, which calls it before the request begins.
     */
    public void download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    long start = isResume && file.exists() ? file.length() : 0;
                    Request.Builder builder = new Request.Builder().url(url);
                    if (start > 0) builder.addHeader("Range", "bytes=" + start + "-");
                    Response response = new OkHttpClient().newCall(builder.build()).execute();
                    if (!response.isSuccessful()) {
                        final int code = response.code();
                        response.close();
                        post(callBack, null, new java.io.IOException("HTTP " + code), code);
                        return;
                    }
                    boolean append = start > 0 && response.code() == 206;
                    final long count = response.body().contentLength() + (append ? start : 0);
                    file.getParentFile().mkdirs();
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(file, append);
                    byte[] buffer = new byte[8192];
                    long current = append ? start : 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                    }
                    out.close();
                    response.close();
                    final long done = current;
                    // Progress is reported once, only after the whole body is written, while
                    // afinal reports it repeatedly as bytes arrive, so a callback here sees no
                    // intermediate progress.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(count, done);
                        }
                    });
                    post(callBack, file, null, 0);
                } catch (Exception e) {
                    post(callBack, null, e, 0);
                }
            }
        });
    }

    private void post(final AjaxCallBack<File> callBack, final File file, final Throwable t, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (t == null) callBack.onSuccess(file);
                else callBack.onFailure(t, code, t.getMessage());
            }
        });
    }
}
