// Stand-in for the maker's auto-service library (com.torritor.auto.service), which is not served.
package com.torritor.auto.service.channel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 融合宿主的渠道类（BaseSyPlatform 的子类），宿主按类名加载它。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FxChannel {
}
