// Stand-in for the SDK's server: a small HTTP server (the JDK's HttpServer) on 127.0.0.1 that answers every
// endpoint of the SDK's HTTP interfaces (ReqServer, VipApi, AdApi, AdPatchApi, InnerAdApi, SySDKConfig.Api,
// ForceRemindConfig.Api) from the in-memory ServerState, and serves the H5 pages the SDK opens (login, pay, ...) as minimal HTML.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务端替身。start(0) 绑定 127.0.0.1 的空闲端口，url() 即 SDK 的 SY_BASE_URL。
 * <p>
 * sy 接口返回 SyResp（ret / msg / content，ret 1 成功，501 token 失效，4001 签名异常，4004 应用不存在）；
 * 广告接口返回 AdResp（code 0 成功）；vip 接口返回 code 1 为 vip。
 */
public class SdkServerStub {

    // 广告日志签名 sign = md5(盐值 + stamp)，与 SDK 端 AbstractCpsFactory 的盐值一致
    private static final String AD_SIGN_SALT = "YOUR_SIGN_SALT";
    private static final String CONFIG_CHECK = "sdk/v1/config/check/";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    interface Handler {
        Object handle(Req req);
    }

    private final ServerState state = new ServerState();
    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public SdkServerStub() {
        // ReqServer
        routes.put("POST " + CONFIG_CHECK + "{appKey}", this::checkThirdSDK);
        routes.put("POST sdk/v1/config/suit-age", this::suitAge);
        routes.put("POST sdk/v1/user/check", this::userCheck);
        routes.put("POST sdk/v1/anti-addiction/check", this::checkAnti);
        routes.put("POST sdk/v1/voucher/list", this::voucherList);
        routes.put("POST sdk/v1/activity/show", this::activityShow);
        routes.put("POST sdk/v1/float/bubble", this::bubble);
        routes.put("POST sdk/v1/order/check", this::orderCheck);
        routes.put("POST sdk/v1/report/click", req -> ok("ok"));
        routes.put("POST sdk/v1/report/role/update", this::roleUpdate);
        routes.put("POST sdk/v1/report/event", req -> ok("ok"));
        routes.put("GET sdk/v1/ip", req -> ok(req.remote));
        routes.put("POST log/v1/active", req -> ok("ok"));
        routes.put("POST log/v1/server/page", req -> ok("ok"));
        routes.put("POST log/v1/role/create/page", req -> ok("ok"));
        routes.put("POST log/v1/role/create", req -> ok("ok"));
        routes.put("POST log/v1/role/enter", req -> ok("ok"));
        // SySDKConfig.Api, ForceRemindConfig.Api
        routes.put("POST sdk/v1/corp-wechat/config", this::corpWechat);
        routes.put("POST sdk/v1/user/charge-sum", this::chargeSum);
        routes.put("POST sdk/v1/float/remind", this::floatRemind);
        // VipApi, InnerAdApi
        routes.put("POST sdk/v1/vip/check", this::vipCheck);
        routes.put("POST sdk/v1/inner-ad/begin", this::innerAdBegin);
        // AdApi, AdPatchApi
        routes.put("POST ad/v1/sdk/report/check", this::adReportCheck);
        routes.put("POST ad/v1/sdk/log", this::adLog);
        routes.put("GET ad/v1/sdk/patch/orders", this::adPatchOrders);
        // H5 页面自己调用的接口：登录（新账号即注册）、下单
        routes.put("POST h5sdk/api/login", this::pageLogin);
        routes.put("POST h5sdk/api/order", this::pageOrder);
    }

