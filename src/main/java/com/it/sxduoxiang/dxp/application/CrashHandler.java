/*
 * Logs uncaught exceptions to files. init records a crashlog directory under the app's files dir
 * and installs the single instance as the default handler, keeping the previous one. On a crash it
 * writes a timestamped file with the device model, SDK level, thread name and stack trace, then
 * hands the exception to the previous handler.
 */
package com.it.sxduoxiang.dxp.application;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常写入日志文件，下次启动时由 LogUtil 上传。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //错误日志文件夹
    public static String localFileUrl;
    /**
     * Built from base_url during class initialization, like the Contants addresses.
     */
    public static String uploadUrl = Contants.base_url + "/app/uploadlog";

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        localFileUrl = new File(context.getFilesDir(), "crashlog").getAbsolutePath();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The guard keeps a second init call from storing this handler as its own delegate, which
        // would make it call itself endlessly.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(localFileUrl);
            dir.mkdirs();
            // A millisecond timestamp keeps two crashes in the same second in separate files.
            String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            pw.println("time=" + time);
            pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
            pw.println("thread=" + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Handing off lets the previous handler run as usual. With none recorded, nothing more
        // happens here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
