/*
 * Covers SDK start-up under Robolectric against the stub server. setUp registers the app again,
 * points SY_BASE_URL at the server, turns the network check off and enables debug, so every test
 * begins with initApp from the same footing. Tests then drive the sdk() facade and check the
 * outcome through the server's report counters, ShadowLog lines under the SDK's log tags, shadow
 * toasts and dialogs, and intents started for result. Those results are fed back to the game with
 * receiveResult, as the system would deliver them. Where no public accessor exists, the test reads
 * private state by reflection (the InitRegister) or parses the lifecycle dispatcher's log lines.
 */
package com.torritor.sy.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torritor.fx.platform.yw.YwSyPlatform;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.entity.SyInitConfig;
import com.torritor.sy.sdk.core.exception.SyFunctionException;
import com.torritor.sy.sdk.core.factory.AbstractSDKFactory;
import com.torritor.sy.sdk.core.fun.auth.LoginAuthImpl;
import com.torritor.sy.sdk.core.fun.splash.impl.SplashScreenActivity;
import com.torritor.sy.sdk.core.http.DebugLogPrintInterceptor;
import com.torritor.sy.sdk.core.plugin.AbstractExpendsFactory;
import com.torritor.sy.sdk.core.utils.base.BaseFactoryImpl;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.plugin.propocol.view.GuidanceDisagreeTipFragment;
import com.torritor.sy.sdk.plugin.propocol.view.OnUserProtocolResponseListener;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolSplashActivity;
import com.torritor.wx.fx.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stub.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host loading the channel, app and activity init, splash, privacy protocol, OAID,
 * debug, lifecycle; and the init wait of InitRegister.
 * Every test runs as a debug build: the SDK's HTTP client (one per process) is built on the first request and
 * gets DebugLogPrintInterceptor only when the debug config exists then.
 */
public class HostAndInitTest extends SdkTestBase {

    @Before
    public void setUp() throws Exception {
        // the default app (the Robolectric app, its settings and SharedPreferences are fresh per test)
        server().state().addApp(APP_KEY, SIGN);
        setMetaData("SY_BASE_URL", server.url());
        setMetaData("sy_check_net_switch", "false");
        // Set before each test's initApp; hostLoadsChannelAndItsDebugConfig turns it off again to
        // check what the host falls back to.
        sdk().setDebug(true);
    }

    @Test
    public void hostLoadsChannelAndItsDebugConfig() throws Exception {
        initApp();
        YwSyPlatform platform = new YwSyPlatform();
        // The platform hands out the same YwSDK singleton rather than a new instance.
        assertSame(YwSDK.getInstance(), platform.getInstance());
        // The core debug config's value is the base URL set in setUp, so the platform reports the
        // stub server's address.
        assertEquals(server.url(), platform.getDebugConfig().getConfig());
        sdk().setDebug(false);
        // no core debug config: the host's default (none)
        assertNull(platform.getDebugConfig());
    }

    @Test
    public void appInitSendsSignatureAndAppliesServerConfig() throws Exception {
        // the server answers the config only to the app's own signature
        ServerState.App config = server().state().addApp(APP_KEY, SIGN);
        // This record's flags are what initApp is expected to apply: login type, full screen, auto
        // login and screen bangs.
        config.loginType = 6;
        config.fullScreen = 1;
        config.autoLogin = 1;
        config.screenBangs = 1;

        initApp();
        ConfigFactory cf = SyGlobalUtils.config();
        // Config arrives asynchronously, so fullScreen is awaited. The other flags are asserted
        // right after it, so they must be set by the same answer.
        waitFor(cf::isFullScreen);
        assertTrue(cf.isSignVerify());
        assertTrue(cf.isAutoLogin());
        // The screen-bangs flag is cached in the global SharedPreferences; the default 0 makes a
        // missing write fail the assertion.
        assertEquals(1, SyGlobalUtils.syUtil().activity().globalSP().getInt(ConfigFactory.SP_CACHE_SCREEN_BANGS, 0));
        // login type 6 = silent login, remembered by the login module
        assertTrue(SyGlobalUtils.syUtil().activity().sp(LoginAuthImpl.SILENT_LOGIN_CACHE_KEY)
                .getBoolean(LoginAuthImpl.IS_SILENT_LOGIN_KEY, false));
    }

