/*
 * Checks how the SDK re-checks unpaid orders kept in the local LitePal database against the stub
 * server. setUp installs a recording CPS plug-in, points the SDK at the stub server and logs a
 * user in. Each test then seeds orders both on the server and locally, and starts a polling pass
 * through Activity init or onResume. It then reads back each order's stored status and checkCount,
 * and the reports the plug-in received.
 */
package com.torritor.sy.sdk.core.fun.pay;

import android.support.v4.app.FragmentActivity;

import com.torritor.sy.sdk.PayTest;
import com.torritor.sy.sdk.SdkTestBase;
import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import stub.server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local orders left unpaid are re-checked with the server and the paid ones reported (to the CPS
 * plug-in). Its own class: the polling schedule, started once at Activity init, lives as long as the SDK.
 */
public class OrderPollingTest extends SdkTestBase {

    /**
     * Shared with every test through the single static TestCps instance, so setUp must clear it
     * before each run.
     */
    private static final List<String> CALLS = PayTest.TestCps.INSTANCE.calls;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        // Registers the recording plug-in under Cps.CLASS_PATH ahead of initApp.
        PayTest.installPlugin(Cps.CLASS_PATH, PayTest.TestCps.INSTANCE);
        CALLS.clear();
        server();
        setMetaData("SY_BASE_URL", server.url());
        setMetaData("sy_check_net_switch", "false");
        initApp();
        user = PayTest.login();
    }

    @Test
    public void pollingStartedAtInitReportsPaidOrders() throws Exception {
        // Placed now with status 0 and never checked; the server has it paid, so one pass should
        // store status 2 and report it.
        String paid = localOrder(true, Utils.date(), 0, 0);
        String unpaid = localOrder(false, Utils.date(), 0, 0);
        initActivity(FragmentActivity.class);
        // Passes once the paid order is stored with status 2 and the unpaid one has been checked
        // exactly once.
        waitFor(() -> PayTest.stored(paid, 2) && checkCount(unpaid) == 1);
        assertEquals(Collections.singletonList("paySuccess " + paid), CALLS);
        assertTrue(PayTest.stored(unpaid, 0));
    }

    @Test
    public void onlyRecentUnpaidOrdersUnderTheCheckLimitAreCheckedAndPaidOnesReportedOnce() throws Exception {
        // Built without initActivity, so the passes counted here come only from the onResume calls
        // below.
        FragmentActivity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String paid = localOrder(true, Utils.date(), 0, 0);
        // Already checked 14 times; the test expects it to be checked on the next two passes (15,
        // then 16) and never again.
        String lastTry = localOrder(false, Utils.date(), 0, 14);
        // Created 30 minutes before today began, so the pass is expected to skip it by date even
        // though the server has it paid.
        String yesterday = localOrder(true, Utils.date().beginOfDay().offsetMinute(-30), 0, 0);
        // Local status 1 while the server has it paid; the test expects it never to be checked and
        // to keep status 1.
        String paidLocally = localOrder(true, Utils.date(), 1, 0);

        // each time the game comes back to the front the SDK checks once
        sdk().onResume(game);
        waitFor(() -> PayTest.stored(paid, 2) && checkCount(lastTry) == 15);
        sdk().onResume(game);
        waitFor(() -> checkCount(lastTry) == 16);
        sdk().onResume(game);
        // Gives the third pass time to run, so the counts below show it made no further check.
        idle(300);
        assertEquals(16, checkCount(lastTry));
        assertEquals(1, checkCount(paid));
        assertEquals(0, checkCount(yesterday));
        assertEquals(0, checkCount(paidLocally));
        assertEquals(Collections.singletonList("paySuccess " + paid), CALLS);
        assertTrue(PayTest.stored(yesterday, 0) && PayTest.stored(paidLocally, 1));
    }

    /** An order the cashier left in the local DB, placed with the server and maybe paid there since. */
    private String localOrder(boolean paidOnServer, Utils.SyDate created, int status, int checkCount) {
        // Created on the stub server at 600 for the logged-in user, so the server can answer the
        // SDK's check for it.
        ServerState.Order order = server.state().createOrder(user.id, APP_KEY, 600);
        if (paidOnServer) {
            server.state().markOrderPaid(order.orderSn);
        }
        assertTrue(new DbOrderInfo().setOrderSn(order.orderSn).setUserId(user.id).setTotalFee(600).setStatus(status)
                .setCheckCount(checkCount).setCreateTime(created).save());
        return order.orderSn;
    }

    private static int checkCount(String orderSn) {
        // Reads the count the SDK itself stores; a missing row would make findFirst return null
        // and this line throw.
        return LitePal.where("orderSn = ?", orderSn).findFirst(DbOrderInfo.class).getCheckCount();
    }
}
