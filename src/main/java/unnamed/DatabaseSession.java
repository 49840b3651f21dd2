/*
 * Transaction controls together with access to the owning AppDatabaseHelper.
 */
package unnamed;

public interface DatabaseSession {
    abstract void endTransaction();

    abstract AppDatabaseHelper getHelper();

    abstract void setTransactionSuccessful();

    abstract void beginTransaction();
}
