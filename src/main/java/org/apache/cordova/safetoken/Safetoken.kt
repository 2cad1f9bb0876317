/*
 * Connects Cordova JavaScript calls to a SafetokenClient that stores a token under a PIN, signs
 * challenge data, and binds pattern or biometric credentials to that token. execute picks a branch
 * by action name and parses a JSON object from the first argument. It rejects empty required
 * fields with code 1111 and looks up the token by uid and org. It then either acts at once or
 * opens a pattern dialog or biometric prompt whose callback reports the outcome later. Every
 * outcome goes through resultCallbackMsg, which turns a four-digit code into a JSON reply with
 * resultCode, resultMsg and, when present, signedData. The PIN branch must run first, because most
 * other branches report 2002 when getToken finds nothing.
 */
package org.apache.cordova.safetoken

import android.os.Build

import androidx.fragment.app.FragmentActivity

import com.garrara.oksavingbank.util.BaseLog
import com.garrara.oksavingbank.util.Util

import dravetra.safetoken.SafetokenClient
import dravetra.safetoken.SafetokenProof
import dravetra.safetoken.biometric.BiometricUtils
import dravetra.safetoken.biometric.SafetokenBiometricAuth
import dravetra.safetoken.biometric.SafetokenBiometricAuthCallback

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.apache.cordova.safetoken.prompt.PatternPrompt
import org.apache.cordova.safetoken.prompt.PatternPromptCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state of its own: each call fetches the shared client with
 * SafetokenClient.getInstance(activity). Each reply is sent through the CallbackContext that came
 * with that call.
 */
class Safetoken : CordovaPlugin() {

    /**
     * Action names that JavaScript must pass exactly as written; execute compares them with ==,
     * and an action matching none of them makes execute return false.
     */
    private val registPinNumber = "registPinNumber"
    private val checkPinNumber = "checkPinNumber"
    private val removePinNumber = "removePinNumber"
    private val checkToken = "checkToken"

    private val registPattern = "registPattern"
    private val checkPattern = "checkPattern"
    private val removePattern = "removePattern"

    private val registBioCert = "registBioCert"
    private val checkBioCert = "checkBioCert"
    private val removeBioCert = "removeBioCert"
    private val checkBioCertPolicy = "checkBioCertPolicy"

