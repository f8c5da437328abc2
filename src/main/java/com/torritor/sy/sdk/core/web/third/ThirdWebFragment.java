/*
 * Loads the URL passed as the fragment argument and, before loading, pushes voucher data, the app
 * key and the current role details to the page through CallApi. It reuses PayFragment's PayCallApi
 * to ask the page to check order state two seconds after each resume. Bridge handlers let the page
 * save an image and record a flash ID as already shown.
 */
package com.torritor.sy.sdk.core.web.third;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.pay.PayFragment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ThirdWebFragment extends WebFragment {
    private PayFragment.PayCallApi payCallApi;

    @Override
    protected String webUrl() {
        // The argument is the URL string that ThirdApplicationContainerActivity stores with
        // ActUtil.makeBundle(url).
        return ActUtil.getSerializable(String.class, getArguments());
    }

    @Override
    protected void loadBefore(SDKWebView web, CallApi api) {
        web.setWebViewClient(new SyThirdWebViewClient(web, api));
        payCallApi = web.create(PayFragment.PayCallApi.class);
        String voucherData = SyGlobalUtils.event().getVoucherContent();
        api.transferVoucherData(voucherData);
        api.transferGameAppKey(SyGlobalUtils.syUtil().appKey());
        RoleMessage roleMessage = SyGlobalUtils.event().getRoleMessage();
        if (null != roleMessage) {
            SyWebRoleEntity transferRoleEntity = new SyWebRoleEntity();
            // The page gets the formatted server creation time, or an empty text when it is absent.
            String formatTime = "";
            Date serverCreatedTime = roleMessage.getServerCreatedTime();
            if (null != serverCreatedTime) {
                try {
                    // If formatting throws, formatTime stays empty, and the chain below sets that
                    // empty text again.
                    formatTime = Utils.date(serverCreatedTime).format();
                    transferRoleEntity.setServerCreatedAt(formatTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any exception while building or sending the role data skips only the role message,
            // and the cloud-app registration below still runs.
            try {

                // The text is split on commas, so "a,b" gives [a, b], while an empty text gives a
                // list holding one empty string and not an empty list.
                String strShowFlashIds = ListUtil.toString(SyGlobalUtils.event().getShowFlashIds(), "");
                String[] showFlashIdsResult = strShowFlashIds.split(",");
                List<String> showFlashIds = Arrays.asList(showFlashIdsResult);
                Log.e("sy-web-view","showFlashIdsResult: "+showFlashIds);
                transferRoleEntity.setRoleId(roleMessage.getRoleId())
                        .setLevel(String.valueOf(roleMessage.getLevel()))
                        .setShowFlashId(showFlashIds)
                        .setUserId(roleMessage.getUserId())
                        .setRoleName(roleMessage.getRoleName())
                        .setGuild(roleMessage.getGuild())
                        .setServerId(roleMessage.getServerId())
                        .setServerName(roleMessage.getServerName())
                        .setBattlePower(roleMessage.getBattlePower())
                        .setTotalRecharge(roleMessage.getTotalRecharge())
                        .setTurnLevel(roleMessage.getTurnLevel())
                        .setServerCreatedAt(formatTime)
                        .setVipLevel(roleMessage.getVipLevel());
                Log.i("sy-web-view", "transferRoleInfo: " + GsonUtils.toJson(transferRoleEntity));
                api.sendRoleMessage(transferRoleEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // requireActivity throws if the fragment is not attached at this point.
        SyGlobalUtils.event().cloudAppRegisterWeb(web, requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike PayFragment there is no order flag, so every resume asks the page to check order
        // state after 2000 ms.
        SyHandler.getUi().postDelayed(() -> {
            payCallApi.checkOrderState();
        }, 2000);
    }

    //保存图片
    @com.torritor.lib.jsbridge.SyHandler("registSaveImgFunction")
    public void savePictureToLocation(String base64) {
        SyGlobalUtils.syUtil().activity().downloadForPhoto(base64);
    }

    @com.torritor.lib.jsbridge.SyHandler("setActionFloatParams")
    public void setActionFloatParams(String flashId) {
        Log.w("sy-web-view","前端调用 setActionFloatParams: "+flashId);
        // The flash ID from the page is recorded so the same flash entry can be treated as already
        // shown.
        SyGlobalUtils.event().setAlreadyShowFlashId(flashId);
    }

    //多功能屏页面隐藏小红点
    @com.torritor.lib.jsbridge.SyHandler("registHiddenRedDotFunction")
    public void hiddenRedDot() {

    }

}
