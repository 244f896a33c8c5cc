package jd.cdyjy.jimcore.core.dblib.sqlite;

/**
 * A WHERE condition for DbUtils. The value is bound as a parameter, never written into the SQL.
 */
public class WhereBuilder {

    private final String whereSql;
    private final String[] whereArgs;

    private WhereBuilder(String whereSql, String[] whereArgs) {
        this.whereSql = whereSql;
        this.whereArgs = whereArgs;
    }

    /**
     * One condition "columnName op ?", e.g. b("ip_type", "=", 2). A null value turns "=" into
     * IS NULL and "!=" or "<>" into IS NOT NULL, since a bound NULL never compares equal.
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        if (null == value) {
            if ("=".equals(op)) {
                return new WhereBuilder(columnName + " IS NULL", new String[0]);
            } else if ("!=".equals(op) || "<>".equals(op)) {
                return new WhereBuilder(columnName + " IS NOT NULL", new String[0]);
            }
        }
        return new WhereBuilder(columnName + " " + op + " ?", new String[]{null == value ? null : String.valueOf(value)});
    }

    public String getWhereSql() {
        return whereSql;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }

    @Override
    public String toString() {
        return whereSql;
    }
}
