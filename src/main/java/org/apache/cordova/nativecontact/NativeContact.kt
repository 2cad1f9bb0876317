/*
 * Lets JavaScript pick a phone contact and receive its display name and number. execute first
 * ensures READ_CONTACTS through checkOrRequestPermissions, which either runs the block at once or
 * parks it in requestedPermissions until onRequestPermissionResult runs and removes it. When
 * permission is granted, "getContact" stores the callback in the callbackContext field and opens
 * the picker with request code 10. onActivityResult answers on that stored context. The field must
 * therefore be set before the picker result arrives.
 */
package org.apache.cordova.nativecontact

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.provider.Settings
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NativeContact : CordovaPlugin()  {

    /**
     * Pending permission callbacks keyed by request code; each entry runs once and is then
     * removed.
     */
    private val requestedPermissions = SparseArray<(Boolean) -> Unit>()
    /**
     * Assigned only on the getContact path, and must be set before onActivityResult reads it.
     */
    lateinit var callbackContext: CallbackContext

    @Throws(JSONException::class)
    override fun onRequestPermissionResult(
            requestCode: Int,
            permissions: Array<String>?,
            grantResults: IntArray
    ) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults)

        // Request codes with no stored entry are ignored.
        requestedPermissions[requestCode]?.let { complete ->
            val rejected = grantResults.any { it == PackageManager.PERMISSION_DENIED }
            complete(!rejected)
            requestedPermissions.remove(requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only request 10 with RESULT_OK reads a contact; a cancel or any other code falls to the
        // 9999 reply below.
        if (requestCode ==10 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // The picked item's URI ends in the row id, e.g. a URI ending "/42" gives "42",
                // which is matched against Data._ID.
                val contactUri = Uri.parse(intent.dataString)
                val contactId = contactUri.lastPathSegment
                val contactCursor = this.cordova.activity.contentResolver.query(
                    ContactsContract.Data.CONTENT_URI
                    , arrayOf(ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
                    , ContactsContract.Data._ID + "=" + contactId, null, null
                )
                // A null or empty cursor ends with an error reply, closing the cursor first when
                // it exists.
                if (contactCursor == null || !contactCursor.moveToFirst()) {
                    contactCursor?.close()
                    callbackContext.error("contact not found")
                    return
                }
                var userName: String?
                var userPhoneNumber: String?
                try {
                    // Indexes 0 and 1 follow the projection order: display name, then phone
                    // number. The finally block closes the cursor even if reading fails.
                    userName = contactCursor.getString(0)
                    userPhoneNumber = contactCursor.getString(1)
                } finally {
                    contactCursor.close()
                }

                try {
                    val contactResult = JSONObject()
                    contactResult.put("resultCode", "0000") // 성공
                    contactResult.put("resultMsg", "성공")
                    contactResult.put("userName", userName)
                    contactResult.put("userPhoneNumber", userPhoneNumber)
                    callbackContext.success(contactResult)
                } catch (exJson: JSONException) {
                    callbackContext.sendPluginResult(PluginResult(PluginResult.Status.JSON_EXCEPTION))
                } catch (exEtc: Exception) {
                    callbackContext.sendPluginResult(PluginResult(PluginResult.Status.ERROR, exEtc.toString()))
                }
            }
        } else {
            // A cancel is reported on the success callback with code 9999 and empty name and
            // number, not as an error.
            try {
                val cancelResult = JSONObject()
                cancelResult.put("resultCode", "9999") // 사용자취소
                cancelResult.put("resultMsg", "사용자취소")
                cancelResult.put("userName", "")
                cancelResult.put("userPhoneNumber", "")
                callbackContext.success(cancelResult)
            } catch (exJson: JSONException) {
                callbackContext.sendPluginResult(PluginResult(PluginResult.Status.JSON_EXCEPTION))
            } catch (exEtc: Exception) {
                callbackContext.sendPluginResult(PluginResult(PluginResult.Status.ERROR, exEtc.toString()))
            }
        }
    }

    /// 권한 확인 및 요청(메소드 실행권한 획득, 사용자 액션)
    private fun checkOrRequestPermissions(
            permissions: Array<String>,
            permissionGrantedBlock: (Boolean) -> Unit
    ) {
        if (permissions.any { !cordova.hasPermission(it) }) {
            // execute builds a new array on every call, so its identity hash, shifted right by 16,
            // usually gives a different code per request; a non-negative hash yields 0..32767.
            val requestCode = Math.abs(permissions.hashCode()) shr 16
            requestedPermissions.put(requestCode, permissionGrantedBlock)
            cordova.requestPermissions(this, requestCode, permissions)
        } else {
            // Already granted: the block runs synchronously, before execute returns.
            permissionGrantedBlock(true)
        }
    }

    /**
     * Executes the request.
     *
     * @param action           The action to execute.
     * @param args             JSONArray of arguments for the plugin.
     * @param callbackContext  The callback id used when calling back into JavaScript.
     * @return                     Always true.
     */
    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {
        // The permission check runs for every action, so even an unsupported action can trigger a
        // permission prompt first.
        val permissions = arrayOf(android.Manifest.permission.READ_CONTACTS)

        checkOrRequestPermissions(permissions) {
            if (it) {
                if (action == "getContact") {
                    // Saved before the picker starts so onActivityResult can reply to this call.
                    this.callbackContext = callbackContext
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.data = CommonDataKinds.Phone.CONTENT_URI
                    // Code 10 must match the check in onActivityResult.
                    cordova.startActivityForResult(this, intent, 10)

                } else {
                    callbackContext.error("not implemented action : $action")
                }

            } else {
                // The denial is reported right away. The dialog then only offers the app's
                // settings screen, and the neutral button just closes it.
                callbackContext.error("permission denied")
                AlertDialog.Builder(cordova.context)
                        .setMessage("권한설정을 누르신 후 [권한>주소록]를 허용 해주세요.")
                        .setCancelable(false)
                        .setNeutralButton("확인") { _, _ -> }   // 어차피 dismiss
                        .setPositiveButton("권한설정") { _, _->
                            val intent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + cordova.activity.packageName))
                            // Opening settings sends nothing back to JavaScript; after granting,
                            // the user has to call getContact again.
                            cordova.activity.startActivity(intent)
                        }
                        .show()
            }
        }
        // Returns true even when the reply comes later from a permission or activity result.
        return true
    }
}
