/*
 * Runs the SDK under Robolectric against the stub server from SdkTestBase. setUp points
 * SY_BASE_URL at the server and registers a single app record that all the tests here share and
 * change. Each test starts with initApp and initActivity. It then waits on the game's callbacks,
 * toasts, views or started intents rather than sleeping for fixed times, because config, badges
 * and checks arrive asynchronously.
 */
package com.torritor.sy.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.exception.SyFunctionException;
import com.torritor.sy.sdk.core.fun.auth.Result;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.torritor.wx.fx.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login preconditions, account cancellation, anti-addiction and the suit-age badge. The signature
 * check failure (4001) stays for the rest of the run, so no test here goes through login(Activity).
 */
public class AccountTest extends SdkTestBase {

    /**
     * Static, so it is shared by every test in this class. suitAge set in one test stays for the
     * tests after it, while closed is reset in a finally.
     */
    private static ServerState.App app;

    @Before
    public void setUp() throws Exception {
        setMetaData("SY_BASE_URL", server().url());
        // Added only on the first setUp, so every later test reads and changes this same server
        // record.
        if (app == null) {
            app = server.state().addApp(APP_KEY, SIGN);
        }
    }

    @Test
    public void loginIsRefusedUntilPrivacyNetworkAndSignatureHold() throws Exception {
        initApp();
        Activity game = initActivity(Activity.class);
        List<Object[]> results = new ArrayList<>();
        // Each callback appends [result, errorMsg], so the list size counts how many times the
        // game was told anything.
        sdk().setLoginCallback((result, authInfo, errorMsg, restart) -> results.add(new Object[]{result, errorMsg}));

        // privacy protocol not agreed: login throws
        try {
            // In a fresh app the agree flag is unset, so login throws before any callback or page.
            sdk().login(game);
            fail("login before the privacy agreement");
        } catch (SyFunctionException expected) {
        }
        // agreed, but no network (sy_check_net_switch left on; this machine is offline)
        UserProtocolActivity.setAgree(game, true);
        sdk().login(game);
        waitFor(() -> !results.isEmpty());
        assertEquals(Result.NOT_NETWORK, results.get(0)[0]);
        assertEquals("没有网络", results.get(0)[1]);
        // A failed network check opens no login page for result.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // the server refuses the signature (4001): login only shows a toast
        setMetaData("sy_check_net_switch", "false");
        synchronized (server.state()) {
            // Changed while holding the server state's monitor, the same lock used for the other
            // stub fields here.
            app.closed = true;
        }
        try {
            // Init is run again so the app init meets the refused signature; the exit toast shows
            // that the failure was recorded before login runs.
            initApp();
            waitFor(() -> "检查到包体已损坏，3秒后退出游戏".equals(ShadowToast.getTextOfLatestToast()));
            sdk().login(game);
            idle(100);
            assertEquals("包体损坏，无法登录", ShadowToast.getTextOfLatestToast());
            // There is still exactly one result, from the offline attempt: the refused login adds
            // no callback, only a toast.
            assertEquals(1, results.size());
            assertNull(shadowOf(game).getNextStartedActivityForResult());
        } finally {
            synchronized (server.state()) {
                // Reset even when an assertion fails, so the server stops refusing the shared app
                // for later tests.
                app.closed = false;
            }
        }
    }

    @Test
    public void cancelAccountWithoutMarketPluginTellsCallerUnavailable() throws Exception {
        initApp();
        initActivity(Activity.class);
        List<Object[]> results = new ArrayList<>();
        // Checked straight after the call with no wait, so the callback must fire synchronously,
        // once, with code -1.
        sdk().cancellationAccount(new RoleMessage(), (code, msg) -> results.add(new Object[]{code, msg}));
        assertEquals(1, results.size());
        assertEquals(-1, results.get(0)[0]);
        assertEquals("SDK暂未开通此功能", results.get(0)[1]);
    }

    @Test
    public void suitAgeBadgeFromServerShownOnGameWindow() throws Exception {
        synchronized (server.state()) {
            // Set before initApp so that the config answer carries 12, which the test expects to
            // map to R.drawable.sy_age_twelve.
            app.suitAge = 12;
        }
        initApp();
        Activity game = initActivity(Activity.class);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        ImageView[] badge = new ImageView[1];
        // The badge is added to the decor view asynchronously; the one-element array lets the
        // lambda hand the found view out.
        waitFor(() -> (badge[0] = findBadge(decor)) != null);
        assertEquals(R.drawable.sy_age_twelve, shadowOf(badge[0].getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, badge[0].getVisibility());
    }

    @Test
    public void antiAddictionCheckAfterLoginOpensExitOnlyPopupForMinor() throws Exception {
        initApp();
        initActivity(Activity.class);
        ServerState.User minor = server.state().addUser("minor", "pw");
        // adult=false makes this account a minor for the server's anti-addiction answer.
        minor.adult = false;
        // the login page's answer; no other test here logs in, so the check is scheduled afresh
        LoginRegisterActivity page = LoginTest.openPage(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
        // Feeds the login page's JavaScript bridge the stub server's answer for the minor, as the
        // H5 page would after a successful login.
        LoginTest.webView(page).call("registLoginVerifySuccessFunction", LoginTest.pageLogin(APP_KEY, "minor", "pw").toString());
        // the server check runs on the SDK's schedule, 0.5 to 10 s after login
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Intent popup = null;
        // Polls for up to 15 s, past the 10 s upper bound of the scheduled check. Each round idles
        // 50 ms and skips any other started activity until the container page appears.
        long end = System.currentTimeMillis() + 15000;
        while (popup == null) {
            assertTrue("no anti-addiction popup", System.currentTimeMillis() < end);
            idle(50);
            Intent next = host.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && ThirdApplicationContainerActivity.class.getName().equals(next.getComponent().getClassName())) {
                popup = next;
            }
        }
        // The LoadConfig travels in the popup's intent as a serializable extra.
        LoadConfig config = ActUtil.getSerializable(LoadConfig.class, popup);
        assertEquals(server.url() + "h5sdk/client/antiIndulged?quit_type=4", config.getUrl());
        // the page cannot be closed: back is handed to the game's exit (which ends the process, so not pressed here)
        assertFalse(config.isCanBankToFinishActivity());
        assertNotNull(config.getOnBackPressedListener());
    }

    /**
     * Returns the first ImageView that is a direct child of the decor view, or null. Deeper
     * descendants are not searched, so the badge must sit directly under the decor.
     */
    private static ImageView findBadge(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ImageView) {
                return (ImageView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
