/*
 * Intercepts resource loads of a Cordova WebView and decides, per request, whether to serve a
 * bundled font, a file cached under the app's storage directory, a copy fetched from the
 * configured server, or to hand the request back to the engine's default client. Both
 * shouldInterceptRequest overloads check fonts first and then, unless remote-only mode is set,
 * sort the path with classifyRequest and branch on the RequestType. Ordinary resources go through
 * resolveResource, which picks the security-policy fetch, the ETag-based direct download or a
 * plain local read. loadLocalFile can call back into resolveResource, fetchAndCacheFile or
 * shouldInterceptRequest when a cached file fails to decrypt or is flagged invalid. Shared state
 * lives in HybridData and HybridConfig, including the storage path, the direct-download list
 * guarded by synchronized blocks and the security timestamp map; every Fuel call blocks the
 * calling thread until the server answers.
 */
package syvitec.selvolio.webview

import android.os.AsyncTask
import android.os.Build
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.DirectDownloadModel
import syvitec.selvolio.model.FilterStore
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.utility.Encryption
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.utility.firstSegment
import syvitec.selvolio.utility.isEncryptionTarget
import syvitec.selvolio.utility.isResourceAccessible
import syvitec.selvolio.value.Constant

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URI
import java.net.URL
import java.util.Calendar
import java.util.Locale

import org.apache.commons.io.FileUtils
import org.apache.cordova.engine.SystemWebViewClient
import org.apache.cordova.engine.SystemWebViewEngine

/**
 * Extends Cordova's SystemWebViewClient, so every case not handled here falls back to the engine's
 * own interception through super.
 */
class HybridWebviewClient(engine: SystemWebViewEngine) : SystemWebViewClient(engine) {
    private val logTag = javaClass.simpleName

