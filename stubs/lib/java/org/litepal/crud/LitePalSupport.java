// Stand-in for LitePal (org.litepal, not served): the base of the app's stored models. A model is
// stored as one row of its class's table (see TableMapping); baseObjId is that row's id once saved.
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.util.Arrays;
import java.util.List;

public class LitePalSupport {

    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the model, or updates its row when it is already saved; false if the database refuses. */
    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            TableMapping mapping = TableMapping.of(getClass());
            String table = mapping.table(db);
            if (isSaved() && db.update(table, mapping.values(this), "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insertOrThrow(table, null, mapping.values(this));
            mapping.setId(this, id);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Updates every row the conditions ("column = ? and ...", then the values) match with this
     * model's fields, or inserts the model when none matches or no condition is given.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions.length == 0) {
            return save();
        }
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            TableMapping mapping = TableMapping.of(getClass());
            String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
            List<Long> ids = mapping.ids(db, conditions[0], args);
            if (ids.isEmpty()) {
                return save();
            }
            db.update(mapping.table(db), mapping.values(this), conditions[0], args);
            mapping.setId(this, ids.get(0));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Deletes the model's row; returns the number of rows deleted. */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        SQLiteDatabase db = LitePal.getDatabase();
        int count = db.delete(TableMapping.of(getClass()).table(db), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return count;
    }
}
