/*
 * Stand-in for the app's own HTTP API and WebSocket server, which can't be had here: keeps its
 * data in memory and listens only on this machine.
 */
package com.calrelor.im.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * The app's API on a {@link MockWebServer} bound to 127.0.0.1. Every answer is the BaseEntity
 * envelope with HTTP 200: {@code {"code":0,"msg":"ok","data":...}} on success and
 * {@code {"code":N,"msg":"reason"}} on refusal (400 a field is missing or wrong, 401 no token,
 * 403 not allowed, 404 unknown thing, 409 already done). An unknown path gets HTTP 404 with a
 * refusal envelope.
 *
 * <p>All API bases that /version/info hands out are this server's base URL: the paths of the
 * different bases (/user, /file, /knowledge, /space, /calendar, /training, /mission, /audit,
 * /version) do not overlap. Per-user data (collections, chat marks, collected knowledge nodes,
 * heartbeats) is kept per {@code token} header; a request without one counts as user "".
 */
public final class ApiServer {

    /** Path of the WebSocket; every text message is sent back to all open sockets. */
    public static final String SOCKET_PATH = "/socket";

    /** Where the object store calls back once an upload is stored (OssConfig's callbackUrl). */
    private static final String UPLOAD_CALLBACK = "/oss/notify/put/object";

    /** A route: gets the merged query, JSON or form parameters and the caller's token. */
    private interface Handler {
        Object handle(JSONObject p, String who);
    }

    /** Thrown by a route to answer with a refusal envelope. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final String[] BASES = {"calApi", "userApi", "spaceApi", "toolsApi", "gApi",
            "form", "audit", "web", "mpShop", "appcenter", "customer", "check"};

    private final MockWebServer server = new MockWebServer();
    /** Reads the pages of links sent in chats. */
    private final OkHttpClient pages = new OkHttpClient();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, RecordedRequest> lastRequests = new HashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private long nextId;
    private String baseUrl;
    private String storeUrl;
    private String storageType = "oss";

    // Set by tests: in real life this comes from releases, admins, other systems and RN pages.
    private String latestVersion;
    private int watermark;
    private JSONArray menuShown = new JSONArray();
    private JSONArray menuHidden = new JSONArray();
    private final Map<String, JSONObject> members = new LinkedHashMap<>();
    private final Map<String, JSONObject> knowledgeBases = new HashMap<>();
    private final Map<String, JSONObject> missions = new HashMap<>();
    private final Map<String, JSONObject> exams = new HashMap<>();
    private final Map<String, Integer> audits = new HashMap<>();
    private final Map<String, JSONObject> calendars = new LinkedHashMap<>();
    private final Map<String, JSONObject> events = new LinkedHashMap<>();

    // Built from what the app sends.
    private final Map<String, JSONObject> pins = new LinkedHashMap<>();
    private final Map<String, Map<String, JSONObject>> collects = new HashMap<>();
    private final Map<String, List<JSONObject>> chatmarks = new HashMap<>();
    private final Map<String, Long> heartbeats = new HashMap<>();
    private final Map<String, JSONObject> meetings = new LinkedHashMap<>();
    private final Map<String, String> accountsByToken = new HashMap<>();
    private final Map<String, JSONObject> files = new HashMap<>();
    private final Map<String, String> knowledgeFiles = new HashMap<>();
    private final Map<String, Integer> fileAuths = new HashMap<>();
    private final Map<String, Integer> linkDecisions = new HashMap<>();
    private final Map<String, Set<String>> collectedNodes = new HashMap<>();
    private final Set<String> recycledNodes = new HashSet<>();

    public ApiServer() {
        routes.put("/version/info", (p, who) -> version(p));
        // spaceApi
        routes.put("/file/upload", this::upload);
        routes.put(UPLOAD_CALLBACK, (p, who) -> uploaded(p));
        routes.put("/file/download/info", (p, who) -> ossView(readableFile(p)));
        routes.put("/file/download/url", (p, who) -> readableFile(p).getString("fullUrl"));
        routes.put("/file/etag_info", (p, who) -> etag(p));
        routes.put("/file/oss/sts", (p, who) -> sts(p));
        routes.put("/file/url/auth", (p, who) -> fileAuthGet(p));
        routes.put("/file/update/session/auth", (p, who) -> fileAuthSet(p, "id", "modeType"));
        routes.put("/file/parse/file/url", (p, who) -> parseFileUrl(p));
        routes.put("/space/apply/link/auth/status",
                (p, who) -> obj("status", linkDecisions.getOrDefault(linkKey(p), 0)));
        routes.put("/space/approve/link/auth", (p, who) -> decideLink(p));
        routes.put("/knowledge/v2/thumbnail", (p, who) -> thumbnails(p));
        routes.put("/knowledge/v2/pub/info", (p, who) -> knowledgeLink(p));
        routes.put("/knowledge/v2/structure/info", (p, who) -> structureInfo(p));
        routes.put("/knowledge/v2/update/structure", (p, who) -> updateStructure(p));
        routes.put("/knowledge/v2/collect", this::collectNodes);
        routes.put("/knowledge/v2/recycle/file", (p, who) -> recycleNodes(p));
        routes.put("/knowledge/v2/file/list/ids", this::nodeStates);
        // userApi
        routes.put("/user/create/video", (p, who) -> createMeeting(p));
        routes.put("/user/transmit/video", this::transmitMeeting);
        routes.put("/user/end/video", this::endMeeting);
        routes.put("/user/meeting/manager/control", (p, who) -> controlMeeting(p, false));
        routes.put("/user/meeting/manager/control/multi", (p, who) -> controlMeeting(p, true));
        routes.put("/user/chatmark/list", (p, who) -> obj("chatmarkList", marksOf(who)));
        routes.put("/user/add/chatmark", this::addChatmark);
        routes.put("/user/remove/chatmark", (p, who) -> moveChatmark(p, who, false));
        routes.put("/user/move/chatmark", (p, who) -> moveChatmark(p, who, true));
        routes.put("/user/web/info", this::webInfo);
        routes.put("/user/heart", (p, who) -> heart(who));
        routes.put("/user/collect/msg", this::collect);
        routes.put("/user/collect/list", (p, who) -> collectList(who));
        routes.put("/user/remove/collect", this::removeCollect);
        routes.put("/user/pin/msg", (p, who) -> pin(p));
        routes.put("/user/pin/list", (p, who) -> pinList(p));
        routes.put("/user/pin/info", (p, who) -> pins.get(need(p, "pinMsgid")));
        routes.put("/user/un/pin", (p, who) -> unpin(p));
        routes.put("/user/mass/hair", this::forward);
        routes.put("/user/member/ids", (p, who) -> memberIds(p));
        routes.put("/user/team_info",
                (p, who) -> obj("defaultWatermark", watermark, "memberCount", members.size()));
        routes.put("/user/member_app_menu_layout",
                (p, who) -> obj("menuLayoutList", copy(menuShown), "notConfigLayouts", copy(menuHidden)));
        // calApi
        routes.put("/calendar/my/calendar", (p, who) -> obj("calendarList", copy(calendars.values())));
        routes.put("/calendar/event/list", (p, who) -> eventList(p));
        // gApi
        routes.put("/training/v1/course/exam/member/answer",
                (p, who) -> known(exams, need(p, "courseMemberExamId"), "exam"));
        routes.put("/mission/v2/info", (p, who) -> known(missions, need(p, "missionId"), "mission"));
        routes.put("/audit/v1/audit/status/info", (p, who) -> obj("auditId", need(p, "auditId"),
                "auditStatus", known(audits, p.getString("auditId"), "audit")));
    }

