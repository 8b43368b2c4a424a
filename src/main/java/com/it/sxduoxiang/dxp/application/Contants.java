/*
 * Holds the server endpoints as fixed strings, each made by appending a path to base_url. The two
 * root addresses come from system properties, with defaults, and are read once when the class
 * first loads, so the properties must be set before any constant is used.
 */
package com.it.sxduoxiang.dxp.application;

/**
 * 服务器地址。服务器和微信登录的根地址取自系统属性 dxp.server 和 dxp.wx.server。
 */
public class Contants {

    /**
     * Every constant below is built from this value during class initialization. A later
     * System.setProperty changes none of them.
     */
    public static final String base_url = System.getProperty("dxp.server", "http://localhost:8080");
    /**
     * Not derived from base_url, so the two servers are set independently.
     */
    public static final String wx_api_url = System.getProperty("dxp.wx.server", "https://api.weixin.qq.com");

    public static final Integer page_limit = 10;

    //登录
    public static final String wxentry_url = base_url + "/app/wxentry";
    public static final String wxsynchro_url = base_url + "/app/wxsynchro";
    public static final String bindwechart = base_url + "/app/bindwechart";
    public static final String phone_login_url = base_url + "/app/phonelogin";
    public static final String getsmscode_url = base_url + "/app/getsmscode";
    public static final String bindphone_url = base_url + "/app/bindphone";
    public static final String logout_url = base_url + "/app/logout";
    //选手
    public static final String player_detail_url = base_url + "/app/player/detail";
    public static final String concern_player_url = base_url + "/app/player/concern";
    public static final String concern_boss_url = base_url + "/app/boss/concern";
    public static final String lahei_url = base_url + "/app/player/lahei";
    //视频
    public static final String play_video_token_url = base_url + "/app/video/token";
    public static final String play_video_url = base_url + "/app/video/play";
    public static final String video_zan_url = base_url + "/app/video/zan";
    public static final String send_pinglun_url = base_url + "/app/comment/send";
    public static final String pinglun_list_url = base_url + "/app/comment/list";
    public static final String video_list_url = base_url + "/app/video/list";
    public static final String my_video_list_url = base_url + "/app/video/mylist";
    public static final String boss_video_list_url = base_url + "/app/video/bosslist";
    public static final String player_video_list_url = base_url + "/app/video/playerlist";
    public static final String task_video_list_url = base_url + "/app/video/tasklist";
    public static final String videodetail = base_url + "/app/video/detail";
    //任务与模板
    public static final String effect_download_url = base_url + "/app/effect/download";
    public static final String template_detail_url = base_url + "/app/template/detail";
    public static final String task_detail_url = base_url + "/app/task/detail";
    public static final String checktoshot = base_url + "/app/task/checktoshot";
    public static final String loadguide_url = base_url + "/app/task/guide";
    //分享
    public static final String share_video_url = base_url + "/share/video/";
    public static final String share_boss_url = base_url + "/share/boss/";
    public static final String share_task_url = base_url + "/share/task/";
}
