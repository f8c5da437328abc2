/*
 * Robolectric tests that drive the SDK the way a game would, against a stub server whose state the
 * tests read and change. setUp puts stub CPS and rewarded-ad plug-ins into PluginUtil's cached map
 * before the SDK is initialised, points the SDK at the server, registers an app and stores a fresh
 * user as logged in. Payment tests open the cashier activity from the game, call the page's bridge
 * functions straight on its SDKWebView, then hand the cashier's result back to the game. The
 * singletons TestCps and TestAd, the static server and the users counter are shared across tests.
 * cashierRequest ties openCashier to the deliverResult that follows it.
 */
package com.torritor.sy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.fun.inner.ad.OnInnerAdPlayFinishListener;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.fun.pay.PayResult;
import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;
import com.torritor.sy.sdk.core.fun.report.DataReportImpl;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.PluginUtil;
import com.torritor.sy.sdk.core.plugin.cps.AbstractCpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.CpsPayOrdersInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.inner.ad.InnerAD;
import com.torritor.sy.sdk.core.plugin.inner.ad.InnerAdPlugin;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.pay.PayActivity;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pay, role report, rewarded ad and VIP, played as a game that ships a CPS and a rewarded-ad plug-in.
 */
public class PayTest extends SdkTestBase {

    /**
     * Static, so it keeps counting across tests and every login makes a new user name: player1,
     * then player2, and so on.
     */
    private static int users;
    /**
     * Server-side records that tests change to steer later answers, such as corpWechatRules,
     * adDailyLimit and vip.
     */
    private ServerState.App app;
    private ServerState.User user;
    private FragmentActivity game;
    /**
     * The for-result start the game made for the cashier; openCashier sets it and deliverResult
     * needs it to route the result back.
     */
    private ShadowActivity.IntentForResult cashierRequest;

    @Before
    public void setUp() throws Exception {
        installPlugin(Cps.CLASS_PATH, TestCps.INSTANCE);
        installPlugin(InnerAD.CLASS_PATH, TestAd.INSTANCE);
        TestCps.INSTANCE.calls.clear();
        server();
        // Set before initApp so the SDK reads the stub server's address.
        setMetaData("SY_BASE_URL", server.url());
        setMetaData("sy_check_net_switch", "false");
        app = server.state().addApp(APP_KEY, SIGN);
        initApp();
        // Logged in after init, since login saves through the initialised SDK config.
        user = login();
        game = initActivity(FragmentActivity.class);
    }

    @Test
    public void payThroughCashierStoresOrderReportsPaymentAndShowsVipPage() throws Exception {
        // Holds whatever the pay listener last reported; it stays null until a result is
        // delivered.
        AtomicReference<PayResult> result = new AtomicReference<>();
        FragmentActivity cashier = openCashier(payInfo(), result);
        // the cashier page places the order with the server and hands it to the SDK
        JsonObject order = post("h5sdk/api/order", "{\"appKey\":\"" + APP_KEY + "\",\"userId\":" + user.id
                + ",\"accessToken\":\"" + user.accessToken + "\",\"totalFee\":600,\"productId\":\"gem60\",\"product\":\"60 gems\"}")
                .getAsJsonObject("content");
        // The order number sits under content.orderInfo.ywOrderSn, the same path TestCps.payOrders
        // reads from the order the SDK passes on.
        String orderSn = order.getAsJsonObject("orderInfo").get("ywOrderSn").getAsString();
        // Stands in for the cashier page calling the bridge: the SDK stores the order with status
        // 0 and hands it to the CPS plug-in's payOrders.
        page(cashier).call("getOrdersInfo", order.toString());
        DbOrderInfo stored = LitePal.where("orderSn = ? and status = ?", orderSn, "0").findFirst(DbOrderInfo.class);
        assertNotNull("order stored unpaid", stored);
        assertEquals(Integer.valueOf(600), stored.getTotalFee());
        assertEquals(Integer.valueOf(user.id), stored.getUserId());
        assertTrue(TestCps.INSTANCE.calls.contains("payOrders " + orderSn));

        // paid outside the SDK; the page reports success
        assertTrue(server.state().markOrderPaid(orderSn));
        idle(1100); // the SDK drops a web page opened within 1 s of the last one
        // The success call carries the order number, the user id and a VIP link; the SDK then
        // finishes the cashier and opens that link.
        page(cashier).call("registFunSuccessReportFunction", "{\"ywOrderSn\":\"" + orderSn + "\",\"uid\":" + user.id
                + ",\"vipLink\":\"" + server.url() + "h5sdk/vip\"}");
        assertTrue(cashier.isFinishing());
        // The listener hears SUCCESS only once the finished cashier's result reaches the game.
        assertEquals(PayResult.SUCCESS, deliverResult(cashier, result));
        // Status 2 is written off the main thread, so the test polls for it.
        waitFor(() -> stored(orderSn, 2));
        // An exact list: paySuccess follows payOrders for the same order, and the CPS plug-in
        // received nothing else.
        assertEquals(Arrays.asList("payOrders " + orderSn, "paySuccess " + orderSn), TestCps.INSTANCE.calls);

        // the VIP page pops up after the payment
        Intent vip = shadowOf(cashier).getNextStartedActivity();
        assertEquals(ThirdApplicationContainerActivity.class.getName(), vip.getComponent().getClassName());
        // The VIP activity's LoadConfig carries the vipLink passed in the success call.
        assertEquals(server.url() + "h5sdk/vip", ActUtil.getSerializable(LoadConfig.class, vip).getUrl());
    }