    /** Starts listening on 127.0.0.1 at a free port; returns the base URL. */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING); // no line per request
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        baseUrl = "http://127.0.0.1:" + server.getPort();
        return baseUrl;
    }

    /** Base URL without a trailing slash, e.g. "http://127.0.0.1:40123". */
    public String url() {
        return baseUrl;
    }

    /** The WebSocket URL that /version/info hands out. */
    public String wsUrl() {
        return "ws" + baseUrl.substring("http".length()) + SOCKET_PATH;
    }

    public void shutdown() throws IOException {
        for (WebSocket socket : sockets) {
            socket.close(1001, "shutdown");
        }
        server.shutdown();
    }

    /** The last request at this path (query left out), with its token, version and lang headers. */
    public synchronized RecordedRequest lastRequest(String path) {
        return lastRequests.get(path);
    }

    /**
     * The object store that upload and download configs name (endpointUrl, and fullUrl in bucket
     * "standin": path-style for an endpoint named by address, else virtual-host-style) and its
     * kind: "oss", or "s3" with region us-east-1. Until set, they name this server as "oss".
     */
    public synchronized void setObjectStore(String endpoint, String type) {
        storeUrl = endpoint;
        storageType = type;
    }

    /** The version /version/info offers; until set, whatever version the app sends is the latest. */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** The team's defaultWatermark, as /user/team_info reports it. */
    public synchronized void setWatermark(int defaultWatermark) {
        watermark = defaultWatermark;
    }

    /**
     * The team's default tab menu: entries shown and entries left out (both empty until set). Each
     * member is told with the notice {"id":7}.
     */
    public synchronized void setMenuLayout(JSONArray shown, JSONArray hidden) {
        menuShown = shown;
        menuHidden = hidden;
        for (String member : members.keySet()) {
            notice(member, obj("id", 7));
        }
    }

    /**
     * The IM account of a login token: what the server posts for that caller comes from it. When
     * the account signed in before with another token, that sign-in is told so with the notice
     * {"token": its token}.
     */
    public synchronized void signIn(String token, String imAccid) {
        for (Map.Entry<String, String> earlier : accountsByToken.entrySet()) {
            if (earlier.getValue().equals(imAccid) && !earlier.getKey().equals(token)) {
                notice(imAccid, obj("token", earlier.getKey()));
            }
        }
        accountsByToken.put(token, imAccid);
    }

    /** A copy of the meeting with this number (theme, invited, controls), or null once ended or unknown. */
    public synchronized JSONObject meeting(String channelName) {
        JSONObject m = meetings.get(channelName);
        return m == null ? null : JSON.parseObject(m.toJSONString());
    }

    /** A team member: /user/member/ids maps accounts to members, and name shows as senderName. */
    public synchronized void addMember(String imAccid, String teamMemberId, String name) {
        members.put(imAccid, obj("imAccid", imAccid, "teamMemberId", teamMemberId, "name", name));
    }

    /**
     * A knowledge base. Keys read from info: knowledgeBaseName, knowledgeBaseIcon, shortUrl,
     * published, canEdit and canDownload (the last two true unless given).
     */
    public synchronized void putKnowledgeBase(String knowledgeBaseId, JSONObject info) {
        JSONObject kb = obj("canEdit", true, "canDownload", true);
        kb.putAll(info);
        kb.put("knowledgeBaseId", knowledgeBaseId);
        kb.put("version", 0);
        knowledgeBases.put(knowledgeBaseId, kb);
    }

    /** A mission, answered as is (plus missionId) by /mission/v2/info; the app reads fromId. */
    public synchronized void putMission(String missionId, JSONObject info) {
        missions.put(missionId, with(info, "missionId", missionId));
    }

    /** A member's exam answers, answered as is by the exam answer endpoint. */
    public synchronized void putExamAnswer(String courseMemberExamId, JSONObject answer) {
        exams.put(courseMemberExamId, with(answer, "courseMemberExamId", courseMemberExamId));
    }

    public synchronized void setAuditStatus(String auditId, int auditStatus) {
        audits.put(auditId, auditStatus);
    }

    /**
     * Saves a calendar or event change, in the shape of the app's calendar-change notification
     * (what UpdateCalendarOrEventTask takes): opeType 1 new, 2 update, 3 delete, with calendarInfo
     * and/or eventInfo. An event needs a calendar the server holds; deleting a calendar deletes
     * its events. Throws IllegalArgumentException on a malformed change.
     */
    public synchronized void applyCalendarChange(JSONObject change) {
        int opeType = change.getIntValue("opeType");
        if (opeType < 1 || opeType > 3) {
            throw new IllegalArgumentException("opeType must be 1, 2 or 3");
        }
        JSONObject cal = change.getJSONObject("calendarInfo");
        if (cal != null) {
            String id = require(cal, "calendarId");
            if (opeType == 3) {
                calendars.remove(id);
                events.values().removeIf(e -> id.equals(e.getString("calendarId")));
            } else {
                JSONObject c = calendars.getOrDefault(id,
                        obj("calendarId", id, "calendarName", id, "colorRgb", "#5258DD", "type", 1));
                for (String key : new String[] {"calendarName", "colorRgb", "type"}) {
                    c.put(key, cal.getOrDefault(key, c.get(key)));
                }
                calendars.put(id, c);
            }
        }
        JSONObject ev = change.getJSONObject("eventInfo");
        if (ev != null) {
            String id = require(ev, "eventId");
            if (opeType == 3) {
                events.remove(id);
            } else if (!calendars.containsKey(require(ev, "calendarId"))) {
                throw new IllegalArgumentException("no calendar " + ev.getString("calendarId"));
            } else {
                JSONObject e = events.getOrDefault(id, new JSONObject(true));
                e.putAll(ev);
                // The notification has repeatType and isAllDay as text; the event list sends ints.
                e.put("repeatType", Math.max(1, e.getIntValue("repeatType")));
                e.put("isAllDay", e.getIntValue("isAllDay"));
                events.put(id, e);
            }
        }
    }

    /** Records the request, reads its parameters, runs its route and wraps the answer. */
    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        lastRequests.put(path, request);
        if (SOCKET_PATH.equals(path)) {
            return "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))
                    ? new MockResponse().withWebSocketUpgrade(new Echo())
                    : respond(200, envelope(400, "websocket upgrade required", null));
        }
        Handler handler = routes.get(path);
        if (handler == null) {
            return respond(404, envelope(404, "no such endpoint: " + path, null));
        }
        String token = request.getHeader("token");
        try {
            Object data = handler.handle(params(request, url), token == null ? "" : token);
            JSONObject body = envelope(0, "ok", data);
            if (path.equals("/file/oss/sts")) {
                body.putAll((JSONObject) data); // STSTask reads the credentials at the top level
            }
            return respond(200, body);
        } catch (Refusal r) {
            return respond(200, envelope(r.code, r.getMessage(), null));
        } catch (RuntimeException e) {
            return respond(500, envelope(500, "stand-in failed: " + e, null));
        }
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        JSONObject body = obj("code", code, "msg", msg);
        if (code == 0) {
            body.put("data", data);
        }
        return body;
    }

    private static MockResponse respond(int status, JSONObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(body, SerializerFeature.WriteMapNullValue));
    }

    /** Query parameters, overlaid by the body's: a form body or a JSON object. */
    private static JSONObject params(RecordedRequest request, HttpUrl url) {
        JSONObject p = new JSONObject(true);
        String body = request.getBody().clone().readUtf8();
        String type = String.valueOf(request.getHeader("Content-Type"));
        boolean form = type.startsWith("application/x-www-form-urlencoded");
        // A form body is encoded like a query, so HttpUrl decodes it the same way.
        String encoded = url.encodedQuery() == null ? body : url.encodedQuery() + "&" + body;
        HttpUrl query = form ? url.newBuilder().encodedQuery(encoded).build() : url;
        for (String name : query.queryParameterNames()) {
            p.put(name, query.queryParameter(name));
        }
        if (!form && !body.isEmpty()) {
            try {
                p.putAll(JSON.parseObject(body));
            } catch (JSONException | ClassCastException e) {
                throw new Refusal(400, "body is not a JSON object");
            }
        }
        return p;
    }

    /** Sends every text message it gets to all open sockets, the sender included. */
    private final class Echo extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            for (WebSocket socket : sockets) {
                socket.send(text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }

    private static void refuseIf(boolean refused, int code, String msg) {
        if (refused) {
            throw new Refusal(code, msg);
        }
    }

    /** The value as non-empty text, or a refusal naming the field. A message id of 0 is unset. */
    private static String need(JSONObject p, String key) {
        String value = p.getString(key);
        refuseIf(empty(value) || key.endsWith("Msgid") && value.equals("0"), 400, key + " is required");
        return value;
    }

    private static long needLong(JSONObject p, String key) {
        try {
            return Long.parseLong(need(p, key));
        } catch (NumberFormatException e) {
            throw new Refusal(400, key + " must be a number");
        }
    }

    private static int needInt(JSONObject p, String key) {
        return (int) needLong(p, key);
    }

    /** The value as a list; an empty one is refused unless emptyOk. */
    private static JSONArray needList(JSONObject p, String key, boolean emptyOk) {
        Object value = p.get(key);
        refuseIf(!(value instanceof JSONArray) || !emptyOk && ((JSONArray) value).isEmpty(), 400,
                key + (emptyOk ? " must be a list" : " must be a non-empty list"));
        return (JSONArray) value;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String require(JSONObject o, String key) {
        if (empty(o.getString(key))) {
            throw new IllegalArgumentException(key + " is required");
        }
        return o.getString(key);
    }

    private static <T> T known(Map<String, T> map, String id, String what) {
        T value = map.get(id);
        refuseIf(value == null, 404, "unknown " + what + ": " + id);
        return value;
    }

    /** An ordered JSON object from key, value pairs. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject with(JSONObject base, String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.putAll(base);
        o.put(key, value);
        return o;
    }

    private static JSONArray copy(Iterable<?> items) {
        JSONArray a = new JSONArray();
        items.forEach(a::add);
        return a;
    }

    private String newId(String prefix) {
        return prefix + "-" + (++nextId);
    }

    /** Compares the app's version with the latest one and hands out this server's bases. */
    private JSONObject version(JSONObject p) {
        String software = need(p, "softwareId");
        String current = need(p, "versionId");
        String latest = latestVersion == null ? current : latestVersion;
        String env = empty(p.getString("env")) ? "standin" : p.getString("env");
        JSONObject urls = new JSONObject(true);
        for (String base : BASES) {
            urls.put(base, baseUrl);
        }
        urls.put("websocket", wsUrl());
        urls.put("env", env);
        boolean isLatest = compareVersions(current, latest) >= 0;
        // Update.getUpdateInfo shows serverTips, a JSON object, one "key value" line per entry.
        String tips = obj(latest, isLatest ? "is the latest version" : "is out; you have " + current).toJSONString();
        return obj("versionId", latest, "versionName", latest, "isLatest", isLatest ? 1 : 0, "isForce", 0,
                "downloadUrl", baseUrl + "/download/" + software + "-" + latest + ".apk", "serverTips", tips,
                "pipeline", p.getIntValue("pipeline"), "env", env, "serverUrl", urls.toJSONString());
    }

    /** Compares dotted versions number by number, so "1.10.0" comes after "1.9". */
    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            BigInteger u = i < x.length && !x[i].isEmpty() ? new BigInteger(x[i]) : BigInteger.ZERO;
            BigInteger v = i < y.length && !y[i].isEmpty() ? new BigInteger(y[i]) : BigInteger.ZERO;
            if (u.compareTo(v) != 0) {
                return u.compareTo(v);
            }
        }
        return 0;
    }

    /** Registers a file to upload and answers where and how to put it (OssConfig.BuildConfig's keys). */
    private JSONObject upload(JSONObject p, String who) {
        String name = need(p, "fileName");
        int uploadType = needInt(p, "uploadType");
        String kbId = p.getString("knowledgeBaseId");
        JSONObject kb = knowledgeBases.get(kbId);
        refuseIf(kb != null && !kb.getBooleanValue("canEdit"), 403, "no permission to add files to " + kbId);
        String fileId = newId("file");
        String fullName = "u" + uploadType + "/" + fileId + "/" + name;
        String endpoint = storeUrl == null ? baseUrl : storeUrl;
        HttpUrl store = HttpUrl.get(endpoint);
        // A store named by address takes the bucket in the path, one named by host in the host.
        boolean byAddress = store.host().matches("[0-9.]+|localhost");
        String fullUrl = (byAddress ? store.newBuilder().addPathSegment("standin")
                : store.newBuilder().host("standin." + store.host())).addPathSegments(fullName).build().toString();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        JSONObject f = obj("fileId", fileId, "fileName", name, "fileExt", ext, "uploadType", uploadType,
                "fullName", fullName, "storageType", storageType, "bucketName", "standin",
                "region", storageType.equals("s3") ? "us-east-1" : "standin",
                "endpointUrl", endpoint, "fullUrl", fullUrl, "url", fullUrl, "urlPath", fullUrl);
        if (p.getIntValue("duration") > 0) {
            f.put("duration", p.getIntValue("duration"));
        }
        // The store calls back with the file id in var1; a chat's file is then sent to toId.
        f.put("callbackUrl", baseUrl + UPLOAD_CALLBACK);
        f.put("callbackVar", fileId);
        if (!empty(p.getString("toId"))) {
            f.put("toId", p.getString("toId"));
            f.put("imTid", p.getString("imTid"));
            f.put("sender", accountsByToken.get(who));
        }
        if (!empty(kbId)) {
            String nodeId = newId("kbfile");
            f.put("knowledgeBaseId", kbId);
            f.put("knowledgeBaseFileId", nodeId);
            knowledgeFiles.put(nodeId, fileId);
        }
        files.put(fileId, f);
        return ossView(f);
    }

    /**
     * The store's callback for a stored object (its JSON body: bucket, object, size, etag, var1 the
     * file id). The file takes its size; one uploaded for a chat (toId) then goes to the chat as
     * the file card, from the account that asked for the upload.
     */
    private JSONObject uploaded(JSONObject p) {
        JSONObject f = known(files, need(p, "var1"), "file");
        refuseIf(!f.getString("fullName").equals(p.getString("object")), 400, "object is not the file's");
        f.put("fileSize", needLong(p, "size"));
        if (f.containsKey("toId")) {
            String from = f.getString("sender");
            refuseIf(from == null, 401, "not signed in");
            String to = f.getString("toId");
            boolean team = !empty(f.getString("imTid"));
            JSONObject card = obj("type", 1014, "id", 4, "fileId", f.getString("fileId"),
                    "fileName", f.getString("fileName"), "fileSize", f.getLongValue("fileSize"),
                    "url", f.getString("fullUrl"), "ownerId", memberIdOf(from), "share", 1,
                    "authList", readers(team ? members.keySet() : List.of(to), from));
            postCard(card, from, to, team ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
        }
        return obj("fileId", f.getString("fileId"), "fileSize", f.getLongValue("fileSize"));
    }

    /** Read-only (auth 1) for each receiver but the sender: the peer, or in a team every member the server knows. */
    private static JSONArray readers(Iterable<String> receivers, String from) {
        JSONArray list = new JSONArray();
        for (String accid : receivers) {
            if (!accid.equals(from)) {
                list.add(obj("imAccid", accid, "auth", 1));
            }
        }
        return list;
    }

    /** The file, refused when unknown or when the knowledge base it is asked through forbids downloads. */
    private JSONObject readableFile(JSONObject p) {
        JSONObject f = known(files, need(p, "fileId"), "file");
        JSONObject kb = knowledgeBases.get(p.getString("knowledgeBaseId"));
        refuseIf(kb != null && !kb.getBooleanValue("canDownload"), 403,
                "no permission to download from " + p.getString("knowledgeBaseId"));
        return f;
    }

    /** The file's record plus fresh short-lived credentials under id, secret and token. */
    private JSONObject ossView(JSONObject f) {
        JSONObject view = with(f, "needAuth", "true");
        view.putAll(obj("id", newId("key"), "secret", newId("secret"), "token", newId("sts")));
        return view;
    }

    private JSONObject etag(JSONObject p) {
        JSONObject f = known(files, need(p, "fileId"), "file");
        return obj("fileId", f.getString("fileId"), "etag", ByteString.encodeUtf8(f.getString("fullName")).md5().hex());
    }

    private JSONObject thumbnails(JSONObject p) {
        JSONArray list = new JSONArray();
        for (Object id : needList(p, "fileIds", false)) {
            JSONObject f = known(files, String.valueOf(id), "file");
            list.add(obj("fileId", f.getString("fileId"), "thumbnailPath", "thumb/" + f.getString("fullName")));
        }
        return obj("fileThumbnails", list);
    }

    /** Storage credentials, asked for with a form body; they are also put at the top level. */
    private JSONObject sts(JSONObject p) {
        need(p, "apiToken");
        need(p, "objectKey");
        return obj("StatusCode", "200", "AccessKeyId", newId("key"),
                "AccessKeySecret", newId("secret"), "SecurityToken", newId("sts"),
                "Expiration", Instant.ofEpochMilli(System.currentTimeMillis() + 3_600_000L).toString());
    }

    /** A file's permission in a session: 1 read-only (the default), 2 can edit. */
    private JSONObject fileAuthGet(JSONObject p) {
        String fileId = need(p, "fileId");
        String session = need(p, "shareId");
        return obj("fileId", fileId, "shareId", session, "auth", fileAuths.getOrDefault(fileId + "|" + session, 1));
    }

    private JSONObject fileAuthSet(JSONObject p, String sessionKey, String authKey) {
        String fileId = need(p, "fileId");
        String session = need(p, sessionKey);
        int auth = needInt(p, authKey);
        refuseIf(auth != 1 && auth != 2, 400, authKey + " must be 1 (read-only) or 2 (can edit)");
        fileAuths.put(fileId + "|" + session, auth);
        return obj("fileId", fileId, "shareId", session, "auth", auth);
    }

    /** With changeAuth this sets a file's permission in a session; without, it resolves a cloud file link. */
    private JSONObject parseFileUrl(JSONObject p) {
        if (p.containsKey("changeAuth")) {
            return fileAuthSet(p, "receiverId", "changeAuth");
        }
        String url = need(p, "url");
        JSONObject f = known(files, need(p, "fileId"), "file link");
        return obj("fileId", f.getString("fileId"), "fileName", f.getString("fileName"), "url", url);
    }

    private static String linkKey(JSONObject p) {
        return need(p, "fileId") + "|" + need(p, "teamMemberId");
    }

    /** Agrees (1) to or rejects (3) a member's request for a file's public link, once; until then its status is 0. */
    private JSONObject decideLink(JSONObject p) {
        String key = linkKey(p);
        int mode = needInt(p, "mode");
        refuseIf(mode != 1 && mode != 3, 400, "mode must be 1 (agree) or 3 (reject)");
        refuseIf(linkDecisions.containsKey(key), 409, "request already handled");
        linkDecisions.put(key, mode);
        return obj("status", mode);
    }

    /**
     * Looks a knowledge base up by id or short link. The app sends a publish link's id under
     * shortUrl and a share link's key under knowledgeBaseId, so each value is tried against both.
     * The answer holds only KnowledgeLink's keys, as the app merges it into a message attachment.
     */
    private JSONObject knowledgeLink(JSONObject p) {
        Set<String> asked = new HashSet<>();
        for (String key : new String[] {"shortUrl", "knowledgeBaseId"}) {
            if (!empty(p.getString(key))) {
                asked.add(p.getString(key));
            }
        }
        refuseIf(asked.isEmpty(), 400, "shortUrl or knowledgeBaseId is required");
        for (JSONObject kb : knowledgeBases.values()) {
            if (asked.contains(kb.getString("knowledgeBaseId")) || asked.contains(kb.getString("shortUrl"))) {
                return obj("knowledgeBaseId", kb.getString("knowledgeBaseId"),
                        "knowledgeBaseName", kb.getString("knowledgeBaseName"),
                        "knowledgeBaseIcon", kb.getString("knowledgeBaseIcon"),
                        "published", kb.getBooleanValue("published"));
            }
        }
        throw new Refusal(404, "no knowledge base for this link");
    }

    private JSONObject structureInfo(JSONObject p) {
        JSONObject kb = known(knowledgeBases, need(p, "knowledgeBaseId"), "knowledge base");
        return obj("knowledgeBaseId", kb.getString("knowledgeBaseId"), "canEdit", kb.getBooleanValue("canEdit"),
                "canDownload", kb.getBooleanValue("canDownload"), "version", kb.getIntValue("version"));
    }

    /** Notes a change under a node; each one raises the structure's version. */
    private JSONObject updateStructure(JSONObject p) {
        JSONObject kb = known(knowledgeBases, need(p, "knowledgeBaseId"), "knowledge base");
        String nodeId = need(p, "nodeId");
        refuseIf(!kb.getBooleanValue("canEdit"), 403, "no permission to edit " + kb.getString("knowledgeBaseId"));
        kb.put("version", kb.getIntValue("version") + 1);
        return obj("knowledgeBaseId", kb.getString("knowledgeBaseId"), "nodeId", nodeId,
                "version", kb.getIntValue("version"));
    }

    /** Refuses the whole list when one of its nodes is in the recycle bin. */
    private JSONArray liveNodes(JSONObject p) {
        JSONArray ids = needList(p, "knowledgeBaseFileIds", false);
        for (Object id : ids) {
            refuseIf(recycledNodes.contains(String.valueOf(id)), 409, "file is in the recycle bin: " + id);
        }
        return ids;
    }

    private JSONObject collectNodes(JSONObject p, String who) {
        JSONArray ids = liveNodes(p);
        Set<String> mine = collectedNodes.computeIfAbsent(who, k -> new HashSet<>());
        ids.forEach(id -> mine.add(String.valueOf(id)));
        return obj("collected", ids);
    }

    /** Moves nodes to the recycle bin, which also takes them out of everyone's collection. */
    private JSONObject recycleNodes(JSONObject p) {
        JSONArray ids = liveNodes(p);
        for (Object id : ids) {
            recycledNodes.add(String.valueOf(id));
            collectedNodes.values().forEach(set -> set.remove(String.valueOf(id)));
        }
        return obj("recycled", ids);
    }

    /** Each node's collect state for the caller, in the order of baseFileIds. */
    private JSONObject nodeStates(JSONObject p, String who) {
        known(knowledgeBases, need(p, "knowledgeBaseId"), "knowledge base");
        JSONArray baseIds = needList(p, "baseFileIds", false);
        JSONArray fileIds = p.get("fileIds") instanceof JSONArray ? p.getJSONArray("fileIds") : new JSONArray();
        Set<String> mine = collectedNodes.getOrDefault(who, Collections.emptySet());
        JSONArray list = new JSONArray();
        for (int i = 0; i < baseIds.size(); i++) {
            String id = baseIds.getString(i);
            String fileId = i < fileIds.size() ? fileIds.getString(i) : knowledgeFiles.get(id);
            list.add(obj("knowledgeBaseFileId", id, "fileId", fileId,
                    "collect", mine.contains(id), "recycled", recycledNodes.contains(id)));
        }
        return obj("baseFiles", list);
    }

    /** The channel id is a number and the channel name (the meeting number members join by) has 9 digits. */
    private JSONObject createMeeting(JSONObject p) {
        long n = ++nextId;
        JSONObject m = obj("channelId", String.valueOf(n), "channelName", String.valueOf(100000000 + n), "theme", need(p, "theme"),
                "invited", new JSONArray(), "controls", new JSONArray());
        meetings.put(m.getString("channelName"), m);
        return obj("channelId", m.getString("channelId"), "channelName", m.getString("channelName"));
    }

    /** Forwards the meeting: each team ({id, type 1}) gets its card, posted from the caller's account. */
    private JSONObject transmitMeeting(JSONObject p, String who) {
        String channelId = need(p, "channelId");
        JSONArray to = needList(p, "toList", false);
        for (JSONObject m : meetings.values()) {
            if (channelId.equals(m.getString("channelId"))) {
                for (Object target : to) {
                    if (target instanceof JSONObject && ((JSONObject) target).getIntValue("type") == 1) {
                        postMeetingCard(m, ((JSONObject) target).getString("id"), who);
                    }
                }
                m.getJSONArray("invited").addAll(to);
                return obj("channelId", channelId, "invited", m.getJSONArray("invited").size());
            }
        }
        throw new Refusal(404, "unknown channel: " + channelId);
    }

    /** The meeting card (custom message 1004) in the team, as the IM server would send it. */
    private void postMeetingCard(JSONObject m, String teamId, String who) {
        String from = accountsByToken.get(who);
        refuseIf(from == null, 401, "not signed in");
        JSONObject data = obj("teamId", teamId, "channelId", Long.parseLong(m.getString("channelId")),
                "channelName", m.getString("channelName"), "meetingSubject", m.getString("theme"),
                "duration", System.currentTimeMillis(), "from", from, "fromNick", nameOf(from), "scene", "team");
        postCard(obj("type", 1004, "data", data), from, teamId, SessionTypeEnum.Team);
    }

    /**
     * Ends the meeting: each team it was sent to gets the close-meeting message (custom message
     * 1054 with its channel and subject), posted from the caller's account.
     */
    private JSONObject endMeeting(JSONObject p, String who) {
        String name = need(p, "channelName");
        JSONObject m = known(meetings, name, "channel");
        for (Object target : m.getJSONArray("invited")) {
            if (target instanceof JSONObject && ((JSONObject) target).getIntValue("type") == 1) {
                String from = accountsByToken.get(who);
                refuseIf(from == null, 401, "not signed in");
                JSONObject close = obj("type", 1054, "channelId", m.getString("channelId"), "channelName", name,
                        "ext", obj("meetingSubject", m.getString("theme")));
                postCard(close, from, ((JSONObject) target).getString("id"), SessionTypeEnum.Team);
            }
        }
        meetings.remove(name);
        return obj("channelName", name, "ended", true);
    }

    /** Records a control command; a single one needs a target account, a multi one a (maybe empty) list. */
    private JSONObject controlMeeting(JSONObject p, boolean multi) {
        JSONObject m = known(meetings, need(p, "channelName"), "channel");
        JSONObject c = obj("channelName", m.getString("channelName"), "controlId", needInt(p, "controlId"),
                "controlData", String.valueOf(p.getOrDefault("controlData", "")),
                "targetAccid", multi ? needList(p, "targetAccid", true) : need(p, "targetAccid"));
        if (multi) {
            c.put("targetRange", p.getIntValue("targetRange"));
        }
        m.getJSONArray("controls").add(c);
        return c;
    }

    private List<JSONObject> marksOf(String who) {
        return chatmarks.computeIfAbsent(who, k -> new ArrayList<>());
    }

    /** The session a mark names: imAccidMark for a chat, imTidMark for a team. */
    private static String markKey(JSONObject p) {
        refuseIf(empty(p.getString("imAccidMark")) && empty(p.getString("imTidMark")), 400,
                "imAccidMark or imTidMark is required");
        return p.getString("imAccidMark") + "|" + p.getString("imTidMark");
    }

    private JSONObject markOf(String who, String key) {
        for (JSONObject mark : marksOf(who)) {
            if (key.equals(markKey(mark))) {
                return mark;
            }
        }
        return null;
    }

    private JSONObject addChatmark(JSONObject p, String who) {
        refuseIf(markOf(who, markKey(p)) != null, 409, "session is already marked");
        JSONObject mark = obj("chatmarkType", p.getIntValue("chatmarkType"), "imAccidMark", p.getString("imAccidMark"),
                "imTidMark", p.getString("imTidMark"));
        marksOf(who).add(0, mark);
        marksChanged(who);
        return mark;
    }

    /** Removes a mark, and with toFront puts it back first in the list. */
    private JSONObject moveChatmark(JSONObject p, String who, boolean toFront) {
        JSONObject mark = markOf(who, markKey(p));
        refuseIf(mark == null, 404, "session is not marked");
        marksOf(who).remove(mark);
        if (toFront) {
            marksOf(who).add(0, mark);
        }
        marksChanged(who);
        return mark;
    }

    /** The caller's account, when signed in, is told its marks changed with the notice {"id":2}. */
    private void marksChanged(String who) {
        if (accountsByToken.containsKey(who)) {
            notice(accountsByToken.get(who), obj("id", 2));
        }
    }

    /**
     * Takes a link sent in a chat (type 1 to an account, 2 to a team) and sends it there as the
     * link card, from the caller's account, titled with the page's title.
     */
    private JSONObject webInfo(JSONObject p, String who) {
        String url = need(p, "url");
        HttpUrl parsed = HttpUrl.parse(url);
        refuseIf(parsed == null, 400, "url is not an http(s) link");
        int type = needInt(p, "type");
        refuseIf(type != 1 && type != 2, 400, "type must be 1 (person) or 2 (team)");
        String from = accountsByToken.get(who);
        refuseIf(from == null, 401, "not signed in");
        String title = pageTitle(parsed);
        JSONObject card = obj("type", 1014, "id", 1, "msgId", p.getString("msgId"), "url", url, "title", title);
        postCard(card, from, need(p, "toId"), type == 2 ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
        return obj("msgId", p.getString("msgId"), "toId", p.getString("toId"), "type", type,
                "url", url, "title", title);
    }

    /** The text of the page's {@code <title>}, or the link's host when the page can't be read. */
    private String pageTitle(HttpUrl url) {
        try (Response page = pages.newCall(new Request.Builder().url(url).build()).execute()) {
            Matcher title = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                    .matcher(page.body().string());
            if (page.isSuccessful() && title.find() && !title.group(1).trim().isEmpty()) {
                return title.group(1).trim();
            }
        } catch (IOException e) {
            // Unreachable: the host stands for the page.
        }
        return url.host();
    }

    /** A notice of the server (a custom notification of the app's JSON form) to the account's running apps. */
    private static void notice(String account, JSONObject content) {
        NimCloud.as(account).sendNotification(account, SessionTypeEnum.P2P, content.toJSONString(), true);
    }

    /** Sends the card (a custom message of the app's JSON form) as the IM server would. */
    private static void postCard(JSONObject card, String from, String to, SessionTypeEnum session) {
        String json = card.toJSONString();
        MsgAttachment attachment = send -> json;
        post(MessageBuilder.createCustomMessage(to, session, attachment), from);
    }

    /** Sends the message from the account through the IM stand-in, as the IM server would. */
    private static void post(IMMessage message, String from) {
        int code = NimCloud.as(from).send(message);
        refuseIf(code != NimCloud.CODE_OK, 403, "cannot send to " + message.getSessionId() + ": " + code);
    }

    private String memberIdOf(String accid) {
        JSONObject m = members.get(accid);
        return m == null ? accid : m.getString("teamMemberId");
    }

    private JSONObject heart(String who) {
        refuseIf(who.isEmpty(), 401, "not signed in");
        heartbeats.put(who, System.currentTimeMillis());
        return obj("online", true, "lastBeat", heartbeats.get(who));
    }

    private String nameOf(String accid) {
        JSONObject m = members.get(accid);
        return m == null ? accid : m.getString("name");
    }

    /** The sender's avatar from a message description, which must be a JSON object. */
    private static String avatarOf(String desc) {
        try {
            JSONObject convert = JSON.parseObject(desc);
            return convert == null ? null : convert.getString("avatar");
        } catch (JSONException | ClassCastException e) {
            throw new Refusal(400, "message description is not a JSON object");
        }
    }

    private JSONObject collect(JSONObject p, String who) {
        String id = need(p, "bookmarkMsgid");
        String desc = need(p, "bookmarkDesc");
        String sender = need(p, "imAccidFrom");
        Map<String, JSONObject> mine = collects.computeIfAbsent(who, k -> new LinkedHashMap<>());
        refuseIf(mine.containsKey(id), 409, "message already collected");
        JSONObject c = obj("bookmarkMsgid", id, "bookmarkDesc", desc, "senderImAccid", sender,
                "senderName", nameOf(sender), "senderIcon", avatarOf(desc),
                "groupImTid", p.getString("imTidFrom"), "groupName", p.getString("imTidFrom"),
                "collectTime", System.currentTimeMillis());
        mine.put(id, c);
        return c;
    }

    /** The caller's collections, newest first, with bookmarkDesc as sent: the app sorts them into tabs by its type. */
    private JSONObject collectList(String who) {
        List<JSONObject> list = new ArrayList<>(collects.getOrDefault(who, Collections.emptyMap()).values());
        Collections.reverse(list);
        return obj("collectList", list);
    }

    private JSONObject removeCollect(JSONObject p, String who) {
        String id = need(p, "bookmarkMsgid");
        JSONObject removed = collects.getOrDefault(who, new HashMap<>()).remove(id);
        refuseIf(removed == null, 404, "message is not collected: " + id);
        return removed;
    }

    private JSONObject pin(JSONObject p) {
        String id = need(p, "pinMsgid");
        refuseIf(pins.containsKey(id), 409, "message already pinned");
        String desc = need(p, "pinDesc");
        avatarOf(desc);
        JSONObject pin = obj("pinMsgid", id, "pinDesc", desc, "pinerImAccid", need(p, "imAccid"),
                "msgTime", String.valueOf(p.getLongValue("msgTime")),
                "imTidFrom", empty(p.getString("imTidFrom")) ? "" : p.getString("imTidFrom"),
                "imAccidFrom", need(p, "imAccidFrom"), "imAccidSender", p.getString("imAccidSender"),
                "senderName", nameOf(p.getString("imAccidSender")));
        pins.put(id, pin);
        return pin;
    }

    /** Pins of a team (imTidFrom) or, without one, of the chat between imAccid and imAccidFrom. */
    private JSONObject pinList(JSONObject p) {
        String tid = p.getString("imTidFrom");
        Set<String> pair = empty(tid) ? new HashSet<>(List.of(need(p, "imAccid"), need(p, "imAccidFrom"))) : null;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject pin : pins.values()) {
            boolean match = pair == null ? tid.equals(pin.getString("imTidFrom"))
                    : pin.getString("imTidFrom").isEmpty()
                    && pair.equals(new HashSet<>(List.of(pin.getString("pinerImAccid"), pin.getString("imAccidFrom"))));
            if (match) {
                list.add(pin);
            }
        }
        return obj("pinList", list);
    }

    private JSONObject unpin(JSONObject p) {
        String id = need(p, "pinMsgid");
        JSONObject pin = pins.get(id);
        String tid = p.getString("imTid");
        refuseIf(pin == null || !empty(tid) && !tid.equals(pin.getString("imTidFrom")), 404,
                "message is not pinned: " + id);
        return pins.remove(id);
    }

    /** Sends the forwarded message to each account and team named, from the caller's account. */
    private JSONObject forward(JSONObject p, String who) {
        refuseIf(!(p.get("msg") instanceof JSONObject), 400, "msg must be a message object");
        JSONArray accounts = needList(p, "imAccids", true);
        JSONArray teams = needList(p, "groupIds", true);
        refuseIf(accounts.size() + teams.size() == 0, 400, "no receiver given");
        String from = accountsByToken.get(who);
        refuseIf(from == null, 401, "not signed in");
        for (Object to : accounts) {
            post(forwarded(p.getJSONObject("msg"), String.valueOf(to), SessionTypeEnum.P2P), from);
        }
        for (Object to : teams) {
            post(forwarded(p.getJSONObject("msg"), String.valueOf(to), SessionTypeEnum.Team), from);
        }
        return obj("receivers", accounts.size() + teams.size());
    }

    /**
     * The message that msg (the app's description of one: type "text", "image", "audio", "video"
     * or "custom-…" with its text, file or content) stands for, to one receiver.
     */
    private static IMMessage forwarded(JSONObject msg, String to, SessionTypeEnum session) {
        String type = String.valueOf(msg.getString("type"));
        if (type.equals("text")) {
            return MessageBuilder.createTextMessage(to, session, msg.getString("text"));
        }
        if (type.startsWith("custom")) {
            String json = String.valueOf(msg.get("content"));
            MsgAttachment attachment = send -> json;
            return MessageBuilder.createCustomMessage(to, session, attachment);
        }
        Object value = msg.get("file");
        JSONObject file = value instanceof String ? JSON.parseObject((String) value) : (JSONObject) value;
        refuseIf(file == null, 400, "msg of type " + type + " has no file");
        IMMessage message;
        switch (type) {
            case "image":
                message = MessageBuilder.createImageMessage(to, session, null);
                ((ImageAttachment) message.getAttachment()).setWidth(file.getIntValue("w"));
                ((ImageAttachment) message.getAttachment()).setHeight(file.getIntValue("h"));
                break;
            case "audio":
                message = MessageBuilder.createAudioMessage(to, session, null, file.getLongValue("dur"));
                break;
            case "video":
                message = MessageBuilder.createVideoMessage(to, session, null, 0, file.getIntValue("w"),
                        file.getIntValue("h"), file.getString("name"));
                break;
            default:
                throw new Refusal(400, "msg of type " + type + " cannot be forwarded");
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        attachment.setUrl(file.getString("url"));
        attachment.setSize(file.getLongValue("size"));
        attachment.setMd5(file.getString("md5"));
        attachment.setExtension(file.getString("ext"));
        return message;
    }

    /** The members of the given accounts, each {imAccid, teamMemberId}; unknown accounts are left out. */
    private JSONObject memberIds(JSONObject p) {
        JSONArray list = new JSONArray();
        for (Object accid : needList(p, "imAccids", false)) {
            JSONObject m = members.get(String.valueOf(accid));
            if (m != null) {
                list.add(obj("imAccid", m.getString("imAccid"), "teamMemberId", m.getString("teamMemberId")));
            }
        }
        return obj("memberList", list);
    }

    /** Events of the listed calendars that touch [startTime, endTime]; a repeating one lasts until its truncateTime. */
    private JSONObject eventList(JSONObject p) {
        long start = needLong(p, "startTime");
        long end = needLong(p, "endTime");
        refuseIf(end < start, 400, "endTime is before startTime");
        Set<String> wanted = new HashSet<>();
        for (Object c : needList(p, "calendarList", true)) {
            if (c instanceof JSONObject) {
                wanted.add(((JSONObject) c).getString("calendarId"));
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : events.values()) {
            long until = e.getIntValue("repeatType") <= 1 ? e.getLongValue("endTime")
                    : e.getLongValue("truncateTime") == 0 ? Long.MAX_VALUE : e.getLongValue("truncateTime");
            if (wanted.contains(e.getString("calendarId")) && e.getLongValue("startTime") <= end && until >= start) {
                list.add(e);
            }
        }
        return obj("eventList", list);
    }
}
