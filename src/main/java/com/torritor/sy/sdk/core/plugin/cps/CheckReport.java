/*
 * Runtime method annotation naming, as a ReportType, which backend check must pass before a CPS
 * plugin method runs.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Cps 插件方法：先向广告后台检查能否上报, 能上报时才执行
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckReport {

    ReportType value();

    /**
     * Each type carries the integer from getValue, 1 for ACTIVE through 4 for PAY; NONE uses -1.
     */
    enum ReportType {
        // 不单独检查, 等已检查的调用初始化后执行
        NONE(-1),
        ACTIVE(1),
        REGISTER(2),
        LOGIN(3),
        PAY(4);

        private final int value;

        ReportType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