    @Test
    public void gamePayPageRequestFromPageReachesGameListener() {
        AtomicInteger opened = new AtomicInteger();
        // The page's openGamePayPage call must reach this listener exactly once; the empty
        // argument is enough.
        sdk().setOpenGamePayPageListener(opened::incrementAndGet);
        page(openCashier(payInfo(), new AtomicReference<>())).call("openGamePayPage", "");
        assertEquals(1, opened.get());
    }

    @Test
    public void payFailureAndCancelReachListener() throws Exception {
        AtomicReference<PayResult> result = new AtomicReference<>();
        // the page reports a failure and stays open; the listener hears it once the page ends
        FragmentActivity cashier = openCashier(payInfo(), result);
        // A failure leaves the cashier open, so no result exists until it finishes.
        page(cashier).call("registFunFailFunction", "");
        assertFalse(cashier.isFinishing());
        // Finishing by hand stands in for the user leaving after the failure.
        cashier.finish();
        assertEquals(PayResult.FAILURE, deliverResult(cashier, result));

        // the page's close button, after a failure too, is a cancel
        cashier = openCashier(payInfo(), result);
        page(cashier).call("registFunFailFunction", "");
        // Close after a failure still yields CANCEL, not the FAILURE the page reported first.
        page(cashier).call("registCloseFunction", "");
        assertTrue(cashier.isFinishing());
        assertEquals(PayResult.CANCEL, deliverResult(cashier, result));

        // so is the back key
        cashier = openCashier(payInfo(), result);
        cashier.onBackPressed();
        assertTrue(cashier.isFinishing());
        assertEquals(PayResult.CANCEL, deliverResult(cashier, result));
    }

