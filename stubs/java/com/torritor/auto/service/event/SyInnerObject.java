// Stand-in for the maker's auto-service library (com.torritor.auto.service), which is not served.
package com.torritor.auto.service.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个需要实例化的模块，value 为其构造函数的参数类型（为空则为无参构造）；
 * Auto.innerObjectClasses() 找到它。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SyInnerObject {
    Class<?>[] value() default {};
}
