/*
 * Drives login without a real H5 page. startLogin calls login(game) and captures the
 * LoginRegisterActivity started for result. openPage builds that activity and waits for its
 * LoginFragment, pageLogin fetches the answer the H5 page would get from the stub server, and
 * webView(page).call hands that answer to the JavaScript bridge. deliver then returns the page's
 * result to the game as the system would, and the LoginCallback records what the game sees in
 * logins. setUp re-inits the app, agrees the protocol and clears logins before each test. The
 * static app record is shared, so a loginType that one test sets stays for the tests after it.
 */
package com.torritor.sy.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.fun.auth.AuthInfo;
import com.torritor.sy.sdk.core.fun.auth.LoginActivityBean;
import com.torritor.sy.sdk.core.fun.auth.LoginAuthImpl;
import com.torritor.sy.sdk.core.fun.auth.Result;
import com.torritor.sy.sdk.core.fun.auth.silent.SwitchAccountPopup;
import com.torritor.sy.sdk.core.fun.box.BoxModule;
import com.torritor.sy.sdk.core.fun.box.bt.BtBox;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxOneKeyLoginDialog;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.login.LoginFragment;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.core.web.login.SignUpPromptFragment;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.plugin.CloudAppPluginInstance;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.torritor.wx.fx.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import stub.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login / register through the H5 login page, and the jobs that follow a login.
 */
public class LoginTest extends SdkTestBase {

