// Stand-in server's endpoints: what each app URL (Contants) and each asset page asks for, and
// WeChat's sign-in (/connect/authorize issues a code as the WeChat app would get one, then
// /sns/oauth2/access_token and /sns/userinfo). Every app call but the login ones needs a token.
package com.it.sxduoxiang.dxp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Api {
    static class Reply {
        JSONObject json;
        byte[] file;
        String contentType;
        int status = 200;
    }

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static final double NEAR_KM = 50;
    private final Data data;
    private final String base;
    private final long tokenTtl = Long.getLong("dxp.server.tokenTtl", 7200L) * 1000;
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> wxCodes = new ConcurrentHashMap<>();
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> videoTokens = new ConcurrentHashMap<>();
    private final Random random = new Random();

    Api(Data data, String base) {
        this.data = data;
        this.base = base;
    }

    Reply call(String path, Map<String, String> p, byte[] body) throws Exception {
        if (path.startsWith("/files/") || path.startsWith("/vod/")) return file(path, p);
        if (path.startsWith("/connect/") || path.startsWith("/sns/")) return wechat(path, p);
        switch (path) {
            case "/app/wxentry": return wxentry(p);
            case "/app/phonelogin": return phoneLogin(p);
            case "/app/getsmscode": return smsCode(p);
            case "/app/bindphone": return bindPhone(p);
            case "/app/uploadlog": return uploadLog(body);
        }
        Data.Player me = null;
        Object[] session = p.get("access_token") == null ? null : tokens.get(p.get("access_token"));
        if (session != null && System.currentTimeMillis() - (Long) session[1] < tokenTtl) {
            me = data.player((String) session[0]);
        }
        if (me == null) return reply(201, null, "登录已过期");
        if (me.disabled) return reply(202, null, "账号已禁用");
        switch (path) {
            case "/app/wxsynchro": return wxSynchro(me, p);
            case "/app/bindwechart": return bindWechat(me, p);
            case "/app/logout":
                tokens.remove(p.get("access_token"));
                return reply(100, null, null);
            case "/app/player/detail": return reply(100, new JSONObject().fluentPut("player", player(me, me)), null);
            case "/app/player/page": return playerPage(me, p);
            case "/app/player/concern": return relation(data.followPlayers, me, p.get("playerUid"), p.get("state"));
            case "/app/boss/concern": return relation(data.followBosses, me, p.get("bossUid"), p.get("state"));
            case "/app/player/lahei": return relation(data.blocks, me, p.get("playerUid"), p.get("state"));
            case "/app/video/token": return videoToken();
            case "/app/video/play": return play(me, p);
            case "/app/video/zan": return relation(data.likes, me, p.get("videoUid"), p.get("state"));
            case "/app/comment/send": return sendComment(me, p);
            case "/app/comment/list": return comments(p);
            case "/app/video/list":
            case "/app/video/mylist":
            case "/app/video/bosslist":
            case "/app/video/playerlist":
            case "/app/video/tasklist": return videoList(me, path, p);
            case "/app/video/detail": return videoDetail(me, p);
            case "/app/effect/download": return reply(100, base + "/files/effect/" + p.get("effect") + ".zip", null);
            case "/app/template/detail": return templateDetail(p);
            case "/app/task/list": return taskList(p);
            case "/app/task/detail": return taskDetail(me, data.task(String.valueOf(p.get("sid"))));
            case "/app/task/guide": return taskGuide(me);
            case "/app/task/checktoshot": return checkToShot(p);
            case "/app/boss/list": return bossList(me, p);
            case "/app/boss/detail": return bossDetail(me, p);
            case "/app/report/reasons": return reply(100, Arrays.asList("色情低俗", "违法犯罪", "侵权", "其他"), null);
            case "/app/report/send": return report(me, p);
        }
        return null;
    }

    // ---------- 登录 ----------

    private String login(Data.Player player) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Object[]{player.uid, System.currentTimeMillis()});
        return token;
    }

    private Data.Player byUnionid(String unionid) {
        for (Data.Player p : data.players) if (unionid != null && unionid.equals(p.wxUnionid)) return p;
        return null;
    }

    private Data.Player byPhone(String phone) {
        for (Data.Player p : data.players) if (phone != null && phone.equals(p.phone)) return p;
        return null;
    }

    private synchronized Reply wxentry(Map<String, String> p) {
        String unionid = p.get("wxUnionid");
        if (unionid == null || unionid.isEmpty()) return reply(200, null, "缺少微信信息");
        Data.Player player = byUnionid(unionid);
        if (player == null) {
            player = newPlayer();
            player.wxUnionid = unionid;
        }
        if (player.disabled) return reply(202, null, "账号已禁用");
        if (player.phone == null) return reply(150, null, "请绑定手机号");
        return reply(100, login(player), null);
    }

    private Data.Player newPlayer() {
        Data.Player player = new Data.Player();
        player.sid = data.players.size() + 1;
        player.uid = "p" + player.sid;
        data.players.add(player);
        return player;
    }

    private Reply phoneLogin(Map<String, String> p) {
        Data.Player player = byPhone(p.get("phone"));
        if (player == null || player.password == null || !player.password.equals(p.get("password"))) {
            return reply(200, null, "手机号或密码错误");
        }
        if (player.disabled) return reply(202, null, "账号已禁用");
        return reply(100, new JSONObject().fluentPut("token", login(player)).fluentPut("wxUnionid", player.wxUnionid), null);
    }

    private Reply smsCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return reply(200, null, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        String key = UUID.randomUUID().toString();
        smsCodes.put(key, new String[]{mobile, code});
        System.out.println("[stand-in SMS] to " + mobile + ": " + code);
        return reply(100, key, null);
    }

    public String lastSmsCode(String mobile) {
        for (String[] sent : smsCodes.values()) if (sent[0].equals(mobile)) return sent[1];
        return null;
    }

    private synchronized Reply bindPhone(Map<String, String> p) {
        String[] sent = p.get("verifyKey") == null ? null : smsCodes.get(p.get("verifyKey"));
        String mobile = p.get("mobile");
        if (sent == null || !sent[0].equals(mobile) || !sent[1].equals(p.get("verifyCode"))) {
            return reply(200, null, "验证码错误");
        }
        String password = p.get("password");
        if (password == null || password.length() < 6 || password.length() > 30) return reply(200, null, "密码要求6-30位字符");
        Data.Player player = byUnionid(p.get("wxUnionid"));
        Data.Player owner = byPhone(mobile);
        if (owner != null && owner != player) return reply(200, null, "手机号已被绑定");
        if (player == null) {
            player = newPlayer();
            player.wxUnionid = p.get("wxUnionid");
        }
        if (player.disabled) return reply(202, null, "账号已禁用");
        smsCodes.remove(p.get("verifyKey"));
        player.phone = mobile;
        player.password = password;
        return reply(100, login(player), null);
    }

    private Reply wxSynchro(Data.Player me, Map<String, String> p) {
        if (p.get("wxUnionid") != null && !p.get("wxUnionid").equals(me.wxUnionid)) return reply(200, null, "微信信息不符");
        me.wxNickname = p.get("wxNickname");
        me.wxHead = p.get("wxHead");
        me.wxSex = p.get("wxSex") == null ? 0 : Integer.parseInt(p.get("wxSex"));
        me.wxCity = p.get("wxCity");
        me.wxProvince = p.get("wxProvince");
        me.wxCountry = p.get("wxCountry");
        me.wxOpenid = p.get("wxOpenid");
        return reply(100, null, null);
    }

    private synchronized Reply bindWechat(Data.Player me, Map<String, String> p) {
        String unionid = p.get("wxUnionid");
        Data.Player owner = byUnionid(unionid);
        if (unionid == null || (me.wxUnionid != null && !me.wxUnionid.isEmpty()) || (owner != null && owner != me)) {
            return reply(200, null, "微信或者手机号已经绑定");
        }
        me.wxUnionid = unionid;
        return reply(100, new JSONObject().fluentPut("token", login(me)), null);
    }

    // ---------- 微信登录 ----------

    private Reply wechat(String path, Map<String, String> p) {
        JSONObject json = new JSONObject();
        // /connect/authorize hands back a code at once for whatever unionid the caller passes,
        // with no appid check and no consent step. In WeChat the code comes only after the user
        // approves sign-in in the WeChat app or on its authorization page.
        if (path.equals("/connect/authorize")) {
            String code = UUID.randomUUID().toString().replace("-", "");
            wxCodes.put(code, p.get("unionid"));
            json.put("code", code);
        } else if (path.equals("/sns/oauth2/access_token") && wxCodes.containsKey(String.valueOf(p.get("code")))) {
            // The code can be spent once, as in WeChat. Unlike WeChat, this stub never checks
            // appid, secret or grant_type, and its reply carries no expires_in, refresh_token or
            // scope.
            String unionid = wxCodes.remove(p.get("code"));
            String token = UUID.randomUUID().toString();
            // WeChat's access_token lapses after expires_in seconds. Tokens stored here never
            // expire and are never removed, so one stays valid for /sns/userinfo for the life of
            // this object.
            wxTokens.put(token, unionid);
            json.fluentPut("access_token", token).fluentPut("openid", "open-" + unionid).fluentPut("unionid", unionid);
        } else if (path.equals("/sns/userinfo") && wxTokens.containsKey(String.valueOf(p.get("access_token")))) {
            String unionid = wxTokens.get(p.get("access_token"));
            Data.Player known = byUnionid(unionid);
            // sex, province, city and country are fixed and are the same for every user, and the
            // nickname falls back to a default when no player matches. headimgurl points at this
            // server's generated image. openid is echoed from the request. WeChat returns the
            // signed-in user's real profile.
            json.fluentPut("openid", p.get("openid")).fluentPut("unionid", unionid)
                    .fluentPut("nickname", known != null && known.wxNickname != null ? known.wxNickname : "微信用户")
                    .fluentPut("sex", 1).fluentPut("province", "Shaanxi").fluentPut("city", "Xi'an").fluentPut("country", "CN")
                    .fluentPut("headimgurl", base + "/files/head/" + unionid + ".png");
        } else {
            // Any failure here replies with errcode 40029 (invalid code), including a bad or spent
            // access_token at /sns/userinfo or an unknown path. WeChat reports a bad or expired
            // access_token with its own codes, such as 40001 or 42001.
            json.fluentPut("errcode", 40029).fluentPut("errmsg", "invalid code");
        }
        Reply reply = new Reply();
        reply.json = json;
        return reply;
    }

    // ---------- 关系与视频 ----------

    private Reply relation(java.util.Set<String> set, Data.Player me, String target, String state) {
        if (target == null) return reply(200, null, "参数错误");
        if ("0".equals(state)) set.remove(me.uid + "|" + target);
        else set.add(me.uid + "|" + target);
        return reply(100, null, null);
    }

    private Reply videoToken() {
        String securityToken = UUID.randomUUID().toString();
        videoTokens.put(securityToken, true);
        return reply(100, new JSONObject().fluentPut("accessKeyId", "stand-in-key")
                .fluentPut("accessKeySecret", "stand-in-secret").fluentPut("securityToken", securityToken), null);
    }

    private Reply play(Data.Player me, Map<String, String> p) {
        Data.Video video = data.video(String.valueOf(p.get("videoUid")));
        if (video == null) return reply(200, null, "视频不存在");
        synchronized (video) {
            video.playCount++;
        }
        data.seen.add(me.uid + "|" + video.uid);
        return reply(100, null, null);
    }

    private Reply sendComment(Data.Player me, Map<String, String> p) {
        Data.Video video = data.video(String.valueOf(p.get("videoUid")));
        String content = p.get("content");
        if (video == null || content == null || content.trim().isEmpty()) return reply(200, null, "评论失败");
        data.comment(video.uid, me.uid, content.trim(), System.currentTimeMillis());
        return reply(100, null, null);
    }

    private Reply comments(Map<String, String> p) throws ParseException {
        int limit = intParam(p, "limit", 10);
        Long before = p.get("timeMarker") == null ? null : new SimpleDateFormat(DATE).parse(p.get("timeMarker")).getTime();
        List<Data.Comment> list = new ArrayList<>();
        synchronized (data) {
            for (Data.Comment c : data.comments) {
                if (c.videoUid.equals(p.get("video")) && (before == null || c.createAt < before)) list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.createAt, a.createAt));
        JSONArray array = new JSONArray();
        for (Data.Comment c : list.subList(0, Math.min(limit, list.size()))) {
            array.add(new JSONObject().fluentPut("comment", new JSONObject().fluentPut("sid", c.sid).fluentPut("uid", c.uid)
                    .fluentPut("outerContent", c.content).fluentPut("createAt", c.createAt))
                    .fluentPut("player", player(null, data.player(c.playerUid))));
        }
        return reply(100, array, null);
    }

    private boolean visible(Data.Video v) {
        return v.state != 0 && v.censorState != 2 && v.innerViewState != 0 && v.outerViewState != 0;
    }

    private boolean friends(String a, String b) {
        return data.followPlayers.contains(a + "|" + b) && data.followPlayers.contains(b + "|" + a);
    }

    private Reply videoList(Data.Player me, String path, Map<String, String> p) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE);
        long marker = p.get("timeMarker") == null || p.get("timeMarker").isEmpty()
                ? System.currentTimeMillis() : format.parse(p.get("timeMarker")).getTime() + 999;
        int page = Math.max(1, intParam(p, "page", 1));
        int limit = Math.max(1, intParam(p, "limit", 10));
        Double lat = p.get("locationX") == null ? null : Double.valueOf(p.get("locationX"));
        Double lng = p.get("locationY") == null ? null : Double.valueOf(p.get("locationY"));
        List<Data.Video> list = new ArrayList<>();
        for (Data.Video v : data.videos) {
            Data.Task task = data.task(v.taskUid);
            Data.Boss boss = data.boss(task.bossUid);
            boolean mine = v.authorUid.equals(me.uid);
            if (v.createAt > marker) continue;
            if (path.equals("/app/video/mylist")) {
                if ("1".equals(p.get("isMySeen")) ? !data.seen.contains(me.uid + "|" + v.uid)
                        : "1".equals(p.get("isMyLike")) ? !data.likes.contains(me.uid + "|" + v.uid) : !mine) continue;
            } else if (!visible(v) || data.blocks.contains(me.uid + "|" + v.authorUid) || data.blocks.contains(v.authorUid + "|" + me.uid)) {
                continue;
            }
            if (path.equals("/app/video/bosslist") && !boss.uid.equals(p.get("boss"))) continue;
            if (path.equals("/app/video/playerlist") && !v.authorUid.equals(p.get("player"))) continue;
            if (path.equals("/app/video/tasklist") && !task.uid.equals(p.get("task"))) continue;
            if ("1".equals(p.get("isFromFriend")) && !friends(me.uid, v.authorUid)) continue;
            if ("1".equals(p.get("isFromConcern")) && !data.followPlayers.contains(me.uid + "|" + v.authorUid)
                    && !data.followBosses.contains(me.uid + "|" + boss.uid)) continue;
            if (p.get("type") != null && !p.get("type").equals(task.typeUid)) continue;
            if (lat != null && lng != null && distanceKm(lat, lng, boss.lat, boss.lng) > NEAR_KM) continue;
            list.add(v);
        }
        list.sort((a, b) -> Long.compare(b.createAt, a.createAt));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) array.add(complex(me, list.get(i)));
        Reply reply = reply(100, array, null);
        reply.json.put("timeMarker", format.format(new Date(marker)));
        return reply;
    }

    private Reply videoDetail(Data.Player me, Map<String, String> p) {
        Data.Video video = data.video(String.valueOf(p.get("sid")));
        return video == null ? reply(200, null, "视频不存在") : reply(100, complex(me, video), null);
    }

    private JSONObject complex(Data.Player me, Data.Video v) {
        Data.Task task = data.task(v.taskUid);
        Data.Boss boss = data.boss(task.bossUid);
        int likes = 0, comments = 0, viewers = 0;
        for (String like : data.likes.toArray(new String[0])) if (like.endsWith("|" + v.uid)) likes++;
        for (String s : data.seen.toArray(new String[0])) if (s.endsWith("|" + v.uid)) viewers++;
        synchronized (data) {
            for (Data.Comment c : data.comments) if (c.videoUid.equals(v.uid)) comments++;
        }
        return new JSONObject()
                .fluentPut("video", new JSONObject().fluentPut("sid", v.sid).fluentPut("uid", v.uid).fluentPut("vid", v.vid)
                        .fluentPut("num", "V" + v.sid).fluentPut("name", v.name).fluentPut("depict", v.depict)
                        .fluentPut("cover", base + "/files/cover/" + v.uid + ".png").fluentPut("createAt", v.createAt)
                        .fluentPut("state", v.state).fluentPut("censorState", v.censorState)
                        .fluentPut("innerViewState", v.innerViewState).fluentPut("outerViewState", v.outerViewState))
                .fluentPut("template", template(data.template(v.templateUid)))
                .fluentPut("boss", boss(me, boss))
                .fluentPut("task", task(task))
                .fluentPut("author", player(me, data.player(v.authorUid)))
                .fluentPut("type", type(data.type(task.typeUid)))
                .fluentPut("playCount", v.playCount).fluentPut("viewerCount", viewers)
                .fluentPut("likeCount", likes).fluentPut("commentCount", comments)
                .fluentPut("isMyLike", data.likes.contains(me.uid + "|" + v.uid))
                .fluentPut("isFromFriend", friends(me.uid, v.authorUid))
                .fluentPut("isFromConcernPlayer", data.followPlayers.contains(me.uid + "|" + v.authorUid))
                .fluentPut("isFromConcernBoss", data.followBosses.contains(me.uid + "|" + boss.uid));
    }

    private JSONObject player(Data.Player me, Data.Player p) {
        JSONObject json = new JSONObject().fluentPut("sid", p.sid).fluentPut("uid", p.uid)
                .fluentPut("wxNickname", p.wxNickname).fluentPut("wxHead", absolute(p.wxHead));
        if (me == p) json.fluentPut("wxUnionid", p.wxUnionid).fluentPut("phone", p.phone);
        if (me != null && me != p) json.put("isConcern", data.followPlayers.contains(me.uid + "|" + p.uid));
        return json;
    }

    private JSONObject boss(Data.Player me, Data.Boss b) {
        return new JSONObject().fluentPut("sid", b.sid).fluentPut("uid", b.uid).fluentPut("trueName", b.trueName)
                .fluentPut("head", absolute(b.head)).fluentPut("phone", b.phone).fluentPut("address", b.address)
                .fluentPut("locationX", b.lat).fluentPut("locationY", b.lng)
                .fluentPut("isConcern", me != null && data.followBosses.contains(me.uid + "|" + b.uid));
    }

    private JSONObject task(Data.Task t) {
        return new JSONObject().fluentPut("sid", t.sid).fluentPut("uid", t.uid).fluentPut("name", t.name)
                .fluentPut("slogan", t.slogan).fluentPut("password", t.password).fluentPut("open", t.open);
    }

    private JSONObject type(Data.Type t) {
        return new JSONObject().fluentPut("sid", t.sid).fluentPut("uid", t.uid).fluentPut("name", t.name);
    }

    private JSONObject template(Data.Template t) {
        JSONArray effects = new JSONArray();
        for (String effect : t.effects) effects.add(new JSONObject().fluentPut("uid", effect));
        return new JSONObject().fluentPut("sid", t.sid).fluentPut("uid", t.uid).fluentPut("num", t.num)
                .fluentPut("depict", t.depict).fluentPut("cover", absolute(t.cover)).fluentPut("hasSound", t.hasSound)
                .fluentPut("vid", "mb-" + t.uid).fluentPut("allEffect", effects)
                .fluentPut("music", t.hasSound == 0 ? base + "/files/music/" + t.uid + ".mp3" : null);
    }

    private String absolute(String path) {
        return path == null || path.startsWith("http") ? path : base + path;
    }

    // ---------- 任务、老板、举报 ----------

    private Reply templateDetail(Map<String, String> p) {
        Data.Template t = data.template(String.valueOf(p.get("uid")));
        return t == null ? reply(200, null, "模板不存在") : reply(100, new JSONObject().fluentPut("template", template(t)), null);
    }

    private Reply taskList(Map<String, String> p) {
        JSONArray array = new JSONArray();
        for (Data.Task t : data.tasks) {
            Data.Boss b = data.boss(t.bossUid);
            if (near(p, b)) array.add(task(t).fluentPut("boss", boss(null, b)).fluentPut("type", type(data.type(t.typeUid))));
        }
        return reply(100, array, null);
    }

    private boolean near(Map<String, String> p, Data.Boss b) {
        if (p.get("locationX") == null || p.get("locationY") == null) return true;
        return distanceKm(Double.parseDouble(p.get("locationX")), Double.parseDouble(p.get("locationY")), b.lat, b.lng) <= NEAR_KM;
    }

    private Reply taskDetail(Data.Player me, Data.Task t) {
        if (t == null) return reply(200, null, "任务不存在");
        JSONArray templates = new JSONArray();
        for (String uid : t.templates) templates.add(template(data.template(uid)));
        return reply(100, new JSONObject().fluentPut("task", task(t)).fluentPut("boss", boss(me, data.boss(t.bossUid)))
                .fluentPut("type", type(data.type(t.typeUid))).fluentPut("allTemplate", templates), null);
    }

    private Reply taskGuide(Data.Player me) {
        for (Data.Task t : data.tasks) if (t.guide) return taskDetail(me, t);
        return reply(200, null, "没有新手任务");
    }

    private Reply checkToShot(Map<String, String> p) {
        Data.Task t = data.task(String.valueOf(p.get("taskUid")));
        if (t == null) return reply(200, null, "任务不存在");
        return t.open ? reply(100, "1", null) : reply(100, "0", "活动已结束");
    }

    private Reply bossList(Data.Player me, Map<String, String> p) {
        JSONArray array = new JSONArray();
        for (Data.Boss b : data.bosses) if (near(p, b)) array.add(boss(me, b));
        return reply(100, array, null);
    }

    private Reply bossDetail(Data.Player me, Map<String, String> p) {
        Data.Boss b = data.boss(String.valueOf(p.get("sid")));
        if (b == null) return reply(200, null, "老板不存在");
        JSONArray tasks = new JSONArray();
        for (Data.Task t : data.tasks) if (t.bossUid.equals(b.uid)) tasks.add(task(t));
        return reply(100, boss(me, b).fluentPut("tasks", tasks), null);
    }

    private Reply playerPage(Data.Player me, Map<String, String> p) {
        for (Data.Player player : data.players) {
            if (String.valueOf(player.sid).equals(p.get("sid")) || player.uid.equals(p.get("sid"))) {
                return reply(100, player(me, player), null);
            }
        }
        return reply(200, null, "用户不存在");
    }

    private Reply report(Data.Player me, Map<String, String> p) {
        if (p.get("reportUid") == null || p.get("reason") == null || p.get("reason").isEmpty()) return reply(200, null, "请选择举报原因");
        data.reports.add(me.uid + "|" + p.get("reportType") + "|" + p.get("reportUid") + "|" + p.get("reason"));
        return reply(100, null, null);
    }

    private Reply uploadLog(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        int at = text.indexOf("filename=\"");
        if (at < 0) return reply(200, null, "没有文件");
        String name = text.substring(at + 10, text.indexOf('"', at + 10));
        data.uploadedLogs.put(name, body);
        return reply(100, null, null);
    }

    // ---------- 文件 ----------

    private Reply file(String path, Map<String, String> p) throws Exception {
        Reply reply = new Reply();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("/vod/")) {
            if (!videoTokens.containsKey(String.valueOf(p.get("token")))) {
                reply.status = 403;
                return reply;
            }
            reply.contentType = "video/mp4";
            reply.file = repeat("dxp stand-in video " + id + "\n", 4096);
        } else if (path.startsWith("/files/head/") || path.startsWith("/files/cover/")) {
            reply.contentType = "image/png";
            reply.file = png(id.hashCode());
        } else if (path.startsWith("/files/music/")) {
            reply.contentType = "audio/mpeg";
            reply.file = repeat("dxp stand-in music " + id + "\n", 2048);
        } else if (path.startsWith("/files/effect/")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write(("{\"effect\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("frames/"));
            zip.putNextEntry(new ZipEntry("frames/1.png"));
            zip.write(png(id.hashCode()));
            zip.close();
            reply.contentType = "application/zip";
            reply.file = bytes.toByteArray();
        } else {
            return null;
        }
        return reply;
    }

    private static byte[] repeat(String text, int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        while (out.size() < size) out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    //一张 16x16 的纯色 PNG
    private static byte[] png(int seed) throws Exception {
        int w = 16;
        byte[] raw = new byte[w * (w * 3 + 1)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int at = y * (w * 3 + 1) + 1 + x * 3;
                raw[at] = (byte) (seed >> 16);
                raw[at + 1] = (byte) (seed >> 8);
                raw[at + 2] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[4096];
        int len = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", Arrays.copyOf(buffer, len));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        writeInt(out, body.length);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // ---------- 工具 ----------

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Reply reply(int code, Object payload, String msg) {
        Reply reply = new Reply();
        reply.json = new JSONObject().fluentPut("code", code).fluentPut("data", payload).fluentPut("msg", msg)
                .fluentPut("timeMarker", new SimpleDateFormat(DATE).format(new Date()));
        return reply;
    }
}
