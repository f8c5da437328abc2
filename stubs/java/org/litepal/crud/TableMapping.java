// Stand-in for the LitePal library (org.litepal), which is not served: the members the SDK calls, over android.database.sqlite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 实体类与表的映射：子类自身的非 static 字段（String、int、long、boolean、double、float 及其包装类）
 * 为以类名命名的表中的同名列；名为 id 的字段即自增主键。
 */
public final class TableMapping {
    public static final String ID = "id";

    private TableMapping() {
    }

    /**
     * 表名（类名，加引号以免与 SQL 关键字冲突）。
     */
    public static String table(Class<?> type) {
        return quote(type.getSimpleName());
    }

    public static String quote(String name) {
        return '"' + name + '"';
    }

    /**
     * 该类映射为列的字段（不含 id）。
     */
    public static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic() || sqlType(field.getType()) == null) {
                continue;
            }
            if (ID.equals(field.getName())) continue;
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    /**
     * Java 类型对应的列类型，不支持的类型为 null。
     */
    public static String sqlType(Class<?> t) {
        // Only String, int, long, boolean, double and float, with their wrappers, get a column
        // here, so a field of any other type (for example short, char, java.util.Date or byte[])
        // is silently left unmapped, whereas LitePal maps those types too.
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }

    /**
     * 从当前行读出一个实体。
     */
    public static <T> T read(Class<T> type, Cursor cursor) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T obj = constructor.newInstance();
        setId(obj, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        for (Field field : columns(type)) {
            int i = cursor.getColumnIndex(field.getName());
            if (i < 0 || cursor.isNull(i)) continue;
            Class<?> t = field.getType();
            if (t == String.class) field.set(obj, cursor.getString(i));
            else if (t == int.class || t == Integer.class) field.set(obj, cursor.getInt(i));
            else if (t == long.class || t == Long.class) field.set(obj, cursor.getLong(i));
            else if (t == boolean.class || t == Boolean.class) field.set(obj, cursor.getInt(i) != 0);
            else if (t == double.class || t == Double.class) field.set(obj, cursor.getDouble(i));
            else field.set(obj, cursor.getFloat(i));
        }
        return obj;
    }

    static ContentValues values(Object obj, boolean all) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(obj.getClass())) {
                Object v = field.get(obj);
                if (!all && isDefault(v)) continue;
                String name = quote(field.getName());
                if (v == null) values.putNull(name);
                else if (v instanceof String) values.put(name, (String) v);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Integer || v instanceof Long) values.put(name, ((Number) v).longValue());
                else values.put(name, ((Number) v).doubleValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static boolean isDefault(Object v) {
        if (v == null) return true;
        if (v instanceof Boolean) return !(Boolean) v;
        if (v instanceof Number) return ((Number) v).doubleValue() == 0;
        return false;
    }

    /**
     * Only a field named exactly id counts as the key in this stub, whereas LitePal also takes a
     * field named _id as the primary key.
     */
    private static Field idField(Class<?> type) {
        try {
            Field field = type.getDeclaredField(ID);
            Class<?> t = field.getType();
            if (t != long.class && t != Long.class && t != int.class && t != Integer.class) return null;
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    static long id(Object obj) throws IllegalAccessException {
        Field field = idField(obj.getClass());
        Object v = field == null ? null : field.get(obj);
        return v == null ? 0 : ((Number) v).longValue();
    }

    static void setId(Object obj, long id) throws IllegalAccessException {
        Field field = idField(obj.getClass());
        if (field == null) return;
        Class<?> t = field.getType();
        field.set(obj, t == long.class || t == Long.class ? (Object) id : (Object) (int) id);
    }
}
