/*
 * Gathers device, network, app and SDK identifiers from UtilFactory into one SdkInfo and hands it
 * straight to the caller's callback. The work is synchronous: the callback runs before getSDkInfo
 * returns, on the caller's thread, and it reports success every time.
 */
package com.torritor.sy.sdk.core.fun.init;

import android.os.Build;
import android.util.Log;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.factory.UtilFactory;

@SyInnerMapKey(SdkInfoModel.class)
@SyInnerObject(UtilFactory.class)
public class SdkInfoModelImpl implements SdkInfoModel {
    private final UtilFactory utilFactory;

    public SdkInfoModelImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void getSDkInfo(SdkInfoCallback callback) {
        Log.d("sy-SdkInfoModelImpl", "getSDkInfo: start");
        String oaid = utilFactory.base().oaid();
        // idfv and idfa get the literal string "null", not a Java null; the other fields come from
        // UtilFactory or android.os.Build.
        SdkInfo sdkInfo = new SdkInfo()
                .setAppKey(utilFactory.base().appKey())
                .setChannel(utilFactory.base().channelId())
                .setInIp(utilFactory.http().ip())
                .setDeviceType(android.os.Build.MODEL)
                .setNetwork(utilFactory.http().netWorkType())
                .setOp(utilFactory.http().getOperator())
                .setOs("android")
                .setOsVersion(Build.VERSION.RELEASE)
                .setGameVersion(utilFactory.base().getAppVersionName())
                .setSdkVersion(utilFactory.base().getSdkVersion())
                .setIdfv("null")
                .setAndroidId(utilFactory.base().androidId())
                .setImei(utilFactory.base().imei())
                .setIdfa("null")
                .setOaid(oaid)
                ;
        Log.i("sy-SdkInfoModelImpl", "getSDkInfo: " + sdkInfo.toString());
        // callback must be non-null; it is called exactly once.
        callback.loadMsg(true, sdkInfo, "success");
    }
}