    @Test
    public void payRefusedWithMissingFieldOrLoggedOutNeverReachesListener() {
        AtomicReference<PayResult> result = new AtomicReference<>();
        drainStarted();
        // A missing product id is refused with a toast before any cashier starts.
        sdk().pay(game, payInfo().setProductId(null), (r, msg) -> result.set(r));
        assertEquals("支付参数异常，请查看日志", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Clearing the stored user is enough to count as logged out.
        SyGlobalUtils.config().clearUserInfo();
        sdk().pay(game, payInfo(), (r, msg) -> result.set(r));
        assertEquals("尚未登录，请在登录后发起支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Runs anything posted to the main thread, so a late listener call would show up in the
        // next assertion.
        ShadowLooper.idleMainLooper();
        assertNull(result.get());
    }

    @Test
    public void roleReportFillsUserAndReachesServerCpsAndLevelUpRule() throws Exception {
        // Baselines, so the assertions count only the reports this test causes.
        int enters = server.state().reportCount("log/v1/role/enter");
        int updates = server.state().reportCount("sdk/v1/report/role/update");
        RoleMessage role = new RoleMessage().setServerId("s1").setServerName("Server 1").setRoleId("r1").setRoleName("Hero").setLevel(10);
        // reportedData fills appKey, userId and accessToken into the same RoleMessage object.
        sdk().reportedData(Report.ENTER_GAME, role);
        assertEquals(APP_KEY, role.getAppKey());
        assertEquals(Integer.valueOf(user.id), role.getUserId());
        assertEquals(user.accessToken, role.getAccessToken());
        // The enter report goes out asynchronously, so the count is polled.
        waitFor(() -> server.state().reportCount("log/v1/role/enter") == enters + 1);
        assertTrue(TestCps.INSTANCE.calls.contains("reportedData ENTER_GAME"));
        // the report's log line leaves the access token out
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DataReportImpl.TAG)) {
            assertFalse(item.msg, item.msg.contains(user.accessToken));
        }

        // the login loads the activity rules: the level-up page from level 30
        app.corpWechatRules.put("LEVEL_UP", 30.0);
        AtomicReference<Boolean> enter = new AtomicReference<>();
        // Asks the server for the user's rules; the callback firing with any value means they are
        // loaded.
        SyGlobalUtils.config().sdkConfig().wechatEnterprise(String.valueOf(user.id), enter::set);
        waitFor(() -> enter.get() != null);
        // Level 29 is below the threshold; waiting for its update report makes sure the SDK
        // handled this report before the rule is read.
        sdk().reportedData(Report.UPGRADE_LEVEL, role.setLevel(29));
        waitFor(() -> server.state().reportCount("sdk/v1/report/role/update") == updates + 1);
        String rule = SyGlobalUtils.config().sdkConfig().getCurrentShowActivityRuleJson();
        // No rule at all is as good as a rule without LEVEL_UP.
        assertTrue(rule == null || !rule.contains("LEVEL_UP"));
        // Level 30 meets the threshold, and the rule is checked at once, with no wait.
        sdk().reportedData(Report.UPGRADE_LEVEL, role.setLevel(30));
        assertTrue(SyGlobalUtils.config().sdkConfig().getCurrentShowActivityRuleJson().contains("LEVEL_UP"));
    }

