/*
 * Keeps the app's SQLite store of five tables: download metadata per file path, the file lists
 * unpacked from an asset zip and from local resources, a path-to-hash table for refresh, and a
 * single local resource hash. All tables are created together on first open. Each list-style
 * insert replaces the whole table by dropping and recreating it inside one transaction, while
 * single-row inserts update the row for a key and insert only when none matched.
 * refreshHashTableInsertAll parses HybridData.refreshTableString into the hash table and
 * HybridData.refreshUpdateModel, and updateRefreshModelWithDB later rebuilds that model from the
 * table. Single-value getters return an empty string when no row matches.
 */
package syvitec.selvolio.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.SparseArray

import syvitec.selvolio.model.DirectDownloadModel
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.RefreshUpdateItem
import syvitec.selvolio.utility.Log

/**
 * The version goes straight to SQLiteOpenHelper; onUpgrade is empty, so raising it leaves existing
 * tables exactly as they were.
 */
class HybridDBHelper(
    context: Context,
    dbName: String,
    cursorFactory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, dbName, cursorFactory, version) {

    private val logTag = this.javaClass.simpleName
    /**
     * The schema does not make file unique; one row per path is kept only by the
     * update-then-insert in directDownloadinsert.
     */
    private val createDirectDownloadTableSql = "CREATE TABLE IF NOT EXISTS direcdownload(idx Integer PRIMARY KEY AUTOINCREMENT, file Text NOT NULL, etag Text NOT NULL, content_type Text NOT NULL, content_encoding Text NOT NULL, timestamp Text NOT NULL);"
    private val createAssetZipTableSql = "CREATE TABLE IF NOT EXISTS assetzip(idx Integer PRIMARY KEY AUTOINCREMENT, file Text NOT NULL);"
    private val createRefreshHashTableSql = "CREATE TABLE IF NOT EXISTS refresh_hash_table(idx Integer PRIMARY KEY AUTOINCREMENT, refresh_hash_path Text NOT NULL,refresh_hash_value Text NOT NULL);"
    private val createLocalResourceTableSql = "CREATE TABLE IF NOT EXISTS localresource(idx Integer PRIMARY KEY AUTOINCREMENT, file Text NOT NULL);"
    private val createLocalResourceHashTableSql = "CREATE TABLE IF NOT EXISTS localresource_hash_table(idx Integer PRIMARY KEY AUTOINCREMENT, localresource_hash_value Text NOT NULL);"


    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(createDirectDownloadTableSql)
        db?.execSQL(createAssetZipTableSql)
        db?.execSQL(createRefreshHashTableSql)
        db?.execSQL(createLocalResourceTableSql)
        db?.execSQL(createLocalResourceHashTableSql)
    }

    //DirectDownload개별 에 대한 설정
    fun directDownloadinsert(filePath: String, etag: String?, contentType: String, contentEncoding: String, timestamp: String) {
        // Locking on the helper keeps two threads from both seeing zero updated rows and inserting
        // the same path twice; no other method here takes this lock.
        synchronized(this){
            val db = this.writableDatabase
            val values = ContentValues()
            values.put("file", filePath)
            values.put("etag", etag)
            values.put("content_type", contentType)
            values.put("content_encoding", contentEncoding)
            values.put("timestamp", timestamp)
            // update returns how many rows changed, so zero means the path has no row yet.
            // Example: the first call for a.js updates 0 rows and inserts; a second call updates 1
            // row and inserts nothing.
            val leng = db.update("direcdownload", values, "file=?", arrayOf(filePath))
            if(leng == 0){
                db.insert("direcdownload", null, values)
            }
        }

    }

    fun directDownloaddelete(filePath: String) {
        val db = this.writableDatabase
        db.delete("direcdownload", "file=?", arrayOf(filePath))

    }

    fun directDownloadgetEtag(filePath: String): String {
        val db = this.readableDatabase
        // The loop overwrites etag on every row, so with duplicate paths the value kept is from
        // the last row read, which under idx DESC is the one with the smallest idx.
        val cursor = db.query("direcdownload", null, "file=?", arrayOf(filePath), null, null, "idx DESC")
        var etag = ""
        while (cursor.moveToNext()) {
            var index = cursor.getInt(cursor.getColumnIndex("idx"))
            val returnFileUrl = cursor.getString(cursor.getColumnIndex("file"))
            etag = cursor.getString(cursor.getColumnIndex("etag"))
            val timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
        }
        cursor.close()
        return etag
    }

    //DirectDownload전체 테이블에 대한 설정
    fun directDownloadgetAll(): ArrayList<DirectDownloadModel> {
        var returnEtagDB = ArrayList<DirectDownloadModel>()
        val db = this.readableDatabase
        // Rows come back newest first, and idx is turned into a String for the model.
        val cursor = db.query("direcdownload", null, null, null, null, null, "idx DESC")
        while (cursor.moveToNext()) {
            var index = cursor.getInt(cursor.getColumnIndex("idx"))
            var returnFile = cursor.getString(cursor.getColumnIndex("file"))
            var etag = cursor.getString(cursor.getColumnIndex("etag"))
            var contentType = cursor.getString(cursor.getColumnIndex("content_type"))
            var contentEncoding = cursor.getString(cursor.getColumnIndex("content_encoding"))
            var timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
            returnEtagDB.add(DirectDownloadModel(index.toString(), returnFile, etag, contentType, contentEncoding, timestamp))
        }
        cursor.close()
        return returnEtagDB
    }

    fun directDownloaddeleteAll() {
        val db = this.writableDatabase
        db.delete("direcdownload",null, null)
    }

    //Asset zip File table에 대한 설정
    /**
     * Asset에서 압축 해제된 결과의 리스트를 insert한다.
     * @param assetArr
     */
    fun assetZipinsert(assetArr: ArrayList<String>) {
        val db = this.writableDatabase
        // The drop, the recreate and every insert share one transaction, so once it commits the
        // table holds exactly assetArr and nothing from the previous list; an empty assetArr
        // leaves an empty table.
        db.beginTransaction()
        db.execSQL("DROP TABLE IF EXISTS assetzip")
        db.execSQL(createAssetZipTableSql)
        for (insertItem in assetArr) {
            var values = ContentValues()
            values.put("file", insertItem)
            db.insert("assetzip", null, values)
        }
        db.setTransactionSuccessful()
        db.endTransaction()

    }

    fun assetZipgetAll(): ArrayList<String> {
        var returnAssetDB = ArrayList<String>()
        val db = this.readableDatabase
        // idx DESC returns the list reversed from how it was inserted. Example: inserting [a, b,
        // c] gives back [c, b, a].
        val cursor = db.query("assetzip", null, null, null, null, null, "idx DESC")
        while (cursor.moveToNext()) {
            var index = cursor.getInt(cursor.getColumnIndex("idx"))
            var returnFile = cursor.getString(cursor.getColumnIndex("file"))
            returnAssetDB.add(returnFile)
        }
        cursor.close()
        return returnAssetDB
    }

    fun assetZipdeleteAll() {
        val db = this.writableDatabase
        db.delete("assetzip",null, null)
    }

    /**
     * Asset Table을 Query 돌려서 전달받은 선택한 File의 갯수가 있는지 넌지시 체크한다.
     * @param filePath
     */
    fun isInAssetTable(filePath: String): Boolean {
        val db = this.readableDatabase
        // Only the number of matching rows is used; any count above zero means the file is listed.
        val cursor = db.query("assetzip", null, "file=?", arrayOf(filePath), null, null, "idx DESC")
        val count = cursor.count
        cursor.close()
        if (count != 0) { //해당 파일이 Asset 저장소에 있는 파일
            return true
        }
        return false
    }

    //Refresh Hash Table 정보에 대한 설정
    /**
     * change single Refresh table row,
     * @param filePath
     * @param hash
     */
    fun refreshHashTableinsert(filePath: String, hash: String) {
        val db = this.writableDatabase
        var values = ContentValues()
        values.put("refresh_hash_path", filePath)
        values.put("refresh_hash_value", hash)
        // Update-then-insert in a transaction keeps one row per path, but unlike
        // directDownloadinsert this is not synchronized.
        db.beginTransaction()

        val leng = db.update("refresh_hash_table", values, "refresh_hash_path=?", arrayOf(filePath))
        if(leng == 0){
            db.insert("refresh_hash_table", null, values)
        }

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    fun refreshHashTableInsertAll() {
        // The text is read as one entry per line in the form path,hash.
        if (HybridData.refreshTableString?.isNotBlank()!!) {
            val startTime = System.currentTimeMillis()
            val convertInfoList = HybridData.refreshTableString?.split("\n")
            if (convertInfoList?.isNotEmpty()!!) {
                val db = this.writableDatabase
                db.beginTransaction()
                db.execSQL("DROP TABLE IF EXISTS refresh_hash_table")
                db.execSQL(createRefreshHashTableSql)

                for (fileInfo in convertInfoList) {
                    try {
                        // Example: the line img\a.png,abc stores path img/a.png and hash abc. A
                        // line without a comma, such as an empty trailing line, throws on index 1
                        // and is skipped by the catch.
                        val oneFileInfoArr = fileInfo.split(",")
                        var values = ContentValues()
                        // Only the stored path has backslashes replaced and is trimmed; the model
                        // item below gets the raw first field.
                        values.put("refresh_hash_path", oneFileInfoArr[0].replace("\\", "/").trim())
                        values.put("refresh_hash_value", oneFileInfoArr[1])
                        db.insert("refresh_hash_table", null, values)
                        // The model is appended to, not reset, and nothing is added while it is
                        // null.
                        HybridData.refreshUpdateModel?.add(
                            RefreshUpdateItem(oneFileInfoArr[0], oneFileInfoArr[1]))
                    } catch (ex: IndexOutOfBoundsException) {
                        ex.printStackTrace()
                    }
                }
                db.setTransactionSuccessful()
                db.endTransaction()
            }
            // Elapsed milliseconds for the whole parse and insert, logged for timing.
            val finishTime = (System.currentTimeMillis() - startTime)
            Log.d(logTag, "%%%%% Refresh DB Insert Finish time = $finishTime")
        }
    }

    /**
     * DB에서 읽는 변환 Model 리스트를 업데이트한다.
     */
    fun updateRefreshModelWithDB() {
        // A fresh list replaces the model first, so entries from an earlier parse are dropped
        // before the table is read.
        HybridData.refreshUpdateModel = ArrayList<RefreshUpdateItem>()

        val db = this.readableDatabase
        // idx ASC keeps the model in the same order the rows were inserted.
        val cursor = db.query("refresh_hash_table", null, null, null, null, null, "idx ASC")
        while (cursor.moveToNext()) {
            var returnPath = cursor.getString(cursor.getColumnIndex("refresh_hash_path"))
            var returnHashValue = cursor.getString(cursor.getColumnIndex("refresh_hash_value"))
            HybridData.refreshUpdateModel?.add(RefreshUpdateItem(returnPath, returnHashValue))

        }
        cursor.close()
    }

    fun refreshHashTabledelete(filePath: String) {
        val db = this.writableDatabase
        db.delete("refresh_hash_table", "refresh_hash_path=?", arrayOf(filePath))
    }

    /**
     * 파일명 Hash를 DB에서 가져온다.
     * @param filePath
     */
    fun refreshHashTablegetHash(filePath: String): String {
        var hash = ""

        val db = this.readableDatabase
        // With duplicate paths the hash from the last row read, the largest idx, is returned; with
        // no match the result is an empty string.
        val cursor = db.query("refresh_hash_table", null, "refresh_hash_path=?", arrayOf(filePath), null, null, "idx ASC")
        while (cursor.moveToNext()) {
            var index = cursor.getInt(cursor.getColumnIndex("idx"))
            var returnFile = cursor.getString(cursor.getColumnIndex("refresh_hash_path"))
            hash = cursor.getString(cursor.getColumnIndex("refresh_hash_value"))
        }
        cursor.close()
        return hash
    }

    /**
     * @return Refresh HashTable 전부를 SparseArray 형식으로 받아와서 리턴한다.
     */
    fun setRefreshHashTableData(): SparseArray<String> {
        val sparseArray = SparseArray<String>()

        val db = this.readableDatabase
        // The transaction wraps only the read and changes no rows.
        db.beginTransaction()
        val cursor = db.query("refresh_hash_table", null, null, null, null, null, null)
        while (cursor.moveToNext()) {
            val filePath = cursor.getString(cursor.getColumnIndex("refresh_hash_path"))
            val hashValue = cursor.getString(cursor.getColumnIndex("refresh_hash_value"))
            // Keys are String.hashCode of the path, so a lookup must hash the path the same way.
            // Because the query has no order, keys arrive unsorted, and append then behaves like
            // put, so two paths with equal hash codes share one entry and the later row replaces
            // the earlier.
            sparseArray.append(filePath.hashCode(), hashValue)
        }
        cursor.close()
        db.setTransactionSuccessful()
        db.endTransaction()

        return sparseArray
    }

    fun refreshHashTabledeleteAll() {
        val db = this.writableDatabase
        db.delete("refresh_hash_table",null, null)
    }


    /**
     * Same replace-the-whole-table pattern as assetZipinsert, applied to the localresource table.
     */
    fun localResourceZipinsert(localArr: ArrayList<String>) {
        val db = this.writableDatabase
        db.beginTransaction()
        db.execSQL("DROP TABLE IF EXISTS localresource")
        db.execSQL(createLocalResourceTableSql)
        for (insertItem in localArr) {
            var values = ContentValues()
            values.put("file", insertItem)
            db.insert("localresource", null, values)
        }
        db.setTransactionSuccessful()
        db.endTransaction()

    }
    /**
     * Returns the local resource list newest first, reversed from localArr's order.
     */
    fun localZipgetAll(): ArrayList<String> {
        var returnAssetDB = ArrayList<String>()
        val db = this.readableDatabase
        val cursor = db.query("localresource", null, null, null, null, null, "idx DESC")
        while (cursor.moveToNext()) {
            var index = cursor.getInt(cursor.getColumnIndex("idx"))
            var returnFile = cursor.getString(cursor.getColumnIndex("file"))
            returnAssetDB.add(returnFile)
        }
        cursor.close()
        return returnAssetDB
    }

    /**
     * Dropping and recreating before the single insert means the table never holds more than one
     * hash, the one from the latest call.
     */
    fun localResourceHashInsert(fileHash: String) {
        val db = this.writableDatabase
        db.beginTransaction()
        db.execSQL("DROP TABLE IF EXISTS localresource_hash_table")
        db.execSQL(createLocalResourceHashTableSql)
        var values = ContentValues()
        values.put("localresource_hash_value", fileHash)
        db.insert("localresource_hash_table", null, values)
        db.setTransactionSuccessful()
        db.endTransaction()

    }

    /**
     * No migration runs, so a schema change in the create statements only reaches databases
     * created after it, because CREATE TABLE IF NOT EXISTS skips tables that already exist.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        //No Changes
    }

}
