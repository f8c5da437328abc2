package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;

import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.factory.ModelFactory;

/**
 * 激活与角色数据上报
 */
public interface DataReport extends ModelFactory {

    /**
     * 还未激活时进行激活上报（SDK 内部调用，工厂不实现）
     */
    default void activeForPermCheck(Activity activity) {
    }

    /**
     * 激活上报（SDK 内部调用，工厂不实现）
     */
    default void sdkActive(Activity activity) {
    }

    /**
     * 角色数据上报
     */
    void reportedData(Report report, RoleMessage roleMessage);
}
