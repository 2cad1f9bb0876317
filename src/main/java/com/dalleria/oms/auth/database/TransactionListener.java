package com.dalleria.oms.auth.database;

import android.database.sqlite.SQLiteTransactionListener;

import setting.RaonLog;

/**
 * Logs the course of AuthDatabase's transactions.
 */
class TransactionListener implements SQLiteTransactionListener {
    private final AuthDatabase database;

    TransactionListener(AuthDatabase database) {
        this.database = database;
    }

    @Override
    public void onBegin() {
        RaonLog.d("TransactionListener", "begin " + database);
    }

    @Override
    public void onCommit() {
        RaonLog.d("TransactionListener", "commit " + database);
    }

    @Override
    public void onRollback() {
        RaonLog.d("TransactionListener", "rollback " + database);
    }
}
