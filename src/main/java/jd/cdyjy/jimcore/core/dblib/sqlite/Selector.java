package jd.cdyjy.jimcore.core.dblib.sqlite;

/**
 * A query of all rows of one bean's table for DbUtils.findAll, optionally ordered by a column.
 */
public class Selector {

    private final Class<?> entityType;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Orders the rows by this column, ascending.
     */
    public Selector orderBy(String columnName) {
        this.orderBy = columnName;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The ORDER BY column, or null for the table's own order.
     */
    public String getOrderBy() {
        return orderBy;
    }
}
