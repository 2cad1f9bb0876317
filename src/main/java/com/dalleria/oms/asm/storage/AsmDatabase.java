/*
 * Keeps the ASM's SQLite store of authenticators, registrations, tokens and config behind one
 * shared instance, and keeps the file's first 15 bytes zeroed whenever no operation is running.
 * Most public methods follow the same bracket: lockDatabaseFile(false) writes the SQLite header
 * back, the query or change runs on readDb, and lockDatabaseFile(true) zeroes the header again on
 * its exit paths. Construction runs initDatabase first. When the bundled asset has changed, that
 * step copies it in, opens readDb and writeDb, carries registrations and tokens over and restores
 * a backup copy. The constructor then opens readDb for later use. Empty tables and exceptions come
 * back as null, false or -1 instead of thrown errors.
 */
package com.dalleria.oms.asm.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.context.CustomChallengeContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import support.strings.decoder.ResourceStrings;

import setting.RaonLog;

/**
 * getInstance hands out one instance per process. Its Context must be set before any method runs,
 * since every header write, path lookup and asset read goes through it. readDb serves the normal
 * reads and writes. writeDb is opened only in verifyAndMigrate and is used by
 * getAllAuthenticatorInfos, updateTokenInfos and insertRegisterInfos during migration.
 */
public class AsmDatabase {

    static final String TAG = "";

    // Guards access to the database file
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * The cached instance. getInstance sets it back to null whenever the constructed object is not
     * ready, so the next call builds a new one.
     */
    private static AsmDatabase instance = null;

    /**
     * Needed by every path lookup, asset read and preferences access. releaseContext clears it,
     * and getInstance sets it again on each non-null return.
     */
    private Context context = null;

    final private String prefixA = "";
    final private String prefixB = "";