    @Test
    public void roleCreationIsRetriedAndOnlyTheNextEnterGameNamesIt() throws Exception {
        // a role-creation report that fails is sent again, not turned into an enter-game report
        int creates = server.state().reportCount("log/v1/role/create");
        int enters = server.state().reportCount("log/v1/role/enter");
        // Kept so the server comes back on the same port and the SDK's base URL still works.
        int port = server.port();
        server.stop();
        try {
            // Sent while the server is down, so this first attempt fails.
            sdk().reportedData(Report.CREATE_ROLE, new RoleMessage().setServerId("s1").setRoleId("r1"));
            // Gives the failing request time to finish before the server returns.
            idle(300);
        } finally {
            // In finally so the server restarts even if the report call throws.
            server.start(port);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the retry is due
        waitFor(() -> server.state().reportCount("log/v1/role/create") == creates + 1);
        // The enter-game count is unchanged: the failed creation was not sent as an enter-game
        // report.
        assertEquals(enters, server.state().reportCount("log/v1/role/enter"));

        RoleMessage role = new RoleMessage().setServerId("s1").setServerName("Server 1").setRoleId("r2").setRoleName("Newbie").setLevel(1);
        // A successful creation followed by two enter-game reports; only the first enter-game
        // should carry ROLE_CREATE_SUCCEED.
        sdk().reportedData(Report.CREATE_ROLE, role);
        sdk().reportedData(Report.ENTER_GAME, role);
        sdk().reportedData(Report.ENTER_GAME, role);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DataReportImpl.TAG)) {
            // Only this role's enter-game log lines count, so r1 from the retry above does not mix
            // in.
            if (item.msg.startsWith("enterGame: ") && item.msg.contains("role_id=r2")) {
                events.add(item.msg.contains("interval_event=ROLE_CREATE_SUCCEED") ? "ROLE_CREATE_SUCCEED" : "LOGIN_SUCCESS");
            }
        }
        assertEquals(Arrays.asList("ROLE_CREATE_SUCCEED", "LOGIN_SUCCESS"), events);
    }

    @Test
    public void rewardedAdAsksServerPlaysThroughPluginAndStopsAtDailyLimit() throws Exception {
        // A limit of 1 lets one ad play, so the second show is refused.
        app.adDailyLimit = 1;
        // Reset because TestAd is a singleton and an earlier test may have left an order number.
        TestAd.INSTANCE.preloaded = null;
        RequestParams params = new RequestParams().setAdCodeId("ad-1").setRewardName("gold").setRewardAmount(10);
        List<String> finished = new CopyOnWriteArrayList<>();
        OnInnerAdPlayFinishListener listener = (reward, orderSn) -> finished.add(reward + " " + orderSn);
        int begins = server.state().reportCount("sdk/v1/inner-ad/begin");

        // without the ad plug-in the server is not asked and the listener hears nothing
        plugins().remove(InnerAD.CLASS_PATH);
        sdk().showStimulateAd(game, params, listener);
        idle(300);
        assertEquals(begins, server.state().reportCount("sdk/v1/inner-ad/begin"));
        assertTrue(finished.isEmpty());
        installPlugin(InnerAD.CLASS_PATH, TestAd.INSTANCE);

        // preload asks the server and caches its order; the show plays that order through the plug-in
        sdk().preloadStimulateAd(game, params);
        waitFor(() -> TestAd.INSTANCE.preloaded != null);
        sdk().showStimulateAd(game, params, listener);
        waitFor(() -> !finished.isEmpty());
        // The listener got the preloaded order number, so the show played that cached order; the
        // begin count rose by one for preload and show together.
        assertEquals(Arrays.asList("true " + TestAd.INSTANCE.preloaded), finished);
        assertEquals(begins + 1, server.state().reportCount("sdk/v1/inner-ad/begin"));

        // the server's daily limit is reached: refused, nothing plays
        sdk().showStimulateAd(game, params, listener);
        waitFor(() -> "今日领取次数已达上限，请明天再来。".equals(ShadowToast.getTextOfLatestToast()));
        // The refused show adds nothing to the listener's list.
        assertEquals(1, finished.size());
    }

    @Test
    public void vipCheckFollowsServerAndVipWindowOpensVipPage() throws Exception {
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        CallbackListener<Boolean> callback = answers::add;
        // Each isVIP call asks the server again: the new user answers false, then true after
        // user.vip is set.
        sdk().isVIP(callback);
        waitFor(() -> answers.size() == 1);
        user.vip = true;
        sdk().isVIP(callback);
        waitFor(() -> answers.size() == 2);
        assertEquals(Arrays.asList(false, true), answers);

        // Clears earlier launches so the next read finds only the VIP page.
        drainStarted();
        idle(1100); // the SDK drops a web page opened within 1 s of the last one
        sdk().showVIPWindows(game);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(ThirdApplicationContainerActivity.class.getName(), page.getComponent().getClassName());
        // The VIP page URL is the server's base URL plus a fixed path.
        assertEquals(server.url() + "h5sdk/apiYellowLogin/vip-customer?type=snmj",
                ActUtil.getSerializable(LoadConfig.class, page).getUrl());
    }

    ///////////////////////////////// helpers /////////////////////////////////

    /** The user a login leaves stored: a new account on the server. */
    public static ServerState.User login() {
        // The pre-increment makes the first user player1.
        ServerState.User user = server.state().addUser("player" + (++users), "secret");
        SyUserInfo info = new SyUserInfo();
        info.setUserId(user.id);
        info.setUserName(user.userName);
        info.setAccessToken(user.accessToken);
        // Saving the user info is all this login does; no login request is sent to the server.
        SyGlobalUtils.config().saveUserInfo(info);
        return user;
    }

    static PayInfo payInfo() {
        // Complete pay parameters; the 600 fee and gem60 product match the order the first test
        // posts.
        return new PayInfo().setCpTradeSn("cp-1").setTotalFee(600).setProductId("gem60").setProduct("60 gems")
                .setServerId("s1").setAppRoleId("r1").setAppRoleName("Hero");
    }

    /** The game pays; the system starts the cashier the SDK asked for. */
    private FragmentActivity openCashier(PayInfo info, AtomicReference<PayResult> result) {
        // Launches left by earlier steps are cleared so the next for-result read is this pay's
        // cashier.
        drainStarted();
        // Cleared so a result left by an earlier cashier cannot pass for this one.
        result.set(null);
        sdk().pay(game, info, (r, msg) -> result.set(r));
        cashierRequest = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), cashierRequest.intent.getComponent().getClassName());
        // The cashier is built from the same intent and run through setup, so its web fragment
        // exists when page() looks for it.
        return Robolectric.buildActivity(PayActivity.class, cashierRequest.intent).setup().get();
    }

    /** Hands the ended cashier's result back to the game, as the system does. */
    private PayResult deliverResult(Activity cashier, AtomicReference<PayResult> result) {
        // Passes the cashier's result code and intent to the game as the system would; idling then
        // runs the listener call the SDK posts.
        shadowOf(game).receiveResult(cashierRequest.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        ShadowLooper.idleMainLooper();
        return result.get();
    }

    private void drainStarted() {
        // Each pass takes one entry from the started list and one from the for-result list, until
        // no plain start is left.
        while (shadowOf(game).getNextStartedActivity() != null) {
            shadowOf(game).getNextStartedActivityForResult();
        }
    }

    static com.torritor.sy.sdk.core.web.SDKWebView page(FragmentActivity activity) {
        // Returns the first WebFragment's web view; an activity without one fails the test with an
        // AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment) {
                return ((WebFragment) fragment).getSDKWebView();
            }
        }
        throw new AssertionError("no web page in " + activity);
    }

    public static boolean stored(String orderSn, int status) {
        // The status goes in as a string because the query's arguments are strings; 0 is unpaid
        // and 2 paid in these tests.
        return LitePal.where("orderSn = ? and status = ?", orderSn, String.valueOf(status)).findFirst(DbOrderInfo.class) != null;
    }

    /** A page's own call to the server. */
    static JsonObject post(String path, String json) throws Exception {
        // A direct HTTP call to the stub server that bypasses the SDK; on an error status
        // getInputStream throws and the test fails.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /**
     * Puts a plug-in where the SDK's lookup by class name (PluginUtil) keeps what it found, before the SDK first
     * looks: the plug-in artifacts are not part of this build.
     */
    public static void installPlugin(String classPath, Object plugin) throws Exception {
        // Replaces any plug-in already cached under that class path.
        plugins().put(classPath, plugin);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> plugins() throws Exception {
        // Reads PluginUtil's static INSTANCES map by reflection, so the field's name must stay
        // INSTANCES.
        Field field = PluginUtil.class.getDeclaredField("INSTANCES");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(null);
    }

    /** A CPS plug-in recording what the SDK hands it. */
    @com.torritor.auto.service.channel.Cps(sdkLogChannelType = 90, checkReportChannel = 90)
    public static class TestCps extends AbstractCpsFactory {
        /**
         * The one instance both the tests and PluginUtil's map refer to.
         */
        public static final TestCps INSTANCE = new TestCps();
        /**
         * Copy-on-write, since the SDK may call in from worker threads while the test reads the
         * list.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void active(Activity activity) {
        }

        @Override
        public void registerSuccess(CpsRegisterSuccess cpsRegisterSuccess) {
        }

        @Override
        public void payOrders(CpsPayOrdersInfo info) {
            // Records the order number from the nested order info, matching what the first test
            // expects.
            calls.add("payOrders " + info.getOrderInfo().getOrderInfo().getYwOrderSn());
        }

        @Override
        public void paySuccess(CpsPaySuccessInfo info) {
            // Records the paid order number, which comes after payOrders for the same order.
            calls.add("paySuccess " + info.getOrderSn());
        }

        @Override
        public void reportedData(Report report, RoleMessage roleMessage) {
            // Records only the report type, for example ENTER_GAME.
            calls.add("reportedData " + report);
        }
    }

    /** A rewarded-ad plug-in whose ads play to the end. */
    public static class TestAd implements InnerAdPlugin {
        public static final TestAd INSTANCE = new TestAd();
        /**
         * Volatile because it is written on the SDK's thread and polled by the test.
         */
        public volatile String preloaded;
        /**
         * Set through registerAdLoadResultListener; loadRewardAdVideo reports each order number to
         * it as a finished load.
         */
        private CallbackListener<String> loadResult;

        @Override
        public void registerAdLoadResultListener(CallbackListener<String> listener) {
            loadResult = listener;
        }

        @Override
        public void init(Application application) {
        }

        @Override
        public void init(Activity activity) {
        }

        @Override
        public boolean isInit() {
            // Always initialised, so the plug-in's own setup never holds the SDK back.
            return true;
        }

        @Override
        public Integer sdkTypeId() {
            return 1;
        }

        @Override
        public void preload(Activity activity, RequestParams params, String orderSn) {
            // Only records the order number; the test waits on it to know the preload finished.
            preloaded = orderSn;
        }

        @Override
        public void loadRewardAdVideo(Activity activity, RequestParams params, String orderSn, OnInnerAdPlayFinishListener listener) {
            // Reports the load and then a finished play with the reward granted, on the same call.
            loadResult.invoke(orderSn);
            listener.onPlayFinish(true, orderSn);
        }

        @Override
        public void showDebugView(Activity activity) {
        }
    }
}
