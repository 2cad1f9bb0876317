/*
 * Asks the update server for in-app update data on a background thread and reports each outcome to
 * the handler stored in HybridData as numbered messages. doInBackground posts a request whose
 * shape depends on the server type. On success the response goes to the refresh handling, the
 * security-policy parsing, or both, depending on config flags. Refresh handling stores the table
 * and its hash, then either downloads and unzips a resource archive or compares the hash with the
 * saved one. The activity is held only weakly, and zip download failures share one retry counter.
 */
package syvitec.selvolio.update

import android.os.AsyncTask
import android.os.Handler
import android.os.Message
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.error.ErrorReport
import syvitec.selvolio.hybridconfig.HybridConfig
import syvitec.selvolio.model.FilterStore
import syvitec.selvolio.model.HybridData
import syvitec.selvolio.model.TaskResult
import syvitec.selvolio.utility.Log
import syvitec.selvolio.utility.Utility
import syvitec.selvolio.value.Constant
import java.io.BufferedInputStream
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class InAppUpdateTask(private val activityRef: WeakReference<InAppUpdate>)  : AsyncTask<String, Any, String>() {

    private val tag = javaClass.simpleName

    /**
     * The returned string is always empty; outcomes reach the caller only through sendMessage from
     * the request callback.
     */
    override fun doInBackground(vararg param: String): String {

        val url: String
        val body: JSONObject   =   JSONObject()

        // For the 'selvolio' server a JSON body names the app, method 'iauinfo' and both policy
        // flags; otherwise the app ID goes in the query string and a leading '/' is stripped, so a
        // refreshUpdateURL of '/r' gives '<serverUrl>/r?appID=<id>'.
        if(HybridConfig.serverType == "selvolio") {
            body.put("appID", HybridConfig.appId)
            body.put("method", "iauinfo")
            body.put("refreshUpdate", HybridConfig.refreshUpdatePolicy)
            body.put("securityPolicy",HybridConfig.securityPolicy)
            url = HybridConfig.serverUrl + "/selvolio"
        }else{
            url     =   HybridConfig.serverUrl  +   "/"   +
                    HybridConfig.refreshUpdateURL.removePrefix("/")   +   "?appID=" + HybridData.appId
        }

        // In the non-'selvolio' case nothing was put into body, so '{}' is posted.
        val sendData = body.toString().toByteArray()

        url.httpPost()
                .timeout(Constant.Common.NETWORK_TIMEOUT)
                .body(sendData)
                .response { _, response, result ->
                    when(result){
                        is Result.Failure -> {
                            val errorMsg00      : String?               =   activityRef.get()?.resources?.getString(activityRef.get()!!.getResourceID("error_N004", "string"))
                            val errorField01    : String                =   "Http Error Code = ${response.statusCode}"
                            val errorField02    : String                =   response.data.toString(charset("utf-8"))
                            val errorReport     : ErrorReport           =   ErrorReport(url, "N004", errorMsg00, errorField01, errorField02, "Refresh Server Error", "Server Internal Error")
                            // Message 8 ends the update step; on failure it carries an N004 report
                            // with the HTTP status and the raw response body decoded as UTF-8.
                            sendMessage(8, TaskResult(false, errorReport))
                        }
                        is Result.Success -> {
                            // Both branches can run for one response, so the handler may receive a
                            // message from each.
                            if(HybridConfig.refreshUpdatePolicy == true){
                                handleRefreshResponse(response.data, response.headers)
                            }
                            if(HybridConfig.securityPolicy){
                                parseSecurityPolicy(response.data)
                            }
                        }
                    }
        }

        return ""
    }

    private fun parseSecurityPolicy(data : ByteArray) {
        var jsonObj :JSONObject?    =   null
        Log.d(tag,"SecurityPolicy Parsint Start!!")
        // When the refresh policy is on, the refresh entry occupies index 0 of the response array
        // and the security entry sits at index 1; otherwise it sits at index 0.
        if(HybridConfig.refreshUpdatePolicy){
            jsonObj = JSONArray(data.toString(charset("utf-8"))).getJSONObject(1)
        }else{
            jsonObj = JSONArray(data.toString(charset("utf-8"))).getJSONObject(0)
        }
        // Both lists are replaced rather than appended to, so each response fully overrides
        // earlier filters and rules.
        FilterStore.instance.filter = ArrayList()
        FilterStore.instance.ruleTable = ArrayList<HashMap<String,String>>()
        val t           = jsonObj!!.getString("securityPolicyFilter")
        // The filter is ';'-separated with optional outer ';', so ';a;b;' gives ['a', 'b']; an
        // empty string yields one empty entry.
        var list        = t.removePrefix(";").removeSuffix(";").split(";")
        FilterStore.instance.filter!!.addAll(list)
        var arr             = jsonObj.getJSONArray("securityPolicyRuleTable")
        val arrayLength     = arr.length()
        // Each rule keeps only 'type' and 'location'; getString throws if either key is missing.
        for(idx in 0 until arrayLength){
            val map  = HashMap<String,String>()
            val tmp  = arr.getJSONObject(idx)
            map["type"]       = tmp.getString("type")
            map["location"]   = tmp.getString("location")
            FilterStore.instance.ruleTable!!.add(map)
        }
        Log.d(tag,"SecurityPolicy Parsing Finish!!")
        // Message 23 reports that the security policy has been loaded.
        sendMessage(23, TaskResult(true, null))
    }

    private fun handleRefreshResponse(data : ByteArray, headers : Headers){
        var jsonObj :JSONObject?    =   null
        var refreshHashTable: String

        // The 'selvolio' server wraps the table in a JSON array at index 0; other servers send the
        // table as the raw body.
        if(HybridConfig.serverType == "selvolio"){
            jsonObj     =   JSONArray(data.toString(charset("utf-8"))).getJSONObject(0)
            refreshHashTable = jsonObj!!.getString("refreshUpdateHashTable")
        }else{
            refreshHashTable = data.toString(charset("utf-8"))
        }

        // A blank table ends the step with success message 8 and no update.
        if(!refreshHashTable.trim().isBlank()) {

            HybridData.refreshTableString = refreshHashTable.trim()
            // The hash is taken of the untrimmed table, while the stored string is trimmed.
            HybridData.refreshTableHash = Utility.Encoding.HexDigest.instance.hashTextToHex(refreshHashTable)

            var zipResourcePath: String?        =   null
            var res                             =   activityRef.get()!!

            // For 'selvolio' the zip path comes from the JSON; otherwise it is the first
            // 'zipResourcePath' header value, or empty when the header is absent.
            if(HybridConfig.serverType == "selvolio"){
                zipResourcePath = jsonObj!!.getString("refreshUpdateZipResourcePath")
            }else {
                if(headers.containsKey("zipResourcePath")){
                    val paths = headers.get("zipResourcePath")
                    zipResourcePath = paths.firstOrNull()
                }else{
                    zipResourcePath = ""
                }
            }

            // The archive is fetched only when the 'firstrefresh' preference is true (its
            // default), no local resource copy has run, and a zip path exists; the request always
            // targets the 'selvolio' endpoint and sends the table hash as ziphash.
            if (res.getBooleanSharedPreference("hybridData","firstrefresh", true)!!
                && ! HybridData.localReourceCopyExec && !(zipResourcePath.isNullOrBlank())) {

                val body: JSONObject = JSONObject()
                body.put("appID", HybridConfig.appId)
                body.put("method", "refreshzipstream")
                body.put("ziphash", HybridData.refreshTableHash)

                val url: String = HybridConfig.serverUrl.toString() + "/" + "selvolio"
                downloadRefreshZip(url, body)
            } else {
                HybridData.refreshTableHash = Utility.Encoding.HexDigest.instance.hashTextToHex(refreshHashTable)
                val refreshTableHash : String?   =   res.getStringSharedPreference("hybridData","refreshTableHash", "")
                // A hash that differs from the saved one sends message 13 with the raw table for
                // the handler to act on; a match ends with success message 8.
                if(refreshTableHash != HybridData.refreshTableHash){
                    sendMessage(13,refreshHashTable)
                }else{
                    sendMessage(8,TaskResult(true,null))
                }
            }
        }
        else{
            Log.d(tag,"Refresh Hash Table is Empty!!!!")
            sendMessage(8,TaskResult(true,null))
        }
    }

    /**
     * Shared by every retry of the download and reset only when the limit is reached.
     */
    private var retryCount  =   0

    // Retries the zip download up to five times, one second apart, then reports an error
    private fun retryRequest(url:String, body : JSONObject){

        // Counting the first call, one download can make up to six attempts before the F004
        // report.
        if(retryCount < 5){
            retryCount++
            CoroutineScope(Dispatchers.Default).launch {
                delay(1000)
                downloadRefreshZip(url, body)
            }
        }else{
            retryCount  =   0
            val res = activityRef.get()!!
            val errorMsg00      : String        =   res.resources.getString(res.getResourceID("error_F004", "string"))
            val errorField01    : String        =   ""
            val errorField02    : String        =   ""
            val errorFix        : String        =   "Please Check Refresh ZIP File in Server, zipHash = " + HybridData.refreshTableHash
            val errorReport     : ErrorReport   =   ErrorReport(url, "F004", errorMsg00, errorField01, errorField02,
                    "Extract Zip Fail", errorFix)
            sendMessage(8, TaskResult(false, errorReport))
        }
    }

    private fun downloadRefreshZip(url:String, body:JSONObject)  {
        Log.d(tag,"DownloadRefreshZip!!!")

        val bodyStr = body.toString()
        val sendData = bodyStr.toByteArray()

        url.httpPost()
            .timeout(Constant.Common.NETWORK_TIMEOUT)
            .body(sendData)
            .response{ _, response, result ->
                when(result){
                    is Result.Failure  ->   {
                        retryRequest(url, body)
                    }
                    is Result.Success  ->   {
                        // Unzipping runs on a background coroutine, reading through a 6144-byte
                        // buffer into HybridData.storagePath; a false result is retried the same
                        // way as a network failure.
                        CoroutineScope(Dispatchers.Default).launch {
                            var unzipResult = withContext(CoroutineScope(Dispatchers.Default).coroutineContext) {
                                Utility.unzipStream( BufferedInputStream(response.data.inputStream(), 1024 * 6), HybridData.storagePath)
                            }

                            if(unzipResult){
                                sendMessage(8,TaskResult(true,null))
                            }else{
                                retryRequest(url,body)
                            }
                       }
                     }
                 }
            }
    }

    /**
     * Builds a Message with what = flag and obj = data; if no handler is registered, the message
     * is silently dropped.
     */
    private fun sendMessage(flag : Int, data : Any?){
        val msgHandler      : Handler?      =   HybridData.inAppUpdateHandler
        val nextMsg         : Message       =   Message()
        nextMsg.what        = flag
        nextMsg.obj         = data
        msgHandler?.sendMessage(nextMsg)
    }
}
