// Stand-in for the Aliyun VOD downloader SDK's AliyunDownloadMediaInfo (not served by any registry):
// one video to download, with the credentials it was prepared with.
package com.aliyun.vodplayer.downloader;

public class AliyunDownloadMediaInfo {
    final String vid;
    final String quality;
    final String format = "mp4";
    final String securityToken;

    AliyunDownloadMediaInfo(String vid, String quality, String securityToken) {
        this.vid = vid;
        this.quality = quality;
        this.securityToken = securityToken;
    }

    public String getVid() {
        return vid;
    }
}
