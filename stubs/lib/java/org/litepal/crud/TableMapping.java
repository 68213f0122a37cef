// Stand-in for LitePal (org.litepal, not served): maps a model class to its table. The table is
// named after the class, has an "id" primary key (the model's own id field when it has one) and a
// column per field of a plain type, or a List<String> or a model kept as JSON text; columns that a
// newer model adds are added to an older table.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class TableMapping {

    private static final Map<Class<?>, TableMapping> MAPPINGS = new ConcurrentHashMap<>();
    private static final Type STRING_LIST = new TypeToken<List<String>>() { }.getType();
    private static final Gson GSON = new Gson();

    private final Class<?> modelClass;
    private final String tableName;
    private final List<Field> columns = new ArrayList<>();
    private Field idField;
    private SQLiteDatabase readyIn;

    private TableMapping(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.tableName = modelClass.getSimpleName();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic() || sqlType(field) == null) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (field.getName().equalsIgnoreCase("id") && (type == int.class || type == long.class || type == Integer.class || type == Long.class)) {
                    idField = field;
                } else {
                    columns.add(field);
                }
            }
        }
    }

    public static TableMapping of(Class<?> modelClass) {
        return MAPPINGS.computeIfAbsent(modelClass, TableMapping::new);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return type == byte[].class ? "BLOB" : null;
    }

    private static String sqlType(Field field) {
        // A List<String> or a model field is kept here as JSON text in one column of this table,
        // whereas LitePal stores generic collections and associated models in tables of their own.
        boolean json = STRING_LIST.equals(field.getGenericType()) || LitePalSupport.class.isAssignableFrom(field.getType());
        return json ? "TEXT" : sqlType(field.getType());
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /** The table's name, once the table exists in db with a column for every field. */
    public synchronized String table(SQLiteDatabase db) {
        if (readyIn != db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns) {
                sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field));
            }
            db.execSQL(sql.append(')').toString());
            Set<String> existing = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null)) {
                int nameIndex = cursor.getColumnIndexOrThrow("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
                }
            }
            // Only missing columns are added; the column of a field since removed from the model
            // stays, whereas a LitePal version upgrade also drops such columns.
            for (Field field : columns) {
                if (!existing.contains(field.getName().toLowerCase(Locale.ROOT))) {
                    db.execSQL("ALTER TABLE " + quote(tableName) + " ADD COLUMN " + quote(field.getName()) + ' ' + sqlType(field));
                }
            }
            readyIn = db;
        }
        return tableName;
    }

    ContentValues values(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            String name = field.getName();
            Object value = field.get(model);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Character) {
                values.put(name, value.toString());
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof List || value instanceof LitePalSupport) {
                values.put(name, GSON.toJson(value));
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    void setId(Object model, long id) throws IllegalAccessException {
        if (model instanceof LitePalSupport) {
            ((LitePalSupport) model).baseObjId = id;
        }
        if (idField != null) {
            Class<?> type = idField.getType();
            idField.set(model, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    List<Long> ids(SQLiteDatabase db, String selection, String[] args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query(table(db), new String[]{"id"}, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    public <T> List<T> find(SQLiteDatabase db, String selection, String[] args, String orderBy) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = db.query(table(db), null, selection, args, null, null, orderBy)) {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object model = constructor.newInstance();
                setId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    boolean plain = sqlType(field.getType()) != null;
                    if (index >= 0 && !(cursor.isNull(index) && (field.getType().isPrimitive() || !plain))) {
                        field.set(model, plain ? read(cursor, index, field.getType()) : GSON.fromJson(cursor.getString(index), field.getGenericType()));
                    }
                }
                @SuppressWarnings("unchecked") T typed = (T) model;
                models.add(typed);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName() + " rows", e);
        }
        return models;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == Date.class) return new Date(cursor.getLong(index));
        if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        if (type == byte[].class) return cursor.getBlob(index);
        return cursor.getString(index);
    }
}
