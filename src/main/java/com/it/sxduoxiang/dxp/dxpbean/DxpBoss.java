/*
 * Mutable bean for a boss, with a numeric sid, a string uid, a name and a head image. jsonToBean
 * builds it from a fastjson object.
 */
package com.it.sxduoxiang.dxp.dxpbean;

import com.alibaba.fastjson.JSONObject;

/**
 * 老板（悬赏方）
 */
public class DxpBoss {

    private Integer sid;
    private String uid;
    private String trueName;
    private String head;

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

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    /**
     * A null object gives null. Absent keys leave their fields null, so {"sid":3} yields sid 3
     * with uid, trueName and head unset.
     */
    public static DxpBoss jsonToBean(JSONObject json){
        if (json == null) {
            return null;
        }
        DxpBoss dxpBoss = new DxpBoss();
        dxpBoss.setSid(json.getInteger("sid"));
        dxpBoss.setUid(json.getString("uid"));
        dxpBoss.setTrueName(json.getString("trueName"));
        dxpBoss.setHead(json.getString("head"));
        return dxpBoss;
    }
}
