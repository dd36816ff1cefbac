/*
 * Wraps an SQLiteStatement and keeps its own reference to it. G runs executeInsert and returns the
 * new row ID, or -1 on failure. k runs executeUpdateDelete and returns the number of affected
 * rows.
 */
package db;

import android.database.sqlite.SQLiteStatement;

import s0.k_2;

public final class StatementWrapper extends BaseStatement implements k_2 {
    private final SQLiteStatement statement;

    public StatementWrapper(SQLiteStatement delegate) {
        super(delegate);
        this.statement = delegate;
    }

    @Override
    public long G() {
        return this.statement.executeInsert();
    }

    @Override
    public int k() {
        return this.statement.executeUpdateDelete();
    }
}