    /**
     * Set only by the constructor. It becomes true once the header could be restored and readDb
     * opened, and getInstance refuses to hand out an instance while it is false.
     */
    private boolean ready = false;
    /**
     * verifyAndMigrate assigns this handle during migration, and initDatabase closes it
     * afterwards. The constructor then opens a fresh handle and keeps it open for all later calls.
     */
    private SQLiteDatabase readDb = null;
    /**
     * Non-null only after verifyAndMigrate opened it. initDatabase closes it once the migration
     * steps are done.
     */
    private SQLiteDatabase writeDb = null;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two callers cannot build instances at once. When construction leaves ready
     * false, the cached reference is dropped and null is returned. Callers must therefore handle
     * null, and a later call retries the whole initialisation, including initDatabase's file
     * copying.
     */
    static public synchronized AsmDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AsmDatabase(context);
            RaonLog.i(TAG, CustomChallengeContext.decodeChallengeText(""));
        }
        // instance is never null at this point, so the branch only tests ready. A successful
        // return also replaces the stored Context with the caller's.
        if (instance != null && !instance.isReady()) {
            instance = null;
        } else {
            instance.setContext(context);
        }

        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The order matters here. initDatabase may copy, migrate or restore the file, and it closes
     * its own handles before readDb is opened below. When the file is missing, lockDatabaseFile
     * returns false and ready stays false.
     */
    private AsmDatabase(Context context) {
        setContext(context);
        initDatabase();

        if (lockDatabaseFile(false)) {
            this.readDb = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Runs one setup statement on the fresh handle before any query. The text of the
            // statement comes from the decoder.
            this.readDb.execSQL(CustomChallengeContext.decodeChallengeText(""));
            ready = true;
        } else {
            ready = false;
        }
        RaonLog.i(TAG, ResourceStrings.decodeString("") + ready);
        // Zeroes the header again even when the open branch was skipped. This keeps the file
        // without its SQLite signature between operations.
        lockDatabaseFile(true);

    }

    // true overwrites the start of the database file with zero bytes, false writes the SQLite header back.
    synchronized private boolean lockDatabaseFile(boolean status) {
        // Both this method and writeFileMarker resolve the path the same way. The instance monitor
        // and the static ReentrantLock are both held during the write, so header writes from any
        // instance are serialised. The method returns true only when the file exists and the
        // 15-byte write succeeded; the constructor uses this as its readiness test.
        File dbFile = new File(context.getDatabasePath("").getPath());
        // These are the first 15 bytes of an SQLite file's header. A new RandomAccessFile writes
        // at offset 0, so only this prefix is touched and the rest of the file stays as it is.
        byte[] unlock = new byte[]{'S','Q','L','i','t','e',' ','f','o','r','m','a','t',' ','3'};
        // Same length as the header bytes, so locking and unlocking overwrite exactly the same
        // byte range.
        byte[] lock = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        AsmDatabase.lock.lock();
        if (dbFile.exists()) {
            try {
                RandomAccessFile f = new RandomAccessFile(dbFile, ResourceStrings.decodeString(""));
                if (status) {
                    f.write(lock);
                } else {
                    f.write(unlock);
                }
                f.close();
            }catch (IOException ie){
                ie.printStackTrace();
                AsmDatabase.lock.unlock();
                return false;
            }
            AsmDatabase.lock.unlock();
            return true;
        } else {
            RaonLog.i(TAG, CustomChallengeContext.decodeChallengeText(""));
        }
        AsmDatabase.lock.unlock();
        return false;
    }

    /**
     * Performs the same header write as lockDatabaseFile but reports nothing. A missing file or an
     * IOException is ignored, so the caller cannot tell whether the header changed. It is used
     * around writeDb operations and during migration.
     */
    synchronized private void writeFileMarker(boolean status) {
        File dbFile = new File(context.getDatabasePath("").getPath());
        byte[] unlock = new byte[]{'S','Q','L','i','t','e',' ','f','o','r','m','a','t',' ','3'};
        byte[] lock = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        AsmDatabase.lock.lock();
        if (dbFile.exists()) {
            try {
                RandomAccessFile f = new RandomAccessFile(dbFile, ResourceStrings.decodeString(""));
                if (status) {
                    f.write(lock);
                } else {
                    f.write(unlock);
                }
                f.close();
            }catch (IOException ie){
                ie.printStackTrace();
            }
        } 
        AsmDatabase.lock.unlock();
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    final private int version = 1;

    public String getDbName() {
        return "";
    }

    // ASM Specific Methods

    /**
     * Begins a non-exclusive transaction if none is active.
     */
    public void beginTransaction() {
        // Restores the header and starts a transaction only when readDb has none, so repeated
        // calls do not nest, then zeroes the header again. The transaction stays open across later
        // calls until endTransaction. Its changes commit only if setTransactionSuccessful ran
        // before that.
        lockDatabaseFile(false);
        RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText("") + this.readDb.inTransaction());
        if (!this.readDb.inTransaction()) {
            // Non-exclusive mode lets other connections keep reading while this transaction is
            // open. The listener receives the begin, commit and rollback callbacks.
            this.readDb.beginTransactionWithListenerNonExclusive(new TransactionListener(this));
        }
        lockDatabaseFile(true);
    }

    /**
     *  Close database
     */
    public void closeDatabase() {
        // readDb is not reopened anywhere after this. ready stays true, so getInstance keeps
        // returning this same instance.
        lockDatabaseFile(false);
        this.readDb.close();
        lockDatabaseFile(true);
    }
    /**
     * Delete the register information matching appid and keyid.
     *
     * @param appid appid
     * @param keyid keyid
     * @return true: success / false: otherwise
     */
    public boolean deleteRegisterInfo(String appid, String keyid) {
        // Both keys are required. A null returns before the header is touched.
        if (appid == null) {
            RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText(""));
            return false;
        }
        
        if (keyid == null) {
            RaonLog.e(TAG, ResourceStrings.decodeString(""));
            return false;
        }

        lockDatabaseFile(false);
        try {
            // Single quotes in each value are doubled so the value stays inside a quoted SQL
            // literal; for example, O'Neil becomes O''Neil.
            String whereClause = CustomChallengeContext.decodeChallengeText("") + appid.replace("'", "''") + ResourceStrings.decodeString("")
                    + "keyid" + CustomChallengeContext.decodeChallengeText("") + keyid.replace("'", "''") + ResourceStrings.decodeString("");
            // The count of deleted rows is ignored, so the method returns true even when nothing
            // matched.
            this.readDb.delete("registerinfotbl", whereClause, null);
        } catch(Exception e){
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;
        }
        lockDatabaseFile(true);
        return true;
    }

    /**
     * Delete the authenticator information matching the given value.
     *
     * @param uvAuthIndex value used in the selection
     * @return true: success / false: otherwise
     */
    public boolean deleteAuthenticatorInfo(String uvAuthIndex) {

        // The header restore sits inside the try, and the catch zeroes the header again if the
        // delete throws. True is returned whether or not a row matched.
        try {
            lockDatabaseFile(false);

            String whereClause = ResourceStrings.decodeString("") + uvAuthIndex + CustomChallengeContext.decodeChallengeText("");
            this.readDb.delete("authenticatorinfotbl", whereClause, null);

        } catch(Exception e){
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;
        }
        lockDatabaseFile(true);
        return true;
    }

    /**
     *  Ends the active transaction, if any.
     */
    public void endTransaction() {
        // If setTransactionSuccessful was called since beginTransaction, the work commits;
        // otherwise it rolls back. With no open transaction, this method only logs and toggles the
        // header.
        lockDatabaseFile(false);
        RaonLog.e(TAG, ResourceStrings.decodeString("") + this.readDb.inTransaction());
        if (this.readDb.inTransaction())
            this.readDb.endTransaction();

        RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText("") + this.readDb.inTransaction());
        lockDatabaseFile(true);
    }

    /**
     * Returns the authenticator information, limited to the allowed AAID list.
     *
     * @return An array of the AuthenticatorInfo object.
     */
    public AuthInfoRecord[] getAuthenticatorInfos() {
        // Returns the filtered view: it delegates with isService false, so the allowed AAID list
        // applies.
        return queryAuthenticatorInfos(false);
    }
    /**
     * Reads every authenticator row, ordered by aaid. With isService true, or with a null or empty
     * ALLOWED_AAID_LIST, every row is kept; otherwise only rows whose aaid matches an allowed
     * entry, ignoring case. It returns null when the table is empty or anything throws. When rows
     * exist but none pass the filter, it returns an empty array.
     */
    public AuthInfoRecord[] queryAuthenticatorInfos(boolean isService) {
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            cursor = this.readDb.query("authenticatorinfotbl", null, null, null, null, null,
                    "aaid");
            if (cursor.getCount() > 0) {
                ArrayList<AuthInfoRecord> authInfoList = new ArrayList<AuthInfoRecord>();

                cursor.moveToFirst();
                do {
                    AuthInfoRecord info = readAuthenticatorInfo(cursor);
                    if (!isService && ASMProcessorActivity.ALLOWED_AAID_LIST != null && ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0) {
                        // getTrId is wrapped in a new String, which is then compared against each
                        // allowed entry ignoring case.
                        String agency = new String(info.getTrId());
                        for (int i = 0;i < ASMProcessorActivity.ALLOWED_AAID_LIST.length;i++) {
                            if (ASMProcessorActivity.ALLOWED_AAID_LIST[i].equalsIgnoreCase(agency)) {
                                authInfoList.add(info);
                                break;
                            }
                        }

                        // Stops early once as many rows are kept as there are allowed entries.
                        // With an allowed list of two and sorted rows A, B, C where A and B match,
                        // the loop ends after B, so C is never read. The count is of rows kept, so
                        // two rows matching the same entry also end the loop.
                        if (ASMProcessorActivity.ALLOWED_AAID_LIST.length == authInfoList.size()) {
                            break;
                        }
                    } else {
                        authInfoList.add(info);
                    }
                } while (cursor.moveToNext());

                // The array is sized from the list, so it holds exactly the kept rows.
                AuthInfoRecord[] infos = new AuthInfoRecord[authInfoList.size()];
                infos = authInfoList.toArray(infos);

                lockDatabaseFile(true);
                return infos;
            } else {
                RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText(""));
                lockDatabaseFile(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            // The cursor is closed on every path, including the early return above, because
            // finally runs after the return value has been computed.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    // Copies the bundled database from assets into the databases directory.
    boolean copyDatabaseFromAssets(){
        // Creates the databases directory, deletes any existing file of the same name and streams
        // the bundled asset into it in 4096-byte blocks. Returns false only when the asset cannot
        // be opened. An error during the copy is printed and still gives true, so the resulting
        // file may be partial.
        RaonLog.i(TAG, CustomChallengeContext.decodeChallengeText(""));

        String []table_names = new String[] {""};

        // getDatabasePath gives the full file path. Its parent is the directory that mkdirs
        // creates when it is absent.
        File result = new File(context.getDatabasePath(table_names[0]).getParent());
        result.mkdirs();

        // delete any existing database file
        File result2 = new File(result, table_names[0]);
        if (result2.exists() == true) {
            result2.delete();
        }

        InputStream in = null;
        OutputStream out = null;

        try {
            in = context.getAssets().open("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if( in == null){
            return false;
        }

        try
        {
            out = new FileOutputStream(result2);

            byte[] buff = new byte[4096];
            int length = in.read(buff, 0, 4096);

            // read returns -1 at the end of the stream and never 0 for a non-empty buffer, so the
            // length > 0 test ends the loop exactly at the end.
            while (length > 0){
                out.write(buff, 0, length);
                length = in.read(buff, 0, 4096);
            }

            out.flush();

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                if(in != null) in.close();
                if(out != null) out.close();
            }catch (IOException ie){
                ie.printStackTrace();
            }
        }

        return true;
    }

    boolean restoreDatabaseBackup() {
        // Replaces the database file with a byte copy of the backup file in the same directory.
        // The target is deleted before the backup is opened, so a missing backup returns false and
        // leaves no database file. Unlike copyDatabaseFromAssets, a failure during the copy
        // returns false.
        RaonLog.i(TAG, ResourceStrings.decodeString(""));
        String DB_DIR;
        String DB_NAME = "";
        String DB_BACKUP_NAME = "";

        // Only the parent directory is taken from this path. Both file names below are joined to
        // it.
        File result = new File(context.getDatabasePath("").getParent());
        DB_DIR = result.toString();

        // the database file is replaced by the copy
        File dbFile = new File(DB_DIR, DB_NAME);
        File dbBackupFile = new File(DB_DIR, DB_BACKUP_NAME);

        if (dbFile.exists()) {
            dbFile.delete();
        }

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(dbBackupFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(in == null){
            return false;
        }

        try
        {
            out = new FileOutputStream(dbFile);

            //transfer bytes from the inputfile to the outputfile
            byte[] buff = new byte[4096];
            int length = in.read(buff, 0, 4096);
            while (length > 0){
                out.write(buff, 0, length);
                length = in.read(buff, 0, 4096);
            }

            out.flush();

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            try{
                if(in != null) in.close();
                if(out != null) out.close();
            }catch (IOException ie){
                ie.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Runs once from the constructor, before readDb is opened there. For each listed name it makes
     * sure the directory exists. When the file is already present, verifyAndMigrate decides
     * whether migration is needed; otherwise the handles that check left open are closed. If the
     * file is still absent afterwards, the asset is copied in. An asset that cannot be opened ends
     * the method early with no file, so the constructor's header restore fails and ready stays
     * false.
     */
    private void initDatabase(){
        String dbImgFile = null;

        String []table_names = new String[] {""};
        int i;
        for(i = 0; i < table_names.length; i++) {
            dbImgFile = table_names[i];

            File result = new File(context.getDatabasePath(dbImgFile).getParent());
            result.mkdirs();

            File result2 = new File(result, dbImgFile);

            if (result2.exists() == true) {
                RaonLog.e(TAG, ResourceStrings.decodeString(""));

                // When verifyAndMigrate returns true, it has already copied the asset in and
                // opened both readDb and writeDb. The steps below depend on both handles being
                // open.
                if (verifyAndMigrate()) {
                    RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText(""));
                    // The result of this first read is discarded. The next line reads the
                    // registrations again and passes them on.
                    getRegisterInfos();

                    // carry the registrations over into the freshly copied database
                    insertRegisterInfos(getRegisterInfos());

                    // Token rows are matched by name in writeDb and only updated, never inserted.
                    // Any update that changes a row count other than one stops the loop.
                    updateTokenInfos(getTokenInfos());

                    // Both handles are closed before the file is replaced by the backup copy. The
                    // constructor later opens a fresh readDb.
                    this.readDb.close();
                    this.writeDb.close();

                    // The result of the restore is not checked. The asset hash is then stored
                    // again under the preference key.
                    restoreDatabaseBackup();

                    // save hash value
                    saveAssetHash();
                }else{
                    // Reached either when the hash is unchanged, in which case no handle was
                    // opened, or when the authenticator lists match, in which case both were
                    // opened. The null checks cover both cases.
                    if(this.readDb != null) this.readDb.close();
                    if(this.writeDb != null) this.writeDb.close();
                }
            }

            // Checked again because the migration branch may have left no file, and on first run
            // the file never existed.
            if (result2.exists() == false) {
                InputStream in = null;
                OutputStream out = null;

                try {
                    in = context.getAssets().open(dbImgFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Without the asset there is nothing to copy. The method returns, and the
                // constructor will then find no file.
                if (in == null) {
                    return;
                }

                try {
                    out = new FileOutputStream(result2);

                    byte[] buff = new byte[4096];
                    int length = in.read(buff, 0, 4096);

                    while (length > 0) {
                        out.write(buff, 0, length);
                        length = in.read(buff, 0, 4096);
                    }
                    //copy file
                    out.flush();
                }catch(Exception e){
                e.printStackTrace();
                }finally{
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    }catch(IOException ie){
                        ie.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * When the asset database hash changed, copies the asset database again,
     * reopens both handles and compares their authenticator lists.
     *
     * @return true if the authenticator lists differ, false otherwise
     */
    boolean verifyAndMigrate() {
        // When the stored hash matches the asset, nothing is opened and false is returned.
        // Otherwise isAssetHashUnchanged has already committed the new hash, so this path runs
        // only once per asset change. The header is restored and the asset copied in. Both handles
        // are then opened and each runs its setup statement. The comparison below takes the
        // unfiltered list through readDb and the full list through writeDb.
        RaonLog.i(TAG, CustomChallengeContext.decodeChallengeText(""));

        //check asset db
        if (isAssetHashUnchanged()) {
            return false;
        }

        lockDatabaseFile(false);
        writeFileMarker(false);

        copyDatabaseFromAssets();
        // copyDatabaseFromAssets writes a new file whose first bytes come from the asset. This
        // write puts the SQLite header in place before either handle opens the file.
        writeFileMarker(false);

        this.readDb = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        this.readDb.execSQL(ResourceStrings.decodeString(""));

        this.writeDb = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        this.writeDb.execSQL(CustomChallengeContext.decodeChallengeText(""));

        // isService true bypasses the allowed AAID filter, so both lists cover every row.
        AuthInfoRecord[] backupInfoList = queryAuthenticatorInfos(true);
        AuthInfoRecord[] cacheInfoList = getAllAuthenticatorInfos();

        // an empty or unreadable table gives null
        if (cacheInfoList == null || backupInfoList == null) {
            // This is a reference comparison: it is true when exactly one list is null and false
            // when both are null.
            return cacheInfoList != backupInfoList;
        }
        // Different row counts already mean a change, so the per-entry search below runs only on
        // lists of equal length.
        if( cacheInfoList.length != backupInfoList.length){
            RaonLog.e(TAG, ResourceStrings.decodeString(""));
            return true;
        }

        //cacheinfolist 의 것이 backuplist에도 있는지 테스트
        for (int i = 0; i < cacheInfoList.length; i++) {
            // Each cached aaid is searched for in the backup list ignoring case, and a single miss
            // returns true. For cache [A, B] against backup [b, a], every entry is found and false
            // results. The search checks membership only, so cache [A, A] against backup [A, B]
            // also gives false.
            boolean hasAgency = false;
            for (int j = 0; j < backupInfoList.length; j++) {
                if (cacheInfoList[i].getTrId().compareToIgnoreCase(backupInfoList[j].getTrId()) == 0) {
                    RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText("") + cacheInfoList[i].getTrId() + ResourceStrings.decodeString("") + backupInfoList[j].getTrId());
                    hasAgency = true;
                    break;
                }
            }
            if (!hasAgency) {
                if (cacheInfoList.length != backupInfoList.length) {
                    RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText(""));
                }
                return true;
            }
        }

        RaonLog.e(TAG, ResourceStrings.decodeString(""));
        return false;
    }


    /**
     * Returns all rows of the token table.
     *
     * @return the token list, or null if empty or on error
     */
    public ArrayList<PayloadRecord> getTokenInfos() {
        // Returns every token row from readDb, or null when the table is empty or a read throws.
        // The name field gets the aaid reader's value, the payload the asm token and the signature
        // the uv token. updateTokenInfos relies on this pairing when it selects rows by getName.
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            cursor = this.readDb.query("tokeninfotbl", null, null, null, null, null, null);
            if (cursor.getCount() == 0) {
                lockDatabaseFile(true);
                return null;
            }

            cursor.moveToFirst();

            ArrayList<PayloadRecord> result = new ArrayList <PayloadRecord> ();
            do {
                PayloadRecord info = new PayloadRecord();
                info.setName(TokenColumns.readAaid(cursor));
                info.setPayload(TokenColumns.readAsmToken(cursor));
                info.setSignature(TokenColumns.readUvToken(cursor));

                result.add(info);

            } while (cursor.moveToNext());
            lockDatabaseFile(true);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null)
                cursor.close();
            lockDatabaseFile(true);
        }
        return null;
    }

    public boolean updateTokenInfos(ArrayList<PayloadRecord>backupTokenInfoList) {
        // Writes each record's payload and signature into asmtoken and uvtoken of the writeDb row
        // selected by its name. Each update must change exactly one row, and the first miss or
        // exception returns false. Updates already made are kept, because no transaction wraps the
        // loop. Null or empty input returns false without touching the file.
        if (backupTokenInfoList == null) {
            return false;
        }
        if (backupTokenInfoList.size() == 0) {
            RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText(""));
            return false;
        }

        // Header handling here goes through writeFileMarker, which ignores failures. Every exit
        // writes the zero bytes back.
        writeFileMarker(false);
        ContentValues values;

        for( int i=0;i<backupTokenInfoList.size();i++) {
            String whereClause = ResourceStrings.decodeString("") + backupTokenInfoList.get(i).getName() + CustomChallengeContext.decodeChallengeText("");
            try {
                values = new ContentValues();
                values.put("asmtoken", backupTokenInfoList.get(i).getPayload());
                values.put("uvtoken", backupTokenInfoList.get(i).getSignature());

                if (this.writeDb.update("tokeninfotbl", values, whereClause, null) != 1) {
                    writeFileMarker(true);
                    return false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                writeFileMarker(true);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                writeFileMarker(true);
                return false;
            }

        }
        writeFileMarker(true);
        return true;
    }


    public AuthInfoRecord[] getAllAuthenticatorInfos() {
        // Reads every authenticator row through writeDb, ordered by aaid and unfiltered;
        // verifyAndMigrate uses it as cacheInfoList. Returns null when the table is empty or on
        // error. The success path zeroes the header with lockDatabaseFile and the other paths use
        // writeFileMarker, which write the same bytes to the same path.
        Cursor cursor = null;

        try {
            writeFileMarker(false);

            cursor = this.writeDb.query("authenticatorinfotbl", null, null, null, null, null,
                    "aaid");

            int count = cursor.getCount();

            if (count > 0) {
                ArrayList<AuthInfoRecord> authInfoList = new ArrayList<AuthInfoRecord>();

                cursor.moveToFirst();
                do {
                    AuthInfoRecord info = readAuthenticatorInfo(cursor);
                    authInfoList.add(info);
                } while (cursor.moveToNext());

                // count is the cursor's row count and every row is added, so the array is filled
                // exactly.
                AuthInfoRecord[] infos = new AuthInfoRecord[count];
                infos = authInfoList.toArray(infos);

                lockDatabaseFile(true);
                return infos;
            } else {
                RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText(""));
                writeFileMarker(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            writeFileMarker(true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns all rows of the register table.
     *
     * @return the register information list, or null if empty or on error
     */
    public ArrayList<RegisterInfoRecord> getRegisterInfos() {
        // Reads every registration from readDb, or null when the table is empty or a read throws.
        // Each record is filled crosswise: setAppId takes readAaid, setPersonaId takes
        // readCallerId, and so on. insertRegisterInfos and insertRegisterInfo use the same pairs
        // in reverse (getAppId goes to aaid, getPersonaId to callerid). A change to one side needs
        // the matching change on the other.
        Cursor cursor = null;

        try {
            lockDatabaseFile(false);
            cursor = this.readDb.query("registerinfotbl", null, null, null, null, null, null);
            if (cursor.getCount() == 0) {
                lockDatabaseFile(true);
                return null;
            }

            cursor.moveToFirst();

            ArrayList<RegisterInfoRecord> result = new ArrayList <RegisterInfoRecord> ();
            do {
                RegisterInfoRecord info = new RegisterInfoRecord();
                info.setAppId(DbSchema.readAaid(cursor));
                info.setPersonaId(DbSchema.readCallerId(cursor));
                info.setKeyHandle(DbSchema.readPersonaId(cursor));
                info.setKeyId(DbSchema.readAppId(cursor));
                info.setCallerId(DbSchema.readKeyHandle(cursor));
                info.setAaid(DbSchema.readKeyId(cursor));
                info.setTimestamp(DbSchema.readCurrentTimestamp(cursor));

                result.add(info);

            } while (cursor.moveToNext());

            lockDatabaseFile(true);

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null)
                cursor.close();
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Inserts every record into writeDb and stops at the first failure. Rows inserted before that
     * failure stay, because no transaction wraps the loop. Null or empty input returns false with
     * no header change.
     */
    public boolean insertRegisterInfos(ArrayList<RegisterInfoRecord> backupRegiInfoList) {
        if (backupRegiInfoList == null) {
            return false;
        }

        if (backupRegiInfoList.size() == 0) {
            RaonLog.e(TAG, ResourceStrings.decodeString(""));
            return false;
        }

        ContentValues value;

        // The header is restored with lockDatabaseFile but zeroed again with writeFileMarker on
        // each exit; both write the same bytes.
        lockDatabaseFile(false);
        for (int i = 0; i < backupRegiInfoList.size(); i++) {
            value = new ContentValues();

            // Each getter goes to the column whose reader fills that field in getRegisterInfos.
            value.put("aaid", backupRegiInfoList.get(i).getAppId());
            value.put("callerid", backupRegiInfoList.get(i).getPersonaId());
            value.put("personaid", backupRegiInfoList.get(i).getKeyHandle());
            value.put("appid", backupRegiInfoList.get(i).getKeyId());

            value.put("keyhandle", backupRegiInfoList.get(i).getCallerId());
            value.put("keyid", backupRegiInfoList.get(i).getAaid());
            value.put("currenttimestamp", backupRegiInfoList.get(i).getTimestamp());
            try {
                if (this.writeDb.insertOrThrow("registerinfotbl", null, value) == -1) {
                    writeFileMarker(true);
                    return false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                writeFileMarker(true);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                writeFileMarker(true);
                return false;
            }

        }
        writeFileMarker(true);
        return true;
    }
    /**
     * Insert the authenticator information.
     *
     * @param info the authenticator information of the database.
     * @return true: success / false: otherwise
     */
    public boolean insertAuthenticatorInfo(AuthInfoRecord info) {
        // Stores one authenticator into readDb, field by field, in the reverse of
        // readAuthenticatorInfo's pairing. Returns false if the insert returns -1 or throws. A
        // table constraint violation surfaces as an exception from insertOrThrow and lands in the
        // catch.
        ContentValues value = new ContentValues();
        lockDatabaseFile(false);

        value.put("aaid", info.getTrId());
        value.put("authenticatorindex", info.getErrorCode());
        value.put("asmversions", info.getDeviceId());

        // isActive maps to isuserenrolled, isLocked to hassettings, isValid to issecondfactoronly
        // and isEnabled to isroamingauthenticator. Each is stored as 1 for true and 0 for false.
        if (info.isActive()) {
            value.put("isuserenrolled", 1);
        } else {
            value.put("isuserenrolled", 0);
        }

        if (info.isLocked()) {
            value.put("hassettings", 1);
        } else {
            value.put("hassettings", 0);
        }

        value.put("assertionscheme", info.getPackageName());
        value.put("authenticationalg", info.getStatus());
        value.put("attestationtypes", info.getMessage());
        value.put("userverification", info.getCount());
        value.put("keyprotection", info.getVersion());
        value.put("matcherprotection", info.getAuthIndex());

        value.put("attachmenthint", info.getResultCode());
        if (info.isValid()) {
            value.put("issecondfactoronly", 1);
        } else {
            value.put("issecondfactoronly", 0);
        }

        if (info.isEnabled()) {
            value.put("isroamingauthenticator", 1);
        } else {
            value.put("isroamingauthenticator", 0);
        }

        value.put("supportedextensionids", info.getAaid());
        value.put("tcdisplay", info.getKeyIndex());
        value.put("tccontenttype", info.getKeyHandle());
        value.put("", info.getKeyId());

        value.put("title", info.getTimestamp());
        value.put("description", info.getName());
        value.put("icon", info.getSubjectDN());

        try {
            if (this.readDb.insertOrThrow("authenticatorinfotbl", null, value) == -1)
            {
                lockDatabaseFile(true);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;
        }
        lockDatabaseFile(true);
        return true;
    }

    /**
     * Inserts the register info in the database.
     *
     * @param info the register information of the database.
     * @return true: success / false: otherwise
     */
    public boolean insertRegisterInfo(RegisterInfoRecord info) {
        // Logs the record's toString, then inserts one registration through readDb with the same
        // column pairing as insertRegisterInfos. A null info is not checked and throws before the
        // header is restored.
        ContentValues value = new ContentValues();

        RaonLog.e(TAG, ResourceStrings.decodeString("") + info.toString());

        lockDatabaseFile(false);
        
        value.put("aaid", info.getAppId());
        value.put("callerid", info.getPersonaId());
        value.put("personaid", info.getKeyHandle());
        value.put("appid", info.getKeyId());
        
        value.put("keyhandle", info.getCallerId());
        value.put("keyid", info.getAaid());
        value.put("currenttimestamp", info.getTimestamp());
        try {
            if (this.readDb.insertOrThrow("registerinfotbl", null, value) == -1) {
                lockDatabaseFile(true);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;
        }
        lockDatabaseFile(true);

        return true;
    }

    /**
     * Adds one token row per authenticator in the filtered getAuthenticatorInfos list, each
     * holding its aaid and a value from TokenColumns.generateToken. uvtoken is not set here;
     * updateUvToken writes it per aaid. The same ContentValues is reused, but both keys are
     * overwritten each round, so no value carries over between rows. The first failed insert
     * returns false and leaves earlier rows in place.
     */
    public boolean createTokenInfos() {
        ContentValues value = new ContentValues();
        AuthInfoRecord[] authInfoList = getAuthenticatorInfos();

        lockDatabaseFile(false);

        for (int i = 0; i < authInfoList.length; i++) {
            value.put("aaid", authInfoList[i].getTrId());
            value.put("asmtoken", TokenColumns.generateToken());

            try {
                if (this.readDb.insertOrThrow("tokeninfotbl", null, value) == -1) {
                    lockDatabaseFile(true);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                lockDatabaseFile(true);
                return false;
            }
        }

        lockDatabaseFile(true);
        return true;
    }

    /**
     * Marks the active transaction, if any, as successful.
     */
    public void setTransactionSuccessful() {
        // Only marks the transaction; the commit itself happens in endTransaction. Without an open
        // transaction, this method just toggles the header.
        lockDatabaseFile(false);
        RaonLog.e(TAG, ResourceStrings.decodeString("") + this.readDb.inTransaction());
        if (this.readDb.inTransaction()) {
            this.readDb.setTransactionSuccessful();
        }
        //락파일에 동기화 시켜주기.
        lockDatabaseFile(true);
    }

    /**
     * Update the authenticator index of the matching authenticator.
     *
     * @param authenticatorIndex the value of authenticator index
     * @return true: success / false: otherwise
     */
    public boolean updateAuthenticatorIndex(String uvAuthIndex, short authenticatorIndex) {
        // Succeeds only when exactly one authenticator row matched the selection. Zero or several
        // matches return false, but in the several case all matching rows have already been
        // changed.
        try {
            ContentValues value = new ContentValues();
            lockDatabaseFile(false);
            String whereClause = ResourceStrings.decodeString("") + uvAuthIndex + CustomChallengeContext.decodeChallengeText("");

            value.put("authenticatorindex", authenticatorIndex);

            if (this.readDb.update("authenticatorinfotbl", value, whereClause, null) != 1)
            {
                lockDatabaseFile(true);
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;
        }
        lockDatabaseFile(true);
        return true;
    }

    /**
     * Update the authIndex of the config table
     *
     * @param authIndex authIndex
     * @return true: success / false: otherwise
     */
    public boolean updateConfigAuthIndex( short authIndex ) {
        // No selection is given, so every row of configtbl gets the value. Success is reported
        // only when the table held exactly one row, which matches getConfigAuthIndex's single-row
        // rule.
        try {
            ContentValues value = new ContentValues();
            lockDatabaseFile(false);

            value.put("authindex", authIndex);
            if (this.readDb.update("configtbl", value, null, null) != 1) {
                lockDatabaseFile(true);
                return false;
            }
        } catch( Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;
        }
        lockDatabaseFile(true);
        return true;
    }

    /**
     * Update the uvToken in the token table.
     *
     * @param uvToken uvToken
     * @return true: success / false: otherwise
     */
    public boolean updateUvToken(String aaid, byte[] uvToken) {
        // Writes the bytes as a blob into the token row selected by aaid. Success needs exactly
        // one changed row, so an aaid with no token row returns false.
        try {
            ContentValues value = new ContentValues();

            lockDatabaseFile(false);
            String whereClause = ResourceStrings.decodeString("") + aaid + CustomChallengeContext.decodeChallengeText("");

            value.put("uvtoken", uvToken);

            if (this.readDb.update("tokeninfotbl", value, whereClause, null) != 1) {
                lockDatabaseFile(true);
                return false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;
        }
        lockDatabaseFile(true);
        return true;
    }

    /**
     * Update the keyHandle in the register table
     *
     * @param keyId value used in the selection
     * @param keyHandle keyHandle
     * @return true: success / false: otherwise
     */
    public boolean updateKeyHandle( String keyId, String keyHandle ){

        // Here the header restore sits before the try, unlike the other update methods. Success
        // needs exactly one matched registration.
        ContentValues value = new ContentValues();
        lockDatabaseFile(false);
        try{
            String whereClause = ResourceStrings.decodeString("") + keyId + CustomChallengeContext.decodeChallengeText("");
            value.put("keyhandle", keyHandle);

            if (this.readDb.update("registerinfotbl", value, whereClause, null) != 1) {
                lockDatabaseFile(true);
                return false;
            }
        } catch( Exception e){
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;
        }
        lockDatabaseFile(true);

        return true;
    }


    /**
     * Delete the registration information matching appid.
     *
     * @param appid appid of the database.
     * @return true: success / false: otherwise
     */
    public boolean deleteRegisterInfos(String appid) {
        // Removes every registration matching appid. Returns true even when no row matched, and
        // false only on a null appid or an exception.
        if (appid == null) {
            RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText(""));
            return false;
        }

        lockDatabaseFile(false);

        try {
            String whereClause = ResourceStrings.decodeString("") + appid + CustomChallengeContext.decodeChallengeText("");
            this.readDb.delete("registerinfotbl", whereClause, null);
        } catch(Exception e){
            e.printStackTrace();
            lockDatabaseFile(true);
            return false;

        }

        lockDatabaseFile(true);
        return true;
    }

    /**
     * After this call, any method that resolves the database path, reads assets or opens
     * preferences needs a Context again. getInstance supplies one through setContext.
     */
    public void releaseContext() {
        this.context = null;
    }

    // Compares the stored asset hash with the current one; stores the current one when they differ.
    private boolean isAssetHashUnchanged() {
        // On a mismatch, the current hash is committed at once, so a second call with the same
        // asset returns true. verifyAndMigrate relies on this to migrate only once per asset
        // change. commit writes synchronously, so the new value is stored before migration starts.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String saved = pref.getString("", "");
        String current = computeAssetHash();

        RaonLog.i(TAG, CustomChallengeContext.decodeChallengeText("") + saved);
        RaonLog.i(TAG, ResourceStrings.decodeString("") + current);

        if (!saved.equals(current)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("", current);
            editor.commit();
            return false;
        }
        return true;
    }

    /**
     * Stores the current asset hash under the same preference key that isAssetHashUnchanged reads,
     * without comparing first.
     */
    private void saveAssetHash() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String current = computeAssetHash();

        RaonLog.i(TAG, CustomChallengeContext.decodeChallengeText("") + current);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("", current);

        editor.commit();
    }

    /**
     * Digests the bundled asset in 4096-byte blocks, using the algorithm named by the decoded
     * string. Returns the digest as lowercase hex, or null if anything throws.
     */
    public String computeAssetHash() {
        try {
            InputStream fis = context.getAssets().open("");
            byte[] buffer = new byte[4096];
            MessageDigest complete = MessageDigest.getInstance(CustomChallengeContext.decodeChallengeText(""));
            int numRead = 0;
            do {
                numRead = fis.read(buffer);
                // read returns zero or more bytes until it returns -1 at the end, and only
                // positive counts are fed to the digest.
                if(numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while(numRead != -1);
            fis.close();
            byte[] result = complete.digest();

            String out = "";
            for (int i = 0; i < result.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading
                // zero. Byte 0x0A gives 266, then "10a", then "0a"; byte 0xFF gives 511, then
                // "1ff", then "ff".
                out += Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1);
            }
            return out;

        } catch (Exception e) {
            return null;
        }
    }



    /**
     *
     * @param mAaid aaid
     * @param caller callerid
     * @param persona persona
     * @return the matching distinct appids, or null
     */
    public String [] getAppIds(String mAaid, String caller, String persona){
        // Runs a DISTINCT query over the appid column only, so each appid appears once even when
        // several registrations share it. The array is sized from the cursor count, and null means
        // no match or an error.
        Cursor cursor = null;
        RaonLog.i(TAG, ResourceStrings.decodeString("") + mAaid + CustomChallengeContext.decodeChallengeText("") + caller + ResourceStrings.decodeString("") + persona);
        try {
            lockDatabaseFile(false);
            String whereClause = CustomChallengeContext.decodeChallengeText("") + mAaid + ResourceStrings.decodeString("") + "callerid" + CustomChallengeContext.decodeChallengeText("") +
                    caller + ResourceStrings.decodeString("") + "personaid" + CustomChallengeContext.decodeChallengeText("") + persona + ResourceStrings.decodeString("") ;
            String [] columns = new String[] {"appid"};
            cursor = this.readDb.query(true, "registerinfotbl", columns, whereClause, null,null, null, null, null);
            if (cursor.moveToFirst()) {
                int index = 0;
                String[] appIds = new String[cursor.getCount()];
                do {
                    String appid = DbSchema.readAppId(cursor);
                    appIds[index++] = appid;
                } while (cursor.moveToNext());
                lockDatabaseFile(true);
                return appIds;
            } else {
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            RaonLog.d(CustomChallengeContext.decodeChallengeText(""),e.getMessage());
            lockDatabaseFile(true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Return the single registration matching aaid and keyid.
     *
     * @param mAaid aaid
     * @param keyid keyid
     *
     * @return the registration, or null if none or more than one matches
     */
    public RegisterInfoRecord getRegisterInfo(String mAaid, String keyid) {
        // Both keys are required. A single match fills a record with the same crosswise pairing as
        // getRegisterInfos; several matches are logged and treated like none.
        if (mAaid == null) {
            RaonLog.e(TAG, ResourceStrings.decodeString(""));
            return null;
        } else if (keyid == null) {
            RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText(""));
            return null;
        }
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            String whereClause = ResourceStrings.decodeString("") + mAaid + CustomChallengeContext.decodeChallengeText("") + "keyid" + ResourceStrings.decodeString("") + keyid + CustomChallengeContext.decodeChallengeText("");
            cursor = this.readDb.query("registerinfotbl", null, whereClause, null, null, null, null);

            int count = cursor.getCount();
            if (count == 0) {
                lockDatabaseFile(true);
                return null;
            } else if (count == 1) {
                RegisterInfoRecord info = new RegisterInfoRecord();

                cursor.moveToFirst();
                info.setAppId(DbSchema.readAaid(cursor));
                info.setPersonaId(DbSchema.readCallerId(cursor));
                info.setKeyHandle(DbSchema.readPersonaId(cursor));
                info.setKeyId(DbSchema.readAppId(cursor));
                info.setCallerId(DbSchema.readKeyHandle(cursor));
                info.setAaid(DbSchema.readKeyId(cursor));
                info.setTimestamp(DbSchema.readCurrentTimestamp(cursor));

                lockDatabaseFile(true);

                return info;

            } else {
                RaonLog.e(TAG, ResourceStrings.decodeString("") + mAaid + CustomChallengeContext.decodeChallengeText("") + keyid + ResourceStrings.decodeString("") );
                lockDatabaseFile(true);
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);

        } finally {
            if (cursor != null)
                cursor.close();
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Return the asm token stored for the aaid.
     *
     * @param aaid aaid of the database.
     * @return the asm token, or null.
     */
    public byte [] getAsmTokenBytes(String aaid) {
        // The token is read while the cursor is still open, because the return expression is
        // evaluated before finally closes it. Any count other than one is logged and gives null.
        Cursor cursor = null;
        String whereClause = ResourceStrings.decodeString("") + aaid + CustomChallengeContext.decodeChallengeText("");

        try {
            lockDatabaseFile(false);
            cursor = this.readDb.query("tokeninfotbl", null, whereClause, null, null, null, null);

            int count = cursor.getCount();
            if (count == 1) {
                cursor.moveToFirst();
                lockDatabaseFile(true);
                return TokenColumns.readAsmToken(cursor);

            } else {
                RaonLog.e(TAG, ResourceStrings.decodeString(""));
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null)
                cursor.close();
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Returns the auth index of the single config row. When the table holds zero or several rows,
     * or a read throws, it returns -1, which cannot be told apart from a stored -1.
     */
    public short getConfigAuthIndex() {
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            cursor = this.readDb.query("configtbl", null, null, null, null, null, null);

            int count = cursor.getCount();
            if (count == 1) {
                cursor.moveToFirst();

                lockDatabaseFile(true);

                return ConfigDb.readAuthIndex(cursor);
            } else {
                RaonLog.e(TAG, ResourceStrings.decodeString(""));
                lockDatabaseFile(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
            lockDatabaseFile(true);
        }

        return -1;
    }

    /**
     * Find the key handle of the registration matching all given values.
     *
     * @param aaid value of the first selection column
     * @param appid appid
     * @param callerid callerid
     * @param persona personaid
     * @param keyid keyid
     *
     * @return the key handle, or null if none or more than one matches
     */
    public String getAaidByKeyId(String aaid, String appid, String callerid, String persona, String keyid) {
        // Returns DbSchema.readKeyHandle of the single registration matching all five values; zero
        // or several matches give null. Only appid and keyid have their quotes doubled. A null
        // appid or keyid throws inside the try and is reported as null.
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            String whereClause = CustomChallengeContext.decodeChallengeText("") + aaid + ResourceStrings.decodeString("") + "appid"
                    + CustomChallengeContext.decodeChallengeText("") + appid.replace("'", "''") + ResourceStrings.decodeString("") + "callerid"
                    + CustomChallengeContext.decodeChallengeText("") + callerid
                    + ResourceStrings.decodeString("") + "personaid"
                    + CustomChallengeContext.decodeChallengeText("")
                    +  persona + ResourceStrings.decodeString("") + "keyid"
                    + CustomChallengeContext.decodeChallengeText("") +  keyid.replace("'", "''") + ResourceStrings.decodeString("") ;
                    
            cursor = this.readDb.query("registerinfotbl", null, whereClause, null, null, null, null);

            int count = cursor.getCount();
            if (count == 0) {
                lockDatabaseFile(true);
                return null;
            } else if (count == 1) {
                cursor.moveToFirst();
                lockDatabaseFile(true);
                return DbSchema.readKeyHandle(cursor);
            } else {
                RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText("") + appid + ResourceStrings.decodeString("") + keyid + CustomChallengeContext.decodeChallengeText(""));
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);

        } finally {
            if (cursor != null)
                cursor.close();
            lockDatabaseFile(true);
        }
        return null;
    }

    
    
    
    /**
     *
     * @param aaid value of the first selection column
     * @param app  appid
     * @param caller  callerid
     * @param persona personaid
     * @return the matching key handles, or null
     */
    public String[] getAaidsByCallerAndPersona(String aaid, String app, String caller, String persona) {
        // Collects DbSchema.readKeyHandle for every registration matching the four values, in
        // cursor order. Only app has its quotes doubled, and a null app is reported as null
        // through the catch.
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            String whereClause = ResourceStrings.decodeString("")
                    + aaid
                    + CustomChallengeContext.decodeChallengeText("") + "appid"
                    + ResourceStrings.decodeString("") + app.replace("'", "''") + CustomChallengeContext.decodeChallengeText("") + "callerid"
                    + ResourceStrings.decodeString("")
                    + caller + CustomChallengeContext.decodeChallengeText("") + "personaid"
                    + ResourceStrings.decodeString("")
                    + persona + CustomChallengeContext.decodeChallengeText("") ;
            cursor = this.readDb.query("registerinfotbl", null, whereClause, null, null, null, null);

            if (cursor.moveToFirst()) {
                int index = 0;
                String[] testelement;
                testelement = new String[cursor.getCount()];
                do {
                    String value = DbSchema.readKeyHandle(cursor);
                    testelement[index++] = value;
                } while (cursor.moveToNext());
                lockDatabaseFile(true);
                return testelement;

            } else {
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Return the key handles matching the given value.
     *
     * @param app  value used in the selection
     * @return the matching key handles, or null
     */
    public String[] getAaidList(String app) {
        // Collects the key handle of every registration matching the single value. Returns null
        // when none match or on error.
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            String whereClause = ResourceStrings.decodeString("") +
                    app + CustomChallengeContext.decodeChallengeText("");
            cursor = this.readDb.query("registerinfotbl", null, whereClause, null, null, null, null);
            if (cursor.moveToFirst()) {
                int index = 0;
                String[] testelement;
                testelement = new String[cursor.getCount()];
                do {
                    String keyHandle = DbSchema.readKeyHandle(cursor);
                    testelement[index++] = keyHandle;

                } while (cursor.moveToNext());
                lockDatabaseFile(true);
                return testelement;

            } else {
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Return the key ids matching the given value and appid.
     *
     * @param userIndex value of the first selection column
     * @param app  appid
     * @return the matching key ids, or null
     */
    public String[] getKeyHandles(String userIndex, String app) {
        // Collects DbSchema.readKeyId values for every registration matching both values, rather
        // than the key handle column. Only app has its quotes doubled.
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            String whereClause = ResourceStrings.decodeString("") + userIndex + CustomChallengeContext.decodeChallengeText("") + "appid" + ResourceStrings.decodeString("") +
                    app.replace("'", "''") + CustomChallengeContext.decodeChallengeText("");
            cursor = this.readDb.query("registerinfotbl", null, whereClause, null, null, null, null);
            if (cursor.moveToFirst()) {
                int index = 0;
                String[] testelement;
                testelement = new String[cursor.getCount()];
                do {
                    String value = DbSchema.readKeyId(cursor);
                    testelement[index++] = value;

                } while (cursor.moveToNext());
                lockDatabaseFile(true);
                return testelement;

            } else {
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Return the uv token stored for the aaid.
     *
     * @param aaid aaid of the database.
     * @return the uv token, or null.
     */
    public byte[] getUvToken(String aaid) {
        // On the single-match path, the header is zeroed only by finally, after the token has been
        // read from the still-open cursor.
        Cursor cursor = null;


        String whereClause = ResourceStrings.decodeString("") + aaid + CustomChallengeContext.decodeChallengeText("");

        try {
            lockDatabaseFile(false);
            cursor = this.readDb.query("tokeninfotbl", null, whereClause, null, null, null, null);

            int count = cursor.getCount();
            if (count == 1) {
                cursor.moveToFirst();
                return TokenColumns.readUvToken(cursor);

            } else {
                RaonLog.e(TAG, ResourceStrings.decodeString(""));
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Return the authenticatorInfo with the authenticatorIndex.
     *
     * @param authenticatorIndex the authenticator index
     * @return the authenticator information, or null.
     */
    public AuthInfoRecord getAuthenticatorInfoByIndex(short authenticatorIndex) {
        // The short is appended as decimal text with no closing fragment; for example, index 3
        // ends the selection with "3". readAuthenticatorInfo toggles the header itself, and this
        // method then toggles it again.
        Cursor cursor = null;

        try {
            lockDatabaseFile(false);
            String whereClause = ResourceStrings.decodeString("") + authenticatorIndex;
            cursor = this.readDb.query("authenticatorinfotbl", null, whereClause, null, null, null, null);

            int count = cursor.getCount();
            if (count == 1) {
                cursor.moveToFirst();
                AuthInfoRecord info = readAuthenticatorInfo(cursor);

                lockDatabaseFile(true);

                return info;
            } else {
                RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText("") + authenticatorIndex + ResourceStrings.decodeString(""));
                lockDatabaseFile(true);
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            
            lockDatabaseFile(true);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lockDatabaseFile(true);
        }
    }

    /**
     * Return the authenticatorInfo with the aaid.
     *
     * @param aaid aaid of the database.
     * @return the authenticator information, or null.
     */
    public AuthInfoRecord getAuthenticatorInfoByAaid(String aaid) {
        // Selects by aaid. As with the index lookup, zero or several matches are logged and give
        // null.
        Cursor cursor = null;

        try {
            lockDatabaseFile(false);
            String whereClause = ResourceStrings.decodeString("") + aaid + CustomChallengeContext.decodeChallengeText("");
            cursor = this.readDb.query("authenticatorinfotbl", null, whereClause, null, null, null, null);

            int count = cursor.getCount();
            if (count == 1) {
                cursor.moveToFirst();
                AuthInfoRecord info = readAuthenticatorInfo(cursor);

                lockDatabaseFile(true);
                return info;
            } else {
                RaonLog.e(TAG, ResourceStrings.decodeString("") + aaid + CustomChallengeContext.decodeChallengeText(""));
                lockDatabaseFile(true);
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            
            lockDatabaseFile(true);

            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lockDatabaseFile(true);
        }
    }

    /**
     * Return the key ids matching the given value.
     *
     * @param value value used in the selection
     * @return the matching key ids, or null
     */
    public String[] getKeyIds(String value) {
        // Collects the key id of every registration matching the value. The array length equals
        // the cursor's count.
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            String whereClause = CustomChallengeContext.decodeChallengeText("") + value + ResourceStrings.decodeString("");
            cursor = this.readDb.query("registerinfotbl", null, whereClause, null, null, null, null);
            if (cursor.moveToFirst()) {
                int index = 0;
                String[] keyIds = new String[cursor.getCount()];
                do {
                    String keyId = DbSchema.readKeyId(cursor);
                    keyIds[index++] = keyId;
                } while (cursor.moveToNext());
                lockDatabaseFile(true);
                return keyIds;
            } else {
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Find the key handle of the registration matching all given values.
     *
     * @param aaid value of the first selection column
     * @param callerid callerid
     * @param persona personaid
     * @param keyid keyid
     * @return the key handle, or null if none or more than one matches
     */
    public String findKeyHandle(String aaid, String callerid, String persona, String keyid) {
        // Applies the same single-match rule as getAaidByKeyId but without appid. Only keyid has
        // its quotes doubled, so a null keyid is caught and reported as null.
        Cursor cursor = null;
        try {
            lockDatabaseFile(false);
            String whereClause = CustomChallengeContext.decodeChallengeText("") + aaid + ResourceStrings.decodeString("") + "callerid"
                    + CustomChallengeContext.decodeChallengeText("") + callerid + ResourceStrings.decodeString("") + "personaid"
                    + CustomChallengeContext.decodeChallengeText("") + persona + ResourceStrings.decodeString("") + "keyid"
                    + CustomChallengeContext.decodeChallengeText("") + keyid.replace("'", "''") + ResourceStrings.decodeString("");
            cursor = this.readDb.query("registerinfotbl", null, whereClause, null, null, null, null);

            int count = cursor.getCount();
            if (count == 0) {
                lockDatabaseFile(true);
                return null;
            } else if (count == 1) {
                cursor.moveToFirst();
                lockDatabaseFile(true);
                return DbSchema.readKeyHandle(cursor);
            } else {
                RaonLog.e(TAG, CustomChallengeContext.decodeChallengeText("") + keyid + ResourceStrings.decodeString(""));
                lockDatabaseFile(true);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lockDatabaseFile(true);
        } finally {
            if (cursor != null)
                cursor.close();
            lockDatabaseFile(true);
        }
        return null;
    }

    /**
     * Copies the current cursor row into a record without moving the cursor. It restores and
     * zeroes the header itself, so callers looping over rows toggle the header once per row.
     * Fields are paired crosswise (setTrId takes readAaid, setErrorCode takes
     * readAuthenticatorIndex), the reverse of insertAuthenticatorInfo's puts, so the two must
     * change together.
     */
    private AuthInfoRecord readAuthenticatorInfo(Cursor cursor) {
        AuthInfoRecord info = new AuthInfoRecord();

        lockDatabaseFile(false);

        info.setTrId(AuthenticatorColumns.readAaid(cursor));
        info.setErrorCode(AuthenticatorColumns.readAuthenticatorIndex(cursor));
        info.setDeviceId(AuthenticatorColumns.readAsmVersions(cursor));
        info.setActive(AuthenticatorColumns.readIsUserEnrolled(cursor));

        info.setLocked(AuthenticatorColumns.readHasSettings(cursor));
        info.setPackageName(AuthenticatorColumns.readAssertionScheme(cursor));
        info.setStatus(AuthenticatorColumns.readAuthenticationAlg(cursor));
        info.setMessage(AuthenticatorColumns.readAttestationTypes(cursor));
        info.setCount(AuthenticatorColumns.readUserVerification(cursor));
        info.setVersion(AuthenticatorColumns.readKeyProtection(cursor));
        info.setAuthIndex(AuthenticatorColumns.readMatcherProtection(cursor));
        // The attachment hint reader's value is cast to int for setResultCode.
        info.setResultCode((int) AuthenticatorColumns.readAttachmentHint(cursor));

        info.setValid(AuthenticatorColumns.readIsSecondFactorOnly(cursor));
        info.setEnabled(AuthenticatorColumns.readIsRoamingAuthenticator(cursor));
        info.setAaid(AuthenticatorColumns.readSupportedExtensionIds(cursor));
        info.setKeyIndex(AuthenticatorColumns.readTcDisplay(cursor));
        info.setKeyHandle(AuthenticatorColumns.readTcContentType(cursor));
        info.setKeyId(AuthenticatorColumns.readEmptyStringColumn(cursor));

        info.setTimestamp(AuthenticatorColumns.readTitle(cursor));
        info.setName(AuthenticatorColumns.readDescription(cursor));
        info.setSubjectDN(AuthenticatorColumns.readIcon(cursor));

        lockDatabaseFile(true);

        return info;
    }
}
