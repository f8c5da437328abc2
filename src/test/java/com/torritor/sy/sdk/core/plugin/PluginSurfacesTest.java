/*
 * Exercises each plug-in surface of the SDK end to end under Robolectric. The @Before switches the
 * test plug-ins on and starts a fresh app against the stub server. Each test drives the game side
 * through sdk() and the H5 side through SDKWebView.call and direct posts to the server. It then
 * inspects what the plug-in recorded in its got list. Started pages are rebuilt from the game's
 * intent by openPage, which keeps that intent in request, and deliverResult returns their result,
 * so openPage must run before deliverResult.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torritor.auto.service.channel.Cps;
import com.torritor.sy.sdk.SdkTestBase;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.fun.auth.LoginActivityBean;
import com.torritor.sy.sdk.core.fun.auth.LoginType;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.fun.pay.PayResult;
import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp.BaseOrderInfo;
import com.torritor.sy.sdk.core.plugin.am.AmLoginInfo;
import com.torritor.sy.sdk.core.plugin.am.LoginResult;
import com.torritor.sy.sdk.core.plugin.am.ThirdPayInfo;
import com.torritor.sy.sdk.core.plugin.cloudapp.CloudApp;
import com.torritor.sy.sdk.core.plugin.cloudapp.CloudAppPlugin;
import com.torritor.sy.sdk.core.plugin.cps.*;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.plugin.*;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.ServerState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test plug-ins (com.torritor.sy.sdk.plugin, the class names the SDK looks up) answer only once switched
 * on, which only this class does, before the SDK's first look-up (cached per JVM): other test classes see no plug-in.
 * Here all are present, except the cloud app, which its test switches on and off.
 */
public class PluginSurfacesTest extends SdkTestBase {

    /**
     * Counter behind loggedIn's user names; static, so the names stay distinct for the whole run.
     */
    private static int users;
    /**
     * The request of the last page opened by openPage; deliverResult answers this request.
     */
    private ShadowActivity.IntentForResult request;

    private static CpsPluginInstance cps() {
        return CpsPluginInstance.getInstance();
    }

    private static AppMarketPluginInstance market() {
        return AppMarketPluginInstance.getInstance();
    }

    @Before
    public void plugIn() throws Exception {
        // The chained assignment sets all four flags at once; it must come before initApp so the
        // plug-ins answer when the SDK looks them up.
        CpsPluginInstance.on = AppMarketPluginInstance.on = OtherLoginPluginInstance.on = InnerAdPluginInstance.on = true;
        // The plug-in instances are static, so what they recorded during earlier tests is cleared
        // here.
        cps().got.clear();
        market().got.clear();
        setMetaData("SY_BASE_URL", server().url()); // a fresh app each test
        setMetaData("sy_check_net_switch", "false");
        initApp();
    }

    @Test
    public void cpsGetsActivationRegisterLoginRoleReportsAndPatchedOrders() throws Exception {
        // The server gets one paid order at 600 and one unpaid at 300; only the paid one should
        // reach the plug-in as a patched order.
        ServerState.User user = server.state().addUser("cps-user", "pw");
        ServerState.Order paid = server.state().createOrder(user.id, APP_KEY, 600);
        server.state().markOrderPaid(paid.orderSn);
        server.state().createOrder(user.id, APP_KEY, 300);
        Activity game = initActivity(Activity.class);
        // This Cps is the SDK's plug-in holder, not the Cps annotation imported from the
        // auto.service package.
        assertTrue(com.torritor.sy.sdk.core.plugin.Cps.isLive());
        // activation checked with the server, then stored so that the next start does not report again
        waitFor(() -> cps().got.contains("active") && SyGlobalUtils.syUtil().activity().globalSP()
                .getBoolean(com.torritor.sy.sdk.core.plugin.Cps.SP_KEY_IS_ACTIVE, false));

        agree(game);
        sdk().login(game);
        // The login page as the SDK opened it; the account is then created by a direct post, as
        // the H5 page would do.
        SDKWebView page = web(openPage(game));
        JsonObject account = post("h5sdk/api/login", "{'appKey':'" + APP_KEY + "','userName':'cps-user','password':'pw'}");
        // These two bridge calls carry the new account and its login answer; the register and
        // login reports checked below are expected to follow from them.
        page.call("registScreenShotingFunction", q("{'userId':" + user.id + ",'userName':'cps-user','password':'pw'}"));
        page.call("registLoginVerifySuccessFunction", account.get("content").toString());
        // ENTER_GAME is expected to reach the plug-in as its Report string.
        sdk().reportedData(Report.ENTER_GAME, new RoleMessage().setServerId("s1").setRoleId("r1"));

        waitFor(() -> first(CpsRegisterSuccess.class) != null && first(CpsLoginSuccess.class) != null
                && cps().got.contains(Report.ENTER_GAME) && first(BaseOrderInfo.class) != null);
        assertEquals(user.id, (int) first(CpsRegisterSuccess.class).getUserId());
        assertEquals(account.getAsJsonObject("content").get("accessToken").getAsString(),
                first(CpsLoginSuccess.class).getAccessToken());
        // the paid order no report covered yet comes from the server's patch list, once
        idle(1200);
        assertEquals(paid.orderSn, first(BaseOrderInfo.class).getOrderSn());
        // Counting every BaseOrderInfo after the idle shows the paid order was delivered only
        // once.
        assertEquals(1, cps().got.stream().filter(BaseOrderInfo.class::isInstance).count());
    }

