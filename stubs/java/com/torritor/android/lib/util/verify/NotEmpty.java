// Stand-in for the maker's verify library (com.torritor.android.lib.util.verify), which is not served.
package com.torritor.android.lib.util.verify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 必填字段：不能为 null，字符串、集合、Map 不能为空；Verify.verify 检查它。
 * value 为出错时的提示，为空时提示 "字段名 不能为空"。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEmpty {
    String value() default "";
}
