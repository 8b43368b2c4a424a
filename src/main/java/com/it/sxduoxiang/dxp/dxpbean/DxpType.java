/*
 * Mutable bean for a video type with sid, uid and name. jsonToBean maps those three keys from a
 * fastjson object.
 */
package com.it.sxduoxiang.dxp.dxpbean;

import com.alibaba.fastjson.JSONObject;

/**
 * 视频类型
 */
public class DxpType {

    private Integer sid;
    private String uid;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null object gives null. An absent key leaves its field null, and a missing "sid" gives a
     * null Integer rather than 0.
     */
    public static DxpType jsonToBean(JSONObject json){
        if (json == null) {
            return null;
        }
        DxpType dxpType = new DxpType();
        dxpType.setSid(json.getInteger("sid"));
        dxpType.setUid(json.getString("uid"));
        dxpType.setName(json.getString("name"));
        return dxpType;
    }
}