    @Test
    public void cpsGetsPaySuccessInYuanWhenTheCashierReportsThePaidOrder() throws Exception {
        Activity game = initActivity(Activity.class);
        SyUserInfo user = loggedIn();
        AtomicReference<PayResult> result = new AtomicReference<>();
        // The callback only records the result; the test waits on it after the cashier's result
        // has been delivered.
        sdk().pay(game, payInfo(), (r, msg) -> result.set(r));
        FragmentActivity cashier = openPage(game);
        // The order is placed directly on the server with the logged-in user's token, as the
        // cashier page would place it.
        JsonObject order = post("h5sdk/api/order", "{'appKey':'" + APP_KEY + "','userId':" + user.getUserId()
                + ",'accessToken':'" + user.getAccessToken() + "','totalFee':600}");
        String orderSn = order.getAsJsonObject("content").getAsJsonObject("orderInfo").get("ywOrderSn").getAsString();
        // The page receives the server's order content first; the server then marks it paid, and
        // only after that does the page report success.
        web(cashier).call("getOrdersInfo", order.get("content").toString());
        server.state().markOrderPaid(orderSn);
        web(cashier).call("registFunSuccessReportFunction", q("{'ywOrderSn':'" + orderSn + "'}"));
        deliverResult(game, cashier);

        waitFor(() -> result.get() != null && first(CpsPaySuccessInfo.class) != null);
        assertEquals(PayResult.SUCCESS, result.get());
        assertEquals(orderSn, first(CpsPaySuccessInfo.class).getOrderSn());
        // 600 fen arrives in yuan: 600 / 100 = 6, compared with compareTo so that a scale such as
        // 6.00 also matches.
        assertEquals(0, new BigDecimal("6").compareTo(first(CpsPaySuccessInfo.class).getPrice()));
        // the local order is marked reported: polling will not report it again
        assertNotNull(LitePal.where("orderSn = ? and status = ?", orderSn, "2").findFirst(DbOrderInfo.class));
    }

    /** A CPS plug-in taking pay reports in fen (no @MoneyType). */
    @Cps(sdkLogChannelType = 9, checkReportChannel = 2)
    public static class FenCps extends CpsPluginInstance {
        /**
         * Marks the pay report as one that the invocation handler checks with the server first, as
         * the test below expects.
         */
        @CheckReport(CheckReport.ReportType.PAY)
        @Override
        public void paySuccess(CpsPaySuccessInfo info) {
            // got is inherited from CpsPluginInstance, so fen reports are read the same way as
            // yuan ones.
            got.add(info);
        }
    }