    public synchronized SdkServerStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public ServerState state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        SdkServerStub stub = new SdkServerStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // 可选：登记一个 app key 与其签名 SHA-256
        if (args.length > 2) {
            stub.state().addApp(args[1], args[2]);
        }
        System.out.println("SDK server stand-in: " + stub.url());
    }

    ///////////////////////////////// 分发 /////////////////////////////////

    static final class Req {
        final String method;
        final String path;
        final String body;
        final String remote;
        final Map<String, String> query;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getPath();
            path = p.startsWith("/") ? p.substring(1) : p;
            query = form(ex.getRequestURI().getRawQuery());
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        JsonObject json() {
            if (json == null) {
                try {
                    json = new Gson().fromJson(body, JsonObject.class);
                } catch (JsonParseException e) {
                    json = null;
                }
                if (json == null) {
                    json = new JsonObject();
                }
            }
            return json;
        }

        Map<String, String> form() {
            return form(body);
        }

        static Map<String, String> form(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            try {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    String k = i < 0 ? pair : pair.substring(0, i);
                    String v = i < 0 ? "" : pair.substring(i + 1);
                    map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return map;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = HttpURLConnection.HTTP_OK;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            Req req = new Req(ex);
            state.count(req.path);
            if ("GET".equals(req.method) && req.path.startsWith("h5sdk/")) {
                type = "text/html; charset=utf-8";
                out = page(req.path);
            } else if ("GET".equals(req.method) && req.path.startsWith("static/")) {
                // 图标：1x1 透明 png
                send(ex, HttpURLConnection.HTTP_OK, "image/png", PNG);
                return;
            } else {
                String key = req.method + " " + (req.path.startsWith(CONFIG_CHECK) ? CONFIG_CHECK + "{appKey}" : req.path);
                Handler handler = routes.get(key);
                Object resp;
                if (handler == null) {
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    resp = fail(404, "no such endpoint: " + key);
                } else {
                    synchronized (state) {
                        resp = handler.handle(req);
                    }
                }
                out = gson.toJson(resp);
            }
        } catch (Exception e) {
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            out = gson.toJson(fail(500, String.valueOf(e)));
        }
        send(ex, code, type, out.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // H5 页面（登录、支付、浮窗……）：最小的 HTML，WebView 能加载即可
    private String page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><div id=\"page\">" + path + "</div></body></html>";
    }

    ///////////////////////////////// sy 接口 /////////////////////////////////

    // 已知 app key 且签名匹配时返回配置；关闭的应用或签名不符 4001
    private Object checkThirdSDK(Req req) {
        ServerState.App app = state.apps.get(req.path.substring(CONFIG_CHECK.length()));
        if (app == null) {
            return fail(4004, "appKey 不存在");
        }
        if (app.closed || !signMatches(app.signSha256, str(req.json(), "signSha256"))) {
            return fail(4001, "签名异常");
        }
        return ok(map("os", "android", "loginType", app.loginType, "fullScreen", app.fullScreen,
                "autoLogin", app.autoLogin, "screenBangs", app.screenBangs));
    }

    private Object suitAge(Req req) {
        ServerState.App app = state.apps.get(str(req.json(), "appKey"));
        if (app == null) {
            return fail(4004, "appKey 不存在");
        }
        if (app.suitAge == null) {
            return ok(map("status", 0));
        }
        return ok(map("status", 1, "suitAge", app.suitAge, "content", "本游戏适合" + app.suitAge + "岁以上的用户"));
    }

    // 不认识的用户状态为 0
    private Object userCheck(Req req) {
        ServerState.User user = state.users.get(integer(req.json(), "userId"));
        return ok(map("status", user == null ? 0 : user.status));
    }

    private Object checkAnti(Req req) {
        ServerState.User user = tokenUser(req.json());
        if (user == null) {
            return tokenFail();
        }
        return ok(map("result", !user.realName ? 4 : !user.adult ? 3 : 0));
    }

    private Object voucherList(Req req) {
        ServerState.User user = tokenUser(req.json());
        if (user == null) {
            return tokenFail();
        }
        return ok(new ArrayList<>(user.vouchers));
    }

    // 有活动时显示浮标；闪屏在未展示过该 id 且等级达到时显示
    private Object activityShow(Req req) {
        JsonObject j = req.json();
        ServerState.App app = state.apps.get(str(j, "appKey"));
        if (app == null) {
            return fail(4004, "appKey 不存在");
        }
        if (app.flashId == null) {
            return ok(map("floatType", 0, "flash", 0, "timing", 0));
        }
        String id = String.valueOf(app.flashId);
        boolean shown = contains(str(j, "showFlashId"), id);
        Integer level = integer(j, "level");
        int flash = !shown && level != null && level >= app.flashMinLevel ? 1 : 0;
        return ok(map("sumId", app.flashId, "activityId", app.flashId, "sumName", "活动" + id, "activityName", "活动" + id,
                "floatType", 3, "floatBackground", url() + "static/activity-" + id + ".png", "flash", flash, "timing", 0));
    }

    // 用户有代金券时给一个代金券气泡
    private Object bubble(Req req) {
        ServerState.User user = state.users.get(integer(req.json(), "userId"));
        List<Object> ids = new ArrayList<>();
        if (user != null) {
            for (Map<String, Object> v : user.vouchers) {
                ids.add(v.get("id"));
            }
        }
        List<Object> bubbles = new ArrayList<>();
        if (!ids.isEmpty()) {
            bubbles.add(map("id", 1, "name", "代金券", "content", "您有" + ids.size() + "张代金券可用",
                    "targetType", 2, "showCount", 3, "showTime", 5));
        }
        return ok(map("floatBubbleList", bubbles, "messageIdList", new ArrayList<>(), "userVoucherIdList", ids));
    }

    private Object orderCheck(Req req) {
        ServerState.User user = tokenUser(req.json());
        if (user == null) {
            return tokenFail();
        }
        ServerState.Order order = state.orders.get(str(req.json(), "orderSn"));
        if (order == null || order.userId != user.id) {
            return fail(404, "订单不存在");
        }
        return ok(map("orderSn", order.orderSn, "payStatus", order.paid ? 1 : 0));
    }

    private Object roleUpdate(Req req) {
        return tokenUser(req.json()) == null ? tokenFail() : ok(new ArrayList<>());
    }

    // 用户可参加：应用开了企微规则且用户存在
    private Object corpWechat(Req req) {
        JsonObject j = req.json();
        ServerState.App app = state.apps.get(str(j, "appKey"));
        if (app == null) {
            return fail(4004, "appKey 不存在");
        }
        Map<String, Object> rules = new LinkedHashMap<>();
        for (Map.Entry<String, Double> e : app.corpWechatRules.entrySet()) {
            rules.put(e.getKey(), map("open", 1, "value", e.getValue()));
        }
        boolean enter = !rules.isEmpty() && state.users.containsKey(integer(j, "userId"));
        return ok(map("enter", enter, "rules", rules));
    }

    // 用户在该应用已支付订单的累计金额，元
    private Object chargeSum(Req req) {
        JsonObject j = req.json();
        BigDecimal sum = BigDecimal.ZERO;
        for (ServerState.Order o : state.orders.values()) {
            if (o.paid && String.valueOf(o.userId).equals(str(j, "userId")) && o.appKey.equals(str(j, "appKey"))) {
                sum = sum.add(o.yuan());
            }
        }
        return ok(sum);
    }

    // 应用配置了提醒文章时返回提醒，否则 content 为空
    private Object floatRemind(Req req) {
        ServerState.App app = state.apps.get(str(req.json(), "appKey"));
        if (app == null || app.remindArticleId == null) {
            return ok(null);
        }
        return ok(map("articleId", app.remindArticleId, "type", app.remindType, "menuId", 1,
                "iconUrl", url() + "static/remind-" + app.remindArticleId + ".png"));
    }

    private Object vipCheck(Req req) {
        ServerState.User user = state.users.get(integer(req.json(), "userId"));
        boolean vip = user != null && user.vip;
        return map("code", vip ? 1 : 0, "msg", vip ? "vip" : "not vip");
    }

    // 激励广告：每个用户每天 adDailyLimit 次，超出 status 2
    private Object innerAdBegin(Req req) {
        JsonObject j = req.json();
        ServerState.App app = state.apps.get(str(j, "appKey"));
        ServerState.User user = state.users.get(integer(j, "userId"));
        if (app == null || user == null) {
            return fail(0, "应用或用户不存在");
        }
        String today = ServerState.day(System.currentTimeMillis());
        if (!today.equals(user.adDay)) {
            user.adDay = today;
            user.adCount = 0;
        }
        if (user.adCount >= app.adDailyLimit) {
            return ok(map("status", 2));
        }
        user.adCount++;
        return ok(map("status", 1, "orderSn", state.newOrderSn("AD")));
    }

    ///////////////////////////////// 广告接口 /////////////////////////////////

    // 未支付的订单不能上报；已知订单按订单金额（元）上报
    private Object adReportCheck(Req req) {
        Map<String, String> f = req.form();
        if (!state.apps.containsKey(f.get("appKey"))) {
            return ad(1, "appKey 不存在", null);
        }
        ServerState.Order order = state.orders.get(f.get("orderSn"));
        BigDecimal price = order != null ? order.yuan() : decimal(f.get("price"));
        return ad(0, "success", map("canReport", order == null || order.paid ? 1 : 0, "price", price,
                "autoReport", true, "autoReportTime", 60));
    }

    private Object adLog(Req req) {
        Map<String, String> f = req.form();
        if (!md5(AD_SIGN_SALT + f.get("stamp")).equalsIgnoreCase(String.valueOf(f.get("sign")))) {
            return ad(1, "sign error", null);
        }
        ServerState.Order order = state.orders.get(f.get("orderSn"));
        if (order != null) {
            order.adReported = true;
        }
        return ad(0, "success", "ok");
    }

    // 已支付但还没有广告上报的订单，每个订单只给一次
    private Object adPatchOrders(Req req) {
        List<Object> list = new ArrayList<>();
        for (ServerState.Order o : state.orders.values()) {
            if (o.paid && !o.adReported && String.valueOf(o.userId).equals(req.query.get("userId"))
                    && o.appKey.equals(req.query.get("appkey"))) {
                o.adReported = true;
                list.add(map("orderSn", o.orderSn, "money", o.yuan(), "payTime", o.payTime));
            }
        }
        return ad(0, "success", map("interval", 60, "autoReport", true, "list", list));
    }

    ///////////////////////////////// H5 页面的接口 /////////////////////////////////

    // 登录，账号不存在时注册；返回页面交给 SDK 的登录数据（LoginSuccessEntity）
    private Object pageLogin(Req req) {
        JsonObject j = req.json();
        if (!state.apps.containsKey(str(j, "appKey"))) {
            return fail(4004, "appKey 不存在");
        }
        String name = str(j, "userName");
        String password = str(j, "password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return fail(0, "账号或密码为空");
        }
        ServerState.User user = state.userByName(name);
        boolean newUser = user == null;
        if (newUser) {
            user = state.addUser(name, password);
        } else if (!user.password.equals(password)) {
            return fail(0, "密码错误");
        } else {
            user.accessToken = state.newToken();
        }
        String base = url();
        return ok(map("userId", user.id, "userName", user.userName, "accessToken", user.accessToken, "sessionId", state.newToken(), "newUser", newUser,
                "isVip", user.vip ? 1 : 0, "floatUrl", base + "h5sdk/floatWindow", "voucherUrl", base + "h5sdk/voucher",
                "antRealUrl", base + "h5sdk/client/antiIndulged",
                "activityLink", map("summary", base + "h5sdk/activity/summary", "flash", base + "h5sdk/activity/flash",
                        "corpWeChat", base + "h5sdk/activity/corp-wechat")));
    }

    // 收银台下单（未支付）；返回页面交给 SDK 的订单数据（OrderInfo）
    private Object pageOrder(Req req) {
        JsonObject j = req.json();
        ServerState.User user = tokenUser(j);
        if (user == null) {
            return tokenFail();
        }
        ServerState.App app = state.apps.get(str(j, "appKey"));
        if (app == null) {
            return fail(4004, "appKey 不存在");
        }
        Integer fee = integer(j, "totalFee");
        if (fee == null || fee <= 0) {
            return fail(0, "金额错误");
        }
        ServerState.Order order = state.createOrder(user.id, app.appKey, fee);
        return ok(map("uid", user.id, "payType", str(j, "payType"), "orderInfo", map("ywOrderSn", order.orderSn,
                "productId", str(j, "productId"), "product", str(j, "product"), "body", str(j, "body"),
                "totalFee", fee, "exchangeRate", integer(j, "exchangeRate"), "serverId", str(j, "serverId"),
                "appRoleId", str(j, "appRoleId"), "appRoleName", str(j, "appRoleName"), "notifyUrl", str(j, "notifyUrl"))));
    }

    ///////////////////////////////// 工具 /////////////////////////////////

    private ServerState.User tokenUser(JsonObject j) {
        ServerState.User user = state.users.get(integer(j, "userId"));
        return user != null && user.accessToken.equals(str(j, "accessToken")) ? user : null;
    }

    private static Object tokenFail() {
        return fail(501, "token 失效，请重新登录");
    }

    private static boolean signMatches(String expected, String signList) {
        return expected != null && contains(signList == null ? null : signList.toLowerCase(), expected.toLowerCase());
    }

    // 逗号分隔的列表中是否有 item
    private static boolean contains(String list, String item) {
        if (list == null) {
            return false;
        }
        for (String s : list.split(",")) {
            if (s.trim().equals(item)) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> ok(Object content) {
        return map("ret", 1, "msg", "success", "content", content);
    }

    static Map<String, Object> fail(int ret, String msg) {
        return map("ret", ret, "msg", msg);
    }

    static Map<String, Object> ad(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Integer integer(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BigDecimal decimal(String s) {
        try {
            return s == null ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
