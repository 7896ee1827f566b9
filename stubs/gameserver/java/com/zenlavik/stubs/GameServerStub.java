/*
 * Stand-in for the game's sign-in and payment server, which can't be had here (see README).
 * It keeps users, codes, tokens, roles, orders, balances, coupons and notices in memory and answers
 * each path of internal/Constant.Port from them, as {status, msg, result}: status 0 is success.
 * It binds to 127.0.0.1; point the SDK at it with -Dzenlavik.host=<baseUrl()>.
 * Seed data is set through its own methods (addAccount, setBalance, addCoupon, addNotice, addRole,
 * setVersion, ban, setQq); it has no admin surface.
 *
 * Run it alone: mvn -q test-compile exec:exec@server -Dserver.port=8117
 */
package com.zenlavik.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class GameServerStub {
    private static final String PLUGIN_PATH = "files/zenlavik_plugin.apk";

    /** A failed request: answered with status 1 and this message. */
    static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    static class Account {
        final String id;
        final String account;
        String mobile;
        String password;
        String session;
        boolean banned;
        BigDecimal balance = BigDecimal.ZERO;
        final List<JSONObject> roles = new ArrayList<>();
        final List<JSONObject> coupons = new ArrayList<>();

        Account(String id, String account, String password) {
            this.id = id;
            this.account = account;
            this.password = password;
        }
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** account token (game/createToken, a role's token) to its user */
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<String> gameEvents = new ArrayList<>();
    private final JSONObject splash = new JSONObject();
    private int version = 211;
    private String qq;
    private int nextId = 10000;

    private GameServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        splash.put("duration", 3);
    }

    public static GameServerStub start(int port) throws IOException {
        GameServerStub stub = new GameServerStub(port);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("game server stand-in: -Dzenlavik.host=" + stub.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- seed data ----

    public synchronized void addAccount(String account, String password, String mobile) {
        Account user = new Account(String.valueOf(nextId++), account, password);
        user.mobile = mobile;
        accounts.put(user.id, user);
    }

    public synchronized void setBalance(String account, double money) {
        find(account).balance = BigDecimal.valueOf(money);
    }

    public synchronized double getBalance(String account) {
        return find(account).balance.doubleValue();
    }

    public synchronized void addCoupon(String account, String vouId, String title, double money) {
        JSONObject coupon = new JSONObject(true);
        coupon.put("vouId", vouId);
        coupon.put("vouTitle", title);
        coupon.put("vouDescription", money <= 0 ? "全额抵扣" : "抵扣后支付" + money + "元");
        coupon.put("vouPrice", money + "元");
        coupon.put("money", money);
        coupon.put("vouStatus", 1);
        coupon.put("vouTimeLimit", "长期有效");
        find(account).coupons.add(coupon);
    }

    public synchronized List<String> couponIds(String account) {
        List<String> ids = new ArrayList<>();
        for (JSONObject coupon : find(account).coupons) {
            ids.add(coupon.getString("vouId"));
        }
        return ids;
    }

    public synchronized void addNotice(String title, String content) {
        JSONObject notice = new JSONObject(true);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("time", String.valueOf(System.currentTimeMillis()));
        notices.add(notice);
    }

    public synchronized void addRole(String account, String rolename, String servername, String status) {
        Account user = find(account);
        user.roles.add(role(user, rolename, servername, status, newToken()));
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    public synchronized void setQq(String qq) {
        this.qq = qq;
    }

    public synchronized void ban(String account) {
        find(account).banned = true;
    }

    public synchronized String codeOf(String mobile) {
        return codes.get(mobile);
    }

    public synchronized String mobileOf(String account) {
        return find(account).mobile;
    }

    public synchronized List<String> gameEvents() {
        return new ArrayList<>(gameEvents);
    }

    private Account find(String account) {
        Account user = lookup(account);
        if (user == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        return user;
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json;charset=utf-8";
        // The download is answered with the short text "plugin " plus the current version, not
        // with an APK package as the .apk path and the url from game/getSdkVersion suggest. A
        // client can therefore tell which version it fetched, but it gets nothing it could
        // install.
        if (path.equals(PLUGIN_PATH)) {
            synchronized (this) {
                body = ("plugin " + version).getBytes(StandardCharsets.UTF_8);
            }
            type = "application/octet-stream";
        } else {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            JSONObject answer = new JSONObject(true);
            try {
                Object result;
                synchronized (this) {
                    result = answer(path, request, exchange.getRequestHeaders().getFirst("Authorization"));
                }
                answer.put("status", 0);
                answer.put("msg", "ok");
                answer.put("result", result);
            } catch (Refused e) {
                answer.put("status", 1);
                answer.put("msg", e.getMessage());
            }
            body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, JSONObject request, String authorization) throws Refused {
        switch (path) {
            case "cust/generateAccount":
                String name;
                do {
                    name = "zl" + (100000 + random.nextInt(900000));
                } while (lookup(name) != null);
                return name;
            case "cust/registerByAccount":
                return register(request, required(request, "account"), null);
            case "cust/sendMessage":
                String mobile = required(request, "mobile");
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(mobile, code);
                // the code goes to the phone (printed here), never to the client, which sends it back
                System.out.println("code for " + mobile + ": " + code);
                return "ok";
            case "cust/registerByMobile":
                checkCode(request.getString("mobile"), request.getString("idenCode"));
                return register(request, request.getString("mobile"), request.getString("mobile"));
            case "cust/bindMobile": {
                Account user = user(authorization);
                if (!user.account.equals(request.getString("account"))) {
                    throw new Refused("账号不符");
                }
                checkCode(request.getString("mobile"), request.getString("code"));
                if (lookup(request.getString("mobile")) != null) {
                    throw new Refused("该手机号已绑定其他账号");
                }
                user.mobile = request.getString("mobile");
                return userJson(user);
            }
            case "cust/resetPassword": {
                checkCode(request.getString("mobile"), request.getString("code"));
                Account user = lookup(request.getString("mobile"));
                if (user == null) {
                    throw new Refused("该手机号未注册");
                }
                user.password = password(request);
                return "ok";
            }
            case "cust/login": {
                Account user = lookup(required(request, "account"));
                if (user == null || !user.password.equals(request.getString("password"))) {
                    throw new Refused("账号或密码错误");
                }
                user.session = newToken();
                return userModel(user);
            }
            case "cust/autoLogin":
                return userModel(user(authorization));
            case "cust/myCenter": {
                Account user = user(authorization);
                JSONObject center = new JSONObject(true);
                center.put("money", user.balance);
                center.put("qq", qq);
                return center;
            }
            case "game/gameInitialize":
                required(request, "gameid");
                return new JSONObject();
            case "game/getSdkNotice":
                return new JSONArray(new ArrayList<Object>(notices));
            case "game/splashScreen": {
                JSONObject answer = new JSONObject(true);
                answer.putAll(splash);
                answer.put("channelid", request.getString("channelid"));
                return answer;
            }
            case "game/getSdkVersion": {
                JSONObject answer = new JSONObject(true);
                answer.put("version", version);
                answer.put("url", baseUrl() + PLUGIN_PATH);
                return answer;
            }
            case "game/createToken": {
                Account user = user(authorization);
                String token = newToken();
                tokens.put(token, user);
                return token;
            }
            case "game/createRole": {
                String token = required(request, "token");
                Account user = owner(token);
                user.roles.add(role(user, request.getString("rolename"), request.getString("servername"), "1", token));
                gameEvents.add("create " + request.getString("rolename"));
                return "ok";
            }
            case "game/enterGame":
            case "game/quitGame":
                owner(required(request, "token"));
                gameEvents.add(path.substring(5) + " " + request.getString("rolename"));
                return "ok";
            case "game/userCount":
                return user(authorization).banned ? "1" : "0";
            case "recharge/createOrder":
                return createOrder(user(authorization), request);
            case "recharge/purchaseItems":
                return purchase(user(authorization), request);
            default:
                throw new Refused("unknown path " + path);
        }
    }

    private static String required(JSONObject request, String key) throws Refused {
        String value = request.getString(key);
        if (value == null || value.isEmpty()) {
            throw new Refused("缺少参数" + key);
        }
        return value;
    }

    private static String password(JSONObject request) throws Refused {
        String password = required(request, "password");
        if (password.length() < 6 || password.length() > 18) {
            throw new Refused("密码长度为6-18位");
        }
        return password;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private void checkCode(String mobile, String code) throws Refused {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            throw new Refused("验证码错误");
        }
        codes.remove(mobile);
    }

    private Account lookup(String name) {
        for (Account user : accounts.values()) {
            if (user.account.equals(name) || name.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user named by an Authorization header "<user id>_<session token>". */
    private Account user(String authorization) throws Refused {
        int i = authorization == null ? -1 : authorization.indexOf('_');
        Account user = i < 0 ? null : accounts.get(authorization.substring(0, i));
        if (user == null || user.session == null || !user.session.equals(authorization.substring(i + 1))) {
            throw new Refused("登录已失效，请重新登录");
        }
        return user;
    }

    private Account owner(String token) throws Refused {
        Account user = tokens.get(token);
        if (user == null) {
            throw new Refused("无效的token");
        }
        return user;
    }

    private JSONObject register(JSONObject request, String name, String mobile) throws Refused {
        if (lookup(name) != null) {
            throw new Refused("账号已存在");
        }
        Account user = new Account(String.valueOf(nextId++), name, password(request));
        user.mobile = mobile;
        user.session = newToken();
        accounts.put(user.id, user);
        return userModel(user);
    }

    private JSONObject role(Account user, String rolename, String servername, String status, String token) {
        JSONObject role = new JSONObject(true);
        role.put("rolename", rolename);
        role.put("servername", servername);
        role.put("status", status);
        role.put("token", token);
        tokens.put(token, user);
        return role;
    }

    private static JSONObject userJson(Account user) {
        JSONObject json = new JSONObject(true);
        json.put("id", user.id);
        json.put("account", user.account);
        json.put("mobile", user.mobile);
        return json;
    }

    private static JSONObject userModel(Account user) {
        JSONObject model = new JSONObject(true);
        model.put("user", userJson(user));
        model.put("token", user.session);
        model.put("role", new JSONArray(new ArrayList<Object>(user.roles)));
        return model;
    }

    private JSONObject createOrder(Account user, JSONObject request) throws Refused {
        BigDecimal price;
        try {
            price = new BigDecimal(required(request, "price"));
        } catch (NumberFormatException e) {
            throw new Refused("价格无效");
        }
        JSONObject order = new JSONObject(true);
        order.put("orderid", "ZL" + System.currentTimeMillis() + random.nextInt(1000));
        order.put("price", price.toPlainString());
        order.put("amount", price.toPlainString());
        order.put("account", user.account);
        order.put("money", user.balance);
        order.put("waresname", request.getString("waresname"));
        order.put("appkey", "app" + request.getString("gameid"));
        order.put("privatekey", newToken());
        order.put("voucher", new JSONArray(new ArrayList<Object>(user.coupons)));
        JSONObject kept = (JSONObject) order.clone();
        kept.put("userId", user.id);
        orders.put(order.getString("orderid"), kept);
        return order;
    }

    private String purchase(Account user, JSONObject request) throws Refused {
        JSONObject order = orders.get(required(request, "orderid"));
        if (order == null || !user.id.equals(order.getString("userId"))) {
            throw new Refused("订单不存在");
        }
        if (order.getBooleanValue("paid")) {
            throw new Refused("订单已支付");
        }
        JSONObject coupon = null;
        String vouId = request.getString("cpprivate");
        if (vouId != null) {
            for (JSONObject c : user.coupons) {
                if (vouId.equals(c.getString("vouId"))) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                throw new Refused("优惠券不可用");
            }
        }
        BigDecimal money = new BigDecimal(required(request, "money"));
        if (money.compareTo(user.balance) > 0) {
            throw new Refused("平台币余额不足");
        }
        user.balance = user.balance.subtract(money);
        user.coupons.remove(coupon);
        order.put("paid", true);
        return "ok";
    }
}
