// Stand-in for the SDK's server: the in-memory state behind SdkServerStub (apps, users, orders, reports).
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 服务端的内存数据：应用（app key）、用户与 token、订单、上报次数。
 * 请求改变这些数据，接口的返回由这些数据算出。所有访问都在本对象上同步。
 */
public class ServerState {

    /**
     * 一个接入的游戏（app key）及其 sdk 配置
     */
    public static class App {
        public final String appKey;
        // 登记的签名 sha256（逗号列表中须有它；null 时一律拒绝）
        public String signSha256;
        // 已关闭的应用，配置接口返回 4001
        public boolean closed;
        public int loginType = 1;
        public int fullScreen;
        public int autoLogin;
        public int screenBangs;
        // 适龄提醒 8 / 12 / 16，null 不显示
        public Integer suitAge;
        // 当前活动（闪屏）id 与显示闪屏的最低等级，null 无活动
        public Integer flashId;
        public int flashMinLevel;
        // 每个用户每天可看的激励广告次数
        public int adDailyLimit = 5;
        // 悬浮球提醒文章 id（null 无提醒），类型 1 强提醒 / 2 红点
        public Integer remindArticleId;
        public int remindType = 1;
        // 企微活动规则：类别（LOGIN / ENTER_GAME / PAY_SUCCESS / LEVEL_UP）-> value，有即开启
        public final Map<String, Double> corpWechatRules = new LinkedHashMap<>();

        App(String appKey, String signSha256) {
            this.appKey = appKey;
            this.signSha256 = signSha256;
        }
    }

    /**
     * 一个用户；每次登录换新 token
     */
    public static class User {
        public final int id;
        public final String userName;
        public String password;
        public String accessToken;
        public boolean vip;
        // 防沉迷：未实名返回 4，未成年返回 3
        public boolean realName = true;
        public boolean adult = true;
        // 用户状态，0 时 SDK 强制退出
        public int status = 1;
        final List<Map<String, Object>> vouchers = new ArrayList<>();
        String adDay;
        int adCount;

        User(int id, String userName, String password) {
            this.id = id;
            this.userName = userName;
            this.password = password;
        }

        /**
         * 发一张代金券，金额单位元
         */
        public void addVoucher(String name, int amount, int useCondition) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("id", vouchers.size() + 1);
            v.put("name", name);
            v.put("amount", amount);
            v.put("useCondition", useCondition);
            v.put("endTime", day(System.currentTimeMillis() + 7L * 24 * 3600 * 1000) + " 23:59:59");
            vouchers.add(v);
        }
    }

    /**
     * 一个订单，金额单位分
     */
    public static class Order {
        public final String orderSn;
        public final int userId;
        public final String appKey;
        public final int totalFee;
        public boolean paid;
        String payTime;
        // 已通过广告日志上报过
        boolean adReported;

        Order(String orderSn, int userId, String appKey, int totalFee) {
            this.orderSn = orderSn;
            this.userId = userId;
            this.appKey = appKey;
            this.totalFee = totalFee;
        }

        BigDecimal yuan() {
            return BigDecimal.valueOf(totalFee).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        }
    }

    final Map<String, App> apps = new HashMap<>();
    final Map<Integer, User> users = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private int nextUserId = 10001;
    private int nextOrder = 1;

    public synchronized App addApp(String appKey, String signSha256) {
        App app = new App(appKey, signSha256);
        apps.put(appKey, app);
        return app;
    }

    public synchronized User addUser(String userName, String password) {
        User user = new User(nextUserId++, userName, password);
        user.accessToken = newToken();
        users.put(user.id, user);
        return user;
    }

    /**
     * 下单（未支付），返回订单
     */
    public synchronized Order createOrder(int userId, String appKey, int totalFee) {
        Order order = new Order(newOrderSn("SY"), userId, appKey, totalFee);
        orders.put(order.orderSn, order);
        return order;
    }

    /**
     * 支付结果由测试决定：标记订单已支付，订单不存在时返回 false
     */
    public synchronized boolean markOrderPaid(String orderSn) {
        Order order = orders.get(orderSn);
        if (order == null) {
            return false;
        }
        order.paid = true;
        order.payTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return true;
    }

    /**
     * 某个路径收到的请求数，如 "log/v1/role/enter"
     */
    public synchronized int reportCount(String path) {
        Integer n = counts.get(path.startsWith("/") ? path.substring(1) : path);
        return n == null ? 0 : n;
    }

    synchronized void count(String path) {
        counts.put(path, reportCount(path) + 1);
    }

    User userByName(String userName) {
        for (User user : users.values()) {
            if (user.userName.equals(userName)) {
                return user;
            }
        }
        return null;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newOrderSn(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format(Locale.CHINA, "%06d", nextOrder++);
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
