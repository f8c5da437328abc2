// Stand-in for the LitePal library (org.litepal), which is not served: the members the SDK calls, over android.database.sqlite.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.TableMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LitePal.where(...) 得到的查询。
 */
public class FluentQuery {
    private final String where;
    private final String[] args;
    private String orderBy;

    FluentQuery(String... conditions) {
        where = conditions == null || conditions.length == 0 ? null : conditions[0];
        args = conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> type) {
        return query(type, null);
    }

    public <T> T findFirst(Class<T> type) {
        List<T> list = query(type, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> query(Class<T> type, String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.database(type).query(TableMapping.table(type), null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                list.add(TableMapping.read(type, cursor));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
