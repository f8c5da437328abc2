/*
 * Fetches the current user's voucher list from the SY server and caches it as JSON in
 * SharedPreferences, which getVoucherContent later reads back. The two methods share only that
 * preferences store and the key VOUCHER_LIST_KEY, so getVoucherContent returns "" until a
 * checkVoucher call has received a non-empty list. No onFailure override exists, so a failed
 * request is only logged by EntityCallback and the cached value stays as it was.
 */
package com.torritor.sy.sdk.core.fun.voucher;

import android.content.SharedPreferences;

import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SyVoucherShowListReq;
import com.torritor.sy.sdk.core.http.entity.VoucherMessage;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

import java.util.List;

/**
 * 代金券实现
 *
 */
@SyInnerMapKey(value = VoucherEvent.class)
@SyInnerObject(UtilFactory.class)
public class VoucherImpl implements VoucherEvent {

    public static final String TAG = "sy-voucher";
    private final UtilFactory utilFactory;

    public VoucherImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }
    public static final String VOUCHER_LIST_KEY = "sy-model-Voucher_list_key";
    /**
     * The store is named by TAG, so checkVoucher and getVoucherContent always read and write the
     * same file.
     */
    private SharedPreferences sp() {
        return utilFactory.activity().sp(TAG);
    }

    @Override
    public void checkVoucher() {
        // The user id and access token are read once, when the request is built, from this single
        // user-info snapshot.
        final SyUserInfo userInfo = utilFactory.config().getUserInfo();
        utilFactory
                .http()
                .sy()
                .checkVoucher(new SyVoucherShowListReq()
                        .setUserId(userInfo.getUserId())
                        .setAppKey(utilFactory.base().appKey())
                        .setSdkVersion(utilFactory.base().getSdkVersion())
                        .setAccessToken(userInfo.getAccessToken()))
                .enqueue(new EntityCallback<SyResp<List<VoucherMessage>>>() {
                    @Override
                    public void onResponse(SyResp<List<VoucherMessage>> body) throws Exception {
                        // If body is null, the getContent call throws, and EntityCallback routes
                        // the exception to onFailure, so the cache is left unchanged.
                        final List<VoucherMessage> content = body.getContent();
                        // A null or empty list removes the previously stored JSON.
                        if (ListUtil.isNotEmpty(content)) {
                            // A non-empty list replaces any earlier JSON as a whole; lists are not
                            // merged.
                            sp().edit()
                                    .putString(VOUCHER_LIST_KEY, utilFactory.gson().toJson(content))
                                    .apply();
                        } else {
                            sp().edit().remove(VOUCHER_LIST_KEY).apply();
                        }

                    }
                });
    }

    @Override
    public String getVoucherContent() {
        // Returns "" while no non-empty list is saved. Otherwise it returns the JSON array
        // written by checkVoucher.
        return sp().getString(VOUCHER_LIST_KEY, "");
    }

}
