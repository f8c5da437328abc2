// Stand-in for the LitePal library (org.litepal), which is not served: the members the SDK calls, over android.database.sqlite.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.TableMapping;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * 数据库入口：initialize 后按需打开 litepal.db，实体表在第一次使用时创建。
 * where 的第一个参数是条件（用 ? 占位），其余为绑定的值。
 */
public class LitePal {
    public static final String DB_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> tables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (LitePal.context != app && database != null) {
            database.close();
            database = null;
            tables.clear();
        }
        LitePal.context = app;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /**
     * 打开数据库，并确保 type 的表存在。
     */
    public static synchronized SQLiteDatabase database(Class<?> type) {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        if (database == null || !database.isOpen()) {
            // Always opens litepal.db and creates each table on first use with CREATE TABLE IF NOT
            // EXISTS, ignoring litepal.xml, unlike LitePal, which reads the name, version and
            // mapped classes from that file and upgrades tables when the version rises.
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            tables.clear();
        }
        String table = TableMapping.table(type);
        if (tables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : TableMapping.columns(type)) {
                sql.append(", ").append(TableMapping.quote(field.getName())).append(' ').append(TableMapping.sqlType(field.getType()));
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }
}
