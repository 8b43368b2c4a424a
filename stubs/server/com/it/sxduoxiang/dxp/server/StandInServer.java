// Stand-in for the app's own server and for WeChat's sign-in service, which cannot be had here.
// A small HTTP server (the JDK's) that does the real work on a seeded data set kept in memory
// (see Data): logins and tokens, SMS codes (printed instead of sent), video lists, likes, follows,
// comments, blocks, views, tasks, bosses, reports, crash-log uploads, and the files the app
// downloads. Replies are {code, data, msg, timeMarker}: 100 ok, 150 bind phone, 200 refused,
// 201 token unknown or expired, 202 account disabled.
// Run: mvn -q test-compile exec:java -Dexec.classpathScope=test
//      -Dexec.mainClass=com.it.sxduoxiang.dxp.server.StandInServer -Ddxp.server.port=8080
package com.it.sxduoxiang.dxp.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    private final HttpServer server;
    public Data data;
    private volatile Api api;
    private final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    //重新装入种子数据，清掉登录、验证码、请求计数等状态
    public void reset() {
        data = new Data();
        api = new Api(data, url());
        hits.clear();
    }

    public String lastSmsCode(String mobile) {
        return api.lastSmsCode(mobile);
    }

    //这个地址收到过几次请求
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            Api.Reply reply = api.call(exchange.getRequestURI().getPath(), params, body);
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply.file != null) {
                send(exchange, 200, reply.contentType, reply.file);
            } else if (reply.status != 200) {
                send(exchange, reply.status, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json;charset=utf-8", JSON.toJSONString(reply.json).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.getInteger("dxp.server.port", 8080));
        System.out.println("stand-in server at " + server.url()
                + " (run the app with -Ddxp.server=" + server.url() + " -Ddxp.wx.server=" + server.url() + ")");
    }
}