    @Test
    public void activityInitReportsActivationAndRunsInitModules() throws Exception {
        initApp();
        // Counts the suit-age requests already made by initApp, so the later wait detects a new
        // one from initActivity rather than an old one.
        int suitAge = server.state().reportCount("sdk/v1/config/suit-age");
        initActivity(FragmentActivity.class);
        // activation report and the initActivity module (suit-age reminder) reach the server
        waitFor(() -> server.state().reportCount("log/v1/active") > 0);
        waitFor(() -> server.state().reportCount("sdk/v1/config/suit-age") > suitAge);
    }

    @Test
    public void initFinishWaitsForRegisteredTasksOrTimesOut() throws Exception {
        initApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // initRegister is a private field of AbstractSDKFactory. Reflection reaches the very
        // instance the SDK waits on, so tasks registered here hold up its init.
        Field field = AbstractSDKFactory.class.getDeclaredField("initRegister");
        field.setAccessible(true);
        InitRegister register = (InitRegister) field.get(SyGlobalUtils.syUtil());
        // Counts initFinish calls across both init runs; the expected totals are 1 after the first
        // and 2 after the second.
        AtomicInteger finished = new AtomicInteger();

        // every registered task ended: initFinish after a successful wait
        InitRegister.RegisterEventFinish a = register.register("a");
        InitRegister.RegisterEventFinish b = register.register("b");
        // Both tasks end before init starts, so the wait finds nothing pending and logs a
        // successful result.
        a.finish();
        b.finish();
        // Cleared so that initResultLogged sees only the result line of the init call that
        // follows.
        ShadowLog.clear();
        sdk().init(activity, new SyInitConfig(), finished::incrementAndGet);
        waitFor(() -> finished.get() == 1);
        assertTrue(initResultLogged("init result : true"));

        // a task that never ends: initFinish still comes once the wait times out
        register.register("never");
        ShadowLog.clear();
        sdk().init(activity, new SyInitConfig(), finished::incrementAndGet);
        waitFor(() -> finished.get() == 2);
        assertTrue(initResultLogged("init result : false"));
        // A further idle then a recheck: the timed-out init must not call initFinish a second
        // time.
        idle(100);
        assertEquals(2, finished.get());
    }

    /**
     * Looks for an exact match among the log lines under InitRegister.TAG; a message that merely
     * contains the text does not count.
     */
    private static boolean initResultLogged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(InitRegister.TAG)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void splashWithoutMarketPluginRunsSplashScreenThenFinish() throws Exception {
        initApp();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger finished = new AtomicInteger();
        // showSplashView starts SplashScreenActivity for result, and its finish callback waits for
        // that result rather than for the splash to close.
        sdk().showSplashView(game, finished::incrementAndGet);

        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        // the video plays to its end
        VideoView video = splash.get().findViewById(R.id.sy_splash_video);
        // Fires the VideoView's completion listener directly, standing in for the video reaching
        // its end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(splash.get().isFinishing());
        // The splash finishing alone does not call back; only the result delivered by
        // receiveResult below does.
        assertEquals(0, finished.get());
        shadowOf(game).receiveResult(intent, shadowOf(splash.get()).getResultCode(), null);
        assertEquals(1, finished.get());
    }

