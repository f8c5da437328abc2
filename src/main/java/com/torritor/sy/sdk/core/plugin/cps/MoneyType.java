/*
 * Runtime method annotation stating which unit a CPS plugin method expects amounts in, fen or
 * yuan, where 1 yuan equals 100 fen.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Cps 插件方法收到的金额单位, 不标注时为分
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MoneyType {

    Type value();

    enum Type {
        // 分
        RMB_FENG,
        // 元
        RMB_YUAN
    }
}
