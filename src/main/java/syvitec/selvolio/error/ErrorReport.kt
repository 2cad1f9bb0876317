/*
 * Collects seven optional strings that describe a failed request and turns them into one JSON
 * object string through toJson.
 */
package syvitec.selvolio.error

import org.json.JSONObject

/**
 * All fields are fixed at construction except errorLog, which may be replaced before
 * toJson is called.
 */
class ErrorReport(
    private val requestUrl :String?,
    private val errorCode :String?,
    private val errorMessage :String?,
    private var errorSymptom :String?,
    var errorLog :String?,
    private val errorReason :String?,
    private val errorSolution :String? ) {

    /**
     * Builds a fresh JSONObject on each call, so a replaced errorLog appears in the next result;
     * org.json drops a key whose value is null instead of writing null.
     */
    fun toJson() :String{
        val jsonObj = JSONObject()

        jsonObj.put("requesturl", this.requestUrl)
        jsonObj.put("errorCode", this.errorCode)
        jsonObj.put("errorMessage", this.errorMessage)
        jsonObj.put("errorSymptom", this.errorSymptom)
        jsonObj.put("errorLog", this.errorLog)
        jsonObj.put("errorReason", this.errorReason)
        jsonObj.put("errorSolution", this.errorSolution)

        return jsonObj.toString()
    }
}
