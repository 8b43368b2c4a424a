/*
 * Mutable bean for a task with sid, uid, name, slogan, password and a list of templates.
 * jsonToBean fills the scalar fields from a fastjson object.
 */
package com.it.sxduoxiang.dxp.dxpbean;

import com.alibaba.fastjson.JSONObject;
import java.util.List;

/**
 * 任务（活动）
 */
public class DxpTask {

    private Integer sid;
    private String uid;
    private String name;
    private String slogan;
    private String password;
    private List<DxpTemplate> templateList;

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

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<DxpTemplate> getTemplateList() {
        return templateList;
    }

    public void setTemplateList(List<DxpTemplate> templateList) {
        this.templateList = templateList;
    }

    /**
     * Returns null for a null object. templateList is not read from the JSON, so it stays null
     * until setTemplateList is called.
     */
    public static DxpTask jsonToBean(JSONObject json){
        if (json == null) {
            return null;
        }
        DxpTask dxpTask = new DxpTask();
        dxpTask.setSid(json.getInteger("sid"));
        dxpTask.setUid(json.getString("uid"));
        dxpTask.setName(json.getString("name"));
        dxpTask.setSlogan(json.getString("slogan"));
        dxpTask.setPassword(json.getString("password"));
        return dxpTask;
    }
}
