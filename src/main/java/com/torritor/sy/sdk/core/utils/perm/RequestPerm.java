package com.torritor.sy.sdk.core.utils.perm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在 RequestPermissionCallback 的无参方法上, 权限请求结束后按授权结果调用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestPerm {

    /**
     * 相关的权限
     */
    String[] value() default {};

    /**
     * true: 权限全部授权时调用; false: 任何一个权限未授权时调用
     */
    boolean agree() default true;
}
