// Stand-in server's data: every record kept in memory, seeded with a small data set at start.
package com.it.sxduoxiang.dxp.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Data {
    public static class Player {
        public int sid;
        public String uid, phone, password, wxUnionid, wxOpenid, wxNickname, wxHead, wxCity, wxProvince, wxCountry;
        public int wxSex;
        public boolean disabled;
    }

    public static class Boss {
        public int sid;
        public String uid, trueName, head, phone, address;
        public double lat, lng;
    }

    public static class Type {
        public int sid;
        public String uid, name;
    }

    public static class Template {
        public int sid, hasSound;
        public String uid, num, depict, cover;
        public List<String> effects = new ArrayList<>();
    }

    public static class Task {
        public int sid;
        public String uid, name, slogan, password, bossUid, typeUid;
        public boolean open = true, guide;
        public List<String> templates = new ArrayList<>();
    }

    public static class Video {
        public int sid, state = 1, censorState = 1, innerViewState = 1, outerViewState = 1, playCount;
        public String uid, vid, name, depict, authorUid, taskUid, templateUid;
        public long createAt;
    }

    public static class Comment {
        public int sid;
        public String uid, videoUid, playerUid, content;
        public long createAt;
    }

    public final List<Player> players = new ArrayList<>();
    public final List<Boss> bosses = new ArrayList<>();
    public final List<Type> types = new ArrayList<>();
    public final List<Template> templates = new ArrayList<>();
    public final List<Task> tasks = new ArrayList<>();
    public final List<Video> videos = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    //关系：点赞、关注选手、关注老板、拉黑、看过
    public final Set<String> likes = Collections.synchronizedSet(new HashSet<String>());
    public final Set<String> followPlayers = Collections.synchronizedSet(new HashSet<String>());
    public final Set<String> followBosses = Collections.synchronizedSet(new HashSet<String>());
    public final Set<String> blocks = Collections.synchronizedSet(new HashSet<String>());
    public final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, byte[]> uploadedLogs = Collections.synchronizedMap(new HashMap<String, byte[]>());

    public Data() {
        seed();
    }

    private void seed() {
        //选手：p1 手机+微信，p2 只有手机，p3 已禁用，p4 只有微信（需绑定手机）
        player("p1", "13800000001", "secret1", "union-p1", "小明", false);
        player("p2", "13800000002", "secret2", null, "小红", false);
        player("p3", "13800000003", "secret3", "union-p3", "禁用用户", true);
        player("p4", null, null, "union-p4", "新用户", false);
        boss("b1", "张老板", "面馆", 34.2658, 108.9541);
        boss("b2", "李老板", "茶馆", 34.3416, 108.9398);
        type("t1", "美食");
        type("t2", "饮品");
        Template m1 = template("m1", 1, "e1", "e2");
        template("m2", 0);
        //hasSound 1：可以录音拍摄；0：配模板音乐
        task("k1", "新手任务", "拍出你的美食", null, "b1", "t1", true, m1.uid);
        task("k2", "茶馆探店", "来喝茶", "8888", "b2", "t2", false, "m2");
        Task closed = task("k3", "已结束的活动", "", null, "b1", "t1", false, "m2");
        closed.open = false;
        long now = System.currentTimeMillis();
        String[] authors = {"p1", "p2", "p4"};
        for (int i = 1; i <= 25; i++) {
            Video v = new Video();
            v.sid = i;
            v.uid = "v" + i;
            v.vid = "vid" + i;
            v.name = "视频" + i;
            v.depict = "第" + i + "个视频";
            v.authorUid = authors[i % 3];
            v.taskUid = i % 2 == 0 ? "k2" : "k1";
            v.templateUid = i % 2 == 0 ? "m2" : "m1";
            v.createAt = now - i * 3600_000L;
            videos.add(v);
        }
        videos.get(20).state = 0;
        videos.get(21).censorState = 2;
        videos.get(22).innerViewState = 0;
        followPlayers.add("p1|p2");
        followPlayers.add("p2|p1");
        comment("v1", "p2", "拍得真好", now - 600_000L);
        comment("v1", "p4", "想去", now - 1200_000L);
    }

    private void player(String uid, String phone, String password, String unionid, String nickname, boolean disabled) {
        Player p = new Player();
        p.sid = players.size() + 1;
        p.uid = uid;
        p.phone = phone;
        p.password = password;
        p.wxUnionid = unionid;
        p.wxOpenid = unionid == null ? null : "open-" + uid;
        p.wxNickname = nickname;
        p.wxHead = "/files/head/" + uid + ".png";
        p.disabled = disabled;
        players.add(p);
    }

    private void boss(String uid, String name, String address, double lat, double lng) {
        Boss b = new Boss();
        b.sid = bosses.size() + 1;
        b.uid = uid;
        b.trueName = name;
        b.head = "/files/head/" + uid + ".png";
        b.phone = "0290000000" + b.sid;
        b.address = address;
        b.lat = lat;
        b.lng = lng;
        bosses.add(b);
    }

    private void type(String uid, String name) {
        Type t = new Type();
        t.sid = types.size() + 1;
        t.uid = uid;
        t.name = name;
        types.add(t);
    }

    private Template template(String uid, int hasSound, String... effects) {
        Template t = new Template();
        t.sid = templates.size() + 1;
        t.uid = uid;
        t.num = "M" + t.sid;
        t.depict = "模板" + t.sid;
        t.cover = "/files/cover/" + uid + ".png";
        t.hasSound = hasSound;
        Collections.addAll(t.effects, effects);
        templates.add(t);
        return t;
    }

    private Task task(String uid, String name, String slogan, String password, String boss, String type, boolean guide, String template) {
        Task t = new Task();
        t.sid = tasks.size() + 1;
        t.uid = uid;
        t.name = name;
        t.slogan = slogan;
        t.password = password;
        t.bossUid = boss;
        t.typeUid = type;
        t.guide = guide;
        t.templates.add(template);
        tasks.add(t);
        return t;
    }

    public synchronized Comment comment(String videoUid, String playerUid, String content, long time) {
        Comment c = new Comment();
        c.sid = comments.size() + 1;
        c.uid = "c" + c.sid;
        c.videoUid = videoUid;
        c.playerUid = playerUid;
        c.content = content;
        c.createAt = time;
        comments.add(c);
        return c;
    }

    public Player player(String uid) {
        for (Player p : players) if (p.uid.equals(uid)) return p;
        return null;
    }

    public Boss boss(String uid) {
        for (Boss b : bosses) if (b.uid.equals(uid) || String.valueOf(b.sid).equals(uid)) return b;
        return null;
    }

    public Task task(String uid) {
        for (Task t : tasks) if (t.uid.equals(uid) || String.valueOf(t.sid).equals(uid)) return t;
        return null;
    }

    public Template template(String uid) {
        for (Template t : templates) if (t.uid.equals(uid)) return t;
        return null;
    }

    public Type type(String uid) {
        for (Type t : types) if (t.uid.equals(uid) || String.valueOf(t.sid).equals(uid)) return t;
        return null;
    }

    public Video video(String uid) {
        for (Video v : videos) if (v.uid.equals(uid) || String.valueOf(v.sid).equals(uid) || uid.equals(v.vid)) return v;
        return null;
    }
}
