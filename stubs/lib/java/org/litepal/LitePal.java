// Stand-in for LitePal (org.litepal, not served): one SQLite database for the app's models, a table
// per model class (see crud.TableMapping), conditions given as "column = ? and ...", then the values.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.TableMapping;
import org.litepal.tablemanager.callback.DatabaseListener;

import java.util.Arrays;
import java.util.List;

public final class LitePal {

    private static final String DATABASE_NAME = "litepal.db";
    private static final int DATABASE_VERSION = 1;

    private static Context context;
    private static DatabaseListener databaseListener;
    private static SQLiteOpenHelper openHelper;

    private LitePal() {
    }

    public static synchronized void initialize(Context appContext) {
        Context next = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        if (next != context) {
            // another application (under Robolectric: the next test) opens the database in its own files
            openHelper = null;
        }
        context = next;
    }

    public static void registerDatabaseListener(DatabaseListener listener) {
        databaseListener = listener;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Told after the open completes, so the listener may use the database itself.
                    DatabaseListener listener = databaseListener;
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(listener::onCreate);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DatabaseListener listener = databaseListener;
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(() -> listener.onUpgrade(oldVersion, newVersion));
                    }
                }
            };
        }
        return openHelper.getWritableDatabase();
    }

    /** Sets the given columns on every row of the model's table that the conditions match; returns the count. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        String table = TableMapping.of(modelClass).table(getDatabase());
        return getDatabase().update(table, values, selection(conditions), args(conditions));
    }

    /** Deletes the rows of the model's table that the conditions match (all rows without conditions); returns the count. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = TableMapping.of(modelClass).table(getDatabase());
        return getDatabase().delete(table, conditions.length == 0 ? "1" : selection(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return TableMapping.of(modelClass).find(getDatabase(), null, null, null);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    static String selection(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** A query built as LitePal.where(...).order(...).find(ModelClass.class). */
    public static final class FluentQuery {

        private final String[] conditions;
        private String orderBy;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public FluentQuery order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return TableMapping.of(modelClass).find(getDatabase(), selection(conditions), args(conditions), orderBy);
        }

        public <T> T findFirst(Class<T> modelClass) {
            List<T> found = find(modelClass);
            return found.isEmpty() ? null : found.get(0);
        }
    }
}
