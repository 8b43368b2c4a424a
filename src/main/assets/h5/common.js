// 页面公用：调用 App（contact.funcForJs）和服务器
function app(name, obj) {
    return window.contact ? window.contact.funcForJs(name, JSON.stringify(obj || {})) : null;
}

function api(path, params, done) {
    params = params || {};
    params.access_token = app("gettoken");
    var body = [];
    for (var k in params) {
        if (params[k] !== null && params[k] !== undefined) body.push(encodeURIComponent(k) + "=" + encodeURIComponent(params[k]));
    }
    var xhr = new XMLHttpRequest();
    xhr.open("POST", DXP_SERVER + path);
    xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    xhr.onload = function () {
        var reply = JSON.parse(xhr.responseText);
        if (reply.code == 201) { app("tokenovertime"); return; }
        if (reply.code == 202) { app("disableUser"); return; }
        done(reply);
    };
    xhr.send(body.join("&"));
}

function hashId() {
    return decodeURIComponent(location.hash.replace("#", ""));
}

function query(name) {
    var m = new RegExp("[?&]" + name + "=([^&#]*)").exec(location.search);
    return m ? decodeURIComponent(m[1]) : null;
}

function el(tag, text, onclick) {
    var e = document.createElement(tag);
    if (text) e.textContent = text;
    if (onclick) e.onclick = onclick;
    return e;
}

function toast(msg) {
    app("showToast", {msg: msg, time: 2000});
}

// 打开任务：有密码时由 App 输入密码
function openTask(task) {
    if (task.password) app("entrytask", {pass: task.password, name: task.name, tsid: String(task.sid)});
    else location.href = "taskDetail.html#" + task.sid;
}

// 视频列表：点一个视频由 App 播放这个列表
function videoList(box, path, params, type, puid, selecttype) {
    params.page = 1;
    params.limit = 30;
    api(path, params, function (reply) {
        box.innerHTML = "";
        if (!reply.data || reply.data.length == 0) box.appendChild(el("p", "暂无视频"));
        (reply.data || []).forEach(function (v) {
            box.appendChild(el("button", v.video.name + " ♥" + v.likeCount, function () {
                app("lookvideo", {type: type, puid: puid, pagenum: "1", vuid: v.video.uid, pagelimit: "30",
                    vvid: v.video.vid, timeMarker: reply.timeMarker, videotype: selecttype});
            }));
        });
    });
}
