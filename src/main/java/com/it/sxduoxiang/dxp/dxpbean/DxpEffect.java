/*
 * Bean with a single uid, built from a fastjson object by jsonToBean. A null object gives null,
 * and a missing "uid" key leaves uid null.
 */
package com.it.sxduoxiang.dxp.dxpbean;

import com.alibaba.fastjson.JSONObject;

/**
 * 特效
 */
public class DxpEffect {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public static DxpEffect jsonToBean(JSONObject json){
        if (json == null) {
            return null;
        }
        DxpEffect dxpEffect = new DxpEffect();
        dxpEffect.setUid(json.getString("uid"));
        return dxpEffect;
    }
}
