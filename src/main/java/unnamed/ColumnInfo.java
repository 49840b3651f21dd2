/*
 * Per-field mapping record that TableMapper fills once from a Column annotation and then reads for
 * every table, cursor and ContentValues operation.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ColumnInfo {
    public String columnName;
    public Field field;
    public boolean primaryKey;
    public boolean nullable;
    int sqlType;
    /**
     * When false, readFromCursor and toContentValues skip the column, but createTableSql still
     * declares it.
     */
    boolean included;

    ColumnInfo(Field field, String columnName) {
        this(field, columnName, (byte) 0);
    }

    private ColumnInfo(Field field, String columnName, byte flags) {
        this.field = field;
        this.columnName = columnName;
        this.sqlType = 8;
    }
}
