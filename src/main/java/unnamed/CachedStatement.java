/*
 * Pool of compiled SQLite statements for a single SQL string. The pool calls createObject, which
 * compiles the string on the helper's writable database. close closes every pooled statement and
 * empties the pool.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;

public class CachedStatement extends StatementPool implements Closeable {
    private final SQLiteOpenHelper helper;
    private final String sql;

    @Override
    protected SQLiteStatement createObject() {
        return compileStatement2();
    }

    public CachedStatement(SQLiteOpenHelper helper, String sql) {
        this.helper = helper;
        this.sql = sql;
    }

    protected SQLiteStatement compileStatement2() {
        return helper.getWritableDatabase().compileStatement(sql);
    }

    @Override
    public void close() {
        // Pool entries hold their statement as a plain Object, hence the cast before closing.
        for (Entry entry : objects) {
            ((SQLiteStatement) entry.object).close();
        }
        objects.clear();
    }
}
