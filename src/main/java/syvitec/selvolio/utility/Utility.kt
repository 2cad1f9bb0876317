/*
 * Puts downloaded or bundled files on disk: it unpacks zip archives from a file, a stream or a
 * downloaded byte array, copies an asset tree, downloads single files and writes byte arrays.
 * Files that isEncryptionTarget selects go through Encryption.writeEncrypted instead of a plain
 * write, and every unzip path checks each entry's destination with resolveEntryFile before
 * writing. The AsyncTask subclasses report back by sending a Message to the Handler they were
 * given, with the caller's what code and, for most, a TaskResult that carries an ErrorReport on
 * failure. DownloadAndUnzipTask retries a failed fetch or unzip by posting a delayed
 * DownloadAndUnzip message, and counts attempts per URL in the shared retryCountHashMap. Smaller
 * helpers pick the newer of two engine version strings, shrink oversized bitmaps, turn stack
 * traces and byte counts into text, and hex-encode SHA-1 digests.
 */
package syvitec.selvolio.utility

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Message
import com.github.kittinunf.fuel.httpDownload
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import syvitec.selvolio.error.ErrorReport
import syvitec.selvolio.model.DownloadAndUnzip
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.TaskResult
import syvitec.selvolio.value.Constant
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.StringCharacterIterator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import org.apache.commons.io.FileUtils

class Utility {