    /** FloatBallImpl.getBubbleConfig (after initUserInfo) needs a numeric app key, as real keys are */
    static final String KEY = "20230001";
    /**
     * Registered only on the first setUp; later tests see whatever loginType was set last.
     */
    private static ServerState.App app;
    /** what reached the game's LoginCallback */
    private final List<Object[]> logins = new ArrayList<>();
    /**
     * Rebuilt in each setUp. Every login page is started from it, so its started-activity queue is
     * where requests are read.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        setMetaData("SY_BASE_URL", server().url());
        setMetaData("SY_APP_KEY", KEY);
        if (app == null) {
            app = server.state().addApp(KEY, SIGN);
        }
        setMetaData("sy_check_net_switch", "false");
        initApp();
        game = initActivity(Activity.class);
        // the flag UserProtocolActivity writes when the user taps agree
        UserProtocolActivity.setAgree(game, true);
        logins.clear();
        // Each call appends [result, authInfo, errorMsg]; tests read the first entry, or the last
        // when several logins happen.
        sdk().setLoginCallback((result, authInfo, errorMsg, restart) -> logins.add(new Object[]{result, authInfo, errorMsg}));
    }

    @Test
    public void loginThroughH5PageSavesUserAndCallsBack() throws Exception {
        IntentForResult request = startLogin();
        LoginRegisterActivity page = openPage(request);
        JsonObject answer = pageLogin(KEY, "player1", "pw1");
        webView(page).call("registLoginVerifySuccessFunction", answer.toString());
        // A successful answer finishes the page synchronously, before any result reaches the game.
        assertTrue(page.isFinishing());
        // The game's LoginCallback runs only after deliver passes the page result back.
        deliver(request, page);

        SyUserInfo saved = SyGlobalUtils.config().getUserInfo();
        // The saved userId is a boxed number, so it is unboxed to compare with the JSON int.
        assertEquals(answer.get("userId").getAsInt(), (int) saved.getUserId());
        assertEquals(answer.get("accessToken").getAsString(), saved.getAccessToken());
        assertEquals(1, logins.size());
        assertEquals(Result.SUCCESS, logins.get(0)[0]);
        AuthInfo info = (AuthInfo) logins.get(0)[1];
        assertEquals("player1", info.getUserName());
        assertEquals(saved.getUserId(), info.getUserId());
    }

    @Test
    public void registerShowsAccountScreenshotPromptBeforeEnteringGame() throws Exception {
        IntentForResult request = startLogin();
        LoginRegisterActivity page = openPage(request);
        SDKWebView web = webView(page);
        JsonObject answer = pageLogin(KEY, "newcomer", "secret9");
        // The stub server flags the first login of an unknown name as a new user, which is what
        // starts the register path.
        assertTrue(answer.get("newUser").getAsBoolean());
        // The screenshot payload carries the plain password, which the prompt then shows to the
        // player.
        JsonObject registered = new JsonObject();
        registered.add("userId", answer.get("userId"));
        registered.addProperty("userName", "newcomer");
        registered.addProperty("password", "secret9");
        web.call("registScreenShotingFunction", registered.toString());
        idle(50);

        SignUpPromptFragment prompt = null;
        // Searches all support fragments for the prompt rather than reading the web container.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignUpPromptFragment) prompt = (SignUpPromptFragment) f;
        }
        assertNotNull("register shows the account prompt", prompt);
        View promptView = prompt.getView();
        assertEquals("账号：newcomer", ((TextView) promptView.findViewById(R.id.sy_register_account)).getText().toString());
        assertEquals("密码：secret9", ((TextView) promptView.findViewById(R.id.sy_register_pass)).getText().toString());

        // the login answer waits for the player to leave the prompt
        web.call("registLoginVerifySuccessFunction", answer.toString());
        idle(100);
        assertFalse(page.isFinishing());
        // Only this tap releases the held login answer and lets the page finish.
        promptView.findViewById(R.id.sy_btn_ok).performClick();
        waitFor(page::isFinishing);
        deliver(request, page);
        assertEquals(Result.SUCCESS, logins.get(0)[0]);
        assertEquals(answer.get("userId").getAsInt(), (int) ((AuthInfo) logins.get(0)[1]).getUserId());
        // the countdown stops once the player has tapped: it does not run on into negative numbers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(((TextView) promptView.findViewById(R.id.sy_btn_ok)).getText().toString().contains("-"));
    }

    @Test
    public void logoutClearsUserCallsBackAndRestartsLogin() throws Exception {
        login("leaver", "pw");
        List<String> calls = new ArrayList<>();
        sdk().setLogoutCallback(() -> calls.add("logout"));
        // With both flags true, the logout callback fires once and a new login page is started for
        // result.
        sdk().logout(true, true);
        idle(50);
        assertEquals(1, calls.size());
        assertFalse(SyGlobalUtils.config().isLogin());
        // restart: the login page opens again, in RESTART mode
        IntentForResult again = shadowOf(game).getNextStartedActivityForResult();
        // The restart mode travels in the intent as a serialized LoginActivityBean.
        LoginActivityBean bean = ActUtil.getSerializable(LoginActivityBean.class, again.intent);
        assertTrue(bean.isRestartLogin());
    }

    @Test
    public void restartedLoginLetsTheGameInitUserInfo() throws Exception {
        login("returner", "pw");
        sdk().setLogoutCallback(() -> { });
        sdk().logout(true, true);
        // startedLogin, not startLogin: logout has already started the page, so login(game) is not
        // called a second time.
        IntentForResult again = startedLogin();
        LoginRegisterActivity page = openPage(again);
        JsonObject answer = pageLogin(KEY, "returner", "pw");
        webView(page).call("registLoginVerifySuccessFunction", answer.toString());
        deliver(again, page);
        assertEquals(Result.SUCCESS, logins.get(logins.size() - 1)[0]);
        // the restarted login sets the login status: the game's user info is stored, not logged out
        sdk().initUserInfo("t-again", String.valueOf(answer.get("userId")), "returner");
        assertTrue(SyGlobalUtils.config().isLogin());
        assertEquals("t-again", SyGlobalUtils.config().getUserInfo().getSecondToken());
    }

    @Test
    public void silentLoginCacheFollowsEachServerLoginType() throws Exception {
        // The cache lives in the activity SharedPreferences under SILENT_LOGIN_CACHE_KEY.
        SharedPreferences cache = SyGlobalUtils.syUtil().activity().sp(LoginAuthImpl.SILENT_LOGIN_CACHE_KEY);
        app.loginType = 6; // SILENT_LOGIN
        initApp();
        // The defaults are opposite in the two waits (false here, true below), so each wait passes
        // only on a value that was actually stored.
        waitFor(() -> cache.getBoolean(LoginAuthImpl.IS_SILENT_LOGIN_KEY, false));
        // the server's type is the box login again: later starts no longer open in silent mode
        app.loginType = 1;
        // Init runs again so the app config request picks up the new type.
        initApp();
        waitFor(() -> !cache.getBoolean(LoginAuthImpl.IS_SILENT_LOGIN_KEY, true));
    }

    @Test
    public void switchAccountPopupCallsGameAndLogsOut() throws Exception {
        login("switcher", "pw");
        List<String> calls = new ArrayList<>();
        sdk().setSwitchAccountCallback(() -> calls.add("switch"));
        sdk().setLogoutCallback(() -> calls.add("logout"));
        sdk().switchAccount(game);
        // The popup is a fragment tagged "show" on the platform fragment manager, and it is added
        // asynchronously.
        waitFor(() -> game.getFragmentManager().findFragmentByTag("show") instanceof SwitchAccountPopup);
        Dialog popup = ((SwitchAccountPopup) game.getFragmentManager().findFragmentByTag("show")).getDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.sy_start_switch_btn_switch).performClick();
        idle(50);
        // The order is checked: the game's switch callback runs before its logout callback.
        assertEquals(Arrays.asList("switch", "logout"), calls);
        assertFalse(SyGlobalUtils.config().isLogin());
        assertFalse(popup.isShowing());
    }

    @Test
    public void knownUserIsStoredAndCheckedWithServer() throws Exception {
        ServerState.User user = server.state().addUser("known", "pw");
        JsonObject answer = login("known", "pw");
        // initUserInfo adds the game's second token and real name to the saved user, and the
        // page's access token is kept.
        sdk().initUserInfo("second-token", String.valueOf(answer.get("userId")), "Real Name");
        SyUserInfo saved = SyGlobalUtils.config().getUserInfo();
        assertEquals("second-token", saved.getSecondToken());
        assertEquals("Real Name", saved.getRealUserName());
        assertEquals(answer.get("accessToken").getAsString(), saved.getAccessToken());

        // the server check runs five minutes after login; a blocked user (status 0) is told and must leave
        synchronized (server.state()) {
            user.status = 0;
        }
        // Records the count first, so the wait tells a new check request apart from earlier ones.
        int before = server.state().reportCount("sdk/v1/user/check");
        // Advancing the shadow clock five minutes lets the scheduled check run without real
        // waiting.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        waitFor(() -> server.state().reportCount("sdk/v1/user/check") > before && ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络波动，请重新连接！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void vouchersOfKnownUserAreStored() throws Exception {
        ServerState.User user = server.state().addUser("saver", "pw");
        // One voucher named 新人券 with amount 6; the third argument is not asserted here.
        user.addVoucher("新人券", 6, 30);
        JsonObject answer = login("saver", "pw");
        sdk().initUserInfo("t2", String.valueOf(answer.get("userId")), "saver");
        // Vouchers load asynchronously after initUserInfo, so the stored JSON text is polled.
        waitFor(() -> SyGlobalUtils.event().getVoucherContent().contains("新人券"));
        JsonArray list = new Gson().fromJson(SyGlobalUtils.event().getVoucherContent(), JsonArray.class);
        assertEquals(1, list.size());
        assertEquals(6, list.get(0).getAsJsonObject().get("amount").getAsInt());

        // the next user has none: the previous user's list is not kept
        sdk().logout(false, false);
        // spender was never added to the server, so it has no vouchers; an empty content shows
        // that the saver's list was dropped.
        JsonObject next = login("spender", "pw");
        sdk().initUserInfo("t3", String.valueOf(next.get("userId")), "spender");
        waitFor(() -> SyGlobalUtils.event().getVoucherContent().isEmpty());
    }

    @Test
    public void boxOneKeyLoginThroughInstalledBoxApp() throws Exception {
        // the server's login type 1 is the box login; the box app is installed
        installPackage(BoxModule.WX_BOX_PACKAGE);
        sdk().login(game);
        waitFor(() -> game.getFragmentManager().findFragmentByTag(BoxModule.TAG) instanceof BoxOneKeyLoginDialog);
        Dialog dialog = ((BoxOneKeyLoginDialog) game.getFragmentManager().findFragmentByTag(BoxModule.TAG)).getDialog();
        dialog.findViewById(R.id.wx_btn_box_login).performClick();
        // The tap starts the box app for result, with WX_BOX_LOGIN as the intent data.
        IntentForResult toBox = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(BoxModule.WX_BOX_LOGIN, toBox.intent.getData());
        // the box app answers with its auth code
        shadowOf(game).receiveResult(toBox.intent, Activity.RESULT_OK, new Intent().putExtra("authCode", "box-code-1"));
        IntentForResult request = startedLogin();
        assertFalse(dialog.isShowing());
        LoginRegisterActivity page = openPage(request);
        assertEquals(server.url() + "h5sdk/box/v2/login?authCode=box-code-1", shadowOf(webView(page)).getLastLoadedUrl());
        // a dialog made without a box, as create() allows: a tap on box login opens nothing and does not crash
        BoxOneKeyLoginDialog bare = BoxOneKeyLoginDialog.create(null, new BoxModule(SyGlobalUtils.syUtil()), used -> { });
        bare.show(game.getFragmentManager(), "bare");
        game.getFragmentManager().executePendingTransactions();
        bare.getDialog().findViewById(R.id.wx_btn_box_login).performClick();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void boxPagesDownloadMissingBoxWithProgressOrOpenIt() throws Exception {
        sdk().login(game);
        LoginRegisterActivity page = openPage(startedLogin());
        SDKWebView web = webView(page);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());   // the page has loaded
        // not installed: the box is downloaded and the page is told the progress
        web.call("boxMainPage2sdk", "{\"boxUrl\":\"" + server.url() + "static/bt-box.apk\"}");
        // The 100% text in the last evaluated script marks the end of the download, so the file
        // can be checked next.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("当前进度100%"));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), BtBox.BT_BOX_PACKAGE + ".apk");
        assertTrue(apk.length() > 0);
        // installed: the page opens in the box app
        installPackage(BtBox.BT_BOX_PACKAGE);
        web.call("moreGift2sdk", "{}");
        // Read from the application shadow, because the box app is started with its gift link as
        // data rather than through a page result.
        Uri opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertTrue(opened.toString().startsWith(BtBox.BT_BOX_GIFT.toString()));
        assertEquals(KEY, opened.getQueryParameter("appKey"));
        // a cloud device whose box config file already holds the invalid marker: the page gets an empty code
        CloudAppPluginInstance.on = true;
        try {
            // Two levels up from the apk is the app's external files root, the folder the box
            // config file is read from.
            FileIOUtils.writeFileFromString(new File(apk.getParentFile().getParent(), "base_params_config_sq.json"), "invalid");
            web.call("thirdClientLogin", "bt");
            // The quotes are escaped because the result JSON is embedded as a string in the
            // evaluated script; the match is an empty code value.
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\\\"code\\\":\\\"\\\""));
        } finally {
            CloudAppPluginInstance.on = false;
        }
        // a box bridge made on an activity alone (no fragment): a failed box login is told and closes it
        new BtBox(new BoxModule(SyGlobalUtils.syUtil()), page, null, web, SyGlobalUtils.syUtil()).boxOneKeyLoginFailure("");
        assertTrue(page.isFinishing());
    }

    @Test
    public void thirdPageGetsTheRoleAndCallsBackItsOwnLoadState() throws Exception {
        Date created = new Date(0);
        // Reporting SELECT_SERVER_PAGE stores the role that a later third page receives; new
        // Date(0) gives a fixed creation time to compare.
        sdk().reportedData(Report.SELECT_SERVER_PAGE, new RoleMessage().setRoleId("r1").setServerCreatedTime(created));
        List<Boolean> loaded = new ArrayList<>();
        // load starts ThirdApplicationContainerActivity with the config and reports each load
        // outcome to loaded.
        ThirdApplicationContainerActivity.load(game, new LoadConfig(server.url() + "h5sdk/suspend"), loaded::add);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ThirdApplicationContainerActivity page = Robolectric.buildActivity(ThirdApplicationContainerActivity.class, intent).setup().get();
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container) != null);
        SDKWebView web = ((WebFragment) page.getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container)).getSDKWebView();
        // The role script is checked only after the load finishes, so the finish is fired by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // the role's server creation time goes to the page formatted
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"serverCreatedAt\":\"" + Utils.date(created).format() + "\""));
        // Two seconds of main-looper time let the load callback run; it reports true because this
        // page is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[true]", loaded.toString());
        // another load, whose page is not up: its callback does not report the page already open
        ThirdApplicationContainerActivity.load(game, new LoadConfig(server.url() + "h5sdk/vip"), loaded::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[true]", loaded.toString());
    }

    // ---------------------------------------------------------------- helpers

    /** the whole login: login(game), the page's login answer, the result back to the game */
    private JsonObject login(String userName, String password) throws Exception {
        IntentForResult request = startLogin();
        LoginRegisterActivity page = openPage(request);
        JsonObject answer = pageLogin(KEY, userName, password);
        webView(page).call("registLoginVerifySuccessFunction", answer.toString());
        deliver(request, page);
        // Checks the last callback, since earlier logins in the same test stay in the list.
        assertEquals(Result.SUCCESS, logins.get(logins.size() - 1)[0]);
        return answer;
    }

