package com.weltaza.astrq.filesystem.index;

/**
 * The file index's table.
 */
public final class IndexContract {
    public static final class FileIndexTable {
        public static final String TABLE = "file_index";

        /**
         * The columns in table order, so getIndex() is the position in a SELECT * row. Numbers are
         * declared INTEGER so that text arguments compare with them as numbers.
         */
        public enum IndexColumn {
            URI("uri", "TEXT UNIQUE NOT NULL"), PARENT("parent", "TEXT"), NAME("name", "TEXT"),
            NAME_LOWER("name_lower", "TEXT"), MIMETYPE("mimetype", "TEXT"), PATH("path", "TEXT"),
            SIZE("size", "INTEGER"), LAST_MODIFIED("last_modified", "INTEGER"), IS_DIR("is_dir", "INTEGER"),
            IS_FILE("is_file", "INTEGER"), EXISTS("file_exists", "INTEGER"), IS_HIDDEN("is_hidden", "INTEGER"),
            PERMISSIONS("permissions", "TEXT"), EXTRAS("extras", "BLOB"), CATEGORY("category", "TEXT"),
            TIMESTAMP("timestamp", "INTEGER"), DELETED("deleted", "INTEGER");

            public final String name;
            final String type;

            IndexColumn(String name, String type) {
                this.name = name;
                this.type = type;
            }

            public int getIndex() {
                return ordinal();
            }
        }

        private FileIndexTable() {
        }
    }

    private IndexContract() {
    }
}