    companion object {
        val TAG = (Utility::class as Any).javaClass.simpleName

        /**
         * Entries are decompressed one at a time on the calling thread, since a ZipInputStream can
         * only be read in order. On Lollipop and later only the file writes go to a pool of twice
         * the core count. The method returns only after that pool has been shut down and waited
         * on, so queued writes are done by then unless the waits time out. A write that throws
         * on the pool makes it return false.
         */
        fun unzipStream(inputStream: BufferedInputStream, outputDir: String): Boolean {
            // Sized at twice the processor count; only the Lollipop-and-later branch hands work to
            // it, but the shutdown and termination waits below run on every API level.
            val unzipThreadPool = WorkerPool(Runtime.getRuntime().availableProcessors() * 2)
            var entry: ZipEntry?
            val buffer = ByteArray(Constant.Common.BUFFER)
            var filename: String
            // Set from pool threads, so it is atomic; it is read once, after the pool has been
            // waited on, to decide the return value.
            val writeFailed = AtomicBoolean(false)

            try {
                val dir = File(outputDir)
                if (!dir.exists()) {
                    // mkdir creates only the last path segment, so the parent of outputDir must
                    // already exist; entry files get their own parents through mkdirs below.
                    dir.mkdir()
                }

                val zipIs = ZipInputStream(inputStream)

                entry = zipIs.nextEntry
                while (entry != null) {
                    filename = entry.name
                    // Entry names written with backslashes become slash-separated, so "a\b.txt"
                    // resolves to outputDir/a/b.txt instead of a single file whose name contains a
                    // backslash.
                    filename = filename.replace("\\", "/")
                    if (!entry.isDirectory) {
                        // resolveEntryFile throws IOException for a name that escapes outputDir;
                        // the catch below turns that into a false return, and entries handled
                        // before it stay in place.
                        val file = resolveEntryFile(outputDir, filename)
                        val parentFile = file.parentFile
                        // parentFile is non-null here because the built path always has outputDir
                        // plus a separator in front of the entry name.
                        if (!parentFile!!.exists()) {
                            parentFile.mkdirs()
                        }

                        // The whole entry is buffered in memory because zipIs moves on to the next
                        // entry as soon as the loop continues, so a pool task must own a finished
                        // copy of the bytes.
                        val baos = ByteArrayOutputStream()

                        var count: Int
                        while (true) {
                            // read returns -1 at the end of the current entry, not the end of the
                            // archive, so this loop stops at each entry boundary.
                            count = zipIs.read(buffer)
                            if (count < 0) {
                                break
                            }
                            baos.write(buffer, 0, count)
                        }

                        val decompressedData = baos.toByteArray()

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The lambda captures this entry's file and decompressedData, both
                            // created fresh in each iteration, so later entries cannot change what
                            // a queued write sees.
                            unzipThreadPool.executor?.execute {
                                try {
                                    if (isEncryptionTarget(file)) {
                                        Encryption.writeEncrypted(ByteArrayInputStream(decompressedData), file)
                                    } else {
                                        FileUtils.writeByteArrayToFile(file, decompressedData)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    writeFailed.set(true)
                                }
                            }

                        } else {
                            // Below Lollipop the write happens inline; an IOException from it ends
                            // extraction with a false return, and other exceptions leave the
                            // method.
                            if (isEncryptionTarget(file)) {
                                Encryption.writeEncrypted(ByteArrayInputStream(decompressedData), file)
                            } else {
                                FileUtils.writeByteArrayToFile(file, decompressedData)
                            }
                        }
                    } else {
                        // Directory entries pass the same containment check; a file entry further
                        // down creates any missing parents itself, so the order of entries in the
                        // archive does not matter.
                        val fileDir = resolveEntryFile(outputDir, filename)
                        if (!fileDir.exists()) {
                            fileDir.mkdir()
                        }
                    }
                    entry = zipIs.nextEntry
                }
                zipIs.closeEntry()
                // Closing the ZipInputStream also closes the BufferedInputStream passed in.
                zipIs.close()

                // shutdown lets queued writes finish but accepts no new ones; the first 60-second
                // wait covers them.
                unzipThreadPool.executor?.shutdown()
                val isTerminated = unzipThreadPool.executor?.awaitTermination(60, TimeUnit.SECONDS)!!
                if (!isTerminated) {
                    // shutdownNow interrupts running writes and discards queued ones; the second
                    // wait only bounds how long that takes, and a timeout there is logged, not
                    // reflected in the return value.
                    unzipThreadPool.executor?.shutdownNow()
                    val executorTerminate = unzipThreadPool.executor?.awaitTermination(60, TimeUnit.SECONDS)!!
                    if (!executorTerminate) {
                        Log.d(TAG, "Thread Pool Finish fail.....")
                    }
                }
                Log.d(TAG, "unzip Done!!")
                return !writeFailed.get()

            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // An interrupted wait stops the pool at once and sets the thread's interrupt flag
                // again, so code further up the stack can still see the interruption.
                unzipThreadPool.executor?.shutdownNow()
                Thread.currentThread().interrupt()
            }

            return false
        }

        /**
         * Streams each entry straight to disk instead of buffering it, so memory use stays at one
         * buffer. Unlike the BufferedInputStream overload it does not turn backslashes into
         * slashes and writes everything on the calling thread. Any IOException, a rejected entry
         * name included, stops extraction and returns false.
         */
        fun unzipStream(zis: ZipInputStream, outputDir: String): Boolean {
            var entry: ZipEntry?
            val buffer = ByteArray(Constant.Common.BUFFER)
            var filename: String
            var fos: FileOutputStream?

            try {
                val dir = File(outputDir)
                if (!dir.exists()) {
                    dir.mkdir()
                }

                entry = zis.nextEntry
                while (entry != null) {
                    filename = entry.name
                    if (entry.isDirectory) {
                        val fileDir = resolveEntryFile(outputDir, filename)
                        if (!fileDir.exists()) {
                            fileDir.mkdir()
                        }
                    } else {
                        val file = resolveEntryFile(outputDir, filename)
                        val parentFile = file.parentFile
                        if (!parentFile!!.exists()) {
                            parentFile.mkdirs()
                        }
                        // For an encryption target the ZipInputStream itself is handed over; reads
                        // from it return -1 at the end of the current entry, so only that entry's
                        // bytes can come through it.
                        if (!isEncryptionTarget(file)) {
                            fos = FileOutputStream(file)

                            var count: Int
                            while (true) {
                                count = zis.read(buffer)
                                if (count < 0) {
                                    break
                                }
                                fos.write(buffer, 0, count)
                            }

                            fos.flush()
                            fos.close()
                        } else {
                            Encryption.writeEncrypted(zis, file)
                        }
                    }
                    entry = zis.nextEntry
                }
                zis.closeEntry()
                zis.close()

                Log.d(TAG, "unzip Done!!")
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return false
        }

        /**
         * Builds the target File for an entry and rejects it when its canonical path lies outside
         * outputDir. The prefix gets a trailing separator so that a sibling sharing the start of
         * the name fails: with outputDir /data/out, entry ../outer/a canonicalizes to
         * /data/outer/a, which starts with /data/out but not /data/out/, so IOException is thrown.
         * A target equal to the base is allowed, and the returned File keeps the path before
         * canonicalization.
         */
        private fun resolveEntryFile(outputDir: String, filename: String): File {
            val basePath = File(outputDir + File.separator).canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            val file = File(outputDir + File.separator + filename)
            val targetPath = file.canonicalPath
            if (targetPath != basePath && !targetPath.startsWith(prefix)) {
                throw IOException("Zip entry is outside of the target dir: $filename")
            }
            return file
        }

        /**
         * Returns whichever of two version strings shaped like major_build.digits ranks higher; a
         * blank argument yields the other one, so two blank inputs give engine2. A non-blank
         * string with no "_", no "." after it, fewer than four characters after that ".", or
         * non-numeric parts makes this throw.
         */
        fun getRecentEngineVersion(engine1: String, engine2: String): String {
            if (engine1.isBlank()) {
                return engine2
            }
            if (engine2.isBlank()) {
                return engine1
            }

            // Compare the part before "_", then the number before ".", then the first four digits after "."
            val engine1Parts = engine1.split("_")
            // Majors compare as floats, so "2.10" and "2.1" count as equal and "2.9" ranks above
            // "2.10".
            val engine1Major = engine1Parts[0].toFloat()
            val engine1Build = engine1Parts[1].split(".")[0].toInt()
            // Only the first four characters after the first "." take part; anything after them is
            // ignored.
            val engine1Date = engine1Parts[1].split(".")[1].substring(0, 4).toInt()

            val engine2Parts = engine2.split("_")
            val engine2Major = engine2Parts[0].toFloat()
            val engine2Build = engine2Parts[1].split(".")[0].toInt()
            val engine2Date = engine2Parts[1].split(".")[1].substring(0, 4).toInt()

            // With "2.1_305.4821" and "2.1_310.0007" the majors match, the builds differ, and 305
            // <= 310 picks engine2; with equal builds, 4821 against 7 picks engine1, and a full
            // tie returns engine1.
            return if (engine1Major == engine2Major) {
                if (engine1Build == engine2Build) {
                    if (engine1Date < engine2Date) engine2 else engine1
                } else {
                    if (engine1Build <= engine2Build) engine2 else engine1
                }
            } else {
                if (engine1Major > engine2Major) engine1 else engine2
            }
        }

        /**
         * Extracts a zip file from disk on the AsyncTask's background thread, publishing progress
         * and then posting one TaskResult message with msgWhat.
         */
        class UnzipFileTask(private val msgWhat: Int, private val zipFile: String, private val outputDir: String, private val errorCallback: ErrorReport, private val resultHandler: Handler) : AsyncTask<String, String?, String>() {

            override fun doInBackground(vararg params: String): String? {

                Log.d("UNZIP", "unzip start!!! file = $zipFile")

                if (unzipFile(zipFile, outputDir)) {
                    Log.d(TAG, "unzipSuccess!! file = $zipFile")
                    val taskResult = Message()
                    taskResult.what = msgWhat
                    taskResult.obj = TaskResult(true, null)
                    resultHandler.sendMessage(taskResult)
                } else {
                    Log.d(TAG, "unzipFail...")
                    val taskResult = Message()
                    taskResult.what = msgWhat
                    // The ErrorReport is sent back only on failure, carrying the stack trace that
                    // unzipFile stored in errorLog.
                    taskResult.obj = TaskResult(false, errorCallback)
                    resultHandler.sendMessage(taskResult)
                }

                // Nothing is passed on to onPostExecute; the Message sent above is the only
                // result.
                return null
            }

            private fun unzipFile(zipPath: String, outDir: String): Boolean {
                var entry: ZipEntry?
                var filename: String

                val buffer = ByteArray(Constant.Common.BUFFER)
                var fos: FileOutputStream?

                try {
                    val dir = File(outDir)

                    if (!dir.exists()) {
                        dir.mkdir()
                    }

                    // ZipFile reads the archive's central directory and is used here only for the
                    // entry count that scales progress; extraction reads the same path again as a
                    // stream.
                    val zipFile = ZipFile(zipPath)

                    // An archive with no entries never enters the loop, so the division below
                    // never sees a zero count.
                    val zipEntryCount = zipFile.size()
                    var currentEntryCount = 0
                    var currentProgress = 0.0f

                    val fis = FileInputStream(zipPath)
                    val zis = ZipInputStream(fis)

                    entry = zis.nextEntry
                    while (entry != null) {

                        filename = entry.name
                        if (entry.isDirectory) {
                            val fileDir = resolveEntryFile(outDir, filename)
                            if (!fileDir.exists()) {
                                fileDir.mkdir()
                            }
                        } else {
                            val file = resolveEntryFile(outDir, filename)
                            val parentFile = file.parentFile
                            if (!parentFile!!.exists()) {
                                parentFile.mkdirs()
                            }
                            if (!isEncryptionTarget(file)) {
                                fos = FileOutputStream(file)

                                var count: Int
                                while (true) {
                                    count = zis.read(buffer)
                                    if (count < 0) {
                                        break
                                    }
                                    fos.write(buffer, 0, count)
                                }

                                fos.flush()
                                fos.close()
                            } else {
                                Encryption.writeEncrypted(zis, file)
                            }
                        }

                        currentEntryCount++
                        val newProgress = currentEntryCount.toFloat() / zipEntryCount
                        // Progress is published only after it has grown by more than 0.01 since
                        // the last report: with 250 entries each adds 0.004, so reports come after
                        // entries 3, 6, 9 and so on, as strings such as "0.012".
                        if (currentProgress + 0.01f < newProgress) {
                            publishProgress(newProgress.toString())
                            currentProgress = newProgress
                        }

                        entry = zis.nextEntry
                    }
                    zis.closeEntry()
                    zis.close()
                    fis.close()

                    Log.d(TAG, "unzip Done!!")
                    return true
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Only IOException is caught, so errorLog holds the trace of whatever I/O
                    // failure or rejected entry name ended extraction.
                    errorCallback.errorLog = exceptionToString(e)
                } finally {
                    // Runs on success and failure alike, so the archive cannot be extracted a
                    // second time from zipPath.
                    File(zipPath).delete()
                }

                return false
            }
        }


        /**
         * Follows the same flow as UnzipFileTask for an already open stream: entries are streamed
         * to disk on the background thread, with no progress reports and no file to delete, and
         * one message with msgWhat reports the outcome.
         */
        class UnzipStreamTask(private val msgWhat: Int, private val inputStream: BufferedInputStream, private val outputDir: String, private val errorCallback: ErrorReport, private val resultHandler: Handler) : AsyncTask<String, String, String>() {

            override fun doInBackground(vararg params: String): String? {

                if (unzipFromStream(inputStream, outputDir)) {
                    val taskResult = Message()
                    taskResult.what = msgWhat
                    taskResult.obj = TaskResult(true, null)
                    resultHandler.sendMessage(taskResult)
                } else {
                    Log.d(TAG, "unzipFail...")
                    val taskResult = Message()
                    taskResult.what = msgWhat
                    taskResult.obj = TaskResult(false, errorCallback)
                    resultHandler.sendMessage(taskResult)
                }

                return null
            }

            private fun unzipFromStream(source: BufferedInputStream, outDir: String): Boolean {
                var entry: ZipEntry?
                var filename: String

                val buffer = ByteArray(Constant.Common.BUFFER)
                var fos: FileOutputStream?

                try {
                    val dir = File(outDir)

                    if (!dir.exists()) {
                        dir.mkdir()
                    }

                    // Closing zis at the end also closes source.
                    val zis = ZipInputStream(source)

                    entry = zis.nextEntry
                    while (entry != null) {

                        filename = entry.name
                        if (entry.isDirectory) {
                            val fileDir = resolveEntryFile(outDir, filename)
                            if (!fileDir.exists()) {
                                fileDir.mkdir()
                            }
                        } else {
                            val file = resolveEntryFile(outDir, filename)
                            val parentFile = file.parentFile
                            if (!parentFile!!.exists()) {
                                parentFile.mkdirs()
                            }
                            if (!isEncryptionTarget(file)) {
                                fos = FileOutputStream(file)

                                while (true) {
                                    val cnt = zis.read(buffer)
                                    if (cnt < 0) {
                                        break
                                    }
                                    fos.write(buffer, 0, cnt)
                                }

                                fos.flush()
                                fos.close()
                            } else {
                                Encryption.writeEncrypted(zis, file)
                            }
                        }
                        entry = zis.nextEntry
                    }
                    zis.closeEntry()
                    zis.close()

                    Log.d(TAG, "unzip Done!!")
                    return true
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Stores the stack trace so that the ErrorReport in the failure message
                    // explains what went wrong.
                    errorCallback.errorLog = exceptionToString(e)
                }

                return false
            }
        }

        /**
         * Copies the asset tree under assetRoot into destPath on a background thread, reporting
         * progress over the direct children of assetRoot and posting one TaskResult with msgWhat;
         * the failure result carries no ErrorReport.
         */
        class AssetCopyTask(private val assets: AssetManager, private val assetRoot: String, private val destPath: String, private val msgWhat: Int, private val resultHandler: Handler) : AsyncTask<String, String, String>() {

            /**
             * Number of direct children of assetRoot; set once, when the recursion visits the
             * root, and used as the progress denominator.
             */
            private var fileCount: Int = 0
            /**
             * Counts finished top-level children, each one including its whole subtree.
             */
            private var copiedCount: Int = 0
            private var lastProgress = 0.0f
            /**
             * Set by copyAssetFile on any copy error and read once after the recursion, so one bad
             * file fails the whole task.
             */
            private var fileCopyFailed = false

            override fun doInBackground(vararg params: String): String {

                return runInBackground(*params)
            }

            override fun onPreExecute() {

                Log.d(TAG, "===Asset Copy Start===")
                super.onPreExecute()
            }

            /**
             * Ends in super.onPostExecute through onCopyFinished, then logs; result is always the
             * empty string from runInBackground.
             */
            override fun onPostExecute(result: String?) {
                onCopyFinished(result)

            }

            fun runInBackground(vararg params: String?): String {
                // The websquare folder under HybridData.storagePath is made with mkdir, which
                // needs storagePath to exist already; the copy below runs whether or not this
                // succeeds.
                val fileDir = File(HybridData.storagePath + "websquare")
                if (!fileDir.exists()) {
                    fileDir.mkdir()
                }

                // Success needs both the root call to finish without an IOException from listing
                // and no file copy to have failed.
                if (copyAssetDir(assetRoot) && !fileCopyFailed) {
                    Log.d(TAG, "assetCopySuccess!!")

                    val taskResult = Message()
                    taskResult.what = msgWhat
                    taskResult.obj = TaskResult(true, null)
                    resultHandler.sendMessage(taskResult)

                } else {
                    Log.d(TAG, "assetCopyFail...")

                    val taskResult = Message()
                    taskResult.what = msgWhat
                    taskResult.obj = TaskResult(false, null)
                    resultHandler.sendMessage(taskResult)
                }

                return ""
            }

            protected fun onCopyFinished(result: String?) {
                super.onPostExecute(result)
                Log.d(TAG, "===Asset Copy Finish===")
            }

            /**
             * Recurses through the asset tree. AssetManager.list returns an empty array for a
             * file, so such a path is copied as a file; a path with entries becomes a directory
             * under destPath, and each child is visited in turn. Parents are visited before their
             * children, so a single-level mkdir is enough for every directory below an existing
             * destPath.
             */
            private fun copyAssetDir(assetPath: String): Boolean {
                var fullPath: String

                val list: Array<String>?
                try {
                    list = assets.list(assetPath)
                    if (assetPath == assetRoot) {
                        fileCount = list!!.size
                    }

                    if (list!!.size == 0) {
                        copyAssetFile(assetPath)
                    } else {
                        fullPath = destPath + assetPath
                        if (fullPath.contains("${destPath}" + "www")) {
                            // With destPath "/data/app" and assetPath "www/js", fullPath
                            // "/data/appwww/js" becomes "/data/app/js", so the www level is folded
                            // into destPath.
                            fullPath = fullPath.replace("${destPath}" + "www", destPath)
                        }
                        Log.d(TAG, "fullPath = $fullPath")
                        val fileDir = File(fullPath)
                        if (!fileDir.exists()) {
                            fileDir.mkdir()
                        }

                        val cnt = list.size
                        for (i in 0 until cnt) {
                            // Child paths are joined with "/", the separator AssetManager paths
                            // use.
                            copyAssetDir(assetPath + "/" + list[i])

                            // Only children of the root advance progress: with 40 top-level
                            // entries each finished one adds 0.025, which always clears the 0.01
                            // step, so every one of them is published.
                            if (assetPath == assetRoot) {
                                copiedCount++
                                val newProgress = copiedCount.toFloat() / fileCount
                                if (lastProgress + 0.01f < newProgress) {
                                    publishProgress(newProgress.toString())
                                    lastProgress = newProgress
                                }
                            }
                        }
                    }
                    return true
                } catch (e: IOException) {
                    // Only a failed list call lands here; copy errors are absorbed inside
                    // copyAssetFile.
                    Log.e("tag", "I/O Exception")
                }

                return false
            }

            /**
             * Exceptions are caught and printed here; a file that fails to copy does not make
             * copyAssetDir return false, but marks the copy failed, so the task posts a failure.
             */
            private fun copyAssetFile(assetFilePath: String) {

                try {
                    // assets.open reads a packaged file by its asset-relative path, the same path
                    // that is appended to destPath below.
                    val fis = assets.open(assetFilePath)
                    var destFullPath = destPath + assetFilePath
                    // Drop the "www" segment so the file lands directly under destPath
                    if (destFullPath.contains("$destPath" + "www")) {
                        destFullPath = destFullPath.replace("$destPath" + "www", destPath)
                    }

                    // FileOutputStream creates or truncates the file but not its folders; those
                    // come from copyAssetDir visiting the parent first, and destPath itself must
                    // exist for files at the top level.
                    val fos = FileOutputStream(destFullPath)

                    // Transfer bytes from in to out
                    val buffer = ByteArray(8 * 768)
                    var cnt: Int
                    while (true) {
                        cnt = fis.read(buffer)
                        if (cnt < 0) {
                            break
                        }
                        fos.write(buffer, 0, cnt)
                    }

                    fis.close()
                    fos.flush()
                    fos.close()

                } catch (e: Exception) {
                    e.printStackTrace()
                    fileCopyFailed = true
                }

            }
        }

        /**
         * Downloads url into destFile and posts successWhat on success, failWhat on failure.
         * Fuel's response callback runs when the request completes, which can be after
         * doInBackground has returned. The task finishing therefore says nothing about the
         * download.
         */
        class DownloadTask(private val url: String, private val destFile: File, private val successWhat: Int, private val failWhat: Int, private val resultHandler: Handler) : AsyncTask<String, String, String>() {

            override fun doInBackground(vararg params: String): String {
                return runInBackground(*params)
            }

            fun runInBackground(vararg params: String): String {
                downloadFile()
                return ""
            }

            /**
             * 웹 url로부터 파일을 다운로드
             */
            private fun downloadFile() {
                // The target's folders are created before the request starts, because the response
                // callback writes destFile directly.
                val parentFile = destFile.parentFile
                if (!parentFile!!.exists()) {
                    parentFile.mkdirs()
                }

                url.httpDownload()
                        .timeout(Constant.Common.NETWORK_TIMEOUT)
                        .response {
                            request, response, result ->

                            when (result) {
                                is Result.Failure -> {
                                    // Failure messages carry only failWhat, with no obj, so the
                                    // receiver gets no error detail.
                                    Log.d(TAG, "Download Fail.... - File = ${destFile.absolutePath}")

                                    val taskResult = Message()
                                    taskResult.what = failWhat
                                    resultHandler.sendMessage(taskResult)
                                }
                                is Result.Success -> {
                                    // The whole body is already in response.data, so the file is
                                    // written in one call, encrypted when isEncryptionTarget
                                    // selects it.
                                    if (isEncryptionTarget(destFile)) {
                                        Encryption.writeEncrypted(ByteArrayInputStream(response.data), destFile)
                                    } else {
                                        FileUtils.writeByteArrayToFile(destFile, response.data)
                                    }

                                    val taskResult = Message()
                                    taskResult.what = successWhat
                                    resultHandler.sendMessage(taskResult)

                                }
                            }
                        }

            }
        }

        /**
         * Writes bytes to destFile on a background thread, encrypting when isEncryptionTarget
         * selects the file; it posts no message, so nothing is told when the write completes.
         */
        class WriteBytesTask(private val bytes: ByteArray, private val destFile: File) : AsyncTask<String, String, String>() {

            override fun doInBackground(vararg params: String): String {
                return runInBackground(*params)
            }

            fun runInBackground(vararg params: String): String {

                // The lock is the File instance itself, so two tasks given the same File object
                // write one after another, while separate File objects naming the same path each
                // have their own monitor.
                synchronized(destFile) {
                    if (isEncryptionTarget(destFile)) {
                        Encryption.writeEncrypted(bytes, destFile)
                    } else {
                        FileUtils.writeByteArrayToFile(destFile, bytes)
                    }
                }

                return ""
            }
        }

        /**
         * Fetches a zip over HTTP and unpacks it into destPath, all on the background thread, then
         * posts one TaskResult with msgWhat; a failed fetch or unzip goes through scheduleRetry
         * first. zipFile and unzipWhat are used here only to be passed into the retry's
         * DownloadAndUnzip.
         */
        class DownloadAndUnzipTask(private val url: String, private val destPath: String, private val zipFile: File, private val msgWhat: Int, private val unzipWhat: Int, private val errorCallback: ErrorReport, private val resultHandler: Handler) : AsyncTask<String, String, String>() {

            override fun doInBackground(vararg params: String): String {
                return runInBackground(*params)
            }

            fun runInBackground(vararg params: String): String {

                try {
                    // response() without a callback blocks until the request completes, so result
                    // is known before the code below runs.
                    val (request, response, result) = try {
                        url
                                .httpGet()
                                .header("Connection" to "Keep-Alive")
                                .timeout(Constant.Common.NETWORK_TIMEOUT)
                                .response()
                    } catch (e: MalformedURLException) {
                        // A MalformedURLException from the first request leads to one more attempt
                        // with toFullUrl(url); an exception from that attempt falls through to the
                        // outer catch.
                        toFullUrl(url)
                                .httpGet()
                                .header("Connection" to "Keep-Alive")
                                .timeout(Constant.Common.NETWORK_TIMEOUT)
                                .response()
                    }

                    when (result) {
                        is Result.Failure -> {
                            // While retries remain, no message with msgWhat is sent; the caller
                            // hears back only when a later attempt succeeds or the retries run
                            // out.
                            val isRetryScheduled = scheduleRetry()
                            if (isRetryScheduled) {
                                Log.d(TAG, "DownloadAndUnzip Fail... URL = $url  ,  retryCount = ${retryCountHashMap[url]}")
                            } else {
                                Log.d(TAG, "Download Fail...")

                                val taskResult = Message()
                                taskResult.what = msgWhat
                                // component2 of a failed Result is its error; errorLog gets that
                                // error's errorData decoded as UTF-8, or null when it has none.
                                errorCallback.errorLog = result.component2()?.errorData?.toString(Charsets.UTF_8)
                                taskResult.obj = TaskResult(false, errorCallback)
                                resultHandler.sendMessage(taskResult)

                                // Clearing the count lets a later request for the same URL start
                                // again with a full set of retries.
                                retryCountHashMap.remove(url)
                            }

                        }
                        is Result.Success -> {

                            // The whole body is already in memory; it goes through the
                            // BufferedInputStream overload of unzipStream, which hands entry
                            // writes to the worker pool where the API level allows.
                            val zipBis = BufferedInputStream(ByteArrayInputStream(response.data), Constant.Common.BUFFER)

                            val unzipResult = unzipStream(zipBis, destPath)
                            if (unzipResult) {
                                val taskResult = Message()
                                taskResult.what = msgWhat
                                taskResult.obj = TaskResult(true, null)
                                resultHandler.sendMessage(taskResult)

                                retryCountHashMap.remove(url)
                            } else {
                                val isRetryScheduled = scheduleRetry()
                                if (isRetryScheduled) {
                                    Log.d(TAG, "DownloadAndUnzip Fail... URL = $url  ,  retryCount = ${retryCountHashMap[url]}")
                                } else {
                                    val taskResult = Message()
                                    taskResult.what = msgWhat
                                    // errorCallback is sent as given; unzipStream reports failure
                                    // only through its Boolean and does not fill errorLog.
                                    taskResult.obj = TaskResult(false, errorCallback)
                                    resultHandler.sendMessage(taskResult)
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Anything thrown in the block, Errors included, posts a failure at once with
                    // the stack trace in errorLog, and no retry is scheduled.
                    e.printStackTrace()
                    Log.d(TAG, "Download Fail...")

                    val taskResult = Message()
                    taskResult.what = msgWhat
                    errorCallback.errorLog = throwableToString(e)
                    taskResult.obj = TaskResult(false, errorCallback)
                    resultHandler.sendMessage(taskResult)
                }
                return ""
            }

            /**
             * Uses the shared companion map keyed by url, so all tasks for one URL share a single
             * count. The first failure stores 0 and each later one adds 1, and a stored count
             * above 5 stops retrying: failures one to seven each schedule a retry, storing 0 to 6,
             * and the eighth returns false.
             */
            private fun scheduleRetry(): Boolean {
                val failCount = retryCountHashMap[url]
                Log.d(TAG, "fail Count = $failCount, retryCountHashMap = ${retryCountHashMap.entries}")

                if (failCount != null && failCount > 5) {
                    return false
                } else {
                    val retryCount = if (failCount != null) failCount + 1 else 0
                    retryCountHashMap.put(url, retryCount)
                    val downloadTask = DownloadAndUnzip(url, destPath, zipFile, msgWhat, unzipWhat, errorCallback)
                    val downloadMsg = Message()
                    // This task does not start the retry itself; it posts the DownloadAndUnzip to
                    // resultHandler as message code 12 after one second and relies on the handling
                    // of that code.
                    downloadMsg.what = 12
                    downloadMsg.obj = downloadTask
                    resultHandler.sendMessageDelayed(downloadMsg, 1000)
                }

                return true
            }
        }


        /**
         * A bitmap with both sides at most 3379 pixels comes back unchanged, as the same object.
         * Otherwise the longer side becomes 3041 pixels and the shorter keeps the ratio: 4000 x
         * 2000 gives a ratio of 0.5 and a result of 3041 x 1520. A square bitmap takes the second
         * branch of both ifs and becomes 3041 x 3041, and filtering is off, so scaling does no
         * smoothing.
         */
        fun resizeBitmapForMaxSize(bitmap: Bitmap): Bitmap {
            if (bitmap.width <= 3379 && bitmap.height <= 3379)
                return bitmap

            val res = 3041.0999f
            val aspectRatio = if (bitmap.width > bitmap.height) bitmap.height.toFloat() / bitmap.width else bitmap.width.toFloat() / bitmap.height

            val resizeBitmap = Bitmap.createScaledBitmap(bitmap,
                    if (bitmap.width > bitmap.height) res.toInt() else (res * aspectRatio).toInt(),
                    if (bitmap.width > bitmap.height) (res * aspectRatio).toInt() else res.toInt(),
                    false)

            return resizeBitmap
        }

        /**
         * Captures the full printStackTrace output, causes included, as text for
         * ErrorReport.errorLog.
         */
        fun exceptionToString(exception: Exception): String {
            val sw = StringWriter()
            exception.printStackTrace(PrintWriter(sw))
            return sw.toString()
        }

        /**
         * Works like exceptionToString but accepts any Throwable, so Errors caught in
         * DownloadAndUnzipTask can be recorded as well.
         */
        fun throwableToString(throwable: Throwable): String {
            val sw = StringWriter()
            throwable.printStackTrace(PrintWriter(sw))
            return sw.toString()
        }

        /**
         * Formats with decimal units: values from -999 to 999 print as "n Byte". Larger values are
         * divided by 1000 while their magnitude would round to 1000.0 or more, moving one prefix
         * along "kMGTPE" per division. 1500 is not divided and prints "1.5 kB"; 2500000 becomes
         * 2500 and prints "2.5 MB"; 999999 becomes 999 and prints "1.0 MB" instead of "1000.0 kB".
         */
        fun getReadableBytes(bytes: Long): String {
            var bytes = bytes
            val unit = 1000
            if (bytes > -unit && bytes < unit)
                return "$bytes Byte"

            val ci = StringCharacterIterator("kMGTPE")
            while (bytes <= -999950 || bytes >= 999950) {
                bytes = bytes / unit
                ci.next()
            }

            // bytes holds the value one unit below the printed one, hence the final division by
            // 1000.0.
            return String.format("%.1f %cB", bytes / 1000.0, ci.current())
        }

        /**
         * Shared by every DownloadAndUnzipTask in the process; ConcurrentHashMap keeps each single
         * get, put and remove consistent when tasks run on different threads.
         */
        val retryCountHashMap = ConcurrentHashMap<String, Int>()
    }


    class Encoding {
        /**
         * Turns data into the hex form of its SHA-1 digest; every public function hashes first, so
         * each one returns 40 lowercase characters.
         */
        object HexDigest {
            /**
             * Evaluates to this same object.
             */
            val instance get() = this
            private val lowerHexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
            private val upperHexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

            /**
             * Hashes data with SHA-1 before encoding, so the result is a digest, not a hex dump of
             * data.
             */
            fun toHex(data: ByteArray): String {
                val hashedBytes = sha1(data)
                return String(encodeHex(hashedBytes, true))
            }

            fun hashTextToHex(text: String): String {
                // Text is encoded as UTF-8 first, so equal strings give equal digests whatever the
                // platform's default charset is.
                val bytes = TextBytes.toBytes(text, charset("UTF-8"))
                val hash = sha1(bytes)
                val hex = encodeHex(hash, true)
                return String(hex)
            }

            private fun sha1(bytes: ByteArray): ByteArray {
                val instance = getDigest("SHA-1")
                return instance.digest(bytes)
            }

            fun getDigest(data: ByteArray): String = toHex(data)

            /**
             * getInstance returns a new MessageDigest on each call, so calls share no digest
             * state; failure to obtain the algorithm surfaces as an unchecked
             * IllegalArgumentException wrapping the cause.
             */
            private fun getDigest(algorithm: String): MessageDigest {
                try {
                    return MessageDigest.getInstance(algorithm)
                } catch (e: Exception) {
                    throw IllegalArgumentException(e)
                }
            }

            private fun encodeHex(data: ByteArray, toLowerCase: Boolean): CharArray {
                return encodeHex(data, if (toLowerCase) lowerHexDigits else upperHexDigits)
            }

            private fun encodeHex(data: ByteArray, toDigits: CharArray): CharArray {
                val l = data.size
                // Each byte becomes two characters, so shl 1 doubles the input length for the
                // output size.
                val out = CharArray(l shl 1)
                var i = 0
                var j = 0

                while (i < l) {
                    // toInt sign-extends, so masks pick out the nibbles: byte 0xAF (-81) gives
                    // (0xF0 and -81) ushr 4 = 10 for 'a', then 15 and -81 = 15 for 'f'.
                    out[j++] = toDigits[(240 and data[i].toInt()).ushr(4)]
                    out[j++] = toDigits[15 and data[i].toInt()]
                    ++i
                }

                return out
            }
        }

        private object TextBytes {
            /**
             * Encodes with the given charset; the UTF-8 fallback applies only if that call throws
             * UnsupportedEncodingException.
             */
            internal fun toBytes(value: String, charset: Charset): ByteArray {
                try {
                    return value.toByteArray(charset)
                } catch (e: UnsupportedEncodingException) {
                    return value.toByteArray(Charsets.UTF_8)
                }

            }
        }
    }

}
