/*
 * Drives one full game session under Robolectric. It first registers the signed game with a local
 * HTTP server, then runs init, splash, privacy consent, login, payment, role report, float ball,
 * SDK info and exit in that order. Later steps rely on state the earlier ones leave behind: the
 * login's user id and token are used to place the order. Each SDK page the game starts for a
 * result is built by hand from the recorded intent, driven through its views or its web bridge,
 * and its result is handed back to the game. Background work gets time because the main looper is
 * drained repeatedly between short sleeps.
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.torritor.wx.fx.sdk.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.server.SdkServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the SDK's server stand-in and prints what each SDK call gave back.
 * The server listens where the manifest's SY_BASE_URL setting points (127.0.0.1:18080). Where the SDK opens one of
 * its H5 pages, this runner plays the page's part through the page's bridge calls, and the user's taps.
 * Start: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class, shadows = ExampleGameRun.SignedPackage.class)
public class ExampleGameRun {

    /** The installed game is signed: its package manager reports this certificate. */
    private static final byte[] CERT = "example game certificate".getBytes(StandardCharsets.UTF_8);

    /**
     * Shared by the callbacks that turn SDK results into text and by post() when it parses server
     * replies.
     */
    private static final Gson GSON = new Gson();
    /**
     * Started once for the whole class, before play() runs, and read by play() and post().
     */
    private static SdkServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port 18080 must match the one in the manifest's base URL, or the SDK's requests will
        // not reach this server.
        server = new SdkServerStub().start(18080);
        // the server knows the game by its app key and its signature's SHA-256
        StringBuilder sha = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, and a negative byte prints as its
        // unsigned value, so -1 gives "ff". The result is a 64-character string that must equal
        // the hash of the certificate SignedPackage reports.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(CERT)) {
            sha.append(String.format("%02x", b));
        }
        server.state().addApp("20230001", sha.toString());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void play() throws Exception {
        // this machine has no outside network: turn off the SDK's DNS network probe, as a host manifest may
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.torritor.wx.fx.sdk").applicationInfo.metaData
                .putString("sy_check_net_switch", "false");
        // Lets asynchronous work from the Application-level init run for 500 ms before its config
        // values are read.
        idle(500);
        print("init(Application)", "signature accepted by the server = " + SyGlobalUtils.config().isSignVerify()
                + ", login type = " + SyGlobalUtils.config().getLoginType());

        // setup() runs create, start and resume, so by the time it returns, ExampleGameActivity
        // has already forwarded onCreate and started Activity init.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // waitFor gives up silently after 8 seconds, so a stalled step shows up as a wrong printed
        // value rather than an exception.
        waitFor(() -> game.initFinished);
        // the activation report is sent asynchronously after initFinish (IP, then OAID, then the report)
        waitFor(() -> server.state().reportCount("log/v1/active") > 0);
        print("init(Activity)", "initFinish called; activation reports = " + server.state().reportCount("log/v1/active"));

        AtomicReference<String> splash = new AtomicReference<>("not finished");
        ExampleApp.sdk.showSplash(game, () -> splash.set("SplashFinish called"));
        // The request supplies both the intent used to build the page and the request that the
        // result is later returned under.
        ShadowActivity.IntentForResult splashRequest = shadowOf(game).getNextStartedActivityForResult();
        // Also pops the same start from the plain started-activity list, so already handled pages
        // do not linger there.
        shadowOf(game).getNextStartedActivity();
        // The page class is read from the intent's component, so this code does not name the SDK's
        // splash class.
        Activity splashPage = Robolectric.buildActivity(loadClass(splashRequest.intent), splashRequest.intent).setup().get();
        // the splash video plays to its end
        shadowOf((VideoView) splashPage.findViewById(R.id.sy_splash_video)).getOnCompletionListener().onCompletion(null);
        deliverResult(game, splashRequest, splashPage);
        print("showSplash", splashRequest.intent.getComponent().getShortClassName() + " played, " + splash.get());

        // privacy protocol: the user taps "agree"
        AtomicReference<String> protocol = new AtomicReference<>();
        // Consent goes through a static entry on the protocol page rather than through the SDK
        // proxy. The listener records which choice the page reports.
        UserProtocolActivity.toSkip(game, new com.torritor.sy.sdk.plugin.propocol.view.OnUserProtocolResponseListener() {
            @Override
            public void agree() {
                protocol.set("agreed");
            }

            @Override
            public void unAgree() {
                protocol.set("refused");
            }
        });
        ShadowActivity.IntentForResult protocolRequest = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).getNextStartedActivity();
        Activity protocolPage = Robolectric.buildActivity(UserProtocolActivity.class, protocolRequest.intent).setup().get();
        // performClick on the agree button acts as the user's tap; the page's result is then
        // delivered the same way as the splash's.
        protocolPage.findViewById(R.id.btn_agree).performClick();
        deliverResult(game, protocolRequest, protocolPage);
        print("privacy protocol", protocol.get());

        // login: the SDK opens its login page; the page logs the user in with the server and calls the bridge
        AtomicReference<String> login = new AtomicReference<>();
        // The message is appended only when it is non-null. The callback can fire on a later
        // looper pass, so its value is polled with waitFor.
        ExampleApp.sdk.setLoginCallback((result, authInfo, msg, restart) ->
                login.set(result + " " + GSON.toJson(authInfo) + (msg == null ? "" : " " + msg)));
        ExampleApp.sdk.login(game);
        // The login page is started asynchronously, so this waits until a start-for-result has
        // been recorded before taking it.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult loginRequest = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).getNextStartedActivity();
        FragmentActivity loginPage = (FragmentActivity) Robolectric.buildActivity(
                loadClass(loginRequest.intent), loginRequest.intent).setup().get();
        // Plays the web page's part: it logs in at the server directly, then passes the reply's
        // content object to the page's bridge function.
        JsonObject account = post("h5sdk/api/login", "{\"appKey\":\"20230001\",\"userName\":\"player1\",\"password\":\"secret\"}");
        webFragment(loginPage).getSDKWebView().call("registLoginVerifySuccessFunction", account.get("content").toString());
        // Gives the bridge call 300 ms of looper time before the page's result is taken.
        idle(300);
        deliverResult(game, loginRequest, loginPage);
        waitFor(() -> login.get() != null);
        print("login", login.get());
        // The logged-in user kept in the SDK config; its id and access token authorise the order
        // request below.
        SyUserInfo user = SyGlobalUtils.config().getUserInfo();

        // pay: the cashier page places the order with the server, the payment is made outside the SDK, the page reports it
        AtomicReference<String> pay = new AtomicReference<>();
        // The order posted to the server repeats these values (600, gem60, s1, r1, Hero), so the
        // cashier's order matches the game's pay request.
        PayInfo payInfo = new PayInfo().setCpTradeSn("cp-1001").setTotalFee(600).setProductId("gem60").setProduct("60 gems")
                .setServerId("s1").setServerName("Server 1").setAppRoleId("r1").setAppRoleName("Hero");
        ExampleApp.sdk.pay(game, payInfo, (result, msg) -> pay.set(result + (msg == null ? "" : " " + msg)));
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payRequest = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).getNextStartedActivity();
        FragmentActivity cashier = (FragmentActivity) Robolectric.buildActivity(loadClass(payRequest.intent), payRequest.intent).setup().get();
        JsonObject order = post("h5sdk/api/order", "{\"appKey\":\"20230001\",\"userId\":" + user.getUserId()
                + ",\"accessToken\":\"" + user.getAccessToken() + "\",\"totalFee\":600,\"productId\":\"gem60\",\"product\":\"60 gems\""
                + ",\"serverId\":\"s1\",\"appRoleId\":\"r1\",\"appRoleName\":\"Hero\"}");
        // The server's order number sits under content.orderInfo.ywOrderSn; it keys both the paid
        // marker and the success report below.
        String orderSn = order.getAsJsonObject("content").getAsJsonObject("orderInfo").get("ywOrderSn").getAsString();
        webFragment(cashier).getSDKWebView().call("getOrdersInfo", order.get("content").toString());
        // The order is marked paid on the server before the page reports success, so the report
        // refers to an order the server already holds as paid.
        server.state().markOrderPaid(orderSn);
        webFragment(cashier).getSDKWebView().call("registFunSuccessReportFunction",
                "{\"ywOrderSn\":\"" + orderSn + "\",\"uid\":" + user.getUserId() + "}");
        idle(300);
        deliverResult(game, payRequest, cashier);
        waitFor(() -> pay.get() != null);
        print("pay", pay.get() + " (order " + orderSn + ")");

        RoleMessage role = new RoleMessage().setServerId("s1").setServerName("Server 1").setRoleId("r1").setRoleName("Hero").setLevel(10);
        ExampleApp.sdk.reportedData(Report.ENTER_GAME, role);
        // The server's count of enter-game reports is the only sign that the asynchronous report
        // was sent.
        waitFor(() -> server.state().reportCount("log/v1/role/enter") > 0);
        print("reportedData", "server got the enter-game report for user " + role.getUserId() + ", app key " + role.getAppKey());

        ExampleApp.sdk.floatPopupShow(game, true);
        idle(300);
        boolean shown = false;
        // The float ball is added as a separate window rather than into the Activity's views, so
        // it is looked for among the shadow window manager's views. shown becomes true if any of
        // them is an ActionFloatView.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            shown |= view instanceof ActionFloatView;
        }
        print("floatPopupShow", shown ? "float ball window added" : "float ball not shown");

        AtomicReference<String> info = new AtomicReference<>();
        ExampleApp.sdk.getSDkInfo((success, sdkInfo, msg) -> info.set(success + " " + GSON.toJson(sdkInfo)));
        // info is read immediately with no wait, so it holds a value only if the callback has
        // already run.
        print("getSDkInfo", info.get());

        // exit: the player is asked and chooses to stay (the process keeps running)
        AtomicReference<String> exit = new AtomicReference<>();
        ExampleApp.sdk.exitAppForResult(game, isExit -> exit.set("exitResult(" + isExit + ")"));
        idle(100);
        // The exit prompt may be a platform AlertDialog or the SDK's own dialog; the negative
        // button or the left button is taken as the stay choice. If there is no dialog, nothing is
        // clicked and exit stays null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (dialog != null) {
            dialog.findViewById(R.id.btn_exit_or_switch_left).performClick();
        }
        idle(100);
        print("exitAppForResult", exit.get());
    }

    private static void print(String call, String result) {
        // Every line starts with "[example]", so the results can be picked out of the test output.
        System.out.println("[example] " + call + " -> " + result);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; the unchecked cast is correct only for
        // Activity classes.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static WebFragment webFragment(FragmentActivity page) {
        // Returns the first WebFragment among the page's top-level support fragments; fragments
        // nested inside other fragments are not searched.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebFragment) {
                return (WebFragment) fragment;
            }
        }
        throw new IllegalStateException("no web page in " + page);
    }

    /** Hands the finished SDK page's result back to the game, as the system does. */
    private static void deliverResult(Activity game, ShadowActivity.IntentForResult request, Activity page) {
        // Passes the page's recorded result code and data to the game, which reaches
        // ExampleGameActivity.onActivityResult and so the SDK. The main looper is then drained so
        // work posted by that result runs.
        shadowOf(game).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static JsonObject post(String path, String json) throws Exception {
        // The path is appended directly to server.url().
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an error status, so a rejected request fails the
        // test instead of returning a body.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, JsonObject.class);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 8000 ms from now. On timeout the loop just ends, leaving the condition
        // false for the caller to see.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Sleeping lets the server and SDK background threads make progress between looper
            // drains.
            Thread.sleep(20);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        // Unlike waitFor there is no early exit: it always spends the full time, draining the
        // looper every 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SignedPackage extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
            PackageInfo info = super.getPackageInfo(packageName, flags);
            info.signatures = new Signature[]{new Signature(CERT)};
            return info;
        }
    }
}
