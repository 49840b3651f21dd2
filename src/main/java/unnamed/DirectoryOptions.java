package unnamed;

/**
 * View options saved per folder, in the "diropt" table.
 */
public final class DirectoryOptions {
    public static final class Schema {
        public static final String CREATE_TABLE_SQL = "create table diropt (_id INTEGER PRIMARY KEY,"
                + " token TEXT UNIQUE, options TEXT);";
    }

    private DirectoryOptions() {
    }
}
