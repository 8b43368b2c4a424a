// Stand-in for the Aliyun VOD downloader SDK's AliyunRefreshStsCallback (not served by any registry).
package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunVidSts;

public interface AliyunRefreshStsCallback {
    AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encryptedApp);
}
