package com.torritor.sy.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.factory.AbstractSDKFactory;
import com.torritor.sy.sdk.core.fun.active.SyActiveImpl;
import com.torritor.sy.sdk.core.fun.floatball.Config;
import com.torritor.sy.sdk.core.fun.floatball.active.ActiveConfig;
import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.torritor.sy.sdk.core.fun.floatball.view.SideType;
import com.torritor.sy.sdk.core.listener.RequestPermShowPopupCallback;
import com.torritor.sy.sdk.core.utils.perm.PermissionFactory;
import com.torritor.sy.sdk.core.utils.perm.RequestPerm;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.torritor.wx.fx.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.server.ServerState;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exit, float ball, activity popups, force gift, permissions, third pages.
 * The game is a plain FragmentActivity that inits the SDK as a game does; each test sets the server state it needs.
 */
public class UiTest extends SdkTestBase {

    // the float ball's bubble request sends the app key as a number (FloatBallImpl.getBubbleConfig)
    private static final String KEY = "61001";
    private FragmentActivity game;
    private ServerState.App app;

    @Before
    public void setUp() throws Exception {
        setMetaData("sy_check_net_switch", "false");
        setMetaData("SY_BASE_URL", server().url());
        setMetaData("SY_APP_KEY", KEY);
        app = server.state().addApp(KEY, SIGN);
        initApp();
        game = initActivity(FragmentActivity.class);
        UserProtocolActivity.setAgree(game, true);
        // the float ball outlives each test's app (one per process): no ball, no server activity from earlier tests
        Field ball = ActionFloatView.Single.class.getDeclaredField("floatViewWeakReference");
        ball.setAccessible(true);
        ball.set(ActionFloatView.Single.INSTANCE, null);
        SyGlobalUtils.event().getActiveFloatConfig().setShow(false);
    }

    @Test
    public void exitDialogReportsChoiceAndExitFinishesRecordedSdkActivities() throws Exception {
        List<Boolean> results = new ArrayList<>();
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            sdk().exitAppForResult(game, results::add);
            idle(50);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle(50);
        }
        assertEquals("[false, true]", results.toString());

