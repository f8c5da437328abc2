/*
 * Runtime method annotation marking CPS plugin methods whose call is followed by an upload to
 * sdk/log.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.sy.sdk.core.entity.Report;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Cps 插件方法：调用后上报到广告后台 sdk/log
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SdkLog {

    /**
     * 上报类型, -1 时按 reportType 匹配角色上报的 Report
     */
    int value() default -1;

    /**
     * 上报成功后记为已激活, 并放行 CheckReport.ReportType.NONE 的调用
     */
    boolean active() default false;

    ReportType[] reportType() default {};

    /**
     * Pairs a Report with the upload type to use for it, consulted when value is left at -1.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface ReportType {

        Report report();

        int type();
    }
}