    /**
     * Categories assigned by classifyRequest, and each one selects a branch in both overloads.
     * OTHERS is a host other than the server's, IAUHTML is the exact hybrid_index.html path, and
     * COMMON covers anything that matches none of the other tests.
     */
    enum class RequestType {
        SERVLET,
        WEBSQUARE,
        HYBRIDJS,
        COMMON,
        IAUHTML,
        OTHERS
    }
    /**
     * Overload that receives the URL as a plain string. From Lollipop on it returns super for
     * everything except fonts, so the routing below it only runs on older API levels, where the
     * string form is also what loadLocalFile casts originRequest to.
     */
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        // A configured font name matched at the end of the path wins over every other rule; the
        // MIME type is left null and the asset stream is served as UTF-8.
        openFontStreamByUrl(view, url)?.let { inputStream ->
            return WebResourceResponse(null, "UTF-8", inputStream)
        } ?: run {
            // Remote-only mode skips all local handling, so storage files are never consulted.
            if (HybridData.resourceLocationRemoteOnly) {
                return super.shouldInterceptRequest(view, url)
            } else {
                // API 21 and above: the string overload does no routing of its own.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return super.shouldInterceptRequest(view, url)
                } else {
                    url?.let { url ->
                        val uri = URL(url)
                        // URL.path excludes the query string, so every local lookup below works on
                        // the bare path.
                        val parsedRequest = uri.path
                        when (classifyRequest(uri.host, parsedRequest)) {
                            RequestType.IAUHTML -> {
                                return super.shouldInterceptRequest(view, url)
                            }

                            RequestType.SERVLET -> {
                                if (url.startsWith("http") || url.startsWith("https")) {
                                    return super.shouldInterceptRequest(view, url)
                                } else {
                                    val servlet =
                                        url.removePrefix("file://").removePrefix(HybridData.storagePath)
                                    return fetchRemoteResource(servlet)
                                }
                            }

                            RequestType.WEBSQUARE -> {
                                // Engine files are read from storage whenever the engine location
                                // is local, whatever the general resource location is. Only the
                                // remote-engine branches differ: one fetches from the server and
                                // the other defers to super.
                                if (HybridData.resourceLocationIsLocal) {
                                    if (HybridData.resourceLocationEngineIsLocal) {
                                        var path = parsedRequest
                                        // Maps a URL path onto the storage directory unless the
                                        // storage path already appears in it (case-insensitively,
                                        // anywhere in the string). For example,
                                        // "/websquare/engine.js" with storagePath "/data/www/"
                                        // becomes "/data/www/websquare/engine.js".
                                        if (!path.contains(HybridData.storagePath, ignoreCase = true)) {
                                            path = "${HybridData.storagePath}${path.removePrefix("/")}"
                                        }
                                        val cacheFile = File(path)
                                        return if (cacheFile.exists()) {
                                            loadLocalFile(view, url, url, cacheFile, "", "")
                                        } else {
                                            // A non-null response with no data stops the WebView
                                            // from loading the URL itself, so a missing engine
                                            // file is never fetched through the normal network
                                            // path.
                                            WebResourceResponse(
                                                null,
                                                null,
                                                null
                                            )
                                        }
                                    } else {
                                        // Local resources but a remote engine: the engine file is
                                        // fetched from the server with the storage prefix removed.
                                        val path =
                                            parsedRequest.removePrefix(HybridData.storagePath)
                                        return fetchRemoteResource(path)
                                    }
                                } else {
                                    if (HybridData.resourceLocationEngineIsLocal) {
                                        var path = parsedRequest
                                        if (!path.contains(HybridData.storagePath, ignoreCase = true)) {
                                            path = "${HybridData.storagePath}${path.removePrefix("/")}"
                                        }
                                        val cacheFile = File(path)
                                        return if (cacheFile.exists()) {
                                            loadLocalFile(view, url, url, cacheFile, "", "")
                                        } else {
                                            WebResourceResponse(
                                                null,
                                                null,
                                                null
                                            )
                                        }
                                    } else {
                                        // Both the resources and the engine are remote, so the
                                        // default client loads the URL.
                                        return super.shouldInterceptRequest(view, url)
                                    }
                                }
                            }

                            RequestType.HYBRIDJS -> {
                                // When hybrid JS is bundled locally, http(s) requests for it are
                                // answered from the storage copy instead of the network, and file
                                // URLs are left to the default client.
                                if (HybridData.resourceLocationHybridJSIsLocal) {
                                    if (url.startsWith("http") || url.startsWith("https")) {
                                        var path = parsedRequest
                                        if (!path.contains(HybridData.storagePath, ignoreCase = true)) {
                                            path = "${HybridData.storagePath}${path.removePrefix("/")}"
                                        }
                                        val cacheFile = File(path)
                                        return loadLocalFile(view, url, url, cacheFile, "", "")
                                    } else {
                                        return super.shouldInterceptRequest(view, url)
                                    }
                                } else {
                                    // When hybrid JS is remote, file URLs pointing at it are
                                    // turned into server requests.
                                    if (url.startsWith("http") || url.startsWith("https")) {
                                        return super.shouldInterceptRequest(view, url)
                                    } else {
                                        val path =
                                            parsedRequest.removePrefix(HybridData.storagePath)
                                        return fetchRemoteResource(path)
                                    }
                                }
                            }

                            RequestType.COMMON -> {
                                // If isResourceAccessible rejects the path, the resource is never
                                // read from storage: http(s) URLs load normally and file URLs are
                                // fetched from the server.
                                if (!isResourceAccessible(parsedRequest)) {
                                    if (url.startsWith("http") || url.startsWith("https")) {
                                        return super.shouldInterceptRequest(view, url)
                                    } else {
                                        return fetchRemoteResource(parsedRequest)
                                    }
                                } else {
                                    var response: WebResourceResponse? = null
                                    try {
                                        var fullUrl = url
                                        if (!url.startsWith("file://", ignoreCase = true)) {
                                            fullUrl = "file://".plus(HybridData.storagePath)
                                                .plus(parsedRequest.removePrefix("/"))
                                        }

                                        // Paths listed for refresh skip the security and
                                        // direct-download policies and are read straight from
                                        // storage. If decryption then fails, loadLocalFile
                                        // refetches the file through fetchAndCacheFile.
                                        if (needsRefresh(fullUrl)) {
                                            var path = parsedRequest
                                            if (!path.contains(HybridData.storagePath, ignoreCase = true)) {
                                                path = "${HybridData.storagePath}${path.removePrefix("/")}"
                                            }
                                            val cacheFile = File(path)
                                            response = loadLocalFile(view, fullUrl, url, cacheFile, "", "")
                                        } else {
                                            response = resolveResource(view, fullUrl, url)
                                        }
                                    } catch (e: Exception) {
                                        Log.e(logTag, "Exception Occured. request = $url, cause = ${e.message}")
                                        e.printStackTrace()
                                        response = super.shouldInterceptRequest(view, url)
                                    }

                                    return response
                                }
                            }

                            RequestType.OTHERS -> {
                                return super.shouldInterceptRequest(view, url)
                            }
                        }
                    } ?: run {
                        // A null URL returns null, which lets the WebView handle the load itself.
                        Log.d(logTag, "request is null!!")
                        return null
                    }

                }
            }
        }
    }

    /**
     * Overload that receives the request object; it routes on every API level. Unlike the string
     * form, it forwards the WebView's request headers and query parameters to the server through
     * fetchRemoteWithRequest.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        openFontStream(view, request)?.let { inputStream ->
            return WebResourceResponse(null, "UTF-8", inputStream)
        } ?: run {
            if (HybridData.resourceLocationRemoteOnly) {
                return super.shouldInterceptRequest(view, request)
            } else {
                request?.let { request ->
                    Log.d(logTag, "Request URL = ${request.url}")
                    // A URL with no path skips classification and goes to super at the end of this
                    // block.
                    val parsedRequest = request.url?.path
                    parsedRequest?.let { parsedRequest ->
                        when (classifyRequest(request.url.host, parsedRequest)) {
                            RequestType.IAUHTML -> {
                                return super.shouldInterceptRequest(view, request)
                            }

                            RequestType.SERVLET -> {
                                val stringUrl = request.url.toString()
                                if (stringUrl.startsWith("http") || stringUrl.startsWith("https")) {
                                    return super.shouldInterceptRequest(view, request)
                                } else {
                                    val servlet = stringUrl.removePrefix("file://").removePrefix(HybridData.storagePath)
                                    return fetchRemoteWithRequest(servlet, request.requestHeaders, request)
                                }
                            }

                            RequestType.WEBSQUARE -> {
                                if (HybridData.resourceLocationIsLocal) {
                                    if (HybridData.resourceLocationEngineIsLocal) {
                                        var path = parsedRequest
                                        if (!path.contains(HybridData.storagePath, ignoreCase = true)) {
                                            path = "${HybridData.storagePath}${path.removePrefix("/")}"
                                        }
                                        val cacheFile = File(path)
                                        return if (cacheFile.exists()) {
                                            // The request object is passed as originRequest so
                                            // that a retry inside loadLocalFile re-enters this
                                            // overload, not the string one.
                                            loadLocalFile(view, request.url.toString(), request, cacheFile, "", "")
                                        } else {
                                            WebResourceResponse(
                                                null,
                                                null,
                                                null
                                            )
                                        }
                                    } else {
                                        // Remote engine with local resources: headers and query
                                        // parameters of the original request are carried over to
                                        // the server call.
                                        val path = parsedRequest.removePrefix(HybridData.storagePath)
                                        return fetchRemoteWithRequest(path, request.requestHeaders, request)
                                    }
                                } else {
                                    if (HybridData.resourceLocationEngineIsLocal) {
                                        var path = parsedRequest
                                        if (!path.contains(HybridData.storagePath, ignoreCase = true)) {
                                            path = "${HybridData.storagePath}${path.removePrefix("/")}"
                                        }
                                        val cacheFile = File(path)
                                        return if (cacheFile.exists()) {
                                            loadLocalFile(view, request.url.toString(), request, cacheFile, "", "")
                                        } else {
                                            WebResourceResponse(
                                                null,
                                                null,
                                                null
                                            )
                                        }
                                    } else {
                                        return super.shouldInterceptRequest(view, request)
                                    }
                                }
                            }

                            RequestType.HYBRIDJS -> {
                                // Local hybrid JS: http(s) requests are answered from the storage
                                // copy, mapped the same way as engine files.
                                if (HybridData.resourceLocationHybridJSIsLocal) {
                                    val stringUrl = request.url.toString()
                                    if (stringUrl.startsWith("http") || stringUrl.startsWith("https")) {
                                        var path = parsedRequest
                                        if (!path.contains(HybridData.storagePath, ignoreCase = true)) {
                                            path = "${HybridData.storagePath}${path.removePrefix("/")}"
                                        }
                                        val cacheFile = File(path)
                                        return loadLocalFile(
                                            view,
                                            request.url.toString(),
                                            request,
                                            cacheFile,
                                            "",
                                            ""
                                        )
                                    } else {
                                        return super.shouldInterceptRequest(view, request)
                                    }
                                } else {
                                    // Remote hybrid JS: only file URLs are redirected to the
                                    // server.
                                    val stringUrl = request.url.toString()
                                    if (stringUrl.startsWith("http") || stringUrl.startsWith("https")) {
                                        return super.shouldInterceptRequest(view, request)
                                    } else {
                                        val path = parsedRequest.removePrefix(HybridData.storagePath)
                                        return fetchRemoteWithRequest(path, request.requestHeaders, request)
                                    }
                                }
                            }

                            RequestType.COMMON -> {
                                // Paths rejected by isResourceAccessible are never served from
                                // storage.
                                if (!isResourceAccessible(parsedRequest)) {
                                    val stringUrl = request.url.toString()
                                    if (stringUrl.startsWith("http") || stringUrl.startsWith("https")) {
                                        return super.shouldInterceptRequest(view, request)
                                    } else {
                                        return fetchRemoteWithRequest(parsedRequest, request.requestHeaders, request)
                                    }
                                } else {
                                    var response: WebResourceResponse? = null
                                    try {
                                        // Normalised to a file URL under storage, as in the string
                                        // overload, before the refresh check.
                                        var fullUrl = request.url.toString()
                                        if (!fullUrl.startsWith("file://", ignoreCase = true)) {
                                            fullUrl = "file://".plus(HybridData.storagePath)
                                                .plus(parsedRequest.removePrefix("/"))
                                        }

                                        // A refresh-listed path is read directly from storage; any
                                        // other path goes through the policy choice in
                                        // resolveResource.
                                        if (needsRefresh(fullUrl)) {
                                            var path = parsedRequest
                                            if (!path.contains(HybridData.storagePath, ignoreCase = true)) {
                                                path = "${HybridData.storagePath}${path.removePrefix("/")}"
                                            }
                                            val cacheFile = File(path)
                                            response = loadLocalFile(view, fullUrl, request, cacheFile, "", "")
                                        } else {
                                            response = resolveResource(view, fullUrl, request)
                                        }
                                    } catch (e: Exception) {
                                        // On any failure the default client handles the request.
                                        Log.e(logTag, "Exception Occured. request = ${request.url}, cause = ${e.message}")
                                        e.printStackTrace()
                                        response = super.shouldInterceptRequest(view, request)
                                    }

                                    return response
                                }
                            }

                            RequestType.OTHERS -> {
                                return super.shouldInterceptRequest(view, request)
                            }
                        }
                    } ?: run {
                        // Reached when the URL has no path.
                        return super.shouldInterceptRequest(view, request)
                    }
                } ?: run {
                    // A null request returns null, so the WebView loads it itself.
                    Log.d(logTag, "request is null!!")
                    return null
                }
            }
        }
    }

    /**
     * The order of the tests decides overlaps. A foreign host is OTHERS even if its path looks
     * like the index page, the index page is never treated as a servlet even if a service suffix
     * matches it, and servlet suffixes take precedence over the WebSquare and hybrid JS prefixes.
     */
    private fun classifyRequest(urlHost: String, parsedRequest: String): RequestType = when {
        isExternalHost(urlHost) -> RequestType.OTHERS
        isIndexPage(parsedRequest) -> RequestType.IAUHTML
        isServicePath(parsedRequest) -> RequestType.SERVLET
        isWebSquarePath(parsedRequest) -> RequestType.WEBSQUARE
        isHybridJsPath(parsedRequest) -> RequestType.HYBRIDJS
        else -> RequestType.COMMON
    }

    /**
     * Turns a URL into a storage file, refuses paths that resolve outside storage, then applies
     * the first enabled policy: security, then direct download, else a local read. The server path
     * keeps its leading slash because only the storage path minus its last character is stripped.
     * For example, "/data/www/js/a.js" with storagePath "/data/www/" gives "/js/a.js". This
     * assumes storagePath ends with one separator character.
     */
    private fun resolveResource(view: WebView?, stringUrl: String, originRequest: Any?): WebResourceResponse? {
        val uri = URI(stringUrl)
        var localPath = uri.path
        if (!localPath.contains(HybridData.storagePath, ignoreCase = true)) {
            localPath = "${HybridData.storagePath}${localPath.removePrefix("file://").removePrefix("/")}"
        }
        val targetFile = File(localPath)
        Log.d(logTag, "localPath = $localPath")
        // Canonical paths resolve "..", so "/data/www/../secret" is rejected here before any file
        // is opened or requested.
        if (!isInsideStorage(targetFile)) {
            Log.d(logTag, "Path is outside of storage, request = $localPath")
            return WebResourceResponse(null, null, null)
        }
        val remoteRefrencePath = localPath.removePrefix(HybridData.storagePath.substring(0, HybridData.storagePath.length - 1))
        if (HybridConfig.securityPolicy) {
            return fetchSecureResource(view, stringUrl, originRequest, targetFile, localPath, remoteRefrencePath)
        } else if (HybridConfig.directDownloadPolicy) {
            return fetchDirectDownload(view, stringUrl, originRequest, targetFile, localPath, remoteRefrencePath)
        } else {
            return if (targetFile.exists()) {
                loadLocalFile(view, stringUrl, originRequest, targetFile, "", "")
            } else {
                WebResourceResponse(null, null, null)
            }
        }
    }

    /**
     * Paths accepted by isAllowedPath are always fetched from the server. If the cached file has
     * the same digest as the download, it is served locally with the server's headers. Otherwise
     * the bytes are written in the background and served from memory. A failed fetch returns an
     * empty response even when a local copy exists. Paths not allowed fall through to direct
     * download or a plain local read.
     */
    private fun fetchSecureResource(
        view: WebView?, stringUrl: String, originRequest: Any?,
        targetFile: File, localPath: String, remoteRefrencePath: String
    ): WebResourceResponse? {
        return if (isAllowedPath(remoteRefrencePath)) {
            val requestUrl = "${HybridConfig.serverUrl}$remoteRefrencePath"
            val (_, response, result) = requestUrl
                .httpGet()
                .timeout(Constant.Common.NETWORK_TIMEOUT)
                .response()

            when (result) {
                is Result.Success -> {
                    val byteData = response.data
                    val mimeType = response.headers["Content-Type"].firstOrNull() ?: ""
                    val encoding = response.headers["Content-Encoding"].firstOrNull() ?: ""
                    // Records when this file was last fetched under its absolute path; nothing is
                    // recorded if the map is null.
                    HybridData.securityResourceData?.let {
                        it[targetFile.absolutePath] =
                            Calendar.getInstance().timeInMillis
                    }

                    if (targetFile.exists()) {
                        val remoteHexDigest = Utility.Encoding.HexDigest.getDigest(byteData)
                        val localHexDigest = Utility.Encoding.HexDigest.getDigest(targetFile.readBytes())

                        // The digests are computed from the raw downloaded bytes and the raw bytes
                        // on disk.
                        if (remoteHexDigest == localHexDigest) {
                            loadLocalFile(view, stringUrl, originRequest, targetFile, mimeType, encoding)
                        } else {
                            // The disk write runs on the AsyncTask thread pool, so the response
                            // does not wait for it; the response stream reads the same in-memory
                            // array.
                            Utility.Companion.WriteBytesTask(byteData, targetFile)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                            WebResourceResponse(
                                firstSegment(mimeType),
                                encoding,
                                ByteArrayInputStream(byteData)
                            )
                        }
                    } else {
                        Utility.Companion.WriteBytesTask(byteData, targetFile)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        WebResourceResponse(
                            firstSegment(mimeType),
                            encoding,
                            ByteArrayInputStream(byteData)
                        )
                    }
                }

                is Result.Failure -> {
                    Log.d(logTag, "SecurityPolicy File is not exists both of local and remote , request = $remoteRefrencePath")
                    WebResourceResponse(
                        null,
                        null,
                        null
                    )
                }
            }
        } else {
            if (HybridConfig.directDownloadPolicy) {
                fetchDirectDownload(view, stringUrl, originRequest, targetFile, localPath, remoteRefrencePath)
            } else {
                if (targetFile.exists()) {
                    loadLocalFile(view, stringUrl, originRequest, targetFile, "", "")
                } else {
                    WebResourceResponse(null, null, null)
                }
            }
        }
    }

    private fun fetchDirectDownload(
        view: WebView?, stringUrl: String, originRequest: Any?,
        targetFile: File, localPath: String, remoteRefrencePath: String
    ): WebResourceResponse? {
        // Copies the shared list under its lock so that filtering does not see concurrent changes
        // made in saveDirectDownload.
        val directDownloadModelList = mutableListOf<DirectDownloadModel>()
        HybridData.directDownloadData?.let {
            synchronized(it) {
                directDownloadModelList.addAll(it)
            }
        }
        // singleOrNull yields null both when no entry matches and when more than one entry has the
        // same file path; in either case no cached validators are sent.
        val directDownloadModel = directDownloadModelList.filter { it.file == localPath }.singleOrNull()
        var etag = ""
        var contentType = ""
        var contentEncoding = ""

        if (directDownloadModel != null) {
            // Stored validators are used only while the file still exists. Otherwise etag stays
            // empty, so If-None-Match carries an empty value and the server has nothing to match
            // it against.
            if (File(localPath).exists()) {
                etag = directDownloadModel.etag
                contentType = directDownloadModel.contentType
                contentEncoding = directDownloadModel.contentEncoding
            }
        }

        // remoteRefrencePath already starts with "/", so no separator is added after the server
        // URL.
        val requestUrl = "${HybridConfig.serverUrl}$remoteRefrencePath"
        val downloadFileData = requestUrl
            .httpGet()
            .header("Connection" to "Keep-Alive", "If-None-Match" to etag)
            .timeout(Constant.Common.NETWORK_TIMEOUT)
            .response()
        val (_, response, result) = downloadFileData

        return when {
            // Redirects and "not modified" answers are handled like a successful download
            response.statusCode in 301..399 -> saveDirectDownload(
                downloadFileData,
                localPath,
                etag,
                view,
                stringUrl,
                originRequest,
                targetFile,
                contentType,
                contentEncoding
            )
            // Any other status reaches the else branch only when Fuel reports a failure.
            result is Result.Success -> saveDirectDownload(
                downloadFileData,
                localPath,
                etag,
                view,
                stringUrl,
                originRequest,
                targetFile,
                contentType,
                contentEncoding
            )
            else -> {
                // No fallback to a local copy here: the WebView receives an empty response.
                Log.d(logTag, "DirectDownload File is not exists both of local and remote , request = $remoteRefrencePath")
                WebResourceResponse(
                    null,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Decides whether the server's answer confirms the cached file or replaces it. A new body is
     * written (encrypted when the file is an encryption target), recorded in the database and in
     * the in-memory list, and returned from memory. The stored content type and encoding are only
     * used when the local file is reused.
     */
    private fun saveDirectDownload(
        downloadFileData: Triple<Request, Response, Result<ByteArray, FuelError>>,
        localPath: String, etag: String,
        view: WebView?, stringUrl: String, originRequest: Any?,
        targetFile: File, contentType: String, contentEncoding: String
    ): WebResourceResponse? {
        // Fuel returns header values as a collection; only the first ETag value is used, and a
        // missing header gives an empty string.
        val eTag = downloadFileData.second.headers["ETag"].firstOrNull() ?: ""

        // Reuse requires a non-empty ETag equal to the one sent and a file still on disk, so a
        // server that sends no ETag always causes a rewrite.
        return if (eTag.isNotEmpty() && eTag == etag && File(localPath).exists()) {
            Log.d(logTag, "ETag is Same and File is exist!! || $localPath")
            loadLocalFile(view, stringUrl, originRequest, targetFile, contentType, contentEncoding)
        } else {
            Log.d(logTag, "ETag is Empty or ETag is Different or File is not exist!! || $localPath")
            val byteData = downloadFileData.second.data
            if (isEncryptionTarget(targetFile)) {
                Encryption.writeEncrypted(byteData, targetFile)
            } else {
                FileUtils.writeByteArrayToFile(targetFile, byteData)
            }

            val mimeType = downloadFileData.second.headers["Content-Type"].firstOrNull() ?: ""
            val encoding = downloadFileData.second.headers["Content-Encoding"].firstOrNull() ?: ""
            // The database row uses the absolute path, while the in-memory list is keyed by
            // localPath.
            HybridData.dbHelper?.directDownloadinsert(
                targetFile.absolutePath,
                eTag,
                mimeType,
                encoding,
                Calendar.getInstance().timeInMillis.toString()
            )

            // Precondition: HybridData.directDownloadData must be non-null here, whereas
            // fetchDirectDownload tolerates a null list. The lock matches the one taken in
            // fetchDirectDownload.
            synchronized(HybridData.directDownloadData!!) {
                if (HybridData.directDownloadData!!.isEmpty()) {
                    // New ids are the list size plus one: the first entry gets "1", and a list of
                    // 3 with no match gets "4".
                    HybridData.directDownloadData!!.add(
                        DirectDownloadModel(
                            "${HybridData.directDownloadData!!.size + 1}",
                            localPath,
                            eTag,
                            mimeType,
                            encoding,
                            Calendar.getInstance().timeInMillis.toString()
                        )
                    )
                } else {
                    var isExist = false
                    // Every entry with this path gets the new ETag; a new entry is added only when
                    // none exists.
                    HybridData.directDownloadData!!.filter { it.file == localPath }.forEach {
                        isExist = true
                        it.etag = eTag
                    }

                    if (!isExist) {
                        HybridData.directDownloadData!!.add(
                            DirectDownloadModel(
                                "${HybridData.directDownloadData!!.size + 1}",
                                localPath,
                                eTag,
                                mimeType,
                                encoding,
                                Calendar.getInstance().timeInMillis.toString()
                            )
                        )
                    }
                }
            }

            WebResourceResponse(
                firstSegment(mimeType),
                encoding,
                ByteArrayInputStream(byteData)
            )
        }
    }

    /**
     * Copies any caller headers, forces Keep-Alive and joins the server URL and path with exactly
     * one slash, so "api/x.do" and "/api/x.do" both request serverUrl + "/api/x.do". The Result is
     * not inspected, and whatever status and body came back are passed to the WebView.
     */
    private fun fetchRemoteResource(remoteRefrencePath: String, headers: Map<String, String>? = null): WebResourceResponse? {
        var requestHeaders = HashMap<String, String>()

        headers?.let {
            requestHeaders = HashMap<String, String>(it)
        }
        requestHeaders["Connection"] = "Keep-Alive"

        val requestUrl = "${HybridConfig.serverUrl}/${remoteRefrencePath.removePrefix("/")}"
        val (_, response, _) = requestUrl
            .httpGet()
            .header(requestHeaders)
            .timeout(Constant.Common.NETWORK_TIMEOUT).response()

        // Parameters after ";" are dropped, so "text/html; charset=UTF-8" becomes "text/html"
        // before it goes through firstSegment.
        val mimeType = response.headers["Content-Type"].firstOrNull()?.split(";")?.first() ?: ""
        val encoding = response.headers["Content-Encoding"].firstOrNull() ?: ""

        return WebResourceResponse(firstSegment(mimeType), encoding, ByteArrayInputStream(response.data))
    }

    /**
     * Like fetchRemoteResource, but the storage path is also stripped and the original URL's query
     * parameters are handed to httpGet, which appends them to the request.
     */
    private fun fetchRemoteWithRequest(remoteReferencePath: String, headers: Map<String, String>?, request: WebResourceRequest) : WebResourceResponse?{
        var requestHeaders = HashMap<String, String>()
        val parameters = mutableListOf<Pair<String, String?>>()

        headers?.let {
            requestHeaders = HashMap<String, String>(it)
        }
        // Each parameter name is listed once; getQueryParameter returns its first value.
        request.url.queryParameterNames.forEach {
            parameters.add(Pair(it, request.url.getQueryParameter(it)))
        }
        requestHeaders["Connection"] = "Keep-Alive"

        val requestUrl = "${HybridConfig.serverUrl}/${remoteReferencePath.removePrefix(HybridData.storagePath).removePrefix("/")}"
        val (_, response, _) = requestUrl
            .httpGet(parameters)
            .header(requestHeaders)
            .timeout(Constant.Common.NETWORK_TIMEOUT).response()

        val mimeType = response.headers["Content-Type"].firstOrNull()?.split(";")?.first() ?: ""
        val encoding = response.headers["Content-Encoding"].firstOrNull() ?: ""
        val data = response.data

        return WebResourceResponse(firstSegment(mimeType), encoding, ByteArrayInputStream(data))
    }

    /**
     * Serves a storage file, with recovery for broken cache entries. Encryption targets are opened
     * through a decrypting stream. If that fails, the file is deleted and either refetched via
     * fetchAndCacheFile or re-resolved through the active policy. Other files flagged by
     * Encryption.isInvalidEncrypted are deleted and the request is routed again from the start.
     * The original request object is cast to WebResourceRequest on API 21+ and to String below.
     */
    private fun loadLocalFile(
        view: WebView?, stringUrl: String, originRequest: Any?,
        targetFile: File, mimeType: String, encoding: String
    ): WebResourceResponse? {
        // The same storage boundary check as resolveResource, because several callers build the
        // File themselves.
        if (!isInsideStorage(targetFile)) {
            Log.d(logTag, "Path is outside of storage, request = ${targetFile.path}")
            return WebResourceResponse(null, null, null)
        }
        if (isEncryptionTarget(targetFile)) {
            try {
                val inputStream = Encryption.openDecrypted(targetFile)
                return WebResourceResponse(firstSegment(mimeType), encoding, inputStream)
            } catch (e: Exception) {
                Log.d(logTag, "Decrypt Fail File = ${targetFile.absolutePath}")
                targetFile.delete()
                return if (needsRefresh(stringUrl)) {
                    fetchAndCacheFile(targetFile)
                } else {
                    // Without a policy there is no source to reload from, so an empty response is
                    // returned.
                    if (HybridConfig.directDownloadPolicy || HybridConfig.securityPolicy) {
                        resolveResource(view, stringUrl, originRequest)!!
                    } else {
                        WebResourceResponse(null, null, null)
                    }
                }
            }
        } else {
            if (Encryption.isInvalidEncrypted(targetFile)) {
                targetFile.delete()
                return if (needsRefresh(stringUrl)) {
                    fetchAndCacheFile(targetFile)
                } else {
                    // The file is gone, so the repeated routing cannot pick up the same file. On
                    // API 21+ originRequest must be the request object, and below that the URL
                    // string, matching the overload that started the request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        shouldInterceptRequest(
                            view,
                            originRequest as WebResourceRequest
                        )!!
                    } else {
                        shouldInterceptRequest(view, originRequest as String)!!
                    }
                }
            } else {
                // Without a caller-supplied type, it is guessed from the extension: "app.js" gives
                // "js" and its MIME type from MimeTypeMap. An unknown extension yields null, which
                // leaves the response's MIME type null.
                val resolvedMimeType = if (mimeType.isNotBlank()) {
                    mimeType
                } else {
                    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(targetFile.toString())
                    if (fileExtension != null) {
                        MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(fileExtension)
                    } else {
                        ""
                    }
                }
                // The open stream is handed to the WebView, which reads it.
                return WebResourceResponse(
                    resolvedMimeType?.let { firstSegment(it) },
                    encoding,
                    FileInputStream(targetFile)
                )
            }
        }
    }

    /**
     * Downloads a file again after its cached copy was deleted. The URL is the server URL,
     * File.separator, then the absolute path without the storage prefix: "/data/www/js/a.js" with
     * storagePath "/data/www/" requests serverUrl + "/js/a.js". The body is written to disk before
     * returning and is served from memory; the Result is not checked.
     */
    private fun fetchAndCacheFile(targetFile: File): WebResourceResponse? {
        val requestUrl = "${HybridConfig.serverUrl}${File.separator}${
            targetFile.absolutePath.removePrefix(HybridData.storagePath)
        }"
        val (_, response, _) = requestUrl
            .httpGet()
            .header("Connection" to "Keep-Alive")
            .timeout(Constant.Common.NETWORK_TIMEOUT)
            .response()

        val data = response.data

        // Encryption targets are written encrypted so that loadLocalFile can decrypt them on the
        // next request.
        if (isEncryptionTarget(targetFile)) {
            Encryption.writeEncrypted(data, targetFile)
        } else {
            val fileOutputStream = FileOutputStream(targetFile)
            fileOutputStream.write(data)
            fileOutputStream.close()
        }

        val mimeType = response.headers["Content-Type"].firstOrNull() ?: ""
        val encoding = response.headers["Content-Encoding"].firstOrNull() ?: ""

        return WebResourceResponse(
            firstSegment(mimeType),
            encoding,
            ByteArrayInputStream(data)
        )
    }

    /**
     * Only active when the framework type is "websquare", compared in lower case. Both the request
     * and the engine path are made relative to storage: with engine path "/websquare/", the
     * request "/websquare/engine/x.js" becomes "websquare/engine/x.js" and matches.
     */
    private fun isWebSquarePath(request: String): Boolean {
        return if (HybridConfig.frameworkType.lowercase(Locale.getDefault()) == "websquare") {
            val relativeRequest = request.removePrefix("file://").removePrefix(HybridData.storagePath).removePrefix("/")
            val websquareRequest = HybridConfig.resourceLocationEnginePath.removePrefix("/")

            relativeRequest.startsWith(websquareRequest)
        } else {
            false
        }
    }

    /**
     * True if the storage-relative path starts with any configured hybrid JS file placed under the
     * hybrid JS directory. For example, directory "/hybrid/" and file "/core.js" give
     * "hybrid/core.js". An empty file list gives false.
     */
    private fun isHybridJsPath(request: String): Boolean {
        val relativePath = request.removePrefix("file://").removePrefix(HybridData.storagePath).removePrefix("/")
        var isContains = false
        HybridData.resourceLocationHybridJSFileList.forEach {
            val resourceLocationHybridJSPath =
                "${HybridConfig.resourceLocationHybridJSPath}${it.removePrefix("/")}".removePrefix(
                    "/"
                )
            isContains = isContains || relativePath.startsWith(resourceLocationHybridJSPath)
        }

        return isContains
    }

    // True when the path is listed in the refresh update model; without a model every path qualifies
    private fun needsRefresh(requestPath: String): Boolean {
        // Only active with the refresh policy. When the security policy is also on, paths accepted
        // by isAllowedPath are excluded because fetchSecureResource already reloads them.
        return if (HybridConfig.refreshUpdatePolicy &&
            (!HybridConfig.securityPolicy || !isAllowedPath(requestPath))
        ) {
            var path = requestPath.removePrefix("file://").removePrefix(HybridData.storagePath)
            if (!path.startsWith("/")) {
                path = "/$path"
            }
            if (!path.contains("?")) {
                HybridData.refreshUpdateModel?.let { modelList ->
                    modelList.any { path == it.path }
                } ?: return true
            } else {
                // The query part is ignored when comparing. This branch requires
                // refreshUpdateModel to be non-null, unlike the one above it, which treats a null
                // model as a match.
                HybridData.refreshUpdateModel!!.any { path.substring(0, path.indexOf("?")) == it.path }
            }
        } else {
            false
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The separator-terminated prefix
     * keeps a sibling such as "/data/www2/x" from passing as inside "/data/www"; the storage root
     * itself also counts as inside.
     */
    private fun isInsideStorage(file: File): Boolean {
        val base = File(HybridData.storagePath).canonicalFile.path
        val target = file.canonicalFile.path
        val prefix = if (base.endsWith(File.separator)) base else "$base${File.separator}"
        return target == base || target.startsWith(prefix)
    }

    /**
     * Matches by suffix after trimming each filter entry: " .do" matches "/api/login.do". Requires
     * serviceFilter to be non-null.
     */
    private fun isServicePath(request: String): Boolean {
        return HybridData.serviceFilter!!.any { request.endsWith(it.trim()) }
    }

    /**
     * Exact match after removing the storage path and one leading slash, so "/hybrid_index.html"
     * matches but "/sub/hybrid_index.html" does not.
     */
    private fun isIndexPage(request: String): Boolean {
        return "hybrid_index.html" == request.removePrefix(HybridData.storagePath).removePrefix("/")
    }

    /**
     * An empty host, as in file URLs parsed with java.net.URL, counts as the app's own; any other
     * host differing from the server URL's host is external.
     */
    private fun isExternalHost(host: String?): Boolean {
        return host != "" && URL(HybridConfig.serverUrl).host != host
    }

    // The file name must match an extension filter; the first rule whose location prefixes the path decides
    private fun isAllowedPath(path: String): Boolean {
        // Splits the path into its directory, including the trailing slash, and its file name. A
        // path with no "/" gives an empty location and uses the whole string as the name.
        val location = path.substring(0, path.lastIndexOf("/") + 1)
        var flag = false
        val fileName = path.substring(path.lastIndexOf("/") + 1, path.length)

        FilterStore.filter.forEach {
            if (fileName.endsWith(it)) {
                FilterStore.ruleTable.forEach {
                    // Each rule is expected to be a map containing a "location" key; its "type"
                    // decides the result.
                    var filter = it as HashMap<String, String>
                    val resolvedLocation = location.removePrefix("file://").removePrefix(
                        HybridData.storagePath.substring(
                            0,
                            HybridData.storagePath.length - 1
                        )
                    )
                    if (resolvedLocation.startsWith(filter["location"]!!)) {
                        flag = filter["type"] == "accept"
                        return flag
                    }
                }
            }
        }

        return flag
    }

    /**
     * Looks for configured font names at the end of the URL path and opens the matching file from
     * the app's "native-font/" assets. Every name is checked, so the last match wins. The result
     * is null when no fonts are configured, nothing matches or the view is null; the request must
     * be non-null whenever fonts are configured.
     */
    private fun openFontStream(view: WebView?, request: WebResourceRequest?): InputStream? {
        var inputStream: InputStream? = null
        HybridConfig.webviewFont?.let { fontFileNameList ->
            val uriPath = URI(request!!.url.toString()).path
            fontFileNameList.forEach {
                if (uriPath.endsWith(it)) {
                    inputStream = view?.context?.assets?.open("native-font/$it")
                }
            }
        }

        return inputStream
    }

    /**
     * String-URL version of openFontStream for the legacy overload. It uses the same asset folder
     * and the same last-match rule, and requires a non-null URL when fonts are configured.
     */
    private fun openFontStreamByUrl(view: WebView?, request: String?): InputStream? {
        var inputStream: InputStream? = null
        HybridConfig.webviewFont?.let { fontFileNameList ->
            val uriPath = URI(request!!).path
            fontFileNameList.forEach {
                if (uriPath.endsWith(it)) {
                    inputStream = view?.context?.assets?.open("native-font/$it")
                }
            }
        }

        return inputStream
    }

}