    @Test
    public void privacyProtocolRefuseTipThenAgreeLetsLoginRun() throws Exception {
        initApp();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(SyFunctionException.class, () -> sdk().login(game));

        AtomicReference<String> answer = new AtomicReference<>();
        // toSkip starts UserProtocolActivity for result, and the listener gets its answer only
        // once that result reaches the game.
        UserProtocolActivity.toSkip(game, new OnUserProtocolResponseListener() {
            @Override
            public void agree() {
                answer.set("agree");
            }

            @Override
            public void unAgree() {
                answer.set("refuse");
            }
        });
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(UserProtocolActivity.class.getName(), intent.getComponent().getClassName());
        UserProtocolActivity page = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
        // refuse: the tip replaces the guidance
        page.findViewById(R.id.btn_refuse).performClick();
        // The fragment replacement is committed through the main looper, so the looper is idled
        // before the container is read.
        ShadowLooper.idleMainLooper();
        assertTrue(page.getFragmentManager().findFragmentById(R.id.wx_protocol_container) instanceof GuidanceDisagreeTipFragment);
        assertFalse(page.isFinishing());
        // agree on the tip
        page.findViewById(R.id.btn_agree).performClick();
        assertTrue(page.isFinishing());
        shadowOf(game).receiveResult(intent, shadowOf(page).getResultCode(), null);
        assertEquals("agree", answer.get());
        // agree(game) reads the stored flag that login checks, so login no longer throws.
        assertTrue(UserProtocolActivity.agree(game));

        // login now runs and opens the login page
        shadowOf(game).clearNextStartedActivities();
        sdk().login(game);
        waitFor(() -> {
            Intent next = shadowOf(game).getNextStartedActivity();
            return next != null && LoginRegisterActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void protocolSplashAsksFirstThenOpensMainActivity() throws Exception {
        initApp();
        // MAIN_ACTIVITY_NAME names the activity the splash opens once the protocol is agreed;
        // Activity resolves under Robolectric.
        setMetaData("MAIN_ACTIVITY_NAME", Activity.class.getName());
        // not agreed yet: the protocol page is asked
        UserProtocolSplashActivity first = Robolectric.buildActivity(UserProtocolSplashActivity.class).setup().get();
        assertEquals(UserProtocolActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertFalse(first.isFinishing());
        // agreed: straight to the game's main activity
        UserProtocolActivity.setAgree(first, true);
        UserProtocolSplashActivity second = Robolectric.buildActivity(UserProtocolSplashActivity.class).setup().get();
        assertEquals(Activity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
        // a main activity name that does not resolve: the player is told and the splash closes
        setMetaData("MAIN_ACTIVITY_NAME", "MainActivity");
        UserProtocolSplashActivity third = Robolectric.buildActivity(UserProtocolSplashActivity.class).setup().get();
        assertEquals("未找到主页面", ShadowToast.getTextOfLatestToast());
        assertTrue(third.isFinishing());
    }

    @Test
    public void getOAIDCallsBackWithStoredOaid() throws Exception {
        initApp();
        // Seeds the stored OAID, so getOAID can answer from storage without a device source.
        SyGlobalUtils.syUtil().activity().putSp(BaseFactoryImpl.SP_OAID_KEY, "oaid-42");
        AtomicReference<String> oaid = new AtomicReference<>();
        sdk().getOAID(oaid::set);
        // Awaited rather than read at once, since the callback is not assumed to be synchronous.
        waitFor(() -> oaid.get() != null);
        assertEquals("oaid-42", oaid.get());
    }

    @Test
    public void debugShowsUrlTipAndHttpFailuresCarryTheRequest() throws Exception {
        initApp();
        initActivity(Activity.class);
        // In a debug build, initActivity shows an alert whose view is a ScrollView wrapping a
        // single TextView that names the environment URL.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        TextView text = (TextView) ((ScrollView) shadowOf(tip).getView()).getChildAt(0);
        assertTrue(text.getText().toString().contains("当前为 Debug 包 " + server.url() + " 环境"));

        // a server that does not answer: the failure log names the request
        int deadPort;
        // Binding port 0 takes a free port; the socket then closes, so later connections to that
        // port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        setMetaData("SY_BASE_URL", "http://127.0.0.1:" + deadPort);
        ShadowLog.clear();
        // Init runs again against the dead port, so the config request fails and the debug
        // interceptor logs the failure under sy-http.
        sdk().init(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sy-http")) {
                // the config request is JSON ("application/json; charset=UTF-8"): its body is printed
                if (item.msg.contains("请求异常") && item.msg.contains("requestBody: {")) return true;
            }
            return false;
        });

        // a JSON body with a bare '%' is printed as it is, and the failure stays an IOException
        Request request = new Request.Builder().url("http://127.0.0.1:" + deadPort + "/")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"rate\":\"50%\"}")).build();
        try {
            // A fresh client holding only the interceptor, so the IOException caught here carries
            // the interceptor's message with the request body.
            new OkHttpClient.Builder().addInterceptor(new DebugLogPrintInterceptor()).build().newCall(request).execute();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("requestBody: {\"rate\":\"50%\"}"));
        }
    }