        // an SDK page is recorded while open; the exit module's step before the process exits finishes it
        ThirdApplicationContainerActivity page = open(() -> ThirdApplicationContainerActivity.load(game,
                new LoadConfig(server.url() + "h5sdk/suspend")));
        assertFalse(page.isFinishing());
        SyGlobalUtils.event().finishAllActivity();
        assertTrue(page.isFinishing());
    }

    @Test
    public void enterGameOpensTheFlashPage() throws Exception {
        app.flashId = 7;
        app.flashMinLevel = 10;
        login("flash_user", null);
        ThirdApplicationContainerActivity page = open(() -> sdk().reportedData(Report.ENTER_GAME, role(12)));
        assertEquals(server.url() + "h5sdk/activity/flash", pageUrl(page));
    }

    @Test
    public void flashPageFromTheMinLevelOncePerIdCorpWechatAfterLoginAndFromTheLevelRule() throws Exception {
        app.flashId = 8;
        app.flashMinLevel = 10;
        app.corpWechatRules.put("LOGIN", 0d);
        app.corpWechatRules.put("LEVEL_UP", 20d);
        login("rule_user", null);
        // the corp WeChat page follows the login (LOGIN rule open for every user)
        assertEquals(server.url() + "h5sdk/activity/corp-wechat", pageUrl(open(() -> { })));
        assertOpensNothing(() -> sdk().reportedData(Report.ENTER_GAME, role(9)));
        ThirdApplicationContainerActivity flash = open(() -> sdk().reportedData(Report.ENTER_GAME, role(10)));
        // the flash page tells the SDK it was shown; the same id is not shown again
        ((WebFragment) fragment(flash)).getSDKWebView().call("setActionFloatParams", "8");
        assertOpensNothing(() -> sdk().reportedData(Report.ENTER_GAME, role(30)));
        // a second shown id reaches the preferences file too, so it stays shown after a restart
        ((WebFragment) fragment(flash)).getSDKWebView().call("setActionFloatParams", "9");
        android.app.QueuedWork.waitToFinish();
        String stored = new String(Files.readAllBytes(RuntimeEnvironment.getApplication()
                .getSharedPreferencesPath(SyActiveImpl.SY_ACTIVE_FLASH_SP_KEY).toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains(">8<") && stored.contains(">9<"));

        assertOpensNothing(() -> sdk().reportedData(Report.UPGRADE_LEVEL, role(19)));
        ThirdApplicationContainerActivity corp = open(() -> sdk().reportedData(Report.UPGRADE_LEVEL, role(20)));
        assertEquals(server.url() + "h5sdk/activity/corp-wechat", pageUrl(corp));
    }

    @Test
    public void forceGiftFromLoginOpensForTheKnownUserUntilTheNextLogin() throws Exception {
        String giftUrl = server.url() + "h5sdk/apiYellowLogin/update-gift";
        JsonObject user = login("gift_user", giftUrl);
        ThirdApplicationContainerActivity gift = open(() -> sdk().initUserInfo("game-token",
                user.get("userId").getAsString(), "gift_user"));
        assertEquals(giftUrl, pageUrl(gift));
        open(() -> sdk().login(game));
        assertOpensNothing(() -> SyGlobalUtils.event().forceGiftOpenPage(game));
    }

    @Test
    public void floatBallIsAddedWithTheServersWeakRemindAsRedPointSnapsToTheNearerEdgeAndIsRemoved() throws Exception {
        app.remindArticleId = 5;
        app.remindType = 2;
        initActivity(FragmentActivity.class);
        // one listener for the turn that shows or hides the ball, however many game activities were set up
        assertEquals(1, shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
        sdk().floatPopupShow(game, false);
        waitFor(() -> ActionFloatView.Single.INSTANCE.getFloatView() != null
                && ActionFloatView.Single.INSTANCE.getFloatView().getParent() != null
                && ActionFloatView.Single.INSTANCE.getFloatView().findViewById(R.id.sy_float_red_point).getVisibility() == View.VISIBLE);
        // a tap with the click listener cleared does nothing
        ActionFloatView ball = ActionFloatView.Single.INSTANCE.getFloatView();
        ball.setOnClickListener(null);
        touch(ball, ACTION_DOWN, 10, 300, ACTION_UP, 10, 300);
        // with the top allowed, the ball released near the top edge snaps up to it
        ShadowChoreographer.setPaused(true); // animation frames follow the clock that advance() moves
        ball.setSideType(SideType.LEFT, SideType.RIGHT, SideType.TOP);
        int w = ActionFloatView.Single.INSTANCE.getRect().width(), h = ActionFloatView.Single.INSTANCE.getRect().height();
        touch(ball, ACTION_DOWN, w / 2, h / 2, ACTION_MOVE, w / 2, 0, ACTION_UP, w / 2, 0);
        advance(3000);
        assertEquals(-h / 2, ActionFloatView.Single.INSTANCE.getParams().y);
        // released near the left edge, it snaps there; a touch during the snap stops it under the finger
        touch(ball, ACTION_DOWN, w / 2, h / 2, ACTION_MOVE, w / 4, h / 2, ACTION_UP, w / 4, h / 2);
        advance(1900);
        touch(ball, ACTION_DOWN, w / 4, h / 2, ACTION_MOVE, w / 2 + 40, h / 2);
        advance(1000);
        assertEquals((int) (40 - game.getResources().getDimension(R.dimen.sy_float_ball_size) / 2), ActionFloatView.Single.INSTANCE.getParams().x);
        sdk().floatPopupDismiss();
        assertNull(ActionFloatView.Single.INSTANCE.getFloatView().getParent());
    }

    @Test
    public void floatBallWearsTheActivityIconOnlyWhileTheServerHasAnActivityAndShowsABubbleUpToItsCount() throws Exception {
        app.flashId = 9;
        app.flashMinLevel = 100;
        server.state().addUser("icon_user", "pw123456").addVoucher("新人券", 6, 30);
        login("icon_user", null);
        ActiveConfig icon = SyGlobalUtils.event().getActiveFloatConfig();
        sdk().reportedData(Report.ENTER_GAME, role(1));
        waitFor(icon::isChangeIcon);
        // a config with the activity alone: its first click opens the activity summary
        Config activityOnly = new Config();
        activityOnly.setConfig(icon);
        ThirdApplicationContainerActivity summary = open(() -> activityOnly.check(game, (change, url, remind, click) -> click.onClick(new View(game))));
        assertEquals(server.url() + "h5sdk/activity/summary", pageUrl(summary));
        // the server's voucher bubble (3 shows), shown once so far, is shown again
        SyGlobalUtils.event().getBubbleConfig();
        waitFor(() -> SyGlobalUtils.event().floatAirBubblesConfig() != null);
        SyGlobalUtils.syUtil().activity().sp("sy-float-air-bubbles").edit().putInt("show_count_times", 1).putString("config_sign"
                + SyGlobalUtils.config().getUserId(), SyGlobalUtils.event().floatAirBubblesConfig().toMD5()).commit();
        SyGlobalUtils.event().setAirBubblesConfig(null);
        SyGlobalUtils.event().getBubbleConfig();
        waitFor(() -> SyGlobalUtils.event().floatAirBubblesConfig() != null);
        app.flashId = null;
        sdk().reportedData(Report.ENTER_GAME, role(1));
        waitFor(() -> !icon.isChangeIcon());
    }

    @Test
    public void floatBallMenuPageGetsTheRoleData() throws Exception {
        login("page_user", null);
        sdk().reportedData(Report.ENTER_GAME, role(33));
        sdk().floatPopupShow(game, true);
        waitFor(() -> ActionFloatView.Single.INSTANCE.getFloatView() != null
                && ActionFloatView.Single.INSTANCE.getFloatView().getParent() != null);
        // a tap on the ball (the ball tells taps from drags itself)
        View ball = ActionFloatView.Single.INSTANCE.getFloatView();
        ThirdApplicationContainerActivity page = open(() -> {
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 300, 0));
        });
        sdk().floatPopupDismiss();
        assertEquals(server.url() + "h5sdk/floatWindow", pageUrl(page));
        SDKWebView web = ((WebFragment) fragment(page)).getSDKWebView();
        // the page finishes loading: the calls queued for it go out
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("sendRoleMessage") && script.contains("\"roleId\":\"r1\"")
                && script.contains("\"level\":\"33\""));
    }

    @Test
    public void permissionIsAskedAndTheGrantIsCalledBack() throws Exception {
        Granted callback = new Granted();
        permissions().reqPerm(game, new String[]{Manifest.permission.CAMERA}, callback);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals("[true, camera granted]", callback.calls.toString());
    }

    @Test
    public void permissionDeniedExplainedOrAlreadyGranted() throws Exception {
        String[] camera = {Manifest.permission.CAMERA};
        Granted denied = new Granted();
        permissions().reqPerm(game, camera, denied);
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertEquals("[false, camera denied]", denied.calls.toString());

        // denied before with "explain" set: not asked again, the host is told to explain
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Granted explain = new Granted();
        permissions().reqPerm(game, camera, explain);
        idle(50);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("[explain android.permission.CAMERA, false, camera denied]", explain.calls.toString());
        // forced, it is asked anyway
        Granted forced = new Granted();
        permissions().reqPerm(game, true, camera, forced);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals("[true, camera granted]", forced.calls.toString());

        Granted granted = new Granted();
        permissions().reqPerm(game, camera, granted);
        idle(50);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("[true, camera granted]", granted.calls.toString());
    }

    // ---------------------------------------------------------------- helpers

    /** What a host passes: the plain result plus an annotated method for the permission. */
    public static class Granted implements RequestPermShowPopupCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void callback(boolean agree) {
            calls.add(String.valueOf(agree));
        }

        @Override
        public void shouldShowRequestPermissionRationale(String[] notAuthorized) {
            calls.add("explain " + String.join(",", notAuthorized));
        }

        @RequestPerm(Manifest.permission.CAMERA)
        public void cameraGranted() {
            calls.add("camera granted");
        }

        @RequestPerm(value = Manifest.permission.CAMERA, agree = false)
        public void cameraDenied() {
            calls.add("camera denied");
        }
    }

    /** The permission module as the SDK built it. */
    private static PermissionFactory permissions() throws Exception {
        Field field = AbstractSDKFactory.class.getDeclaredField("syAutoInstance");
        field.setAccessible(true);
        return ((AbstractSDKFactory.SyAutoInstance) field.get(SyGlobalUtils.syUtil())).module(PermissionFactory.class);
    }

    /** The system's permission dialog answers the pending request. */
    private void answerPermissionRequest(int result) throws Exception {
        idle(50);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle(50);
    }

    private static RoleMessage role(int level) {
        return new RoleMessage().setRoleId("r1").setRoleName("hero").setServerId("s1").setServerName("S1").setLevel(level);
    }

    /** Login as the login page does it: the page logs in with the server and hands its answer to the SDK. */
    private JsonObject login(String userName, String updateGiftUrl) throws Exception {
        LoginRegisterActivity page = open(() -> sdk().login(game));
        JsonObject body = new JsonObject();
        body.addProperty("appKey", KEY);
        body.addProperty("userName", userName);
        body.addProperty("password", "pw123456");
        JsonObject content = post("h5sdk/api/login", body).getAsJsonObject("content");
        content.addProperty("updateGiftUrl", updateGiftUrl);
        ((WebFragment) fragment(page)).getSDKWebView().call("registLoginVerifySuccessFunction", content.toString());
        waitFor(page::isFinishing);
        shadowOf(game).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return content;
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        Request request = new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** Runs the action, waits (advancing the SDK's delays) for the SDK activity it starts and builds it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Runnable action) throws Exception {
        allowNextPage();
        action.run();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private static Fragment fragment(FragmentActivity page) throws Exception {
        waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container) != null);
        return page.getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container);
    }

    private static String pageUrl(ThirdApplicationContainerActivity page) {
        return ActUtil.getSerializable(LoadConfig.class, page.getIntent()).getUrl();
    }

    /** The action starts no activity while server answers come in and the SDK's delays pass. */
    private static void assertOpensNothing(Runnable action) throws Exception {
        allowNextPage();
        action.run();
        for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Touches the ball with one finger: each triple is an action and the finger's point on the screen. */
    private static void touch(View ball, int... actionXY) {
        for (int i = 0; i < actionXY.length; i += 3) {
            ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, actionXY[i], actionXY[i + 1], actionXY[i + 2], 0));
        }
    }

    /** Moves the clock on in 50 ms steps, so that animation frames come on the way. */
    private static void advance(long millis) {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** SDK pages opened less than a second apart are dropped as double taps; these tests open them quicker. */
    private static void allowNextPage() throws Exception {
        Field invokeTime = ThirdApplicationContainerActivity.class.getDeclaredField("invokeTime");
        invokeTime.setAccessible(true);
        invokeTime.setLong(null, 0);
    }
}
