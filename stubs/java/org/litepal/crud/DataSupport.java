// Stand-in for LitePal's org.litepal.crud.DataSupport: a small working replacement that keeps a
// subclass's fields in SQLite, one table per class and one column per field. Written for this app
// from its callers (save, delete, findAll, deleteAll); not the library's code.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    /** Row id once saved; 0 until then. */
    private long baseObjId;

    /** Inserts the object, or updates its row when it was saved before. */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = database(getClass());
            ContentValues values = new ContentValues();
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            if (baseObjId > 0 && db.update(table(getClass()), values, "id = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            baseObjId = db.insert(table(getClass()), null, values);
            return baseObjId > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Every stored row of the class, oldest first. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        List<T> result = new ArrayList<>();
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(modelClass);
            try (Cursor cursor = database(modelClass).query(table(modelClass), null, null, null,
                    null, null, "id")) {
                while (cursor.moveToNext()) {
                    T item = constructor.newInstance();
                    ((DataSupport) item).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(item, read(cursor, index, field.getType()));
                        }
                    }
                    result.add(item);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** Deletes this object's row, if it was saved, and returns how many rows were deleted. */
    public synchronized int delete() {
        int deleted = baseObjId > 0 ? database(getClass()).delete(table(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)}) : 0;
        baseObjId = 0;
        return deleted;
    }

    /** Deletes every row of the class and returns how many were deleted. */
    public static synchronized int deleteAll(Class<?> modelClass) {
        return database(modelClass).delete(table(modelClass), null, null);
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        return cursor.getString(index);
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The stored fields: those of the class and its superclasses below DataSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic() && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Types that give null here, such as char and Date, leave the field unstored in this stub,
     * whereas LitePal also stores char and Date fields.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return type == char.class ? null : "INTEGER";
        }
        return null;
    }

    private static SQLiteDatabase database(Class<?> modelClass) {
        Context context = LitePal.getContext();
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        if (helper == null || helperContext != context) {
            // A new initialize (a new application) opens the database afresh.
            helperContext = context;
            createdTables.clear();
            // The database name and version are fixed here and onCreate and onUpgrade do nothing,
            // unlike LitePal, which takes the name, version and mapped classes from its
            // litepal.xml and upgrades tables when that version rises.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (createdTables.add(modelClass)) {
            // A table is made with CREATE TABLE IF NOT EXISTS on a class's first use in a run, so
            // a field added to a class whose table already exists gets no column in this stub,
            // while LitePal alters its tables on a version upgrade.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}
