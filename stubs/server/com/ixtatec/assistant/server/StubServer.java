// Stand-in for the app's server (and the ad service behind it), which can't be had here; see the class comment.
package com.ixtatec.assistant.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's server (the "boxv2" API behind the server URL), which can't be had.
 * It runs in process on a free loopback port and answers every path the app posts to from
 * server-data.json (beside this file; "${url}" in it becomes this server's URL, so the config's
 * serverUrl points back here) and from what it is sent. Likes and play counts per video, users per
 * device id and every request body (the reports among them) are kept in memory.
 * Replies: {"rc":0,"msg":"","data":{...}}; a bad request gets a non-zero rc and a message, an
 * unknown path HTTP 404.
 */
public class StubServer {
    private final HttpServer server;
    private JsonObject data;
    private int latestVersionCode;
    private final Map<String, List<String>> requests = new HashMap<>();
    private final Map<Integer, Integer> likes = new HashMap<>();
    private final Map<Integer, Integer> plays = new HashMap<>();
    private final Set<Integer> liked = new HashSet<>();
    /** device id to user id */
    private final Map<String, String> users = new HashMap<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::respond);
        String text = new String(read(StubServer.class.getResourceAsStream("server-data.json")), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("${url}", url())).getAsJsonObject();
        latestVersionCode = data.get("latestVersionCode").getAsInt();
        for (JsonElement video : data.getAsJsonArray("videos")) {
            int id = video.getAsJsonObject().get("videoId").getAsInt();
            likes.put(id, video.getAsJsonObject().get("likeCount").getAsInt());
            plays.put(id, video.getAsJsonObject().get("playCount").getAsInt());
        }
    }

    public static StubServer start() {
        try {
            StubServer stub = new StubServer();
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON bodies received on this path, in order. */
    public synchronized List<String> requests(String path) {
        return requests.containsKey(path) ? new ArrayList<>(requests.get(path)) : new ArrayList<String>();
    }

    /** The version the upgrade check offers; an older client versionCode gets the upgrade. */
    public synchronized void setLatestVersionCode(int versionCode) {
        latestVersionCode = versionCode;
    }

    /** Keeps only the first count items of a list in the data ("news", "videos", "ads"). */
    public synchronized void keep(String list, int count) {
        JsonArray items = data.getAsJsonArray(list);
        while (items.size() > count) {
            items.remove(count);
        }
    }

    private synchronized void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            JsonObject params = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonElement answer = answer(path, exchange.getRequestURI().getQuery(), params);
            if (answer == null) {
                status = 404;
                reply.addProperty("rc", 404);
                reply.addProperty("msg", "没有这个接口：" + path);
            } else {
                reply.addProperty("rc", 0);
                reply.addProperty("msg", "");
                reply.add("data", answer);
            }
        } catch (BadRequest e) {
            reply.addProperty("rc", e.rc);
            reply.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("rc", 1);
            reply.addProperty("msg", "请求不是 JSON 对象");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The reply's data for this path, or null for an unknown path. */
    private JsonElement answer(String path, String query, JsonObject params) {
        switch (path) {
            case "/boxv2/material/get_tab":
                return object("materialTab", data.get("tabs"));
            case "/boxv2/information/list":
                return contentPage(params);
            case "/boxv2/video/list":
                return videoPage(path, query);
            case "/boxv2/video/thumb_up": {
                int id = videoId(params);
                likes.put(id, likes.get(id) + 1);
                liked.add(id);
                return object("likeCount", String.valueOf(likes.get(id)));
            }
            case "/boxv2/video/play_count": {
                int id = videoId(params);
                plays.put(id, plays.get(id) + 1);
                return object("playCount", String.valueOf(plays.get(id)));
            }
            case "/boxv2/video/play_url": {
                String videoUrl = string(params, "videoUrl");
                for (JsonElement video : data.getAsJsonArray("videos")) {
                    if (videoUrl.equals(video.getAsJsonObject().get("videoUrl").getAsString())) {
                        return object("url", video.getAsJsonObject().get("playUrl"));
                    }
                }
                throw new BadRequest(2, "没有这个视频：" + videoUrl);
            }
            case "/boxv2/config":
                return data.get("config");
            case "/boxv2/task/list":
                string(params, "userId");
                return object("taskList", data.get("taskList"));
            case "/boxv2/ad/list": {
                int count = integer(params, "ad_count");
                JsonArray ads = new JsonArray();
                for (JsonElement ad : data.getAsJsonArray("ads")) {
                    if (ads.size() < count) {
                        ads.add(ad);
                    }
                }
                return object("ads", ads);
            }
            case "/boxv2/dialog_msg":
                return data.get("dialogMsg");
            case "/boxv2/promo":
                return object("promoText", data.get("promoText"));
            case "/boxv2/server_time":
                return object("serverTime", System.currentTimeMillis());
            case "/boxv2/user/auto_login": {
                String deviceId = string(params, "deviceId");
                if (!users.containsKey(deviceId)) {
                    users.put(deviceId, "u" + (users.size() + 1));
                }
                JsonObject user = object("userId", users.get(deviceId));
                user.addProperty("nickName", "玩家" + users.get(deviceId).substring(1));
                return user;
            }
            case "/boxv2/mining/info":
                string(params, "userId");
                return object("mined", data.get("mined"));
            case "/boxv2/common/check": {
                JsonObject check = new JsonObject();
                if (integer(params, "versionCode") < latestVersionCode) {
                    JsonObject upgrade = data.getAsJsonObject("upgradeInfo").deepCopy();
                    upgrade.addProperty("versionCode", latestVersionCode);
                    check.add("upgradeInfo", upgrade);
                }
                return check;
            }
            case "/boxv2/common/task":
                integer(params, "taskId");
                return new JsonObject();
            case "/boxv2/common/sync":
            case "/boxv2/common/default":
                return new JsonObject();
            case "/boxv2/ad/report":
                integer(params, "event");
                return new JsonObject();
            default:
                return null;
        }
    }

    /**
     * News, size items at most: page 0 from the top, a later page after lastContentId (without one,
     * after page * size items).
     */
    private JsonObject contentPage(JsonObject params) {
        int size = integer(params, "size");
        int from = integer(params, "page") * size;
        JsonArray news = data.getAsJsonArray("news");
        if (from > 0 && params.has("lastContentId")) {
            String last = string(params, "lastContentId");
            from = -1;
            for (int i = 0; i < news.size(); i++) {
                if (last.equals(news.get(i).getAsJsonObject().get("contentId").getAsString())) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                throw new BadRequest(2, "没有这条资讯：" + last);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < news.size() && page.size() < size; i++) {
            page.add(news.get(i));
        }
        return object("contentInfos", page);
    }

    /** Videos, videoPageSize a page; the query "page=N" picks the page (1 first). */
    private JsonObject videoPage(String path, String query) {
        int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1;
        int size = data.get("videoPageSize").getAsInt();
        JsonArray videos = data.getAsJsonArray("videos");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < videos.size() && i < page * size; i++) {
            JsonObject video = videos.get(i).getAsJsonObject().deepCopy();
            int id = video.get("videoId").getAsInt();
            video.remove("playUrl");
            video.addProperty("playCount", String.valueOf(plays.get(id)));
            video.addProperty("likeCount", String.valueOf(likes.get(id)));
            video.addProperty("like", liked.contains(id));
            list.add(video);
        }
        JsonObject result = object("videoList", list);
        result.addProperty("nextPageUrl", page * size < videos.size() ? path + "?page=" + (page + 1) : "");
        return result;
    }

    private int videoId(JsonObject params) {
        int id = integer(params, "videoId");
        if (!likes.containsKey(id)) {
            throw new BadRequest(2, "没有这个视频：" + id);
        }
        return id;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof JsonElement) {
            object.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else {
            object.addProperty(key, (String) value);
        }
        return object;
    }

    private static String string(JsonObject params, String key) {
        if (!params.has(key) || params.get(key).isJsonNull() || params.get(key).getAsString().isEmpty()) {
            throw new BadRequest(1, "缺少参数 " + key);
        }
        return params.get(key).getAsString();
    }

    private static int integer(JsonObject params, String key) {
        try {
            return Integer.parseInt(string(params, key));
        } catch (NumberFormatException e) {
            throw new BadRequest(1, "参数 " + key + " 不是整数");
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    private static class BadRequest extends RuntimeException {
        final int rc;

        BadRequest(int rc, String message) {
            super(message);
            this.rc = rc;
        }
    }
}
