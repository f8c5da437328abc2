package com.torritor.sy.sdk.core.utils.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注模块的方法, 在对应的生命周期调用。方法无参数, 或只有一个 Activity 参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyLifecycle {

    /**
     * 在这些生命周期调用
     */
    SyLifeType[] value();
}