    @Test
    public void lifecycleCallsReachModuleLifecycleMethods() throws Exception {
        initApp();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        ShadowLog.clear();
        // Each lifecycle method is called by hand. Only six of these calls map to module methods,
        // and those are listed in expectedInvokes.
        sdk().onCreate(activity, null);
        sdk().onStart(activity);
        sdk().onResume(activity);
        sdk().onPause(activity);
        sdk().onStop(activity);
        sdk().onRestart(activity);
        sdk().onNewIntent(activity, new Intent());
        sdk().onActivityResult(activity, 1, 0, null);
        sdk().onRequestPermissionsResult(activity, 1, new String[0], new int[0]);
        sdk().onConfigurationChanged(activity, activity.getResources().getConfiguration());
        sdk().onBackPressed(activity);
        sdk().onDestroy(activity);
        // Both lists are sorted, so only which invocations happened is compared, not their order.
        assertEquals(expectedInvokes(), lifecycleInvokes());

        // registered: the activity's own lifecycle drives the same methods
        ActivityController<FragmentActivity> registered = Robolectric.buildActivity(FragmentActivity.class).create();
        ShadowLog.clear();
        sdk().registerActivityLifecycle(registered.get());
        // Driving the controller must produce the same invocations as the manual calls above.
        registered.start().resume().pause().stop().destroy();
        assertEquals(expectedInvokes(), lifecycleInvokes());

        // a plug-in's manager: onRestart comes only when a stopped activity starts again
        List<String> calls = new ArrayList<>();
        // An anonymous plugin that overrides just onResume and onRestart records which callbacks
        // reach it.
        AbstractExpendsFactory plugin = new AbstractExpendsFactory() {
            @Override
            public void onResume(Activity activity) {
                calls.add("onResume");
            }

            @Override
            public void onRestart(Activity activity) {
                calls.add("onRestart");
            }
        };
        ActivityController<FragmentActivity> game = Robolectric.buildActivity(FragmentActivity.class).create();
        plugin.registerActivityLifecycle(game.get());
        // The first start gives no onRestart. After stop, restart comes before the second resume,
        // which gives the recorded order onResume, onRestart, onResume.
        game.start().resume().pause().stop().restart().resume();
        assertEquals(Arrays.asList("onResume", "onRestart", "onResume"), calls);
    }

    /**
     * The module methods the dispatcher is expected to run for the calls above, sorted so they
     * compare with lifecycleInvokes.
     */
    private static List<String> expectedInvokes() {
        List<String> list = new ArrayList<>();
        list.add("onCreate AntiAddictionImpl.onCreate");
        list.add("onCreate PayImpl.payStartPolling");
        list.add("onStart LoginAuthImpl.init");
        list.add("onResume AntiAddictionImpl.onResume");
        list.add("onResume PayImpl.checkOrder");
        list.add("onDestroy LoginAuthImpl.onDestroy");
        Collections.sort(list);
        return list;
    }

    // "invoke: <type> <Module>.<method>" lines of the lifecycle dispatcher, sorted
    private static List<String> lifecycleInvokes() {
        // Takes every line under sy-lifecycle after ShadowLog.clear, so lines left from earlier
        // steps of a test would show up here.
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sy-lifecycle")) {
            list.add(item.msg.substring("invoke: ".length()));
        }
        Collections.sort(list);
        return list;
    }
}
