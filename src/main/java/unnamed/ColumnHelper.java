package unnamed;

import java.util.List;

/**
 * SQL fragments for the store's joined queries. Columns are aliased table_column, the names
 * TableMapper.readFromCursor reads with its prefix.
 */
public final class ColumnHelper {
    private ColumnHelper() {
    }

    public static void addColumns(List<String> columns, String table, String[] names) {
        for (String name : names) {
            columns.add(Strings2.format("%s.%s AS %s_%s", table, name, table, name));
        }
    }

    public static String leftJoin(String table, String column, String joinedTable, String joinedColumn) {
        return join("LEFT JOIN", table, column, joinedTable, joinedColumn);
    }

    public static String outerJoin(String table, String column, String joinedTable, String joinedColumn) {
        return join("LEFT OUTER JOIN", table, column, joinedTable, joinedColumn);
    }

    public static String innerJoin(String table, String column, String joinedTable, String joinedColumn) {
        return join("INNER JOIN", table, column, joinedTable, joinedColumn);
    }

    private static String join(String kind, String table, String column, String joinedTable, String joinedColumn) {
        return Strings2.format("%s %s ON (%s.%s = %s.%s)", kind, joinedTable, table, column, joinedTable, joinedColumn);
    }

    public static String qualifiedColumns(String table, String[] names) {
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append(builder.length() == 0 ? "" : ", ").append(table).append('.').append(name);
        }
        return builder.toString();
    }
}
