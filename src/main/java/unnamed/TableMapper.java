/*
 * Maps an entity class to a SQLite table through the Table and Column annotations. The constructor
 * reflects once over the declared fields into ColumnInfo entries. The other methods reuse that
 * array to build CREATE TABLE text, list column names, fill an entity from a Cursor row and turn
 * an entity into ContentValues. Integer type codes chosen in the constructor drive the switch in
 * each method, and the included flag decides whether a column is read and written or only
 * declared.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class TableMapper<T> {
    private final Class<T> entityClass;
    /**
     * Stays null when the class has no Table annotation.
     */
    private String tableName;
    /**
     * Fixed after construction; order follows getDeclaredFields, which Java does not promise to
     * match source order.
     */
    private ColumnInfo[] columns;

    public TableMapper(Class<T> entityClass) {
        this.entityClass = entityClass;
        if (this.entityClass.isAnnotationPresent(Table.class)) {
            tableName = this.entityClass.getAnnotation(Table.class).tableName();
        }

        List<ColumnInfo> columnList = new ArrayList<>();

        for (Field field : this.entityClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                Column column = field.getAnnotation(Column.class);
                // Needed so that private fields can be read and set through reflection later.
                field.setAccessible(true);
                ColumnInfo info = new ColumnInfo(field, column.columnName());
                info.nullable = column.nullable();
                info.included = true;
                info.primaryKey = column.primaryKey();

                // Precedence is primary key, then forceInteger, then an explicit sqlType, then the
                // field's Java type. The two middle cases clear included, so such columns are
                // declared but never read or written. For example, a long field annotated sqlType
                // = 3 becomes BIGINT in createTableSql but is skipped by readFromCursor and
                // toContentValues.
                if (info.primaryKey) {
                    info.sqlType = 5;
                } else if (column.forceInteger()) {
                    info.included = false;
                    info.sqlType = 5;
                } else if (column.sqlType() != 8) {
                    info.included = false;
                    info.sqlType = column.sqlType();
                } else if (field.getType().equals(boolean.class)) {
                    info.sqlType = 2;
                } else if (field.getType().equals(int.class)) {
                    info.sqlType = 5;
                } else if (field.getType().equals(String.class)) {
                    info.sqlType = 0;
                } else if (field.getType().equals(long.class)) {
                    info.sqlType = 6;
                } else if (field.getType().equals(float.class)) {
                    info.sqlType = 7;
                }
                columnList.add(info);
            }
        }
        columns = columnList.toArray(new ColumnInfo[columnList.size()]);
    }


    /**
     * Builds one CREATE TABLE statement from the cached columns. For example, a primary key id and
     * a non-nullable String name give "CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, name
     * VARCHAR NOT NULL )".
     */
    public final String createTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(tableName);
        builder.append(" (");
        String value;
        boolean isFirst = true;

        for (ColumnInfo column : columns) {
            value = "";
            // The primary-key text replaces the type code entirely, whatever sqlType holds.
            if (column.primaryKey) {
                value = "INTEGER PRIMARY KEY AUTOINCREMENT";
            } else {
                switch (column.sqlType) {
                    case 0:
                        value = "VARCHAR";
                        break;

                    case 1:
                        value = "TEXT";
                        break;

                    case 2:
                        value = "TINYINT";
                        break;

                    case 3:
                    case 4:
                    case 6:
                        value = "BIGINT";
                        break;

                    case 5:
                        value = "INTEGER";
                        break;

                    case 7:
                        value = "REAL";
                        break;
                }
            }

            // Applied after the type, so a non-nullable primary key gets NOT NULL appended to its
            // AUTOINCREMENT clause.
            if (!column.nullable) {
                value += " NOT NULL";
            }

            // Only columns after the first get a leading comma separator.
            if (isFirst) {
                builder.append(column.columnName + " " + value);
            } else {
                builder.append(", " + column.columnName + " " + value);
            }

            isFirst = false;
        }

        builder.append(" )");
        return builder.toString();
    }

    /**
     * Returns every mapped column, including ones with included false, in the same order as
     * columns.
     */
    public final String[] getColumnNames() {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].columnName;
        }

        return names;
    }

    /**
     * With addPrefix the cursor column looked up is tableName_columnName, for example
     * usage_timestamp; otherwise it is the bare column name.
     */
    public final void readFromCursor(T entity, Cursor cursor, boolean addPrefix) {
        try {
            for (ColumnInfo column : columns) {
                if (!column.included) {
                    continue;
                }

                String prefix;
                if (addPrefix) {
                    prefix = tableName + "_";
                } else {
                    prefix = "";
                }

                prefix += column.columnName;
                int index = cursor.getColumnIndex(prefix);
                // A SQL NULL leaves the entity field at whatever value it already held.
                if (cursor.isNull(index)) {
                    continue;
                }

                switch (column.sqlType) {
                    case 0:
                    case 1:
                        column.field.set(entity, cursor.getString(index));
                        break;

                    case 2:
                        // Only the stored integer 1 becomes true; 0 or any other value becomes
                        // false.
                        column.field.setBoolean(entity, (cursor.getInt(index) == 1));
                        break;

                    case 3:
                    case 4:
                    case 6:
                        column.field.setLong(entity, cursor.getLong(index));
                        break;

                    case 5:
                        column.field.setInt(entity, cursor.getInt(index));
                        break;

                    case 7:
                        column.field.setFloat(entity, cursor.getFloat(index));
                        break;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the included non-key columns into ContentValues keyed by column name. The primary key
     * is never written from the entity. Only IllegalAccessException is caught and turned into a
     * null return; other exceptions, such as a failed String cast, propagate.
     */
    public final ContentValues toContentValues(T entity) {
        try {
            ContentValues values = new ContentValues();
            for (ColumnInfo column : columns) {
                if (!column.included || column.primaryKey) {
                    continue;
                }

                switch (column.sqlType) {
                    case 0:
                    case 1:
                        values.put(column.columnName, (String) column.field.get(entity));
                        break;

                    case 2:
                        values.put(column.columnName, column.field.getBoolean(entity));
                        break;

                    case 3:
                    case 4:
                    case 6:
                        values.put(column.columnName, column.field.getLong(entity));
                        break;

                    case 5:
                        values.put(column.columnName, column.field.getInt(entity));
                        break;

                    case 7:
                        values.put(column.columnName, column.field.getFloat(entity));
                        break;
                }
            }

            return values;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }
}
