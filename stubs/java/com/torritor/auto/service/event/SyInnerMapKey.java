// Stand-in for the maker's auto-service library (com.torritor.auto.service), which is not served.
package com.torritor.auto.service.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将类注册到每个 key 接口下；Auto.mapKeyClasses(key) 找到它（索引由 AutoIndexProcessor 在编译时写出）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SyInnerMapKey {
    Class<?>[] value();
}
