/*
 * Stores encrypted byte blobs in one SQLite table, keyed by a signature string, through insert,
 * select and delete. Each of these methods wraps its database work in two updateHeader calls. The
 * first, with false, runs before the database is opened. The second, with true, runs after it is
 * closed and writes zero bytes over the start of the database file. Bad arguments make insert and
 * delete return ERR_INVALID_PARAM (-2) and make select return null.
 */
package com.dalleria.oms.asm.api.dialog.ui.pin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.asm.command.GetInfoOut;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import setting.RaonLog;

public class PinDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "";

    private static final String dbName = "";
    private static final int dbVersion = 1;

    private String tableName = "";
    public static int ERR_INVALID_PARAM = -2;
    public static int ERR_NIDCN_ENCODE_FAIL = -1;

    Context mContext;

    public PinDBHelper(Context context) {
        // The schema version is fixed at 1, and SQLiteOpenHelper creates the database file only on
        // the first getReadableDatabase or getWritableDatabase call.
        super(context, dbName, null, dbVersion);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The statement is built from a decoded prefix, the table name and a decoded suffix.
        // SQLiteOpenHelper runs it only when the database file is first created.
        StringBuffer sb = new StringBuffer();
        sb.append(GetInfoOut.decryptString(""));
        sb.append(tableName);
        sb.append(Extension.decryptString(""));

        db.execSQL(sb.toString());

    }

    /**
     * Empty, so raising dbVersion triggers this call but leaves the existing table and rows as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public long insert(String cryptoSig, byte[] encNIDCN) {
        RaonLog.i(TAG, Extension.decryptString(""));

        if (cryptoSig == null || cryptoSig.equals("")) {
            return ERR_INVALID_PARAM;
        }

        if (encNIDCN == null) {
            return ERR_INVALID_PARAM;
        }

        // Both checks above return before any file or database access, so a rejected call leaves
        // the file untouched.
        updateHeader(false);

        SQLiteDatabase db = this.getWritableDatabase();
        long result = -1;

        ContentValues values = new ContentValues();
        values.put(GetInfoOut.decryptString(""), cryptoSig);
        values.put("", encNIDCN);

        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
        result = db.insert(tableName, null, values);
        values.clear();

        db.close();

        // Runs after db.close(), so the bytes are written while this helper holds no open
        // connection.
        updateHeader(true);

        return result;
    }

    public byte[] select(String cryptoSig) {
        RaonLog.i(TAG, GetInfoOut.decryptString(""));

        byte[] encNidcn = null;

        if (cryptoSig == null || cryptoSig.equals("")) {
            return null;
        }

        updateHeader(false);

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(tableName, new String[]{""},
                GetInfoOut.decryptString("") + " = ?", new String[]{cryptoSig},
                null, null, null);

        if (cursor == null) {
            return null;
        }

        // If several rows share the signature, each one overwrites encNidcn and the last row read
        // wins. With no match the value stays null.
        while (cursor.moveToNext()) {
            encNidcn = cursor.getBlob(0);
        }

        StringBuffer buffRnst = new StringBuffer();
        // Appending a byte[] adds the array's identity string, not its contents.
        buffRnst.insert(0, GetInfoOut.decryptString("")).append(encNidcn);
        RaonLog.i(TAG, buffRnst.toString());

        cursor.close();
        db.close();

        updateHeader(true);

        return encNidcn;
    }

    public int delete(String cryptoSig) {
        RaonLog.i(TAG, GetInfoOut.decryptString(""));

        int result = 0;

        try {
            if (cryptoSig == null || cryptoSig.equals("")) {
                return ERR_INVALID_PARAM;
            }

            updateHeader(false);
            SQLiteDatabase db = this.getWritableDatabase();

            // Returns the number of rows removed. The result is 0 when nothing matched or when the
            // catch below took an exception.
            result = db.delete(tableName, GetInfoOut.decryptString("") + " = ?", new String[]{cryptoSig});
            db.close();

            updateHeader(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Writes over the start of the database file: zeros when flag is set, otherwise the other byte array
    private synchronized void updateHeader(boolean flag) {
        // Both flag values skip all writing while this file does not exist yet, for example before
        // the first database open.
        File file = new File(mContext.getDatabasePath(dbName).getPath());

        byte[] byteEmpty = {};
        // A new RandomAccessFile starts at offset 0, so with flag true these 15 zeros replace
        // bytes 0 to 14. Under false the empty array writes nothing, and only the open and close
        // take place.
        byte[] byteNull = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        if (file.exists()) {
            try {
                RandomAccessFile ra = new RandomAccessFile(file, Extension.decryptString(""));
                if (flag) {
                    ra.write(byteNull);
                    ra.close();
                } else {
                    ra.write(byteEmpty);
                    ra.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