    @Test
    public void cpsReportChecksConvertFenAndYuanRefuseAndQueue() throws Exception {
        ServerState.User user = server.state().addUser("cps-rules", "pw");
        ServerState.Order unpaid = server.state().createOrder(user.id, APP_KEY, 1000);
        // Fresh instances rather than the shared singleton, so their got lists start empty.
        CpsPluginInstance yuan = new CpsPluginInstance();
        FenCps fen = new FenCps();
        // Baseline of the server's check counter; the three reports below must add exactly three
        // checks.
        int checks = server.state().reportCount("ad/v1/sdk/report/check");
        // 648 fen: the check is asked in yuan (6.48) and answers that price; each plug-in gets it in its own unit
        handler(yuan).paySuccess(payReport("X-1", 648));
        handler(fen).paySuccess(payReport("X-2", 648));
        // an order the server knows unpaid: canReport 0
        handler(yuan).paySuccess(payReport(unpaid.orderSn, 1000));
        waitFor(() -> yuan.got.size() == 1 && fen.got.size() == 1
                && server.state().reportCount("ad/v1/sdk/report/check") == checks + 3);
        // Extra time in which a refused report would show up in yuan.got if it were forwarded.
        idle(500);
        assertEquals(0, new BigDecimal("6.48").compareTo(((CpsPaySuccessInfo) yuan.got.get(0)).getPrice()));
        assertEquals(0, new BigDecimal("648").compareTo(((CpsPaySuccessInfo) fen.got.get(0)).getPrice()));
        assertEquals("refused report not sent", 1, yuan.got.size());
        // the check cannot reach the server: sent anyway, at the caller's price in the plug-in's unit
        int port = server.port();
        server.stop();
        try {
            handler(yuan).paySuccess(payReport("X-3", 648));
            waitFor(() -> yuan.got.size() == 2);
        } finally {
            // In finally so the server restarts for later tests even if the wait fails.
            server.start(port);
        }
        assertEquals(0, new BigDecimal("6.48").compareTo(((CpsPaySuccessInfo) yuan.got.get(1)).getPrice()));

        // reports with no check of their own (role reports) wait for an activation check
        CpsPluginInstance plugin = new CpsPluginInstance();
        CpsFactory cps = handler(plugin);
        RoleMessage role = new RoleMessage().setRoleId("r1");
        cps.reportedData(Report.CREATE_ROLE, role);     // no check started yet: dropped
        cps.active(Robolectric.buildActivity(Activity.class).get());
        cps.reportedData(Report.ENTER_GAME, role);      // activation check under way: queued
        assertTrue(plugin.got.isEmpty());
        waitFor(() -> plugin.got.size() == 2);
        // The queued ENTER_GAME is sent only after the activation report, and the earlier
        // CREATE_ROLE never arrives.
        assertEquals(Arrays.asList("active", Report.ENTER_GAME), plugin.got);
        cps.reportedData(Report.SELECT_SERVER_PAGE, role); // activated: sent at once
        assertEquals(Report.SELECT_SERVER_PAGE, plugin.got.get(2));
    }

    @Test
    public void cpsPluginHandsTheOaidToGetOAIDAndSdkInfo() throws Exception {
        initActivity(Activity.class);
        AtomicReference<String> oaid = new AtomicReference<>();
        sdk().getOAID(oaid::set);
        // OAID is a constant of the test plug-in, so equality shows the value came through the
        // plug-in.
        assertEquals(CpsPluginInstance.OAID, oaid.get());
        AtomicReference<com.torritor.sy.sdk.core.fun.init.SdkInfo> info = new AtomicReference<>();
        sdk().getSDkInfo((ok, sdkInfo, msg) -> info.set(sdkInfo));
        // getSDkInfo is expected to carry the same OAID in its SdkInfo.
        assertEquals(CpsPluginInstance.OAID, info.get().getOaid());
    }

    @Test
    public void appMarketSplashReplacesTheSdkSplashOnce() throws Exception {
        // Built without initActivity; showSplash is called on a bare, set-up Activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger finished = new AtomicInteger();
        sdk().showSplash(game, finished::incrementAndGet);
        // Lets any posted splash work run before the checks.
        idle(100);
        assertEquals(Collections.singletonList("splash"), market().got);
        assertNull("no SDK splash page", shadowOf(game).getNextStartedActivity());
        assertEquals(0, finished.get());
        // The test plays the market ending its splash; the count shows the game's callback runs
        // inside this call.
        market().splashFinish.finish();
        assertEquals(1, finished.get());
        // shown already in this run: finishes at once, the market is not asked again
        sdk().showSplash(game, finished::incrementAndGet);
        assertEquals(2, finished.get());
        assertEquals(1, market().got.size());
    }

