/*
 * Mutable holder for the three credential strings used to play videos. Unlike the other beans it
 * has no JSON mapper, so each field is set one at a time.
 */
package com.it.sxduoxiang.dxp.dxpbean;

/**
 * 视频播放的临时凭证
 */
public class DxpAliToken {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

}
