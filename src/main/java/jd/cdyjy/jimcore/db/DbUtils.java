package jd.cdyjy.jimcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.sqlite.Selector;
import jd.cdyjy.jimcore.core.dblib.sqlite.WhereBuilder;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * 数据库操作类
 * <p>Opens one SQLite database as DaoConfig describes and runs the upgrade listener when the
 * stored version differs. The DAOs with their own SQL take getDatabase(); beans annotated with
 * {@link Table}/{@link Column} are stored through save, delete and findAll, their table being
 * created on first use.</p>
 */
public class DbUtils {

    private static final String TAG = DbUtils.class.getSimpleName();

    /**
     * Cross-process access through the core database provider (see CPCoreDatabase). DbCenter turns
     * it off, and this class always opens the database in its own process.
     */
    public static boolean CP_MODE = false;

    /**
     * Bean class to its table description, built once per class.
     */
    private static final Map<Class<?>, TableInfo> TABLE_INFOS = new HashMap<>();

    private final DaoConfig daoConfig;
    private final SQLiteDatabase database;
    private boolean debug = false;
    /**
     * Bean tables already checked or created on this database.
     */
    private final Set<String> checkedTables = new HashSet<>();

    private DbUtils(DaoConfig config) {
        this.daoConfig = config;
        if (config.dummy) {
            // Nothing is opened on disk: an in-memory database stands in and its rows are lost
            // when it closes.
            LogUtils.d(TAG, "DbUtils: dummy mode, in-memory database");
            database = SQLiteDatabase.create(null);
        } else {
            if (!TextUtils.isEmpty(config.dbKey)) {
                // Android's SQLite has no cipher, so the key cannot be applied and the file is
                // opened as plain SQLite.
                LogUtils.d(TAG, "DbUtils: the database key is not applied, no cipher available");
            }
            database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
            upgrade();
        }
    }

    public static DbUtils create(DaoConfig daoConfig) {
        return new DbUtils(daoConfig);
    }

    /**
     * A file created just now has version 0 and only gets the configured version. An existing file
     * of another version first goes through the upgrade listener. Both happen in one transaction,
     * so a listener that throws leaves the old version in place and runs again on the next open.
     */
    private void upgrade() {
        int oldVersion = database.getVersion();
        int newVersion = daoConfig.dbVersion;
        if (oldVersion == newVersion) {
            return;
        }
        database.beginTransaction();
        try {
            if (0 != oldVersion && null != daoConfig.dbUpgradeListener) {
                daoConfig.dbUpgradeListener.onUpgrade(this, oldVersion, newVersion);
            }
            database.setVersion(newVersion);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * With debug on, every statement this class runs is logged.
     */
    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    public void close() {
        database.close();
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void execNonQuery(String sql) {
        debugSql(sql);
        database.execSQL(sql);
    }

    public boolean tableIsExist(String tableName) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                    new String[]{"table", tableName});
            return null != cursor && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * False also when the table itself does not exist. The columns are read with PRAGMA
     * table_info, whose rows reflect the table as it is now; the column names of a cached
     * "SELECT *" can still show the table from before a DROP or ALTER.
     */
    public boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            LogUtils.e(TAG, "checkColumnExist: " + tableName + "." + columnName, e);
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts the bean as a new row and writes the row id back into its id field. A failed insert,
     * e.g. against a unique index, throws.
     */
    public void save(Object entity) {
        TableInfo table = tableInfo(entity.getClass());
        createTableIfNotExist(table);
        ContentValues values = table.toContentValues(entity);
        debugSql("INSERT INTO " + table.name + " " + values);
        long rowId = database.insertOrThrow(quote(table.name), null, values);
        table.setId(entity, rowId);
    }

    /**
     * Deletes the row of this bean, found by its id.
     */
    public void delete(Object entity) {
        TableInfo table = tableInfo(entity.getClass());
        if (null == table.idField) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
        }
        if (!tableIsExist(table.name)) {
            return;
        }
        String sql = "DELETE FROM " + quote(table.name) + " WHERE " + table.idField.getName() + " = ?";
        debugSql(sql);
        database.execSQL(sql, new Object[]{table.getId(entity)});
    }

    /**
     * Deletes the rows of the bean's table that match; a missing table has nothing to delete.
     */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) {
        TableInfo table = tableInfo(entityType);
        if (!tableIsExist(table.name)) {
            return;
        }
        debugSql("DELETE FROM " + table.name + " WHERE " + whereBuilder.getWhereSql());
        database.delete(quote(table.name), whereBuilder.getWhereSql(), whereBuilder.getWhereArgs());
    }