    /** login(game) as the game calls it; returns the request that opened the login page */
    private IntentForResult startLogin() throws Exception {
        sdk().login(game);
        return startedLogin();
    }

    /**
     * Waits for a start-for-result from the game, consumes it and checks that it is the login
     * page. It is used directly when the SDK itself starts the login, as after logout or a box
     * answer.
     */
    private IntentForResult startedLogin() throws Exception {
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginRegisterActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    static LoginRegisterActivity openPage(IntentForResult request) throws Exception {
        return openPage(request.intent);
    }

    /** the login page as the system opens it */
    static LoginRegisterActivity openPage(Intent intent) throws Exception {
        LoginRegisterActivity page = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
        // The LoginFragment is attached after setup, so it is awaited before webView casts the
        // container's fragment.
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container) instanceof LoginFragment);
        return page;
    }

    static SDKWebView webView(LoginRegisterActivity page) {
        // Unchecked cast: callers reach here through openPage, which has already waited for a
        // LoginFragment in the container.
        LoginFragment fragment = (LoginFragment) page.getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container);
        return fragment.getSDKWebView();
    }

    private static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** the page's result back to the game activity, as the system delivers it */
    private void deliver(IntentForResult request, Activity page) throws Exception {
        // Passes on the page's recorded result code and intent, so whatever the page set through
        // setResult reaches the game's onActivityResult.
        shadowOf(game).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Idles so that work posted by the result handling, such as the LoginCallback, has run
        // before assertions.
        idle(50);
    }

    /** what the real login page gets from the server: POST h5sdk/api/login */
    static JsonObject pageLogin(String appKey, String userName, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("appKey", appKey);
        body.addProperty("userName", userName);
        body.addProperty("password", password);
        // A plain HttpURLConnection outside the SDK, so the SDK's client and interceptors play no
        // part in the call.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "h5sdk/api/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole response body as one token.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject resp = new Gson().fromJson(s.next(), JsonObject.class);
            // The answer must have ret equal to 1 before its content object is taken as the page's
            // login data.
            assertEquals(1, resp.get("ret").getAsInt());
            return resp.getAsJsonObject("content");
        }
    }
}
