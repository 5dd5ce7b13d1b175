// Replacement for xUtils 2's DbUtils (com.lidroid.xutils): stores objects in Android SQLite, one table per class.
// Columns are the class's non-static, non-transient fields of type String, int, long, boolean, float or double;
// the field "id" is the primary key. Rows come back in insertion order (rowid); findAll never returns null.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static DbUtils instance;
    private final SQLiteDatabase db;
    private final String path;
    private final Set<Class<?>> tables = new HashSet<>();

    private DbUtils(String path) {
        this.path = path;
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    public static synchronized DbUtils create(Context context) {
        String path = context.getApplicationContext().getDatabasePath("xUtils.db").getPath();
        if (instance == null || !instance.path.equals(path) || !instance.db.isOpen()) {
            new java.io.File(path).getParentFile().mkdirs();
            instance = new DbUtils(path);
        }
        return instance;
    }

    /**
     * xUtils returns null when the table does not exist yet; here table() creates it first, so an
     * empty list comes back.
     */
    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(type, null, null);
    }

    public <T> T findById(Class<T> type, Object id) throws DbException {
        List<T> list = query(type, "id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Object entity) throws DbException {
        try {
            db.insertOrThrow(table(entity.getClass()), null, values(entity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Updates the row with the same id in place (keeping its position), or inserts it. */
    public void saveOrUpdate(Object entity) throws DbException {
        if (updateRow(entity) == 0) {
            save(entity);
        }
    }

    public void update(Object entity) throws DbException {
        updateRow(entity);
    }

    public void deleteById(Class<?> type, Object id) throws DbException {
        try {
            db.delete(table(type), "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> type) throws DbException {
        try {
            db.delete(table(type), null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private int updateRow(Object entity) throws DbException {
        try {
            ContentValues v = values(entity);
            return db.update(table(entity.getClass()), v, "id=?", new String[]{v.getAsString("\"id\"")});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
        List<T> list = new ArrayList<>();
        try (Cursor c = db.query(table(type), null, where, args, null, null, "rowid")) {
            while (c.moveToNext()) {
                T item = type.getDeclaredConstructor().newInstance();
                for (Field f : columns(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(item, c.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(item, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(item, c.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(item, c.getInt(i) != 0);
                    else if (t == float.class || t == Float.class) f.set(item, c.getFloat(i));
                    else f.set(item, c.getDouble(i));
                }
                list.add(item);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues v = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object o = f.get(entity);
            if (o instanceof Boolean) o = (Boolean) o ? 1 : 0;
            v.put("\"" + f.getName() + "\"", o == null ? null : o.toString());
        }
        return v;
    }

    private String table(Class<?> type) {
        String name = type.getName().replace('.', '_');
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
            for (Field f : columns(type)) {
                Class<?> t = f.getType();
                // Only a field named "id" becomes the key here; xUtils also accepts an
                // @Id-annotated field or one named "_id".
                sql.append('"').append(f.getName()).append("\" ").append(t == String.class ? "TEXT"
                        : t == float.class || t == double.class || t == Float.class || t == Double.class ? "REAL" : "INTEGER")
                        .append(f.getName().equals("id") ? " PRIMARY KEY," : ",");
            }
            db.execSQL(sql.substring(0, sql.length() - 1) + ")");
        }
        return "\"" + name + "\"";
    }

    /**
     * Fields of other types, such as char, byte, short or Date, are skipped here, whereas xUtils
     * stores them through its column converters.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || !(t == String.class || t.isPrimitive() && t != char.class && t != byte.class && t != short.class
                        || t == Integer.class || t == Long.class || t == Boolean.class || t == Float.class || t == Double.class)) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }
}