    /**
     * Each branch sends at least one result through callbackContext, either before returning or
     * later from a dialog or prompt callback. A required key missing from the JSON makes getString
     * throw, so that case lands in the branch's catch and reports that branch's own code rather
     * than 1111.
     */
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext): Boolean {

        if (action == registPinNumber) {
            try {
                // The first array element is parsed as JSON object text; a missing element or
                // invalid text throws and is reported through the catch below.
                var jsonParam: JSONObject = JSONObject(args.getString(0))
                var type = jsonParam.getString("type")
                var token = jsonParam.getString("token")
                var pinNumber = jsonParam.getString("pinNumber")
                // An empty required field stops here with 1111, before the client is touched.
                if (type == "" ||
                    token == "" ||
                    pinNumber == ""
                ) {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                // Any failure from storing the token, or from parsing above, is caught and
                // reported as 2000.
                safetokenClient.storeToken(token, pinNumber)

                resultCallbackMsg("0000", "", callbackContext)
            } catch (e: Exception) {
                resultCallbackMsg("2000", "", callbackContext)
            }
            return false
        } else if (action == checkPinNumber) {
            try {
                var jsonParam: JSONObject = JSONObject(args.getString(0))
                var signData = jsonParam.getString("signData")
                var random = jsonParam.getString("random")
                var uid = jsonParam.getString("uid")
                var org = jsonParam.getString("org")
                var pinNumber = jsonParam.getString("pinNumber")

                // All five fields are required; org must also be non-empty because it is half of
                // the token lookup key.
                if (signData == "" ||
                    random == "" ||
                    uid == "" ||
                    org == "" ||
                    pinNumber == ""
                ) {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                //복호화
                val seedKey = "AES_KEY_16_BYTES"
                // pinNumber arrives as ciphertext: it is decoded by Util.getBase6DecodeByteArray
                // and then AES/CBC/PKCS5-decrypted. The same literal bytes serve as both key and
                // IV, so the sender must encrypt with both. Both must be 16 bytes long, otherwise
                // init throws and the call reports 2003.
                val sk = SecretKeySpec(seedKey.toByteArray(), "AES")
                val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
                c.init(Cipher.DECRYPT_MODE, sk, IvParameterSpec(seedKey.toByteArray(Charset.forName("UTF-8"))))
                var decrypted = c.doFinal(Util.getBase6DecodeByteArray(pinNumber)) // 복호화
                val decryptStr = String(decrypted, Charset.forName("UTF-8"))
                // The decrypted text is read from its end: 14 digits of yyyyMMddHHmmss time, then
                // 4 index digits, with everything before them as the key. For a 30-character text,
                // the key is characters 0–11, the time is 12–25 and the index is 26–29. Text
                // shorter than 18 characters, or non-digit time or index, throws and reports 2003.
                var key: String = decryptStr.substring(0, decryptStr.length - 18)
                var time: String = decryptStr.substring(decryptStr.length - 18, decryptStr.length - 4)
                var lTime: Long = time.toLong()
                var indexNo: String = decryptStr.substring(decryptStr.length - 4)
                var iIndexNo = indexNo.toInt()

                // Formats the current time in the same 14-digit layout as the embedded timestamp,
                // so the two numbers have the same form.
                val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                var currentDate: Long = sdf.format(System.currentTimeMillis()).toLong()

                // The token is looked up by the uid and org pair; null means no token was stored
                // for it, which is reported as 2002.
                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                val safetokenRef = safetokenClient.getToken(uid, org)

                if (safetokenRef == null) {
                    resultCallbackMsg("2002", "", callbackContext)
                    return true
                }

                // Signs the signData bytes (Kotlin's toByteArray uses UTF-8) against the random
                // challenge. The key recovered from the decrypted PIN unlocks the token; a wrong
                // key or any signing error reports 2003.
                var signRst = safetokenClient.sign(safetokenRef, random, key, signData.toByteArray())
                var signedData: String = signRst.toString()
                // The proof's string form travels back in the signedData field, which
                // resultCallbackMsg adds only for non-empty text.
                resultCallbackMsg("0000", signedData, callbackContext)
            } catch (e: Exception) {
                resultCallbackMsg("2003", "", callbackContext)
            }
            return false
        } else if (action == checkToken) {
            // Only reports whether a token exists for uid and org. This catch reports 1111, so
            // here a missing JSON key looks the same as an empty field.
            try {
                var jsonParam: JSONObject = JSONObject(args.getString(0))
                var uid = jsonParam.getString("uid")
                var org = jsonParam.getString("org")
                if (uid == "" || org == "") {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                val safetokenRef = safetokenClient.getToken(uid, org)

                if (safetokenRef == null) {
                    resultCallbackMsg("2002", "", callbackContext)
                    return true
                }

                resultCallbackMsg("0000", "", callbackContext)
            } catch (e: Exception) {
                resultCallbackMsg("1111", "", callbackContext)
            }
            return false
        } else if (action == removePinNumber) {
            try {
                var jsonParam = JSONObject(args.getString(0))
                val type = jsonParam.getString("type")
                var uid = jsonParam.getString("uid")
                var org = jsonParam.getString("org")
                // type is required but the removal depends only on uid and org.
                if (type == "" || uid == "" || org == "") {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                val safetokenRef = safetokenClient.getToken(uid, org)

                // getToken's result goes to removeToken without a null check. A true return
                // reports 0000, false reports 2004, and an exception reports 2003.
                var reqRst = safetokenClient.removeToken(safetokenRef)
                if (reqRst) {
                    BaseLog.d("Safetoken", "dev removePinNumber Success : ")
                    resultCallbackMsg("0000", "", callbackContext)
                } else {
                    resultCallbackMsg("2004", "", callbackContext)
                }
            } catch (e: Exception) {
                resultCallbackMsg("2003", "", callbackContext)
            }
            return false
        } else if(action == registPattern){
            try {
                var jsonParam = JSONObject(args.getString(0))
                val title = jsonParam.getString("title")
                val type = jsonParam.getString("type")
                var uid = jsonParam.getString("uid")
                var org = jsonParam.getString("org")
                var pinNumber = jsonParam.getString("pinNumber")
                val forgotGuideDisplayYN = jsonParam.getString("forgotGuideDisplayYN")
                val otherLoginGuideDisplayYN = jsonParam.getString("otherLoginGuideDisplayYN")
                val otherLoginGuideText = jsonParam.getString("otherLoginGuideText")
                // closeYn defaults to "Y" when the key is absent or JSON null; it controls the
                // dialog's close button.
                val closeYn = if (jsonParam.isNull("closeYn")) "Y" else jsonParam.getString("closeYn")

                // org is not in this list, so an empty org still reaches getToken; a null token
                // then reports 2002.
                if (type == "" ||
                    title == "" ||
                    uid == "" ||
                    pinNumber == "" ||
                    forgotGuideDisplayYN == "" ||
                    otherLoginGuideDisplayYN == "" ||
                    otherLoginGuideText == ""
                ) {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                val safetokenRef = safetokenClient.getToken(uid, org)
                if (safetokenRef == null) {
                    resultCallbackMsg("2002", "", callbackContext)
                    return true
                }

                // Type 11 registers a first pattern and is refused with 3000 if one is already
                // bound. Type 12 changes an existing pattern and is refused with 3001 if none is
                // bound.
                if (type == "11") {
                    //등록
                    if (safetokenRef.bindPattern()) {
                        resultCallbackMsg("3000", "", callbackContext)
                        return true
                    }

                    // The dialog receives the client, the token and the PIN through
                    // setCredentialForStore, so it can store the credential once the user enters a
                    // pattern. The result comes later through the callback below.
                    var prompt = PatternPrompt.createStoreCredentialDialog(
                        title,  //타이틀
                        "",
                        forgotGuideDisplayYN,
                        otherLoginGuideDisplayYN,
                        otherLoginGuideText
                    )
                        .setSafetokenClient(safetokenClient)    //safetokenClient instane
                        .setSafetokenRef(safetokenRef)          //safetokenRef
                        .setCredentialForStore(pinNumber)    //등록할 데이터를 입력한다.
                        .setCloseYn(closeYn)                    //x 버튼 여부

                    //콜백
                    prompt.setPatternPromptCallback(object : PatternPromptCallback() {
                        // Every callback dismisses the dialog before reporting, so the dialog is
                        // gone when JavaScript receives the result.
                        override fun onStoreCredential() {
                            prompt.dismiss()
                            resultCallbackMsg("0000", "", callbackContext)
                        }

                        override fun onError(code: Int, count: Int, max: Int) {
                            prompt.dismiss()
                            // The dialog's numeric error code is passed on as the resultCode.
                            // resultCallbackMsg supplies the message when the code is in its table
                            // and leaves it empty otherwise.
                            resultCallbackMsg("" + code, "", callbackContext)
                        }

                        override fun onCancel() {
                            prompt.dismiss()
                            resultCallbackMsg("9999", "", callbackContext)
                        }
                    })
                    // Showing the dialog needs a FragmentActivity; a failed cast throws and
                    // reports 2000. Otherwise execute returns true while the user works in the
                    // dialog.
                    prompt.show(
                        (this.cordova.activity as FragmentActivity).supportFragmentManager,
                        PatternPrompt::class.java.getName()
                    )
                } else if (type == "12") {
                    //재등록
                    if (!safetokenRef.bindPattern()) {
                        resultCallbackMsg("3001", "", callbackContext)
                        return true
                    }

                    // The change dialog gets no credential to store; it works from the token
                    // already bound to a pattern.
                    var prompt = PatternPrompt.createChangePatternDialog(
                        title,
                        "",
                        forgotGuideDisplayYN,
                        otherLoginGuideDisplayYN,
                        otherLoginGuideText
                    )
                        .setSafetokenClient(safetokenClient)
                        .setSafetokenRef(safetokenRef)
                        .setCloseYn(closeYn)

                    prompt.setPatternPromptCallback(object : PatternPromptCallback() {

                        // Reports 3003, which resultCallbackMsg labels as the pattern failure
                        // limit being exceeded.
                        override fun onExceedFail(count: Int, max: Int) {
                            prompt.dismiss()
                            resultCallbackMsg("3003", "", callbackContext)
                        }

                        override fun onStoreCredential() {
                            prompt.dismiss()
                            resultCallbackMsg("0000", "", callbackContext)
                        }

                        override fun onError(code: Int, count: Int, max: Int) {
                            prompt.dismiss()
                            resultCallbackMsg("" + code, "", callbackContext)
                        }

                        override fun onCancel() {
                            prompt.dismiss()
                            resultCallbackMsg("9999", "", callbackContext)
                        }
                    })

                    prompt.show(
                        (this.cordova.activity as FragmentActivity).supportFragmentManager,
                        PatternPrompt::class.java.getName()
                    )
                }
            } catch (e: java.lang.Exception) {
                // Exceptions thrown while setting up either dialog report 2000; errors raised
                // inside the dialog come through onError instead.
                BaseLog.d("Safetoken", "Exception : " + e.message)
                resultCallbackMsg("2000", "", callbackContext)
                return false
            }
        } else if(action == checkPattern){
            try {
                var jsonParam: JSONObject = JSONObject(args.getString(0))
                val title = jsonParam.getString("title")
                var signData = jsonParam.getString("signData")
                var random = jsonParam.getString("random")
                var uid = jsonParam.getString("uid")
                var org = jsonParam.getString("org")
                val forgotGuideDisplayYN = jsonParam.getString("forgotGuideDisplayYN")
                val otherLoginGuideDisplayYN = jsonParam.getString("otherLoginGuideDisplayYN")
                val otherLoginGuideText = jsonParam.getString("otherLoginGuideText")
                val closeYn = if (jsonParam.isNull("closeYn")) "Y" else jsonParam.getString("closeYn")

                BaseLog.e("jsonParam :: $jsonParam")

                // org is not in this list; an empty org is still used for the lookup, and a
                // missing token reports 2002.
                if (title == "" ||
                    uid == "" ||
                    random == "" ||
                    signData == "" ||
                    forgotGuideDisplayYN == "" ||
                    otherLoginGuideDisplayYN == "" ||
                    otherLoginGuideText == ""
                ) {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                val safetokenRef = safetokenClient.getToken(uid, org)
                if (safetokenRef == null) {
                    resultCallbackMsg("2002", "", callbackContext)
                    return true
                }

                // Signing with a pattern requires a pattern already bound to this token; without
                // one the call reports 3001.
                if (!safetokenRef.bindPattern()) {
                    //패턴 미등록
                    resultCallbackMsg("3001", "", callbackContext)
                    return true
                }
                // The dialog is given the random challenge and the data to sign, and it produces
                // the proof once the user enters the correct pattern.
                var prompt = PatternPrompt.createGenerateSignDialog(
                    title, //타이틀
                    "",
                    forgotGuideDisplayYN,
                    otherLoginGuideDisplayYN,
                    otherLoginGuideText
                )
                    .setSafetokenClient(safetokenClient)    //safetokenClient instane
                    .setSafetokenRef(safetokenRef)          //safetokenRef
                    .setRandomForSign(random)               //서명 challenge값을 입력한다.
                    .setMsgForSign(signData)                //서명할 데이터를 입력한다.
                    .setCloseYn(closeYn)                    //x 버튼 여부

                //콜백
                prompt.setPatternPromptCallback(object : PatternPromptCallback() {

                    override fun onExceedFail(count: Int, max: Int) {
                        prompt.dismiss()
                        resultCallbackMsg("3003", "", callbackContext)
                    }

                    // The proof's string form is returned as signedData with code 0000; the msg
                    // argument is not used.
                    override fun onGenerateSign(proof: SafetokenProof, msg: String) {
                        prompt.dismiss()
                        resultCallbackMsg("0000", proof.toString(), callbackContext)
                    }

                    override fun onError(code: Int, count: Int, max: Int) {
                        prompt.dismiss()
                        resultCallbackMsg("" + code, "", callbackContext)
                    }

                    override fun onCancel() {
                        prompt.dismiss()
                        resultCallbackMsg("9999", "", callbackContext)
                    }
                })
                prompt.show(
                    (this.cordova.activity as FragmentActivity).supportFragmentManager,
                    PatternPrompt::class.java.getName()
                )
            } catch (e: java.lang.Exception) {
                // Any exception while building or showing the sign dialog reports 3007.
                resultCallbackMsg("3007", "", callbackContext)
            }

        } else if(action == removePattern){
            try {
                var jsonParam: JSONObject = JSONObject(args.getString(0))
                val title = jsonParam.getString("title")
                var uid = jsonParam.getString("uid")
                var org = jsonParam.getString("org")

                // Only title and uid are required; org may be empty.
                if (title == "" || uid == "") {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                val safetokenRef = safetokenClient.getToken(uid, org)
                // The token is not null-checked, and the call's result is not examined. 0000 is
                // reported unless an exception is thrown, which reports 3009.
                safetokenClient.removePatternCredential(safetokenRef)
                BaseLog.d("Safetoken", "AppTest removePattern Success :")
                resultCallbackMsg("0000", "", callbackContext)
            } catch (e: java.lang.Exception) {
                BaseLog.d("Safetoken", "Exception : " + e.message)
                resultCallbackMsg("" + "3009", "", callbackContext)
                return false
            }
        } else if(action == registBioCert){
            BaseLog.d("Safetoken", "registBioCert : ")
            try {
                val json = JSONObject(args.getString(0))
                var title = json.getString("title")
                var uid = json.getString("uid")
                var org = json.getString("org")
                var pinNumber = json.getString("pinNumber")

                // org is not required here, and the token is not null-checked before it is handed
                // to storeCredential.
                if (title == "" || uid == "" || pinNumber == "") {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                val safetokenRef = safetokenClient.getToken(uid, org)

                // Opens the system biometric prompt with the given title, a cancel button and
                // fingerprint forced. On success the PIN is stored as the biometric credential for
                // this token.
                SafetokenBiometricAuth(this.cordova.activity)
                    .setTitle(title)
                    .setNegativeButton("취소")
                    .setForceFingerprint(true)
                    .storeCredential(
                        safetokenClient, safetokenRef, pinNumber,
                        this.cordova.activity as FragmentActivity,
                        object : SafetokenBiometricAuthCallback {
                            // Reports 4008. Like every 4000–4999 code, it leaves the JavaScript
                            // callback open for further results.
                            override fun invalidateBiometric() {
                                resultCallbackMsg("4008", "", callbackContext)
                            }

                            override fun onStoreCredential() {
                                BaseLog.d("Safetoken", "AppTest onStoreCredential 0000 : ")
                                resultCallbackMsg("0000", "", callbackContext)
                            }

                            override fun onCancel() {
                                resultCallbackMsg("9999", "", callbackContext)
                            }

                            // Maps prompt error codes to plugin codes: 20002 becomes 4001, 20003
                            // becomes 4005, 20005 and 20006 become 4003, and 20007 becomes 4004.
                            // Any other code sends no result.
                            override fun onError(code: Int, errString: String) {
                                BaseLog.d("Safetoken", "errString : $errString")
                                if (code == 20002) resultCallbackMsg("4001", "", callbackContext)
                                if (code == 20003) resultCallbackMsg("4005", "", callbackContext)
                                if (code == 20005) resultCallbackMsg("4003", "", callbackContext)
                                if (code == 20006) resultCallbackMsg("4003", "", callbackContext)
                                if (code == 20007) resultCallbackMsg("4004", "", callbackContext)
                            }

                            // Each failed attempt reports 4009 with the count as the message. For
                            // example, a count of 2 sends resultCode 4009 with resultMsg "2". The
                            // callback stays open, so a later success or error still reaches
                            // JavaScript.
                            override fun onFail(count: Int) {
                                resultCallbackMsg("4009", "$count", callbackContext)
                            }
                        }
                    )
            } catch (e: java.lang.Exception) {
                // Exceptions while parsing or starting the prompt report 4002.
                resultCallbackMsg("4002", "", callbackContext)
            }
        } else if(action == checkBioCert){
            BaseLog.d("Safetoken", "checkBioCert : ")
            try {
                val json = JSONObject(args.getString(0))
                val title = json.getString("title")
                val signData = json.getString("signData")
                val random = json.getString("random")
                var uid = json.getString("uid")
                var org = json.getString("org")

                // All five fields are required here, org included, unlike the biometric
                // registration branch.
                if (title == "" || uid == "" || org == "" || random == "" || signData == "") {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                val safetokenRef = safetokenClient.getToken(uid, org)
                if (safetokenRef == null) {
                    resultCallbackMsg("2002", "", callbackContext)
                    return true
                }
                // Signing needs a biometric credential already bound to the token; without one the
                // call reports 4007.
                if (!safetokenRef.bindBiometric()) {
                    //생체 미등록
                    resultCallbackMsg("4007", "", callbackContext)
                    return true
                }

                // Uses the same prompt setup as registration, but generateSign signs the signData
                // bytes against the random challenge once the fingerprint is accepted.
                SafetokenBiometricAuth(this.cordova.activity)
                    .setTitle(title)
                    .setNegativeButton("취소")
                    .setForceFingerprint(true)
                    .generateSign(
                        safetokenClient,
                        safetokenRef,
                        random,
                        signData.toByteArray(),
                        this.cordova.activity as FragmentActivity,
                        object : SafetokenBiometricAuthCallback {

                            // The proof's string form is returned as signedData with code 0000.
                            override fun onGenerateSign(safetokenProof: SafetokenProof) {
                                BaseLog.d("Safetoken", "AppTest Success: ")
                                resultCallbackMsg("0000", safetokenProof.toString(), callbackContext)
                            }

                            // Uses the same error-code mapping as registration; codes outside it
                            // send nothing.
                            override fun onError(code: Int, errString: String) {
                                BaseLog.d("Safetoken", "errString : $errString")
                                if (code == 20002) resultCallbackMsg("4001", "", callbackContext)
                                if (code == 20003) resultCallbackMsg("4005", "", callbackContext)
                                if (code == 20005) resultCallbackMsg("4003", "", callbackContext)
                                if (code == 20006) resultCallbackMsg("4003", "", callbackContext)
                                if (code == 20007) resultCallbackMsg("4004", "", callbackContext)
                            }

                            override fun onFail(count: Int) {
                                resultCallbackMsg("4009", "$count", callbackContext)
                            }

                            override fun invalidateBiometric() {
                                resultCallbackMsg("4008", "", callbackContext)
                            }

                            override fun onCancel() {
                                resultCallbackMsg("9999", "", callbackContext)
                            }
                        }
                    )
            } catch (e: Exception) {
                BaseLog.d("Safetoken", "Exception : " + e.message)
                // Any exception before the prompt takes over reports 4010.
                resultCallbackMsg("4010", "", callbackContext)
            }
        } else if(action == removeBioCert){
            BaseLog.d("Safetoken", "removeBioCert")
            try {
                var jsonParam: JSONObject = JSONObject(args.getString(0))
                var title = jsonParam.getString("title")
                var uid = jsonParam.getString("uid")
                var org = jsonParam.getString("org")

                BaseLog.d("Safetoken", "title : $title")
                BaseLog.d("Safetoken", "uid : $uid")

                // Only title and uid are required; org may be empty.
                if (title == "" || uid == "") {
                    resultCallbackMsg("1111", "", callbackContext)
                    return true
                }

                val safetokenClient = SafetokenClient.getInstance(this.cordova.activity)
                var tokenRef = safetokenClient.getToken(uid, org)

                // The token is passed without a null check and the call's result is not examined.
                // 0000 is reported unless an exception is thrown, which reports 4011.
                safetokenClient.removeBiometricCredential(tokenRef)
                BaseLog.d("Safetoken", "tokenRefv : $tokenRef")
                resultCallbackMsg("0000", "", callbackContext)
            } catch (e: java.lang.Exception) {
                BaseLog.d("Safetoken", "Exception : " + e.message)
                resultCallbackMsg("4011", "", callbackContext)
            }
        } else if(action == checkBioCertPolicy){
            // Takes no arguments. It reports 0000 when isHardwareDetected is true, otherwise 4001,
            // which keeps the callback open like other 4xxx codes.
            if (isHardwareDetected) resultCallbackMsg("0000", "", callbackContext) else resultCallbackMsg("4001", "", callbackContext)
        } else {
            // Any action not listed above is refused by returning false.
            return false
        }

        // Reached by branches that did not return earlier, including those whose result is still
        // to come from a dialog or prompt.
        return true
    }

    /**
     * Builds the JSON reply for a code. 0000 goes through success() and carries signedData when
     * resultMsg is non-empty. Every other code is sent as an OK-status result with its code and
     * table message.
     */
    fun resultCallbackMsg(resultCode: String, resultMsg: String, callbackContext: CallbackContext){

        var jsonStr = JSONObject()
        var message = ""

        // Only 0000 reads resultMsg as signed data; the other codes ignore it, except 4009.
        if (resultCode == "0000") {
            jsonStr.put("resultCode", "0000")
            jsonStr.put("resultMsg", "정상처리")
            if (resultMsg != "") {
                jsonStr.put("signedData", resultMsg)
            }
            callbackContext.success(jsonStr)
            return
        }
        else if (resultCode == "1111") {
            // Codes not listed below, such as unknown dialog error codes, leave the message empty.
            message = "필수 파라메터 누락"
        }
        else if (resultCode == "2000") { message = "토큰정보 저장실패"}
        else if (resultCode == "2001") { message = "등록된 핀번호 불일치"}
        else if (resultCode == "2002") { message = "저장된 토큰정보 없음"}
        else if (resultCode == "2003") { message = "핀번호 서명 실패"}
        else if (resultCode == "2004") { message = "토큰정보 삭제실패"}
        else if (resultCode == "2005") { message = "핀번호 검증 유효시간 초과"}

        else if (resultCode == "3000") { message = "등록된 패턴정보 있음"}
        else if (resultCode == "3001") { message = "등록된 패턴정보 없음"}
        else if (resultCode == "3003") { message = "패턴 인증 오류횟수 초과"}
        else if (resultCode == "3004") { message = "패턴 인증정보 저장 실패"}
        else if (resultCode == "3005") { message = "패턴 인증 저장시 암호화 실패"}
        else if (resultCode == "3006") { message = "패턴 인증 실패"}
        else if (resultCode == "3007") { message = "패턴 서명 실패"}
        else if (resultCode == "3008") { message = "패턴 인증정보 호출 실패"}
        else if (resultCode == "3009") { message = "패턴 인증정보 삭제 실패"}

        else if (resultCode == "4001") { message = "생체인증 미지원기기"}
        else if (resultCode == "4002") { message = "생체인증정보 저장실패"}
        else if (resultCode == "4003") { message = "생체인증 실패횟수 초과. 설정에서 잠금해재 필요"}
        else if (resultCode == "4004") { message = "단말에 생체인증정보 없음. 등록 필요"}
        else if (resultCode == "4005") { message = "시스템에 의핸 인증 취소"}
        else if (resultCode == "4006") { message = "단말 비밀번호 미등록"}
        else if (resultCode == "4007") { message = "생체인증 미등록"}
        else if (resultCode == "4008") { message = "생체정보 변경으로 재등록필요"}
        else if (resultCode == "4009") { message = resultMsg }
        else if (resultCode == "4010") { message = "생체인증 서명 실패"}
        else if (resultCode == "4011") { message = "생체인증 삭제 실패"}

        else if (resultCode == "9997") { message = "다른 로그인 방법"}
        else if (resultCode == "9998") { message = "패턴 분실"}
        else if (resultCode == "9999") { message = "사용자 취소"}


        // The other codes still go out with OK status, so they reach the JavaScript success
        // handler, which must check resultCode.
        jsonStr.put("resultCode", resultCode)
        jsonStr.put("resultMsg", message)

        var result  = PluginResult(PluginResult.Status.OK, jsonStr)

        // Codes from 4000 to 4999 keep the callback open for more results: "4009" is kept open,
        // while "3003" finishes the call. toInt needs a digit string; every caller here passes
        // one.
        if (resultCode.toInt() >= 4000 && resultCode.toInt() < 5000) result.setKeepCallback(true)

        callbackContext.sendPluginResult(result)

    }

    /**
     * 생체 인증 지원 가능 안드로이드 전용 메소드
     *
     * @return 생체 인증 지원 가능 유무
     */
    val isHardwareDetected: Boolean
        get() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BiometricUtils.isHardwareSupported(cordova.context) && BiometricUtils.isBiometricEnrolled(
            cordova.context
        ))
}
