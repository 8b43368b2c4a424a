/*
 * Mutable bean for a player with sid, uid and WeChat nickname, head and unionid. DxpApplication
 * uses jsonToBean to restore the saved player at startup.
 */
package com.it.sxduoxiang.dxp.dxpbean;

import com.alibaba.fastjson.JSONObject;

/**
 * 选手（用户）
 */
public class DxpPlayer {

    private Integer sid;
    private String uid;
    private String wxNickname;
    private String wxHead;
    private String wxUnionid;

    public Integer getSid() {
        return sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    public String getWxHead() {
        return wxHead;
    }

    public void setWxHead(String wxHead) {
        this.wxHead = wxHead;
    }

    public String getWxUnionid() {
        return wxUnionid;
    }

    public void setWxUnionid(String wxUnionid) {
        this.wxUnionid = wxUnionid;
    }

    /**
     * A null object gives null. Keys must match the field names exactly, such as "wxNickname"; any
     * absent key leaves its field null.
     */
    public static DxpPlayer jsonToBean(JSONObject json){
        if (json == null) {
            return null;
        }
        DxpPlayer dxpPlayer = new DxpPlayer();
        dxpPlayer.setSid(json.getInteger("sid"));
        dxpPlayer.setUid(json.getString("uid"));
        dxpPlayer.setWxNickname(json.getString("wxNickname"));
        dxpPlayer.setWxHead(json.getString("wxHead"));
        dxpPlayer.setWxUnionid(json.getString("wxUnionid"));
        return dxpPlayer;
    }
}
