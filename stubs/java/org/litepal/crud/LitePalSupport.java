// Stand-in for the LitePal library (org.litepal), which is not served: the members the SDK calls, over android.database.sqlite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

/**
 * 数据表实体的基类：子类自身的非 static 字段（String、int、long、boolean、double、float 及其包装类）
 * 映射为以类名命名的表中的同名列，表在第一次使用时创建；名为 id 的字段即自增主键。
 */
public class LitePalSupport {
    private static final String TAG = "LitePal";

    /**
     * 保存：id 大于 0 时按该 id 整行写入（替换），否则插入新行并把新 id 写回 id 字段。
     */
    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.database(getClass());
            ContentValues values = TableMapping.values(this, true);
            long id = TableMapping.id(this);
            long rowId;
            // Any id above 0 makes this stub replace the whole row with that id, or insert it if
            // absent, whereas LitePal updates an object only when that object was already saved.
            if (id > 0) {
                values.put(TableMapping.ID, id);
                rowId = db.insertWithOnConflict(TableMapping.table(getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                rowId = db.insertOrThrow(TableMapping.table(getClass()), null, values);
            }
            if (rowId == -1) return false;
            TableMapping.setId(this, rowId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    /**
     * 按 id 更新：只写入值不是默认值（null、0、false）的字段，返回更新的行数。
     */
    public int update(long id) {
        ContentValues values = TableMapping.values(this, false);
        if (values.size() == 0) return 0;
        return LitePal.database(getClass()).update(TableMapping.table(getClass()), values, TableMapping.ID + " = ?", new String[]{String.valueOf(id)});
    }
}
