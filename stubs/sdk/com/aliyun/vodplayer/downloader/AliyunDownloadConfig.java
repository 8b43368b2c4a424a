// Stand-in for the Aliyun VOD downloader SDK's AliyunDownloadConfig (not served by any registry).
package com.aliyun.vodplayer.downloader;

public class AliyunDownloadConfig {
    String downloadDir;
    int maxNums = 1;

    public void setSecretImagePath(String secretImagePath) {
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void setMaxNums(int maxNums) {
        this.maxNums = maxNums;
    }
}