    @Test
    public void appMarketLoginStartsFromTheLoginPageAndItsTokenGoesToThePage() throws Exception {
        Activity game = initActivity(Activity.class);
        agree(game);
        AtomicReference<Object> gameLogin = new AtomicReference<>();
        sdk().setLoginCallback((result, authInfo, msg, restart) -> gameLogin.set(result));
        sdk().login(game);
        FragmentActivity page = openPage(game);
        SDKWebView web = web(page);
        // Robolectric does not load the page, so onPageFinished is called by hand before the
        // bridge call.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl()); // the page has loaded
        // Expected to call the market's login with the app-market LoginType.NORMAL, not the auth
        // LoginType imported above.
        web.call("normalThirdSdkLogin", "");
        assertEquals(Collections.singletonList(com.torritor.sy.sdk.core.plugin.am.LoginType.NORMAL), market().got);
        // the page closes with no result for the game: the market finishes the login
        assertTrue(page.isFinishing());
        assertEquals(LoginRegisterActivity.LOGIN_NO_CALLBACK.getResultCode(), shadowOf(page).getResultCode());
        deliverResult(game, page);
        // No result yet: the game's login callback must not fire before the market answers.
        assertNull(gameLogin.get());
        // Answers through the callback the plug-in saved; the token should then be pushed to the
        // page as JavaScript.
        market().login.loginResult(LoginResult.SUCCESS, new AmLoginInfo().setOpenId("am-1").setToken("am-token"));
        idle(100);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("thirdPartyLogins") && js.contains("am-token"));
    }

    @Test
    public void appMarketPaysWhenTheCashierAsksForAnInAppPurchase() throws Exception {
        Activity game = initActivity(Activity.class);
        loggedIn();
        AtomicReference<PayResult> result = new AtomicReference<>();
        sdk().pay(game, payInfo(), (r, msg) -> result.set(r));
        FragmentActivity cashier = openPage(game);
        // The price of 600 is expected to reach ThirdPayInfo unchanged, as the assertion below
        // checks.
        web(cashier).call("registInnerPurchaseFunction", q("{'orderSn':'SY-AM-1','productId':'gem60','price':600}"));
        ThirdPayInfo info = (ThirdPayInfo) market().got.get(0);
        assertEquals("SY-AM-1", info.getOrderSn());
        assertEquals(0, new BigDecimal("600").compareTo(info.getPrice()));
        // The test plug-in answers SUCCESS inside pay, so the cashier's result already holds the
        // outcome.
        deliverResult(game, cashier);
        waitFor(() -> result.get() != null);
        assertEquals(PayResult.SUCCESS, result.get());
    }

    @Test
    public void cloudAppIsTheEmptyProxyUntilItsClassIsFoundByName() throws Exception {
        // logins is static, so this baseline lets the test count only its own login event.
        int logins = CloudAppPluginInstance.logins;
        try {
            assertFalse(CloudApp.isLive());
            CloudAppPlugin empty = CloudApp.singleInstance();
            assertFalse(empty.webUrlIsIntercept(null));
            assertNull(empty.webUrlIntercept(null));
            // With no plug-in live, the login event goes to the empty proxy and must not add to
            // logins.
            SyGlobalUtils.event().cloudAppOnLoginSuccess();
            // isLive follows this flag within the same run, as the next assertion checks.
            CloudAppPluginInstance.on = true;
            assertTrue(CloudApp.isLive());
            assertTrue(CloudApp.singleInstance().webUrlIsIntercept(null));
            SyGlobalUtils.event().cloudAppOnLoginSuccess();
            assertEquals(logins + 1, CloudAppPluginInstance.logins);
        } finally {
            // Reset in finally so that no other test sees the cloud app.
            CloudAppPluginInstance.on = false;
        }
    }

    @Test
    public void otherLoginTurnsOnWechatLoginAndItsCodeOpensTheOneKeyLoginPage() throws Exception {
        Activity game = initActivity(Activity.class);
        // the server's login type is 1 (box); the WeChat plug-in's init makes it WeChat login (5)
        assertTrue(OtherLoginPluginInstance.getInstance().inits > 0);
        assertEquals(LoginType.WECHAT_LOGIN, SyGlobalUtils.event().getBoxType());
        agree(game);
        // A package named com.tencent.mm is installed in the shadow package manager so that WeChat
        // counts as present.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        sdk().login(game);
        web(openPage(game)).call("weChatAuthLogin", "");
        assertEquals(OtherLoginPluginInstance.CODE, SyGlobalUtils.config().getWeChatCode());
        // The next page started for a result must be the login page, with getBoxOneKeyLogin set in
        // its bean.
        Intent next = openedPage(game).intent;
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ActUtil.getSerializable(LoginActivityBean.class, next).getBoxOneKeyLogin());
    }

    @Test
    public void innerAdPluginPlaysTheRewardedAdForTheListener() throws Exception {
        Activity game = initActivity(Activity.class);
        loggedIn();
        AtomicReference<String> played = new AtomicReference<>();
        // The listener joins isReward and orderSn into one string for the regex below.
        sdk().showStimulateAd(game, new RequestParams().setAdCodeId("slot-1").setRewardName("gems").setRewardAmount(10),
                (isReward, orderSn) -> played.set(isReward + " " + orderSn));
        waitFor(() -> played.get() != null);
        assertTrue(played.get(), played.get().matches("true AD\\d+")); // the order from the server's ad check
        assertEquals("slot-1", InnerAdPluginInstance.getInstance().adCodeId);
    }

    /**
     * Returns the first recorded item of the given type, or null; got mixes strings and report
     * objects.
     */
    private static <T> T first(Class<T> type) {
        for (Object o : cps().got) {
            if (type.isInstance(o)) return type.cast(o);
        }
        return null;
    }

    /**
     * Wraps a plug-in in a JDK proxy with CpsInvocationHandler, so calls pass through the
     * handler's checks, unit conversion and queueing that the tests assert.
     */
    private static CpsFactory handler(CpsFactory plugin) {
        return (CpsFactory) Proxy.newProxyInstance(CpsFactory.class.getClassLoader(), new Class<?>[]{CpsFactory.class},
                new CpsInvocationHandler(plugin));
    }

    private static CpsPaySuccessInfo payReport(String orderSn, int fen) {
        // Only orderSn and totalFee, in fen, are set; the report is built from these two.
        return new CpsPaySuccessInfo(new DbOrderInfo().setOrderSn(orderSn).setTotalFee(fen));
    }

    private static PayInfo payInfo() {
        return new PayInfo().setCpTradeSn("cp-1").setTotalFee(600).setProductId("gem60").setProduct("60 gems")
                .setServerId("s1").setServerName("S1").setAppRoleId("r1").setAppRoleName("Hero");
    }

    /** A user the server knows, stored as the SDK's logged-in user (what login leaves). */
    private static SyUserInfo loggedIn() {
        // Pre-increment gives each call a new name, such as plugin-user-1 and then plugin-user-2.
        ServerState.User user = server.state().addUser("plugin-user-" + (++users), "pw");
        SyUserInfo info = new SyUserInfo();
        info.setUserId(user.id);
        info.setUserName(user.userName);
        info.setAccessToken(user.accessToken);
        // Saved as the SDK's current user, so pay and ads run as logged in without going through
        // the login page.
        SyGlobalUtils.config().saveUserInfo(info);
        return info;
    }

    private static void agree(Activity activity) {
        // Stores the agreement flag under the protocol page's own preference name and key.
        activity.getSharedPreferences(UserProtocolActivity.USER_PROTOCOL_SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(UserProtocolActivity.USER_PROTOCOL_AGREE_KEY, true).apply();
    }

    private static ShadowActivity.IntentForResult openedPage(Activity game) throws InterruptedException {
        // Waits until a page has been started for a result.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // Takes the same start off the plain started-activity list, so later checks of that list
        // do not see it.
        shadowOf(game).getNextStartedActivity();
        return shadowOf(game).getNextStartedActivityForResult();
    }

    /** The SDK page the game was sent to, started as the system would. */
    @SuppressWarnings("unchecked")
    private FragmentActivity openPage(Activity game) throws Exception {
        request = openedPage(game);
        // Built from the class named in the intent and with that same intent, so the page reads
        // the extras the SDK put there.
        return (FragmentActivity) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                request.intent.getComponent().getClassName()), request.intent).setup().get();
    }

    private void deliverResult(Activity game, Activity page) {
        // Hands the page's result code and intent back to the game for the recorded request, then
        // runs the main looper so the SDK's handling completes.
        shadowOf(game).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static SDKWebView web(FragmentActivity page) {
        // Searches the page's fragments for a WebFragment and fails the test if the page has none.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment) return ((WebFragment) fragment).getSDKWebView();
        }
        throw new AssertionError("no web page in " + page);
    }

    /** JSON written with ' for ". */
    private static String q(String json) {
        // Every single quote becomes a double quote, so the values themselves must not contain
        // one.
        return json.replace('\'', '"');
    }

    /** What the H5 page asks the server itself. */
    private static JsonObject post(String path, String json) throws Exception {
        // The path is appended directly, so server.url() is expected to end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(q(json).getBytes(StandardCharsets.UTF_8));
        // Parses the reply body as one JSON object; an error status makes getInputStream throw
        // instead.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
