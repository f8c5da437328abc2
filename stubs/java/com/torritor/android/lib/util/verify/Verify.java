// Stand-in for the maker's verify library (com.torritor.android.lib.util.verify), which is not served.
package com.torritor.android.lib.util.verify;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * 参数校验：对象不能为 null，其（含父类）带 @NotEmpty 的字段必须有值。
 */
public final class Verify {

    private Verify() {
    }

    public static void verify(Object obj) throws VerifyException {
        if (obj == null) {
            throw new VerifyException("参数不能为 null");
        }
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                NotEmpty notEmpty = field.getAnnotation(NotEmpty.class);
                if (notEmpty == null) continue;
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(obj);
                } catch (IllegalAccessException e) {
                    throw new VerifyException(field.getName() + " 无法读取");
                }
                if (isEmpty(value)) {
                    String msg = notEmpty.value();
                    throw new VerifyException(msg.isEmpty() ? c.getSimpleName() + "." + field.getName() + " 不能为空" : msg);
                }
            }
        }
    }

    private static boolean isEmpty(Object value) {
        if (value == null) return true;
        if (value instanceof CharSequence) return ((CharSequence) value).toString().trim().isEmpty();
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
        return false;
    }
}
