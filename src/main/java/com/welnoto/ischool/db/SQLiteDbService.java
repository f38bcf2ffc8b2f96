/*
 * Maps plain Java objects to SQLite tables through reflection. getColumns decides which fields are
 * columns. table creates a class's table the first time this instance uses it, and every read,
 * write, update and delete goes through table, so any call can be the first. Writes bind values
 * through SQLiteStatement and reads rebuild objects with fillModel. runAsync lets subclasses run
 * any of these on the shared pool and answer on the main thread.
 */
package com.welnoto.ischool.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.common.IAsyncCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模型在 SQLite 中的存取。每个模型类一张表（表名为类的简单名，首次用到时建表），
 * 列为类及父类的实例字段（基本类型、包装类型与 String），@DbIgnore 的除外，列名为 @DbAlias 或字段名；
 * 主键为 @DbDataPrimaryKey 的字段（可用逗号给出多个），或 @DbRowId 的自增行号。
 * 读出一行后，类上有 @DbCustomFill 时再调用它私有的 onAfterFillDbModel(Cursor)。
 */
public class SQLiteDbService {
    /**
     * Shared by all instances so async callbacks always land on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final SQLiteDatabase mDb;
    /**
     * Classes whose CREATE TABLE has already run on this instance; a concurrent set because table
     * can be called from several pool threads at once.
     */
    private final Set<Class<?>> mTables = ConcurrentHashMap.newKeySet();

