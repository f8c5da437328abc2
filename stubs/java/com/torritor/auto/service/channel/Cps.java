// Stand-in for the maker's auto-service library (com.torritor.auto.service), which is not served.
package com.torritor.auto.service.channel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CPS 插件工厂类（AbstractCpsFactory 的子类）的渠道信息。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cps {
    // sdkLog 上报时的渠道类型
    int sdkLogChannelType();

    // 上报检查时的渠道
    int checkReportChannel();
}
