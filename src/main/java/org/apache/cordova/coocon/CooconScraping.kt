/*
 * Exposes a single Cordova action that runs a scraping job through SASManager once the needed
 * storage or media permission is granted. execute chooses the permission by Android version and
 * goes through checkOrRequestPermissions, which either calls back at once or parks the callback in
 * requestedPermissions until onRequestPermissionResult delivers the user's answer. run then
 * configures the shared SASManager, registers the decryptor under the name "Crypto", streams
 * progress as kept callbacks and finally answers with the job output.
 */
package org.apache.cordova.coocon

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import kr.co.coocon.sasapi.SASManager
import kr.co.coocon.sasapi.common.SASEnvironment
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

class CooconScraping : CordovaPlugin()  {

  /**
   * Fetched from SASManager on the first run and reused by later runs of this plugin instance.
   */
  private var mgr: SASManager? = null
  /**
   * Built lazily the first time run registers it, so one decryptor serves every run of this plugin
   * instance.
   */
  private val crypto: TransKeyForServerDecrypto by lazy {
       TransKeyForServerDecrypto(
           byteArrayOf(),
           byteArrayOf()
       ).apply {
           setPrefix("")
       }
   }

  fun run(callbackContext: CallbackContext, opt: JSONObject) {
    // opt is the first element of the action's argument array; inputString must itself be JSON
    // with a Job field, or getString throws JSONException.
    val inputString: String = opt.getString("inputString")
    val job = JSONObject(inputString).getString("Job")
    arrayOf("", "").contains(job)
    // prepare
    SASManager.initInstance()
    SASManager.setContext(cordova.activity)
    SASManager.setDebugMode(true)
    if (mgr == null) {
      mgr = SASManager.getInstance()
    }

    val keychainPath = "/data/data/com.example.mobileapp/NPKI/"
    val defalutKeychainPath = "/data/data/com.example.mobileapp/"
    // Appends both keychain directories after whatever certificate locations are already
    // configured, joined by semicolons, so the existing entries stay first.
    SASEnvironment.setString(
      "_SAS_CONFIG_LOCATION_OF_CERTIFICATE",
      SASEnvironment.getString("_SAS_CONFIG_LOCATION_OF_CERTIFICATE")
        .toString() + ";" + keychainPath + ";" + defalutKeychainPath
    )

    mgr!!.let { sasManager ->
      sasManager.setObject(crypto, "Crypto")
      // The completion listener answers the callback once with {"result": output}; it ends the
      // exchange after the progress messages.
      sasManager.addSASRunCompletedListener { _, output ->
        callbackContext.success(JSONObject().put("result", output))
      }
      sasManager.addSASRunStatusChangedListener { _, percent ->
        run {
          val pluginResult =
            PluginResult(PluginResult.Status.OK, JSONObject().put("percent", percent))
          // Without keep-callback, Cordova would drop the callback after the first percent update
          // and the final result could not be delivered.
          pluginResult.setKeepCallback(true)
          callbackContext.sendPluginResult(pluginResult)
        }
      }
      // The input's hash code is the run identifier, so identical inputs get the same identifier.
      sasManager.run(inputString.hashCode(), inputString)
    }
  }

  override fun execute(action: String, args: JSONArray?, callbackContext: CallbackContext): Boolean {
    // API 33 and later check READ_MEDIA_IMAGES; older versions check WRITE_EXTERNAL_STORAGE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      checkOrRequestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES)) {
        if(it && action == "run")
          run(callbackContext, args!!.getJSONObject(0))
        else if(!it)
          callbackContext.error("permission is not granted")
      }
    }
    else {
      checkOrRequestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        if(it && action == "run")
          run(callbackContext, args!!.getJSONObject(0))
        else if(!it)
          callbackContext.error("permission is not granted")
      }
    }

    // Returns true before any permission answer arrives; results reach JavaScript later through
    // callbackContext.
    return true
  }

  private fun checkOrRequestPermissions(permissions: Array<String>, permissionGrantedBlock: (allPermissionsGranted: Boolean) -> Unit) {
      // 먼저 모든 퍼미션이 사용 가능한 지 확인
      // 확인한 결과 모두 승인되어있다면 true 리턴
      // 그렇지 않다면 아래쪽 코드로 진행
      if (permissions.all { permission ->
              cordova.hasPermission(permission)
          }) {
          // 모든 퍼미션이 승인되었음을 전달
          // 함수 종료
          permissionGrantedBlock(true)
          return
      }

      // 사용자에게 해당 권한을 가지고 있지 않음을 알리고 권한 획득을 요청
      // 요청 결과를 Key-Value 쌍으로 저장하기 위해 퍼미션 배열로 계산한 요청 코드를 키로 사용
      // 또한 사용자가 입력한 요청 결과에 따른 동작을 수햏라기 위한 콜백을 저장
      val requestCode = Math.abs(permissions.hashCode()) shr 16
      // The code comes from the array's identity hash, made non-negative and shifted right 16
      // bits: hash 0x12345678 becomes 0x1234, that is 4660, while Int.MIN_VALUE stays negative and
      // gives -32768.
      requestedPermissions.put(requestCode, permissionGrantedBlock)
      cordova.requestPermissions(
          this,
          requestCode,
          permissions
      )
  }

  /**
   * Pending permission callbacks keyed by request code; each entry is removed once its result is
   * delivered.
   */
  private val requestedPermissions = SparseArray<(allPermissionsGranted: Boolean) -> Unit>()
/**
 * A result whose code has no stored callback is ignored. Any denied entry counts as refusal, and
 * an empty grantResults array counts as all granted.
 */
override fun onRequestPermissionResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
) {
    super.onRequestPermissionResult(requestCode, permissions, grantResults)

    // 결과 콜백을 가져옴
    val permissionsGrantedWorkItem = requestedPermissions.get(requestCode)
        ?: return

    // 모든 권한이 승인되었는지 검사
    val allPermissionsGranted = !grantResults.any { result ->
        result == PackageManager.PERMISSION_DENIED
    }

    // 모든 권한이 승인되었는지 콜백으로 전달
    permissionsGrantedWorkItem(allPermissionsGranted)

    // 실행이 완료된 퍼미션 요청을 삭제
    requestedPermissions.remove(requestCode)
}

}
