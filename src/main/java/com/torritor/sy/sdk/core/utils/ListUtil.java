/*
 * Null-tolerant helpers for collections and arrays: emptiness checks, filtering into a new list,
 * keying into a HashMap, and joining with commas. Callers supply the Filter and Key callbacks.
 */
package com.torritor.sy.sdk.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 集合工具
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * 过滤数组, 数组为 null 时返回空列表
     */
    public static <T> List<T> filter(T[] array, Filter<T> filter) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (T t : array) {
            // The filter sees every element, nulls included, and the kept elements stay in array
            // order.
            if (filter.accept(t)) {
                list.add(t);
            }
        }
        return list;
    }

    /**
     * 以 key 生成 Map, key 相同时后面的覆盖前面的
     */
    public static <K, V> Map<K, V> toMap(Collection<V> list, Key<V, K> key) {
        Map<K, V> map = new HashMap<>();
        if (list == null) {
            return map;
        }
        for (V v : list) {
            // Keys may collide or be null, and HashMap keeps the last value for each; for example,
            // ["a","bb","cc"] keyed by length gives {1=a, 2=cc}.
            map.put(key.key(v), v);
        }
        return map;
    }

    /**
     * 以 "," 连接
     *
     * @param list         集合
     * @param defaultValue 集合为空时返回
     */
    public static String toString(Collection<?> list, String defaultValue) {
        if (isEmpty(list)) {
            return defaultValue;
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            // A comma is added only once the builder holds text, so [1,2,3] yields "1,2,3", while
            // an empty first element leaves it empty and ["","a"] yields "a". Null elements print
            // as null.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(o);
        }
        return sb.toString();
    }

    public interface Filter<T> {
        boolean accept(T t);
    }

    public interface Key<V, K> {
        K key(V v);
    }
}
