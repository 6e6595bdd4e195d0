/*
 * Stand-in for the app's HTTP JSON API server (the host behind HttpConstant.constAdrress, i.e.
 * DebugUtil.getUrl()), which can't be had. Written from the app's calls (Networker and the workers in
 * network/worker) and from the entity classes that read its replies; not from any real server.
 *
 * It listens on loopback only, checks the `sign` Networker computes (HMAC-SHA1, key "apisecret", over the
 * sorted "k=v&..." of all other params, lowercase hex), keeps its state in memory (accounts, SMS codes,
 * tokens, profiles, uploaded files, incomes, feedback, complaints, call reports, notices, logs) and
 * answers {"status", "message", "data"}. Uploaded files are served back at GET /files/<name>. Issued SMS
 * codes are printed to System.out, since no phone receives them.
 *
 * In tests: ApiServer s = new ApiServer().start(0); s.url() -> "http://127.0.0.1:<port>"; s.stop().
 * On its own: java -cp <this>:fastjson.jar com.cyrelin.stub.ApiServer <port> [mobile password]
 * (the optional mobile/password add an approved host account with some incomes).
 */
package com.cyrelin.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ApiServer {

    /** One account: a host (role 1) or a player (role 0). Tests may change the fields directly. */
    public static class Account {
        public long uid;
        public String mobile, password, token, imToken, imRcToken, clientNumber, clientPwd;
        public int role = 1, state, gender, age, price, categoryId;
        public String nickname, avatar, signature, birthday, topics, voice, voiceUrl,
                voiceDuration, relationship, personality, subtitle;
        public List<String> tags = new ArrayList<>(), photos = new ArrayList<>();
        /** Income records: time, consumeType (2 call, 3 flowers), startTime, endTime, duration, consume... */
        public final List<Map<String, Object>> incomes = new ArrayList<>();
    }

    /** A reply other than 200, thrown by the endpoint code. */
    private static class Fail extends Exception {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** A parsed request: decoded params, the raw (as sent) params, and uploaded file parts. */
    private static class Req {
        final Map<String, String> params = new HashMap<>(), raw = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String key) { return params.get(key); }

        String need(String key) throws Fail {
            String v = params.get(key);
            if (v == null || v.isEmpty()) throw new Fail(1004, "缺少参数 " + key);
            return v;
        }
    }

    public static final int WRONG_PASSWORD = 1001, BAD_SMS_CODE = 1002, MOBILE_TAKEN = 1003, BAD_PARAM = 1004,
            BAD_SIGN = 1005, NO_ACCOUNT = 1006, NO_PATH = 404;
    private static final String SECRET = "apisecret";
    private static final SecureRandom RANDOM = new SecureRandom();

    private HttpServer server;
    private final Map<String, Account> byMobile = new LinkedHashMap<>();
    private final Map<Long, Account> byUid = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** Tokens no longer valid, with the status they answer: 431 expired, 432 elsewhere, 433 role changed. */
    private final Map<String, Integer> deadTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>(), complaints = new ArrayList<>(),
            reports = new ArrayList<>(), notices = new ArrayList<>(), logs = new ArrayList<>();
    private final List<String> tags = new ArrayList<>(), categories = new ArrayList<>();
    private final JSONObject options = new JSONObject();
    private String version, versionContent, apkName, defaultAvatar;
    private Integer forcedStatus;
    private String forcedMessage;
    private long nextHostUid = 10001, nextPlayerUid = 20001;
    private int fileSeq, orderSeq;

    public ApiServer() {
        tags.addAll(Arrays.asList("温柔体贴", "声音好听", "善解人意", "幽默风趣", "知心姐姐", "夜猫子", "唱歌好听", "爱聊天"));
        categories.addAll(Arrays.asList("推荐", "女生", "男生"));
        options.put("personality", Arrays.asList("温柔", "活泼", "安静", "幽默", "知性"));
        options.put("topics", Arrays.asList("情感", "电影", "音乐", "旅行", "美食", "游戏", "读书", "星座"));
        options.put("sound", Arrays.asList("萝莉音", "少女音", "御姐音", "温柔音", "正太音", "青年音"));
        defaultAvatar = storeFile(png(), ".png");
        for (int i = 0; i < 24; i++) {
            Account p = new Account();
            p.uid = nextPlayerUid++;
            p.role = 0;
            p.state = 2;
            p.gender = i % 2 == 0 ? 2 : 1;
            p.categoryId = p.gender == 2 ? 2 : 3;
            p.age = 18 + i % 20;
            p.nickname = "玩家" + (i + 1);
            p.avatar = defaultAvatar;
            p.subtitle = i % 3 == 0 ? "在线" : "离线";
            byUid.put(p.uid, p);
        }
    }

    // ---------------------------------------------------------------- life cycle

    public synchronized ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** "http://127.0.0.1:<port>", without a trailing slash (the app appends paths such as "/account/login"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) {
            Account a = s.addAccount(args[1], args[2], 1, 2);
            s.seedIncomes(a);
            System.out.println("account " + a.mobile + " uid " + a.uid + " token " + a.token);
        }
        System.out.println("API stand-in listening on " + s.url());
    }

    // ---------------------------------------------------------------- test hooks

    /** Adds a host (role 1) with a complete profile, logged in (token issued). */
    public Account addAccount(String mobile, String password, int state) {
        return addAccount(mobile, password, 1, state);
    }

    public synchronized Account addAccount(String mobile, String password, int role, int state) {
        Account a = newAccount(mobile, passwordHash(password));
        a.role = role;
        a.state = state;
        a.nickname = "主播" + a.uid;
        a.gender = 2;
        a.age = 20;
        a.avatar = defaultAvatar;
        a.signature = "你好";
        a.tags.add(tags.get(0));
        a.price = 100;
        a.photos.add(defaultAvatar);
        fillVoiceAccount(a);
        issueToken(a, 432);
        return a;
    }

    /** Adds a few call and flower incomes over the last two months, newest first. */
    public synchronized void seedIncomes(Account a) {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 14; i++) {
            Account peer = byUid.get(20001L + i % 5);
            long time = now - i * 5L * 86400 - 3600;
            if (i % 3 == 2) addIncome(a, peer, 3, time, 0, 1 + i % 4);
            else addIncome(a, peer, 2, time, 60 + 45 * i, 0);
        }
    }

    /** consumeType 2: a call of `duration` seconds at the host's price per started minute; 3: `flowers` flowers at 100 each. */
    public synchronized Map<String, Object> addIncome(Account a, Account peer, int consumeType, long time, int duration, int flowers) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("time", time);
        r.put("consumeType", consumeType);
        r.put("startTime", consumeType == 2 ? time : 0);
        r.put("endTime", consumeType == 2 ? time + duration : 0);
        r.put("duration", duration);
        r.put("flowers", flowers);
        r.put("consume", consumeType == 2 ? (long) Math.max(a.price, 1) * ((duration + 59) / 60) : 100L * flowers);
        r.put("uid", peer.uid);
        r.put("nickname", peer.nickname);
        r.put("avatar", peer.avatar);
        r.put("orderNo", String.format("T%d%06d", a.uid, ++orderSeq));
        int at = 0;
        while (at < a.incomes.size() && ((Long) a.incomes.get(at).get("time")) > time) at++;
        a.incomes.add(at, r);
        return r;
    }

    public synchronized Account account(String mobile) { return byMobile.get(mobile); }

    public synchronized Account account(long uid) { return byUid.get(uid); }

    /** The code last issued to this mobile for "register" or "resetpwd", or null. */
    public synchronized String lastSmsCode(String mobile, String purpose) { return smsCodes.get(mobile + "/" + purpose); }

    /** The next API request (any path except /files) answers this status and message. */
    public synchronized void forceStatus(int status, String message) { forcedStatus = status; forcedMessage = message; }

    /** Requests with this token answer 431 from now on. */
    public synchronized void expireToken(String token) { kill(token, 431); }

    /** Logs the account in "elsewhere": its token answers 432, and the new token is returned. */
    public synchronized String loginElsewhere(Account a) { return issueToken(a, 432); }

    /** Changes the account's role; its token answers 433 until it logs in again. */
    public synchronized void setRole(Account a, int role) { a.role = role; kill(a.token, 433); a.token = null; }

    /** Publishes a newest version; its apk is served from /files. */
    public synchronized void setVersion(String version, String content) {
        byte[] apk = new byte[256 * 1024];
        RANDOM.nextBytes(apk);
        if (apkName != null) files.remove(apkName);
        apkName = "app-" + version + ".apk";
        files.put(apkName, apk);
        this.version = version;
        this.versionContent = content;
    }

    public synchronized byte[] file(String name) { return files.get(name); }

    public synchronized int hits(String path) { return hits.getOrDefault(path, 0); }

    public synchronized List<Map<String, String>> feedbacks() { return new ArrayList<>(feedbacks); }

    public synchronized List<Map<String, String>> complaints() { return new ArrayList<>(complaints); }

    /** Call reports; each holds its params plus "path" (/order/startTalk or /order/endTalk). */
    public synchronized List<Map<String, String>> reports() { return new ArrayList<>(reports); }

    public synchronized List<Map<String, String>> notices() { return new ArrayList<>(notices); }

    /** Uploaded logs; each holds its params plus "fileName" and "content". */
    public synchronized List<Map<String, String>> logs() { return new ArrayList<>(logs); }

    /** What the app sends as password: md5(sha1(password)), both lowercase hex. */
    public static String passwordHash(String password) {
        return hex(digest("MD5", hex(digest("SHA-1", password))));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                if (name.indexOf('@') >= 0) name = name.substring(0, name.indexOf('@'));
                byte[] data = file(name);
                if (data == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, contentType(name), data);
                }
                return;
            }
            Req r = parse(ex);
            JSONObject answer;
            synchronized (this) {
                answer = answer(path, r);
            }
            reply(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Req r) {
        hits.merge(path, 1, Integer::sum);
        JSONObject o = new JSONObject();
        if (forcedStatus != null) {
            o.put("status", forcedStatus);
            o.put("message", forcedMessage);
            o.put("data", null);
            forcedStatus = null;
            return o;
        }
        try {
            if (!signOk(r)) throw new Fail(BAD_SIGN, "签名错误");
            Object[] result = dispatch(path, r);
            o.put("status", result[0]);
            o.put("message", result[1]);
            o.put("data", result[2]);
        } catch (Fail f) {
            o.put("status", f.status);
            o.put("message", f.getMessage());
            o.put("data", null);
        }
        return o;
    }

    /** Returns {status, message, data}. */
    private Object[] dispatch(String path, Req r) throws Fail {
        Account a;
        switch (path) {
            case "/account/sms": {
                String mobile = mobile(r);
                String purpose = r.need("purpose");
                if (purpose.equals("register") && byMobile.containsKey(mobile)) throw new Fail(MOBILE_TAKEN, "该手机号已注册");
                if (purpose.equals("resetpwd") && !byMobile.containsKey(mobile)) throw new Fail(NO_ACCOUNT, "该手机号未注册");
                if (!purpose.equals("register") && !purpose.equals("resetpwd")) throw new Fail(BAD_PARAM, "未知用途");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(mobile + "/" + purpose, code);
                System.out.println("[ApiServer] SMS code for " + mobile + " (" + purpose + "): " + code);
                return ok("验证码已发送", null);
            }
            case "/account/register": {
                String mobile = mobile(r);
                if (byMobile.containsKey(mobile)) throw new Fail(MOBILE_TAKEN, "该手机号已注册");
                useSmsCode(mobile, "register", r);
                a = newAccount(mobile, r.need("password"));
                issueToken(a, 432);
                return ok("注册成功", register(a));
            }
            case "/account/resetpwd": {
                String mobile = mobile(r);
                a = byMobile.get(mobile);
                if (a == null) throw new Fail(NO_ACCOUNT, "该手机号未注册");
                useSmsCode(mobile, "resetpwd", r);
                a.password = r.need("password");
                issueToken(a, 431);
                return ok("密码已重置", register(a));
            }
            case "/account/login": {
                a = byMobile.get(r.need("mobile"));
                if (a == null || !a.password.equals(r.need("password"))) throw new Fail(WRONG_PASSWORD, "手机号或密码错误");
                issueToken(a, 432);
                boolean incomplete = a.nickname == null || a.nickname.isEmpty();
                return new Object[]{incomplete ? 1102 : 200, incomplete ? "请完善资料" : "登录成功", user(a)};
            }
            case "/fairy/register/first": {
                a = auth(r);
                a.nickname = r.need("nickname");
                a.gender = integer(r, "gender");
                if (r.files.containsKey("avatar")) a.avatar = storeFile(r.files.get("avatar"), ".jpg");
                a.role = 1;
                fillVoiceAccount(a);
                JSONObject d = new JSONObject();
                d.put("imToken", a.imRcToken);
                d.put("imgUrl", url(a.avatar));
                d.put("clientNumber", a.clientNumber);
                d.put("clientPwd", a.clientPwd);
                return ok("成功", d);
            }
            case "/fairy/register/second":
                a = auth(r);
                a.signature = r.need("signature");
                a.tags = list(r.need("tags"));
                a.price = integer(r, "price");
                return ok("成功", null);
            case "/fairy/register/third":
                a = auth(r);
                edit(a, r);
                if (a.state == 0 || a.state == 3) a.state = 1;
                return ok("资料已提交审核", null);
            case "/profile/fairy/edit":
                a = auth(r);
                if (edit(a, r) == 0) throw new Fail(BAD_PARAM, "没有要修改的资料");
                return ok("修改成功", null);
            case "/profile/nickname":
                auth(r).nickname = r.need("nickname");
                return ok("修改成功", null);
            case "/profile/avatar":
                a = auth(r);
                a.avatar = storeFile(part(r, "avatar"), ".jpg");
                return ok("上传成功", url(a.avatar));
            case "/profile/albums":
                a = auth(r);
                a.photos.add(0, storeFile(part(r, "image"), ".jpg"));
                return ok("上传成功", url(a.photos.get(0)));
            case "/profile/image/delete": {
                a = auth(r);
                String name = fileName(r.need("imgUrl"));
                if (!a.photos.remove(name)) throw new Fail(BAD_PARAM, "照片不存在");
                if (!name.equals(defaultAvatar)) files.remove(name);
                return ok("删除成功", null);
            }
            case "/fairy/voice": {
                a = auth(r);
                String fn = r.fileNames.get("voice");
                a.voiceUrl = storeFile(part(r, "voice"), fn != null && fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".aac");
                a.voiceDuration = String.valueOf(integer(r, "voiceDuration"));
                return ok("上传成功", url(a.voiceUrl));
            }
            case "/fairy/tags":
                auth(r);
                return ok("成功", new JSONArray(new ArrayList<>(tags)));
            case "/fairy/options":
                auth(r);
                return ok("成功", options);
            case "/fairy/incomeSum": {
                a = auth(r);
                long talk = 0, gifts = 0, balance = 0;
                for (Map<String, Object> in : a.incomes) {
                    if (((Integer) in.get("consumeType")) == 2) talk += (Integer) in.get("duration");
                    if (((Integer) in.get("consumeType")) == 3) gifts += (Integer) in.get("flowers");
                    balance += (Long) in.get("consume");
                }
                JSONObject d = new JSONObject();
                d.put("talkTime", talk / 60);
                d.put("giftCount", gifts);
                d.put("balance", balance);
                return ok("成功", d);
            }
            case "/fairy/incomes":
                a = auth(r);
                return ok("成功", incomes(a, integer(r, "offset"), integer(r, "limit")));
            case "/fairy/explore/categories": {
                JSONArray d = new JSONArray();
                for (int i = 0; i < categories.size(); i++) {
                    JSONObject c = new JSONObject();
                    c.put("id", i + 1);
                    c.put("name", categories.get(i));
                    d.add(c);
                }
                return ok("成功", d);
            }
            case "/fairy/explore/users": {
                int category = integer(r, "categoryId"), offset = integer(r, "offset"), limit = integer(r, "limit");
                JSONArray d = new JSONArray();
                int seen = 0;
                for (Account p : byUid.values()) {
                    if (p.role != 0 || (category != 1 && p.categoryId != category)) continue;
                    if (seen++ < offset || d.size() >= limit) continue;
                    JSONObject u = player(p);
                    u.put("uid", p.uid);
                    u.put("subtitle", p.subtitle);
                    u.put("age", p.age);
                    u.put("gender", p.gender);
                    d.add(u);
                }
                return ok("成功", d);
            }
            case "/profile/player": {
                auth(r);
                Account p = null;
                try { p = byUid.get(Long.parseLong(r.need("uid"))); } catch (NumberFormatException ignored) { }
                if (p == null) throw new Fail(NO_ACCOUNT, "用户不存在");
                return ok("成功", player(p));
            }
            case "/order/startTalk":
            case "/order/endTalk": {
                if (r.p("token") != null && !r.p("token").isEmpty()) auth(r);
                r.need("talkno");
                Map<String, String> rep = new TreeMap<>(r.params);
                rep.put("path", path);
                reports.add(rep);
                return ok("上报成功", null);
            }
            case "/notice/sendDefineNotice":
                auth(r);
                r.need("touid");
                r.need("body");
                notices.add(new TreeMap<>(r.params));
                return ok("发送成功", null);
            case "/system/log": {
                a = auth(r);
                Map<String, String> log = new TreeMap<>(r.params);
                log.put("uid", String.valueOf(a.uid));
                log.put("fileName", r.fileNames.get("log"));
                log.put("content", new String(part(r, "log"), StandardCharsets.UTF_8));
                logs.add(log);
                return ok("上传成功", null);
            }
            case "/system/version": {
                if (version == null) return ok("成功", null);
                JSONObject d = new JSONObject();
                d.put("version", version);
                d.put("content", versionContent);
                d.put("url", url(apkName));
                return ok("成功", d);
            }
            case "/system/feedback": {
                a = auth(r);
                r.need("content");
                Map<String, String> f = new TreeMap<>(r.params);
                f.put("uid", String.valueOf(a.uid));
                feedbacks.add(f);
                return ok("反馈成功", null);
            }
            case "/complain": {
                a = auth(r);
                r.need("uid");
                r.need("reason");
                Map<String, String> c = new TreeMap<>(r.params);
                c.put("fromUid", String.valueOf(a.uid));
                complaints.add(c);
                return ok("投诉成功", null);
            }
            default:
                throw new Fail(NO_PATH, "接口不存在: " + path);
        }
    }

    // ---------------------------------------------------------------- state helpers

    private static Object[] ok(String message, Object data) {
        return new Object[]{200, message, data};
    }

    private Account newAccount(String mobile, String passwordHash) {
        Account a = new Account();
        a.uid = nextHostUid++;
        a.mobile = mobile;
        a.password = passwordHash;
        a.imToken = randomHex(16);
        byMobile.put(mobile, a);
        byUid.put(a.uid, a);
        return a;
    }

    /** Gives the account a new token; the old one (if any) then answers `oldStatus`. */
    private String issueToken(Account a, int oldStatus) {
        if (a.token != null) kill(a.token, oldStatus);
        a.token = randomHex(16);
        tokens.put(a.token, a);
        return a.token;
    }

    private void kill(String token, int status) {
        if (token == null) return;
        tokens.remove(token);
        deadTokens.put(token, status);
    }

    private Account auth(Req r) throws Fail {
        String token = r.p("token");
        Account a = token == null ? null : tokens.get(token);
        if (a != null) return a;
        Integer status = token == null ? null : deadTokens.get(token);
        if (status != null && status == 432) throw new Fail(432, "您的账号已在其他设备登录");
        if (status != null && status == 433) throw new Fail(433, "您的身份已变更，请重新登录");
        throw new Fail(431, "登录已过期，请重新登录");
    }

    private static void fillVoiceAccount(Account a) {
        if (a.imRcToken == null) a.imRcToken = randomHex(24);
        if (a.clientNumber == null) a.clientNumber = String.valueOf(80000000L + a.uid);
        if (a.clientPwd == null) a.clientPwd = randomHex(4);
    }

    private static String mobile(Req r) throws Fail {
        String mobile = r.need("mobile");
        if (!mobile.matches("\\d{11}")) throw new Fail(BAD_PARAM, "手机号格式不正确");
        return mobile;
    }

    private void useSmsCode(String mobile, String purpose, Req r) throws Fail {
        String code = smsCodes.get(mobile + "/" + purpose);
        if (code == null || !code.equals(r.need("smsCode"))) throw new Fail(BAD_SMS_CODE, "验证码错误");
        smsCodes.remove(mobile + "/" + purpose);
    }

    /** Applies the profile keys present in the request; returns how many. */
    private static int edit(Account a, Req r) throws Fail {
        int n = 0;
        for (String key : Arrays.asList("age", "birthday", "nickname", "signature", "tags", "topics",
                "price", "personality", "voice", "relationship", "gender")) {
            String v = r.p(key);
            if (v == null) continue;
            n++;
            switch (key) {
                case "age": a.age = integer(r, key); break;
                case "gender": a.gender = integer(r, key); break;
                case "price": a.price = integer(r, key); break;
                case "tags": a.tags = list(v); break;
                case "birthday": a.birthday = v; break;
                case "nickname": a.nickname = v; break;
                case "signature": a.signature = v; break;
                case "topics": a.topics = v; break;
                case "personality": a.personality = v; break;
                case "voice": a.voice = v; break;
                default: a.relationship = v;
            }
        }
        return n;
    }

    private static int integer(Req r, String key) throws Fail {
        try {
            return Integer.parseInt(r.need(key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "参数格式不正确 " + key);
        }
    }

    private static List<String> list(String commaJoined) {
        List<String> l = new ArrayList<>();
        for (String s : commaJoined.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        return l;
    }

    private static byte[] part(Req r, String name) throws Fail {
        byte[] b = r.files.get(name);
        if (b == null || b.length == 0) throw new Fail(BAD_PARAM, "缺少文件 " + name);
        return b;
    }

    private String storeFile(byte[] data, String ext) {
        String name = "f" + (++fileSeq) + ext;
        files.put(name, data);
        return name;
    }

    /** Accounts keep file names; replies carry full URLs. */
    private String url(String fileName) {
        return fileName == null ? null : url() + "/files/" + fileName;
    }

    private static String fileName(String url) {
        String s = url.substring(url.lastIndexOf('/') + 1);
        return s.indexOf('@') >= 0 ? s.substring(0, s.indexOf('@')) : s;
    }

    private List<String> urls(List<String> names) {
        List<String> l = new ArrayList<>();
        for (String n : names) l.add(url(n));
        return l;
    }

    private static JSONObject register(Account a) {
        JSONObject d = new JSONObject();
        d.put("uid", a.uid);
        d.put("token", a.token);
        d.put("imToken", a.imToken);
        return d;
    }

    private JSONObject player(Account p) {
        JSONObject d = new JSONObject();
        d.put("uid", String.valueOf(p.uid));
        d.put("nickname", p.nickname);
        d.put("avatar", url(p.avatar));
        return d;
    }

    private JSONObject user(Account a) {
        JSONObject d = register(a);
        d.put("imRcToken", a.imRcToken);
        d.put("role", a.role);
        d.put("state", a.state);
        d.put("nickname", a.nickname);
        d.put("avatar", url(a.avatar));
        d.put("gender", a.gender);
        d.put("age", a.age);
        d.put("birthday", a.birthday);
        d.put("signature", a.signature);
        d.put("tags", new ArrayList<>(a.tags));
        d.put("price", a.price);
        d.put("topics", a.topics);
        d.put("voice", a.voice);
        d.put("voiceUrl", url(a.voiceUrl));
        d.put("voiceDuration", a.voiceDuration);
        d.put("relationship", a.relationship);
        d.put("personality", a.personality);
        d.put("photos", urls(a.photos));
        d.put("clientNumber", a.clientNumber);
        d.put("clientPwd", a.clientPwd);
        long duration = 0, flowers = 0;
        for (Map<String, Object> in : a.incomes) {
            duration += (Integer) in.get("duration");
            flowers += (Integer) in.get("flowers");
        }
        d.put("duration", duration);
        d.put("flowers", flowers);
        return d;
    }

    /** `limit` incomes from `offset`, grouped by month; monthIncome counts the whole month. */
    private JSONObject incomes(Account a, int offset, int limit) {
        long total = 0;
        Map<Integer, Long> monthTotals = new HashMap<>();
        for (Map<String, Object> in : a.incomes) {
            total += (Long) in.get("consume");
            monthTotals.merge(month((Long) in.get("time")), (Long) in.get("consume"), Long::sum);
        }
        JSONArray months = new JSONArray();
        JSONObject current = null;
        int currentMonth = -1;
        for (int i = offset; i < Math.min(a.incomes.size(), offset + limit); i++) {
            Map<String, Object> in = a.incomes.get(i);
            int m = month((Long) in.get("time"));
            if (current == null || m != currentMonth) {
                current = new JSONObject();
                current.put("monthIncome", monthTotals.get(m));
                current.put("incomeDetails", new JSONArray());
                months.add(current);
                currentMonth = m;
            }
            JSONObject row = new JSONObject(new LinkedHashMap<>(in));
            row.put("avatar", url((String) in.get("avatar")));
            current.getJSONArray("incomeDetails").add(row);
        }
        JSONObject d = new JSONObject();
        d.put("totalIncome", total);
        d.put("monthIncomeDetails", months);
        return d;
    }

    private static int month(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    // ---------------------------------------------------------------- request parsing and sign

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.ISO_8859_1), r);
        }
        return r;
    }

    /** "k=v&..." as sent. Networker signs the values before OkHttp percent-encodes what it must. */
    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(percentDecode(k), percentDecode(v));
            r.raw.put(k, v);
        }
    }

    /** Decodes %XX as UTF-8 bytes; '+' stays '+' (Networker never encodes a space as '+'). */
    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no leading CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (pos < 0) return;
        pos += delimiter.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2;
            int dataStart = indexOf(body, headEnd, headStart);
            if (dataStart < 0) return;
            String head = new String(body, headStart, dataStart - headStart, StandardCharsets.UTF_8);
            dataStart += 4;
            int end = indexOf(body, delimiter, dataStart);
            if (end < 0) return;
            byte[] data = Arrays.copyOfRange(body, dataStart, end);
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                r.files.put(name, data);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + delimiter.length;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The sign over the decoded values, or (for values a caller sent already encoded) over the raw ones. */
    private static boolean signOk(Req r) {
        String sign = r.params.get("sign");
        return sign != null && (sign.equals(sign(r.params)) || (!r.raw.isEmpty() && sign.equals(sign(r.raw))));
    }

    /** HMAC-SHA1 with "apisecret" over the sorted "k=v&..." of every param but sign, lowercase hex. */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- small utilities

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String contentType(String name) {
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".aac")) return "audio/aac";
        return "application/octet-stream";
    }

    /** A plain grey 64x64 PNG for seeded avatars. */
    private static byte[] png() {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