    protected SQLiteDbService(Context context, String dbName) {
        // Opens the named database file, creating it if absent, private to this app.
        mDb = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public void close() {
        mDb.close();
    }

    /**
     * 写入模型（同主键的行被替换）；@DbRowId 为 0 的新行写入后得到行号
     */
    public void replaceModel(Object... models) {
        // One transaction covers every model, so if any insert throws, none of them is kept.
        mDb.beginTransaction();
        try {
            for (Object model : models) {
                List<Field> fields = new ArrayList<>();
                List<Object> args = new ArrayList<>();
                StringBuilder cols = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                Field rowId = null;
                for (Field field : getColumns(model.getClass())) {
                    Object value = field.get(model);
                    if (field.isAnnotationPresent(DbRowId.class)) {
                        rowId = field;
                        // A zero row id is left out of the column list so SQLite assigns a new one
                        // through AUTOINCREMENT; a non-zero one is written as given, replacing any
                        // row with that id.
                        if (((Number) value).longValue() == 0) {
                            continue;
                        }
                    }
                    cols.append(cols.length() == 0 ? "" : ",").append(quote(columnName(field)));
                    marks.append(marks.length() == 0 ? "?" : ",?");
                    // Booleans are stored as 1 or 0 to match their INTEGER column.
                    args.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
                    fields.add(field);
                }
                // Example: a class Note with @DbRowId long id = 0 and String title gives INSERT OR
                // REPLACE INTO "Note" ("title") VALUES (?); under @DbDataPrimaryKey, a row that
                // clashes with an existing key replaces it through the UNIQUE constraint.
                SQLiteStatement statement = mDb.compileStatement("INSERT OR REPLACE INTO " + table(model.getClass())
                        + " (" + cols + ") VALUES (" + marks + ")");
                for (int i = 0; i < args.size(); i++) {
                    bind(statement, i + 1, args.get(i));
                }
                long id = statement.executeInsert();
                statement.close();
                // Writing the assigned id back lets later deletes and updates by key find the row.
                if (rowId != null) {
                    rowId.setLong(model, id);
                }
            }
            mDb.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * 按主键删除模型所在的行
     */
    public void deleteModel(Object model) {
        try {
            StringBuilder where = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (Field field : getKeyFields(model.getClass())) {
                where.append(where.length() == 0 ? "" : " AND ").append(quote(columnName(field))).append("=?");
                Object value = field.get(model);
                // Values are passed as strings because SQLiteDatabase.delete only takes String
                // arguments; booleans become "1" or "0", as they were stored.
                args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
            }
            delete(model.getClass(), where.toString(), args.toArray(new String[0]));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 两个模型的主键值相同
     */
    boolean sameKey(Object a, Object b) {
        try {
            // The key fields of a's class are read from both objects, so b must be an instance of
            // that class; with no key fields any two models match.
            for (Field field : getKeyFields(a.getClass())) {
                if (!Objects.equals(field.get(a), field.get(b))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 读出 cls 表中的行；clause 为 WHERE / ORDER BY / LIMIT 等子句（可为 ""），值用 ? 与 args 传入
     */
    public <T> List<T> queryModels(Class<T> cls, String clause, String... args) {
        List<T> list = new ArrayList<>();
        // clause is appended to the SQL as is, for example WHERE "title"=? ORDER BY "id" DESC, so
        // outside values belong only in args; a class never written still gets an empty table and
        // yields an empty list.
        try (Cursor cursor = mDb.rawQuery("SELECT * FROM " + table(cls) + " " + clause, args)) {
            // Needs a no-argument constructor, which may be private.
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = ctor.newInstance();
                fillModel(model, cursor);
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /**
     * 读出 cls 表中一列的 long 值
     */
    public List<Long> queryLongs(Class<?> cls, String column, String clause, String... args) {
        List<Long> list = new ArrayList<>();
        // Reads the first result column of each row as a long.
        try (Cursor cursor = mDb.rawQuery("SELECT " + quote(column) + " FROM " + table(cls) + " " + clause, args)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(0));
            }
        }
        return list;
    }

    /**
     * 更新 cls 表中的行；set 形如 "\"icon\"=?"，值依次为 set 与 where 中的 ?
     */
    public void update(Class<?> cls, String set, String where, Object... args) {
        // set and where are inserted verbatim, and args bind to every ? in order, those in set
        // first: for SET "title"=? WHERE "id"=? the args are the new title, then the id.
        mDb.execSQL("UPDATE " + table(cls) + " SET " + set + " WHERE " + where, args);
    }

    public int delete(Class<?> cls, String where, String... args) {
        // Returns the number of rows removed.
        return mDb.delete(table(cls), where, args);
    }

    /**
     * 在工作线程执行 work，结果或错误回到主线程交给 callback（可为 null）
     */
    protected <T> void runAsync(final Callable<T> work, final IAsyncCallback<T> callback) {
        CachedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exactly one of onComplete or onError is posted per call; with a null
                    // callback the work still runs and its result is dropped.
                    final T result = work.call();
                    if (callback != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(result);
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Logged even when no callback is given to report the failure.
                    e.printStackTrace();
                    if (callback != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new IAsyncCallback.ErrorInfo(e));
                            }
                        });
                    }
                }
            }
        });
    }

    private void fillModel(Object model, final Cursor cursor) throws ReflectiveOperationException {
        for (Field field : getColumns(model.getClass())) {
            // Lookup is by column name, so a cursor selecting only some columns fills only those
            // fields.
            int index = cursor.getColumnIndex(columnName(field));
            // Missing columns and NULLs leave String and wrapper fields at the value the
            // constructor gave them; primitive fields are still read because they cannot hold
            // null.
            if (index < 0 || (cursor.isNull(index) && !field.getType().isPrimitive())) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == double.class || type == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (type == short.class || type == Short.class) {
                field.set(model, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                // Bytes are read as int and narrowed, keeping the low eight bits.
                field.set(model, (byte) cursor.getInt(index));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        // Built with add(0, ...), so the list runs from the top superclass down and a parent's
        // hook runs before its subclass's.
        for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(DbCustomFill.class)) {
                for (Method method : c.getDeclaredMethods()) {
                    // Each annotated class calls only the one-parameter onAfterFillDbModel it
                    // declares itself, whatever its visibility.
                    if (method.getName().equals("onAfterFillDbModel") && method.getParameterTypes().length == 1) {
                        method.setAccessible(true);
                        method.invoke(model, asType(method.getParameterTypes()[0], cursor));
                    }
                }
            }
        }
    }

    /**
     * 钩子的 Cursor 参数类型不是 android.database.Cursor 时（SQLCipher 的 Cursor），用它包住 cursor
     */
    private static Object asType(Class<?> type, Cursor cursor) throws ReflectiveOperationException {
        // Otherwise the type needs a public constructor taking an android.database.Cursor.
        return type.isInstance(cursor) ? cursor : type.getConstructor(Cursor.class).newInstance(cursor);
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String) {
            statement.bindString(index, (String) value);
        } else if (value instanceof Double || value instanceof Float) {
            // Double and Float go through bindDouble; every other non-null, non-String value is
            // bound as a long, which covers the integer types and the 1 or 0 that replaced
            // booleans.
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else {
            statement.bindLong(index, ((Number) value).longValue());
        }
    }

    /**
     * 带引号的表名，首次用到时建表
     */
    private String table(Class<?> cls) {
        String name = quote(cls.getSimpleName());
        // Two threads may both miss here and both run the CREATE, which IF NOT EXISTS makes
        // harmless; an existing table is never altered, so its columns stay as first created.
        if (!mTables.contains(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            String sep = "";
            for (Field field : getColumns(cls)) {
                Class<?> type = field.getType();
                // Column types: String is TEXT, float and double types are REAL, and everything
                // else, booleans included, is INTEGER.
                sql.append(sep).append(quote(columnName(field))).append(type == String.class ? " TEXT"
                        : type == double.class || type == float.class || type == Double.class || type == Float.class ? " REAL" : " INTEGER");
                if (field.isAnnotationPresent(DbRowId.class)) {
                    // Example: @DbRowId long id and String title give CREATE TABLE IF NOT EXISTS
                    // "Note" ("id" INTEGER PRIMARY KEY AUTOINCREMENT,"title" TEXT).
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
                sep = ",";
            }
            if (cls.isAnnotationPresent(DbDataPrimaryKey.class)) {
                // This UNIQUE constraint over the key columns is what makes INSERT OR REPLACE
                // overwrite a row with the same key.
                sql.append(", UNIQUE (");
                sep = "";
                for (Field field : getKeyFields(cls)) {
                    sql.append(sep).append(quote(columnName(field)));
                    sep = ",";
                }
                sql.append(")");
            }
            mDb.execSQL(sql.append(")").toString());
            mTables.add(cls);
        }
        return name;
    }

    private static List<Field> getKeyFields(Class<?> cls) {
        List<Field> keys = new ArrayList<>();
        DbDataPrimaryKey key = cls.getAnnotation(DbDataPrimaryKey.class);
        for (Field field : getColumns(cls)) {
            // Wrapping the space-stripped list in commas matches whole names only: for "tid, uid"
            // the string ,tid,uid, contains ,uid, but not ,id,. These are field names, not
            // aliases, and key order follows field order.
            if (key != null ? (',' + key.value().replace(" ", "") + ',').contains(',' + field.getName() + ',')
                    : field.isAnnotationPresent(DbRowId.class)) {
                keys.add(field);
            }
        }
        return keys;
    }

    private static List<Field> getColumns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up through its superclasses, so inherited fields become columns
        // too, listed after the subclass's own.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                Class<?> type = field.getType();
                // Static, transient and synthetic fields, such as an inner class's reference to
                // its outer instance, are skipped along with @DbIgnore ones.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && !field.isAnnotationPresent(DbIgnore.class)
                        && (type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class)) {
                    // Made accessible here so private fields can be read and written by every
                    // caller.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String columnName(Field field) {
        DbAlias alias = field.getAnnotation(DbAlias.class);
        return alias != null ? alias.value() : field.getName();
    }

    private static String quote(String name) {
        // Double-quoting identifiers lets table and column names that are SQL keywords, such as
        // order, be used.
        return '"' + name + '"';
    }
}
