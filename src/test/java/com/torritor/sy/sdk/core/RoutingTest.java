package com.torritor.sy.sdk.core;

import android.app.Activity;
import android.os.SystemClock;

import com.torritor.auto.service.event.SyRegisterIntercept;
import com.torritor.sy.sdk.SdkTestBase;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.exception.SyFunctionException;
import com.torritor.sy.sdk.core.factory.AbstractSDKFactory;
import com.torritor.sy.sdk.core.fun.init.SdkInfo;
import com.torritor.sy.sdk.core.fun.init.SdkInfoCallback;
import com.torritor.sy.sdk.core.fun.init.SdkInfoModel;
import com.torritor.sy.sdk.core.fun.splash.impl.SplashScreenActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules the other tests rest on: the call routing of SDKInvocationHandler and SyGlobalUtils.event(), the config codes of
 * checkThirdSDK, getSDkInfo before and after init.
 * Only getSDkInfo inits an activity here: the factory stays initialised for the rest of the process.
 */
public class RoutingTest extends SdkTestBase {

    interface Probe {
        int size();
    }

    /** A factory that handles SdkInfoModel calls itself; Probe is not among its intercepted interfaces. */
    @SyRegisterIntercept(SdkInfoModel.class)
    public static class TestFactory implements SdkInfoModel, Probe {
        final List<String> calls;

        TestFactory(List<String> calls) {
            this.calls = calls;
        }

        @Override
        public void getSDkInfo(SdkInfoCallback callback) {
            calls.add("factory");
        }

        @Override
        public int size() {
            calls.add("factory size");
            return 7;
        }
    }

    @Before
    public void setUp() throws Exception {
        server().state().addApp(APP_KEY, SIGN);
        setMetaData("SY_BASE_URL", server.url());
        setMetaData("sy_check_net_switch", "false");
    }

    @Test
    public void handlerCallsFactoryThenModulesThenRegistered() throws Exception {
        initApp();
        Field field = AbstractSDKFactory.class.getDeclaredField("syAutoInstance");
        field.setAccessible(true);
        AbstractSDKFactory.SyAutoInstance modules = (AbstractSDKFactory.SyAutoInstance) field.get(SyGlobalUtils.syUtil());
        List<String> calls = new ArrayList<>();
        TestFactory factory = new TestFactory(calls);
        SdkInfoModel plugin = callback -> calls.add("plugin");
        SDKInvocationHandler handler = new SDKInvocationHandler.Builder(factory, null, modules)
                .register(SdkInfoModel.class, plugin)
                .build();
        SdkInfoModel info = proxy(SdkInfoModel.class, handler);
        Probe probe = proxy(Probe.class, handler);

        // the factory (intercepted interface), the module of the interface (SdkInfoModelImpl), the plug-in
        info.getSDkInfo((ok, sdkInfo, msg) -> calls.add("module " + ok));
        assertEquals(Arrays.asList("factory", "module true", "plugin"), calls);

        // not intercepted and nobody else answers: the default
        calls.clear();
        assertEquals(0, probe.size());
        assertTrue(calls.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    @Test
    public void eventReachesImplementersOnceAndIsNoOpWithNone() throws Exception {
        initApp();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // the exit module records and finishes the activity
        SyGlobalUtils.event().exitEventRecordActivity(game);
        SyGlobalUtils.event().finishAllActivity();
        assertTrue(game.isFinishing());

        // the factory handles the splash event and is registered for it too: reached once
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        SyGlobalUtils.event().showSplash(other, () -> {
        });
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(other).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(other).getNextStartedActivityForResult());

        // an event no module implements
        SyGlobalUtils.event().apkUpdateModuleRegisterWebView(null, null);
    }

    @Test
    public void checkThirdSDKCodes() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // 1: the config is applied
        server().state().addApp(APP_KEY, SIGN).fullScreen = 1;
        initApp();
        ConfigFactory config = SyGlobalUtils.config();
        waitFor(config::isFullScreen);

        // other (unknown app key): a logged failure, nothing applied, no toast
        server.state().addApp(APP_KEY, SIGN);
        setMetaData("SY_APP_KEY", "unknown_key");
        ShadowLog.clear();
        sdk().init(RuntimeEnvironment.getApplication());
        waitFor(() -> logged("sy-http", "请求异常", "unknown_key"));
        assertTrue(config.isFullScreen());
        assertTrue(config.isSignVerify());
        assertNull(ShadowToast.getLatestToast());

        // 4001 (closed app): toast, signature marked bad, exit scheduled 3 s later, login refused
        setMetaData("SY_APP_KEY", APP_KEY);
        server.state().addApp(APP_KEY, SIGN).closed = true;
        sdk().init(RuntimeEnvironment.getApplication());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("检查到包体已损坏，3秒后退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isSignVerify());
        Duration exitAt = ShadowLooper.shadowMainLooper().getLastScheduledTaskTime();
        assertEquals(3000, exitAt.toMillis() - SystemClock.uptimeMillis());
        UserProtocolActivity.setAgree(game, true);
        sdk().login(game);
        ShadowLooper.idleMainLooper();
        assertEquals("包体损坏，无法登录", ShadowToast.getTextOfLatestToast());
        // the exit itself ends the process (System.exit), so the scheduled task is not run here
    }

    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) return true;
        }
        return false;
    }

    @Test
    public void sdkInfoFailsBeforeInitThenGivesTheRecord() throws Exception {
        initApp();
        List<Object[]> answers = new ArrayList<>();
        SdkInfoCallback callback = (ok, info, msg) -> answers.add(new Object[]{ok, info});
        assertThrows(SyFunctionException.class, () -> sdk().getSDkInfo(callback));
        assertEquals(1, answers.size());
        assertEquals(false, answers.get(0)[0]);
        assertNull(((SdkInfo) answers.get(0)[1]).getAppKey());

        answers.clear();
        initActivity(Activity.class);
        sdk().getSDkInfo(callback);
        assertEquals(1, answers.size());
        assertEquals(true, answers.get(0)[0]);
        SdkInfo info = (SdkInfo) answers.get(0)[1];
        assertEquals(APP_KEY, info.getAppKey());
        assertEquals("sy_example_channel", info.getChannel());
        assertEquals("android", info.getOs());
        assertEquals(android.os.Build.MODEL, info.getDeviceType());
        assertEquals("", info.getOaid()); // no CPS plug-in hands an OAID
    }
}