    /**
     * Reads every row of the selector's table into new beans. A table not created yet gives an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) {
        TableInfo table = tableInfo(selector.getEntityType());
        List<T> result = new ArrayList<>();
        if (!tableIsExist(table.name)) {
            return result;
        }
        String sql = "SELECT * FROM " + quote(table.name);
        if (!TextUtils.isEmpty(selector.getOrderBy())) {
            sql += " ORDER BY " + selector.getOrderBy();
        }
        debugSql(sql);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                result.add((T) table.fromCursor(cursor));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    private synchronized void createTableIfNotExist(TableInfo table) {
        if (checkedTables.contains(table.name)) {
            return;
        }
        if (!tableIsExist(table.name)) {
            String sql = table.createSql();
            debugSql(sql);
            database.execSQL(sql);
            if (!TextUtils.isEmpty(table.execAfterTableCreated)) {
                debugSql(table.execAfterTableCreated);
                database.execSQL(table.execAfterTableCreated);
            }
        }
        checkedTables.add(table.name);
    }

    private void debugSql(String sql) {
        if (debug) {
            LogUtils.d(TAG, sql);
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static TableInfo tableInfo(Class<?> entityType) {
        synchronized (TABLE_INFOS) {
            TableInfo info = TABLE_INFOS.get(entityType);
            if (null == info) {
                info = new TableInfo(entityType);
                TABLE_INFOS.put(entityType, info);
            }
            return info;
        }
    }

    /**
     * A bean class seen as a table: its name, its id field ("id" or "_id", an integer key given by
     * SQLite) and its annotated fields, those of superclasses first.
     */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final String execAfterTableCreated;
        Field idField;
        /**
         * Every annotated field with its column; a column may appear twice.
         */
        final List<Field> fields = new ArrayList<>();
        final List<String> columns = new ArrayList<>();

        TableInfo(Class<?> type) {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            this.name = null != table && !TextUtils.isEmpty(table.name()) ? table.name() : type.getSimpleName();
            this.execAfterTableCreated = null != table ? table.execAfterTableCreated() : null;
            List<Class<?>> hierarchy = new ArrayList<>();
            for (Class<?> c = type; null != c && Object.class != c; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    Column column = field.getAnnotation(Column.class);
                    if (null != column) {
                        sqlType(field.getType());
                        field.setAccessible(true);
                        fields.add(field);
                        columns.add(column.column());
                    } else if (null == idField && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        Class<?> t = field.getType();
                        if (t == int.class || t == Integer.class || t == long.class || t == Long.class) {
                            field.setAccessible(true);
                            idField = field;
                        }
                    }
                }
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
            boolean first = true;
            if (null != idField) {
                sql.append(idField.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                first = false;
            }
            Set<String> written = new HashSet<>();
            for (int i = 0; i < fields.size(); i++) {
                if (!written.add(columns.get(i))) {
                    continue;
                }
                if (!first) {
                    sql.append(", ");
                }
                sql.append(quote(columns.get(i))).append(' ').append(sqlType(fields.get(i).getType()));
                first = false;
            }
            return sql.append(')').toString();
        }

        ContentValues toContentValues(Object entity) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.size(); i++) {
                String column = columns.get(i);
                if (values.containsKey(column)) {
                    continue;
                }
                Object value;
                try {
                    value = fields.get(i).get(entity);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (null == value) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Number && !(value instanceof Float) && !(value instanceof Double)) {
                    values.put(column, ((Number) value).intValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).doubleValue());
                }
            }
            return values;
        }

        Object fromCursor(Cursor cursor) {
            Object entity;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
                if (null != idField) {
                    int index = cursor.getColumnIndex(idField.getName());
                    if (index != -1 && !cursor.isNull(index)) {
                        setId(entity, cursor.getLong(index));
                    }
                }
                for (int i = 0; i < fields.size(); i++) {
                    int index = cursor.getColumnIndex(columns.get(i));
                    if (index == -1) {
                        continue;
                    }
                    Field field = fields.get(i);
                    Class<?> t = field.getType();
                    if (cursor.isNull(index)) {
                        // A NULL column leaves a primitive at the bean's own default.
                        if (!t.isPrimitive()) {
                            field.set(entity, null);
                        }
                    } else if (t == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (t == int.class || t == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (t == long.class || t == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (t == short.class || t == Short.class) {
                        field.set(entity, cursor.getShort(index));
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (t == float.class || t == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else if (t == double.class || t == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot read " + type.getName(), e);
            }
            return entity;
        }

        Object getId(Object entity) {
            try {
                return idField.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void setId(Object entity, long rowId) {
            if (null == idField) {
                return;
            }
            try {
                Class<?> t = idField.getType();
                if (t == int.class || t == Integer.class) {
                    idField.set(entity, (int) rowId);
                } else {
                    idField.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * SQLite type of a field type; any other type cannot be stored.
         */
        static String sqlType(Class<?> t) {
            if (t == String.class) {
                return "TEXT";
            } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            throw new IllegalArgumentException("unsupported column type " + t.getName());
        }
    }

    /**
     * 数据库配置: file name, version, upgrade listener, key and dummy mode.
     */
    public static class DaoConfig {
        private final Context context;
        private String dbName;
        private int dbVersion = 1;
        private String dbKey;
        private boolean dummy = false;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        /**
         * Kept for a cipher-capable SQLite; Android's own has none, so the file stays plain.
         */
        public void setDbKey(String dbKey) {
            this.dbKey = dbKey;
        }

        /**
         * Dummy mode opens no file (see DbCenter: a process that does not run the core).
         */
        public void setDummy(boolean dummy) {
            this.dummy = dummy;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    /**
     * Called with the open database when the stored version differs from the configured one; the
     * new version is written after it returns.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
