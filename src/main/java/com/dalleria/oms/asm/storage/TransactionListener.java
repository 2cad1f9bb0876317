package com.dalleria.oms.asm.storage;

import android.database.sqlite.SQLiteTransactionListener;

import setting.RaonLog;

/**
 * Logs the course of AsmDatabase's transactions.
 */
class TransactionListener implements SQLiteTransactionListener {
    private final AsmDatabase database;

    TransactionListener(AsmDatabase database) {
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
