package com.it.sxduoxiang.dxp.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 解压工具类
 *
 */
public class UnZipUtil {
    /**
     * Resolved once, when the class loads.
     */
    public static String UNZIP_FILEPATH_EFFECT = Environment.getExternalStorageDirectory().getPath()
            + "/com.it.sxduoxiang.dxp/unzipeffect";

    /**
     * If the archive is not downloaded yet, a download is started and nothing is unpacked on this
     * call. Any existing target folder counts as already unpacked; a failed unpack removes it.
     */
    public static void UnZipEffect(final String effectUid) {
        final String sourcefile = DownLoadUtil.getEffectfilePathOnly(effectUid);
        File sourcefileTemp = new File(sourcefile);
        if (!sourcefileTemp.exists()) {
            DxpUrlUtils.downloadEffect(effectUid);
            return;
        }
        File file = new File(UNZIP_FILEPATH_EFFECT);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file_new = new File(file.toString() + "/" + effectUid);
        if (!file_new.exists()) {
            // Unpacks on a separate thread; errors are printed and the partial folder removed.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        UnZipUtil.UnZipFolder(sourcefile, getUnZipEffectPathOnly(effectUid));
                    } catch (Exception e) {
                        e.printStackTrace();
                        DownLoadUtil.RecursionDeleteFile(new File(getUnZipEffectPathOnly(effectUid)));
                    }
                }
            }.start();
        }
    }

    /**
     * 解压一个压缩文档 到指定位置
     *
     * @param zipFileString 压缩包的名字
     * @param outPathString 指定的路径
     * @throws Exception
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        File temppath = new File(outPathString);
        if (!temppath.exists()) {
            temppath.mkdirs();
        }
        // The trailing separator stops a sibling such as "outX" from matching the prefix "out".
        String outCanonical = temppath.getCanonicalPath() + File.separator;
        java.util.zip.ZipInputStream inZip = new java.util.zip.ZipInputStream(new FileInputStream(zipFileString));
        java.util.zip.ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            // 跳过解压到目标目录之外的条目
            if (!new File(outPathString + File.separator + szName).getCanonicalPath().startsWith(outCanonical)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outPathString + File.separator + szName);
                folder.mkdirs();
            } else {
                File file = new File(outPathString + File.separator + szName);
                // An archive need not list a file's folders as entries of their own.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * Creates only the base folder; the per-uid folder is left to the unzip.
     */
    public static String getUnZipEffectPathOnly(String effectUid) {
        File file = new File(UNZIP_FILEPATH_EFFECT);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.toString() + File.separator + effectUid;
    }
}
