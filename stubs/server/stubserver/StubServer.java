/*
 * Stand-in for the SDK's backend, which cannot be had: a small HTTP server on this machine
 * (127.0.0.1) that answers each path the SDK calls, with the fields its code reads, computed from
 * the request. It is not the real service.
 *
 * Pointing the SDK at it: in assets/shiyou/project_config.json, "project" section,
 *   "sdk_host_domain": "http://127.0.0.1:<port>/"     (every account, pay and data-switch path)
 *   "sdk_privacy_api": "http://127.0.0.1:<port>/privacy"
 * and, only in server-parameter mode (assets/shiyou/omnisdk_build.json present), the config is
 * fetched from "<sdk_host_domain>config/<app id>" as well.
 *
 * Starting and stopping: StubServer server = StubServer.start(port) (0 picks a free port, see
 * port()); server.stop(). Tests may call failWith(path, code, reason) (undone by clearFailures())
 * to get a server error code answered for a path, markPaid(order) to let a billing answer say paid
 * (every order stays unpaid until then), and requests() to read what was received. A stopped
 * server gives the refused answer.
 *
 * Requests: GET parameters from the query, POST parameters from a form or JSON body (gzip bodies
 * are inflated). The request signature is not checked. Answers are JSON with the envelope the SDK
 * parses: {"code": 0 for success, "reason": text, "result": data}; the privacy text answers
 * {"err", "desc", "data": {"title", "content"}}.
 *
 * Paths (both URL sets that UrlManager builds):
 *   config/<app id>                                   GET  appConfig/channelConfig, Last-Modified, 304
 *   privacy                                           GET  privacy title and content
 *   uout/other/switch                                 GET  data switch (bugly, sentry_config)
 *   account/sdk/verify-session/<app id>, user/login   POST login verify: guest, account, channel
 *   account/sdk/exitgame/<app id>, uout/auth/logout   POST logout
 *   user/link                                         POST bind an account
 *   user/delete, user/deletion/terminate              POST delete account, cancel deletion
 *   pay/sdk/create-order/..., pchannel/order/create   POST create order
 *   pay-notify/..., pchannel/order/channel_pay/...    POST pay / delivery notify
 *   api/<project>/envelope/                           POST Sentry events (the data switch's DSN)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public final class StubServer {

    /** Code of an access token that does not belong to the user (ServerResponseCode reads -4). */
    public static final int CODE_TOKEN_INVALID = -4;
    public static final int CODE_BAD_REQUEST = 1001;
    public static final int CODE_ORDER_NOT_FOUND = 3001;
    public static final int CODE_ORDER_NOT_PAID = 3002;
    public static final int CODE_NOT_DELETING = 4001;
    /** Days between a deletion request and the deletion (the SDK's own default period). */
    public static final int DELETE_COOLING_OFF_DAYS = 15;

    /** One request as received: method, path without the leading '/', parameters, headers, body. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, Map<String, String> params, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }
    }

    private static final class Account {
        final String uid;
        final String provider;
        final String name;
        int state;
        long deleteAt;
        final Set<String> loginTypes = new LinkedHashSet<>();
        final Map<String, Map<String, String>> providerInfos = new LinkedHashMap<>();

        Account(String uid, String provider, String name) {
            this.uid = uid;
            this.provider = provider;
            this.name = name;
        }
    }

    private static final class Order {
        final Map<String, String> params;
        final String tradeNo;
        boolean paid;

        Order(String tradeNo, Map<String, String> params) {
            this.tradeNo = tradeNo;
            this.params = params;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer server;
    private final long startedAt = System.currentTimeMillis() / 1000 * 1000;
    private final List<Received> received = new ArrayList<>();
    private final Map<String, Object[]> failures = new HashMap<>();
    /** identity (provider or channel, and its user id or token) -> account */
    private final Map<String, Account> accounts = new HashMap<>();
    /** token -> user id */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int counter;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 at the given port, or at a free one for 0. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for "sdk_host_domain": http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Answers {"code": code, "reason": reason} to every request whose path contains pathPart. */
    public synchronized void failWith(String pathPart, int code, String reason) {
        failures.put(pathPart, new Object[] {code, reason});
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    /** Marks the order with this trade number or game order number paid; false if none exists. */
    public synchronized boolean markPaid(String orderNo) {
        Order order = findOrder(orderNo);
        if (order != null) order.paid = true;
        return order != null;
    }

    public synchronized List<Received> requests() {
        return new ArrayList<>(received);
    }

    private Order findOrder(String orderNo) {
        for (Order order : orders.values()) {
            if (order.tradeNo.equals(orderNo) || orderNo.equals(order.params.get("cp_order_id"))) return order;
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] raw = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            // Sentry's envelopes (api/...) are kept as the body only.
            if (body.trim().startsWith("{") && !path.startsWith("api/")) {
                parseJson(body, params);
            } else if (!path.startsWith("api/")) {
                parseForm(body, params);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(Locale.ROOT), values.get(0)));
            received.add(new Received(exchange.getRequestMethod(), path, params, headers, body));

            for (Map.Entry<String, Object[]> failure : failures.entrySet()) {
                if (path.contains(failure.getKey())) {
                    send(exchange, 200, envelope((Integer) failure.getValue()[0], (String) failure.getValue()[1], null));
                    return;
                }
            }
            Object answer = answer(exchange, path, params, headers);
            if (answer == null) {
                send(exchange, 404, envelope(404, "no such path: " + path, null));
            } else if (answer instanceof Integer) {
                exchange.sendResponseHeaders((Integer) answer, -1);
            } else {
                send(exchange, 200, answer);
            }
        } catch (Exception e) {
            send(exchange, 500, envelope(500, String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    /** The answer body for a path, an Integer for a status without a body, or null for none. */
    private Object answer(HttpExchange exchange, String path, Map<String, String> params, Map<String, String> headers) {
        if (path.startsWith("config/")) {
            return config(exchange, params, headers);
        } else if (path.equals("privacy")) {
            return privacy();
        } else if (path.equals("uout/other/switch")) {
            return dataSwitch(params);
        } else if (path.startsWith("account/sdk/verify-session") || path.equals("user/login")) {
            return login(params);
        } else if (path.startsWith("account/sdk/exitgame") || path.equals("uout/auth/logout")) {
            tokens.remove(params.getOrDefault("access_token", ""));
            return envelope(0, "ok", null);
        } else if (path.startsWith("user/link")) {
            return bind(params);
        } else if (path.equals("user/delete")) {
            return deleteAccount(params);
        } else if (path.equals("user/deletion/terminate")) {
            return cancelDeletion(params);
        } else if (path.startsWith("pay/sdk/create-order") || path.equals("pchannel/order/create")) {
            return createOrder(params);
        } else if (path.startsWith("pay-notify/") || path.startsWith("pchannel/order/channel_pay/")) {
            return payNotify(params);
        } else if (path.matches("api/[^/]+/(envelope|store)/?")) {
            return Collections.singletonMap("id", UUID.randomUUID().toString().replace("-", ""));
        }
        return null;
    }

    private Object config(HttpExchange exchange, Map<String, String> params, Map<String, String> headers) {
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        String lastModified = httpDate.format(new Date(startedAt));
        exchange.getResponseHeaders().set("Last-Modified", lastModified);
        exchange.getResponseHeaders().set("Cache-Control", "max-age=300");
        if (lastModified.equals(headers.get("if-modified-since"))) return 304;
        String appId = params.getOrDefault("app_id", "");
        Map<String, Object> appConfig = new LinkedHashMap<>();
        appConfig.put("sdk_app_id", appId);
        appConfig.put("sdk_plan_id", params.getOrDefault("plan_id", ""));
        appConfig.put("sdk_host_domain", baseUrl());
        appConfig.put("sdk_privacy_api", baseUrl() + "privacy");
        appConfig.put("sentry_enabled", "true");
        appConfig.put("sentry_dsn", sentryDsn(appId));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("appConfig", appConfig);
        // The request's channel_id carries the channel name.
        result.put("channelConfig", Collections.singletonMap("sdk_channel_name", params.getOrDefault("channel_id", "")));
        return envelope(0, "ok", result);
    }

    private Object privacy() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", "Privacy Policy");
        data.put("content", "<p>The game and its SDK send the device, account and order data shown in each request to "
                + baseUrl() + ", which keeps them only while it runs.</p><p>Updated "
                + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(startedAt)) + ".</p>");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("err", 0);
        answer.put("desc", "ok");
        answer.put("data", data);
        return answer;
    }

    private Object dataSwitch(Map<String, String> params) {
        Map<String, Object> sentry = new LinkedHashMap<>();
        sentry.put("enable", 1);
        sentry.put("dsn", sentryDsn(params.getOrDefault("app_id", "")));
        Map<String, Object> result = new LinkedHashMap<>();
        // 1: Bugly off, there is none on this machine.
        result.put("bugly", 1);
        result.put("sentry_config", sentry);
        return envelope(0, "ok", result);
    }

    /** A DSN whose events come back to this server's api/<project>/envelope/ path. */
    private String sentryDsn(String appId) {
        String project = appId.matches("\\d+") ? appId : "1";
        return "http://" + md5(appId) + "@127.0.0.1:" + port() + "/" + project;
    }

    private Object login(Map<String, String> params) {
        String token = params.getOrDefault("auth_token", "");
        if (token.isEmpty()) return envelope(CODE_TOKEN_INVALID, "auth_token is empty", null);
        String provider = params.getOrDefault("provider", "");
        String channel = params.getOrDefault("channel_code", params.getOrDefault("app_channel_name", ""));
        Account account;
        boolean newUser;
        if (provider.isEmpty()) {
            // A channel user: the channel's account id is derived from the session token it gave.
            String identity = channel + ":" + token;
            newUser = !accounts.containsKey(identity);
            if (newUser) {
                String uid = channel + "__" + digits(identity);
                accounts.put(identity, new Account(uid, channel, channel + " player " + uid.substring(uid.length() - 4)));
            }
            account = accounts.get(identity);
            // The SDK keeps the channel's token as this user's token.
            tokens.put(token, account.uid);
        } else {
            String providerUserId = params.getOrDefault("provider_user_id", token);
            String identity = provider + ":" + (providerUserId.isEmpty() ? token : providerUserId);
            newUser = !accounts.containsKey(identity);
            if (newUser) {
                String uid = digits(identity);
                String name = params.getOrDefault("provider_user_name", "");
                Account created = new Account(uid, provider, name.isEmpty() ? provider + " " + uid.substring(uid.length() - 4) : name);
                link(created, provider, providerUserId, created.name);
                accounts.put(identity, created);
            }
            account = accounts.get(identity);
        }
        return envelope(0, "ok", user(account, provider, newUser));
    }

    private void link(Account account, String provider, String providerUserId, String name) {
        account.loginTypes.add(provider);
        Map<String, String> info = new LinkedHashMap<>();
        info.put("userId", providerUserId);
        info.put("userName", name);
        account.providerInfos.put(provider, info);
    }

    /**
     * The user as both login result forms read it (LoginResult and LoginResultNew), named as the
     * provider of this request (login or link) knows it.
     */
    private Map<String, Object> user(Account account, String provider, boolean newUser) {
        long now = System.currentTimeMillis() / 1000;
        String token = md5(account.uid + ":" + now + ":" + (++counter));
        tokens.put(token, account.uid);
        Map<String, Object> accessToken = new LinkedHashMap<>();
        accessToken.put("uid", account.uid);
        accessToken.put("id", token);
        accessToken.put("createTime", now);
        accessToken.put("expireTime", now + 30L * 24 * 3600);
        accessToken.put("newUser", newUser);
        accessToken.put("verifySign", md5(account.uid + now));
        accessToken.put("verifyTimestamp", now);
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("uid", account.uid);
        userInfo.put("cpUid", account.uid);
        userInfo.put("showName", account.name);
        userInfo.put("state", account.state);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", account.uid);
        user.put("token", token);
        Map<String, String> providerInfo = account.providerInfos.get(provider);
        user.put("providerUserName", providerInfo != null ? providerInfo.get("userName") : account.name);
        user.put("state", account.state);
        user.put("currentProvider", account.provider);
        user.put("supportLoginType", new ArrayList<>(account.loginTypes));
        user.put("providerAccountInfos", account.providerInfos);
        // An account being deleted carries its deletion time (epoch seconds), which the SDK reads
        // from the user's ext data at login.
        if (account.state == 1) user.put("extData", Collections.singletonMap("execute_deletion_time", account.deleteAt));
        user.put("access_token", accessToken);
        user.put("userinfo", userInfo);
        return user;
    }

    /** The account whose token is given with its user id, or null. */
    private Account owner(String userId, String token) {
        if (userId == null || !userId.equals(tokens.get(token))) return null;
        for (Account account : accounts.values()) {
            if (account.uid.equals(userId)) return account;
        }
        return null;
    }

    private Object bind(Map<String, String> params) {
        Account account = owner(params.get("user_id"), params.getOrDefault("identity_token", ""));
        if (account == null) return envelope(CODE_TOKEN_INVALID, "identity_token is not valid for user_id", null);
        String provider = params.getOrDefault("provider", "");
        String id = firstOf(params, "provider_user_id", "identifier", "channel_token", "auth_token");
        if (provider.isEmpty() || id.isEmpty()) return envelope(CODE_BAD_REQUEST, "provider and its user id are required", null);
        String identity = provider + ":" + id;
        Account other = accounts.get(identity);
        if (other != null && other != account) return envelope(CODE_BAD_REQUEST, provider + " account is linked to another user", null);
        String name = firstOf(params, "provider_user_name", "name");
        link(account, provider, id, name.isEmpty() ? provider + " " + id : name);
        accounts.put(identity, account);
        return envelope(0, "ok", user(account, provider, false));
    }

    private Object deleteAccount(Map<String, String> params) {
        Account account = owner(params.get("user_id"), params.getOrDefault("identity_token", ""));
        if (account == null) return envelope(CODE_TOKEN_INVALID, "identity_token is not valid for user_id", null);
        if (account.state != 1) {
            account.state = 1;
            account.deleteAt = System.currentTimeMillis() / 1000 + DELETE_COOLING_OFF_DAYS * 24L * 3600;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("first", account.uid);
        // Epoch seconds of the deletion, as the account screen formats it.
        result.put("second", String.valueOf(account.deleteAt));
        return envelope(0, "ok", result);
    }

    private Object cancelDeletion(Map<String, String> params) {
        Account account = owner(params.get("user_id"), params.getOrDefault("identity_token", ""));
        if (account == null) return envelope(CODE_TOKEN_INVALID, "identity_token is not valid for user_id", null);
        if (account.state != 1) return envelope(CODE_NOT_DELETING, "the account is not being deleted", null);
        account.state = 0;
        account.deleteAt = 0;
        return envelope(0, "ok", null);
    }

    private Object createOrder(Map<String, String> params) {
        String uid = params.getOrDefault("uid", "");
        if (!uid.equals(tokens.get(params.getOrDefault("access_token", "")))) {
            return envelope(CODE_TOKEN_INVALID, "access_token is not valid for uid", null);
        }
        Date now = new Date();
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now) + String.format(Locale.US, "%04d", ++counter);
        orders.put(tradeNo, new Order(tradeNo, params));
        String amount = params.getOrDefault("total_amount", "");
        String accountId = uid.contains("__") ? uid.substring(uid.indexOf("__") + 2) : uid;
        JsonElement extInfo = null;
        try {
            extInfo = JsonParser.parseString(params.getOrDefault("channel_ext_info", ""));
        } catch (RuntimeException ignored) {
        }
        Map<String, Object> orderInfo = new LinkedHashMap<>();
        orderInfo.put("code", "0");
        orderInfo.put("msg", "ok");
        orderInfo.put("channelUid", uid);
        orderInfo.put("tradeNo", tradeNo);
        orderInfo.put("extInfo", extInfo);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("tradeNo", tradeNo);
        result.put("channelUid", uid);
        // The channel's pay takes this as its MD5 sign of the pay parameters.
        result.put("nonceStr", md5("accountId=" + accountId + "&amount=" + amount + "&cpOrderId=" + tradeNo));
        result.put("customInfo", params.get("custom_info"));
        result.put("gameTradeNo", params.get("cp_order_id"));
        result.put("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
        result.put("extInfo", extInfo);
        result.put("orderInfo", orderInfo);
        return envelope(0, "ok", result);
    }

    /** Accepts the notify of an order named by any parameter once a test has marked it paid. */
    private Object payNotify(Map<String, String> params) {
        for (Order order : orders.values()) {
            for (String value : params.values()) {
                if (!value.contains(order.tradeNo)) continue;
                if (!order.paid) {
                    return envelope(CODE_ORDER_NOT_PAID, "order " + order.tradeNo + " is not paid", String.valueOf(CODE_ORDER_NOT_PAID));
                }
                // The CN form checks result "0", the other form code 0.
                return envelope(0, "ok", "0");
            }
        }
        return envelope(CODE_ORDER_NOT_FOUND, "no order in the notify", String.valueOf(CODE_ORDER_NOT_FOUND));
    }

    private static Map<String, Object> envelope(int code, String reason, Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("reason", reason);
        answer.put("result", result);
        return answer;
    }

    private void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String firstOf(Map<String, String> params, String... keys) {
        for (String key : keys) {
            String value = params.get(key);
            if (value != null && !value.isEmpty()) return value;
        }
        return "";
    }

    /** A stable ten-digit id for a string. */
    private static String digits(String text) {
        long bits = UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        return String.valueOf(1_000_000_000L + (bits & Long.MAX_VALUE) % 9_000_000_000L);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseJson(String body, Map<String, String> params) {
        JsonObject object = JsonParser.parseString(body).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.isJsonNull() ? "" : value.toString());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
