/*
 * Collects every CPS callback the SDK makes into one list, in arrival order, so a test can check
 * what was handed over and in what sequence. The list holds mixed types: the marker string for
 * activation, the register, login and pay info objects, the Report, and patched orders. The
 * plug-in also answers the OAID request itself, with the fixed OAID constant. Because INSTANCE is
 * a single static object, got keeps its entries across tests unless a test clears it.
 */
package com.torritor.sy.sdk.plugin;

import android.app.Activity;

import com.torritor.auto.service.channel.Cps;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.cps.AbstractCpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.CheckReport;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.cps.MoneyType;
import com.torritor.sy.sdk.core.plugin.cps.SdkLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-only CPS plug-in at Cps.CLASS_PATH. Absent to the SDK (getInstance throws) unless a test sets {@link #on}
 * first; only PluginSurfacesTest does, so other test classes see no plug-in. Records what the SDK hands over.
 */
@Cps(sdkLogChannelType = 9, checkReportChannel = 2)
public class CpsPluginInstance extends AbstractCpsFactory {
    /**
     * The flag is volatile, so setting it on the test thread is visible to SDK threads that call
     * getInstance.
     */
    public static volatile boolean on;
    private static final CpsPluginInstance INSTANCE = new CpsPluginInstance();
    /** the OAID this plug-in hands over: it takes over getting the OAID */
    public static final String OAID = "cps-oaid-7";
    /**
     * A copy-on-write list lets SDK threads add entries while a test iterates it without a
     * ConcurrentModificationException. Nothing here clears it.
     */
    public final List<Object> got = new CopyOnWriteArrayList<>();

    public static CpsPluginInstance getInstance() {
        if (!on) throw new IllegalStateException("test plug-in off");
        return INSTANCE;
    }

    @CheckReport(CheckReport.ReportType.ACTIVE)
    @SdkLog(value = 1, active = true)
    @Override
    public void active(Activity activity) {
        // Only a marker string is recorded; the Activity is not kept.
        got.add("active");
    }

    @CheckReport(CheckReport.ReportType.REGISTER)
    @SdkLog(2)
    @Override
    public void registerSuccess(CpsRegisterSuccess info) {
        got.add(info);
    }

    @CheckReport(CheckReport.ReportType.LOGIN)
    @SdkLog(3)
    @Override
    public void loginSuccess(CpsLoginSuccess info) {
        got.add(info);
    }

    @CheckReport(CheckReport.ReportType.PAY)
    @SdkLog(4)
    @MoneyType(MoneyType.Type.RMB_YUAN)
    @Override
    public void paySuccess(CpsPaySuccessInfo info) {
        got.add(info);
    }

    @CheckReport(CheckReport.ReportType.NONE)
    @SdkLog(reportType = @SdkLog.ReportType(report = Report.ENTER_GAME, type = 5))
    @Override
    public void reportedData(Report report, RoleMessage roleMessage) {
        // Only the Report is recorded; roleMessage is dropped, so tests cannot check the role data
        // from this list.
        got.add(report);
    }

    @Override
    public boolean oaidIntercept(OaidIntercept oaidIntercept) {
        // The callback gets OAID synchronously, before true is returned, so the caller already
        // holds the value when it sees the result.
        oaidIntercept.onOaid(OAID);
        return true;
    }

    @Override
    public void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo order) {
        // Orders go into the same got list as the callbacks, so a test that counts entries by type
        // must allow for them.
        got.add(order);
    }
}
