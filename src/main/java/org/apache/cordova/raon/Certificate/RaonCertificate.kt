/*
 * Connects a Cordova web view to the RSKSW certificate library for storing certificates, checking
 * and changing passwords, signing, moving certificates between devices and channel encryption.
 * Every action answers with a JSON object holding resultCode and resultMsg, built from a
 * per-method code table. execute routes each action name to a private method. Most of these set up
 * the shared RSKSWCertManager the same way, find a certificate by serial number and subject DN,
 * verify the password and then act. Server work runs on new threads through HttpRequest, with
 * endpoint, host and body template chosen from the host package name. Two companion fields hold
 * state across calls: the channel cipher, which initChannelEncryption must prepare before
 * channelEncrypt or channelDecrypt, and the transfer session, which importCertificateForCode opens
 * and importCertificate consumes and closes.
 */
package org.apache.cordova.raon.Certificate

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.util.SparseArray
import com.garrara.oksavingbank.util.BaseLog
import com.dalleria.ksw.RSKSWCertManager
import com.dalleria.ksw.RSKSWCertificate
import com.dalleria.ksw.RSKSWChannelEncrypt
import com.dalleria.ksw.RSKSWICRProtocol
import com.dalleria.ksw.RSKSWQRRelay
import com.dalleria.ksw.RSKSWUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.math.abs
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ServerConfig

/**
 * Failures are reported through callback.success with a non-0000 resultCode; only an unknown
 * action goes through callback.error.
 */
class RaonCertificate: CordovaPlugin() {

	/**
	 * Resolved on first read from the host package name, so it must not be read before initialize
	 * has set cordova. Any package outside the three listed yields an empty string, which post
	 * cannot parse as a URL and so reports as -1.
	 */
	private val service_url: String by lazy {
		when(cordova.activity.packageName) {
			"com.okcapital.okcapital" -> "https://app1.example/serviceEndpoint/httpService/request.json"
			"com.garrara.oksavingbank" -> ServerConfig.getRequestUrlAlt()
			"apms.apro.rush.moo" -> "https://app2.example/serviceEndpoint/httpService/request.json"
			else -> ""
		}
	}

	/**
	 * Host for transfer sessions opened with icrp_port, chosen by package name like service_url
	 * and empty for any other package.
	 */
	private val icrp_ip: String by lazy {
		when(cordova.activity.packageName) {
			"com.okcapital.okcapital" -> "app1.example"
			"com.garrara.oksavingbank" -> ServerConfig.getHostUrl()
			"apms.apro.rush.moo" -> "app2.example"
			else -> ""
		}
	}

	private val icrp_port = 19500

	/**
	 * Sent as bytes to the transfer server and used to pick request body templates. It is empty
	 * for an unknown package, which leaves the signing bodies empty and makes encryptedRequest
	 * throw.
	 */
	private val siteCode: String by lazy {
		when(cordova.activity.packageName) {
			"com.okcapital.okcapital" -> "OKC"
			"com.garrara.oksavingbank" -> "OKB"
			"apms.apro.rush.moo" -> "ANP"
			else -> ""
		}
	}

	//권한 요청 코드별 결과 처리 블록
	private val requestedPermissions = SparseArray<((permissionGranted: Boolean) -> Unit)>()

	/**
	 * Outside debug builds the shared manager gets saving and loading mode 4 at start-up; the
	 * action methods set the loading mode again before each use.
	 */
	override fun initialize(cordova: CordovaInterface?, webView: CordovaWebView?) {
		super.initialize(cordova, webView)

		//cert manager(module) 초기화
		RSKSWCertManager.getInstance(cordova!!.activity).apply {
			if (!ServerConfig.isDebug()) {
				setCertSavingMode(4)
				setCertLoadingMode(4)
			}
		}
	}

	/**
	 * Runs the block stored under requestCode by checkOrRequestPermission, passing true only when
	 * no entry is PERMISSION_DENIED, so an empty grantResults counts as granted. The block is
	 * removed after it runs, so it fires once; unknown codes are ignored.
	 */
	override fun onRequestPermissionResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray) {
		super.onRequestPermissionResult(requestCode, permissions, grantResults)
		requestedPermissions[requestCode]?.let {
			it(grantResults.any { it == PackageManager.PERMISSION_DENIED }.not())
			requestedPermissions.remove(requestCode)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		channelCipher = null
	}

	/**
	 * Always returns true, so Cordova never treats an action as missing, and unknown names get
	 * callback.error instead. Actions that read args need a non-null array whose first element is
	 * a JSON object, or getJSONObject(0) throws.
	 */
	override fun execute(action: String, args: JSONArray?, callbackContext: CallbackContext): Boolean {
		Log.e("CertPlugin", "action : $action")
		Log.e("CertPlugin", "callbackContext.callbackId : ${callbackContext.callbackId}")

		when(action) {
			"importCertificateQR" -> {
				val json = args!!.getJSONObject(0)
				importCertificateQR(callbackContext, json)
				return true
			}

			"certificateList" -> {
				certificateList(callbackContext)
				return true
			}

			"importCertificate" -> {
				importCertificate(callbackContext)
				return true
			}

			"checkPWCertificate" -> {
				val json = args!!.getJSONObject(0)
				checkPWCertificate(callbackContext, json)
				return true
			}

			"signCertificate" -> {
				val json = args!!.getJSONObject(0)
				signCertificate(callbackContext, json)
				return true
			}

			"changePWCertificate" -> {
				val json = args!!.getJSONObject(0)
				changePWCertificate(callbackContext, json)
				return true
			}

			"channelDecrypt" -> {
				val json = args!!.getJSONObject(0)
				channelDecrypt(callbackContext, json)
				return true
			}

			"exportCertificate" -> {
				val json = args!!.getJSONObject(0)
				exportCertificate(callbackContext, json)
				return true
			}

			"importCertificateForCode" -> {
				importCertificateForCode(callbackContext)
				return true
			}

			"initChannelEncryption" -> {
				val json = args!!.getJSONObject(0)
				initChannelEncryption(callbackContext, json)
				return true
			}

			"channelEncrypt" -> {
				val json = args!!.getJSONObject(0)
				channelEncrypt(callbackContext, json)
				return true
			}

			"signCertificateWithVID" -> {
				val json = args!!.getJSONObject(0)
				signCertificateWithVID(callbackContext, json)
				return true
			}

			"deleteCertificate" -> {
				val json = args!!.getJSONObject(0)
				deleteCertificate(callbackContext, json)
				return true
			}

			"httpRequestChannelEncrypt" -> {
				val json = args!!.getJSONObject(0)
				httpRequestChannelEncrypt(callbackContext, json)
				return true
			}
		}

		callbackContext.error("not implemented action : $action")
		return true
	}

	///////////////////////////////////////////////////////////

	/**
	 * importCertificateQR
	 * @param callback Callback
	 * @param requestArgs {qrdata : [qrdata]}
	 */
	private fun importCertificateQR(callback: CallbackContext, requestArgs: JSONObject) {

		// Only the 9999 message has a %s slot, filled with "false" when saveCert returns false or
		// with the exception message.
		val retCode = mapOf(
			"0000"  to "인증서 가져오기에 성공하였습니다.",
			"9999"  to "인증서 가져오기 실패 %s"
		)

		// The relay is built from the scanned QR text with a fixed file name, and its cert and key
		// are what gets saved below.
		requestArgs.optString("qrdata").let { qrData ->
			RSKSWQRRelay(qrData, "lumentest.bks", cordova.activity).let { qrRelay ->

				RSKSWCertManager.getInstance(cordova.activity).apply {

					// Loading mode 7 here replaces the 4 set in initialize; every action that
					// reads certificates sets 7 again before use outside debug builds.
					setCertPwdModeMTranskey(pbkdf2Key)

					if (!ServerConfig.isDebug()) {
						setCertSavingMode(4)
						setCertLoadingMode(7)
					}

					// saveCert runs on a new thread and the callback fires from that thread; a
					// false return and a thrown exception both map to 9999.
					Thread {

						try {
							if (saveCert(qrRelay.cert, qrRelay.key)) {
								callback.success(retCode.json("0000"))
							} else {
								callback.success(retCode.json("9999", "false"))
							}
						} catch (e: Exception) {
							callback.success(retCode.json("9999", e.message))
						}

					}.start()
				}
			}
		}
	}

	/**
	 * 채널 복호화
	 * @param callback Callback
	 * @param requestArgs {encryptedData : [encryptedData]}
	 */
	private fun channelDecrypt(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000"  to "인증서 가져오기에 성공하였습니다.",
			"1010"  to "필수값 누락 [%s]",
			"9999"  to "기타에러 [%s]"
		)
		// An absent or empty encryptedData stops with 1010, the field name filling the %s.
		val encryptedData = requestArgs.optString("encryptedData", "")
		if (encryptedData.isEmpty()) {
			callback.success(retCode.json("1010", "encryptedData"))
			return
		}
		try {
			// Uses the shared cipher, so initChannelEncryption must have set the sid and server
			// certificate first. The input string's UTF-8 bytes are decrypted and the plain bytes
			// are returned as text in plainData.
			val instance = getChannerEcryptionInstance(cordova.activity)
			val encrypt = encryptedData.toByteArray()
			val plain = instance.decrypt(encrypt, 1)
			val resultJson = retCode.json("0000").also {
				it.put("plainData", String(plain))
			}

			callback.success(resultJson)
		} catch (e: Exception) {
			callback.success(retCode.json("9999", e.message))
		}
	}

	/**
	 * 채널 암호화
	 * @param callback Callback
	 * @param requestArgs {plainData : [plainData]}
	 */
	private fun channelEncrypt(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000"  to "성공",
			"1010"  to "필수값 누락 [%s]",
			"9999"  to "기타에러 [%s]"
		)
		val plainData = requestArgs.optString("plainData", "")
		if (plainData.isEmpty()) {
			callback.success(retCode.json("1010", "plainData"))
			return
		}
		try {
			// Encrypts the UTF-8 bytes of plainData with the shared cipher and returns the output
			// decoded as a string in encryptedData; the same setup requirement as channelDecrypt
			// applies.
			val instance = getChannerEcryptionInstance(cordova.activity)
			val encrypted = instance.encrypt(plainData.toByteArray(), 1)
			callback.success(retCode.json("0000").puts("encryptedData" to String(encrypted)))
		} catch (e: Exception) {
			callback.success(retCode.json("9999", e.message))
		}
	}

	/**
	 * channel encrypt instance 초기화
	 * @param callback Callback
	 * @param requestArgs {sid : [sid], cert : [cert]}
	 */
	private fun initChannelEncryption(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000"  to "성공",
			"1010"  to "필수값 누락 [%s]",
			"9999"  to "기타에러 [%s]"
		)

		//필수값
		val sid = requestArgs.optString("sid", "")
		// sid is checked before cert, so a request missing both reports only sid.
		if (sid.isEmpty()) {
			callback.success(retCode.json("1010", "sid"))
			return
		}

		//필수값
		val serverCert = requestArgs.optString("cert", "")
		if (serverCert.isEmpty()) {
			callback.success(retCode.json("1010", "cert"))
			return
		}

		try {
			// reset is called before the new sid and decoded server certificate are set, on the
			// same shared instance that channelEncrypt and channelDecrypt later use.
			getChannerEcryptionInstance(cordova.activity).also {
				it.reset()
				it.setSid(sid)
				it.setServerCert(RSKSWUtils.decode(serverCert, 4))
			}
			callback.success(retCode.json("0000"))
		} catch (e: Exception) {
			callback.success(retCode.json("9999", e.message))
		}
	}

	/**
	 * 인증서 데이타 삭제
	 * @param callback Callback
	 * @param requestArgs {serialNumber : [serialNumber}, subjectDn : [subjectDn}, nowPW : [nowPW]}
	 */
	private fun deleteCertificate(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000" to "인증서 삭제에 성공하였습니다.",
			"1000" to "인증서 정보가 없습니다.",
			"1001" to "현재 비밀번호가 없습니다.",
			"1100" to "현재 인증서 비밀번호가 일치하지 않습니다.", //비밀번호 실패
			"2000" to "인증서를 찾을 수 없습니다. [%s]", // 인증서를 찾을 수 없습니다.
			"9999" to "인증서 삭제에 실패하였습니다."
		)

		//'0000': 성공
		var resultCode: String = "0000"

		val id = requestArgs.optString("serialNumber", "")
		val idn =  requestArgs.optString("subjectDn", "")

		val nowPw = requestArgs.optString("nowPW")
		// Joined as "serial,subjectDn" for the %s of the 2000 message, e.g. serial 01AB and DN
		// cn=x give "01AB,cn=x".
		val errorCertInfo: String = "$id,$idn"

		//현재 비밀번호가 없음=>'1001':
		if(nowPw.isEmpty()) {
			callback.success(retCode.json("1001"))
			return
		}
		// nowPW arrives encoded and is decoded with RSKSWUtils mode 1 into the byte form
		// checkPassword takes.
		val nowPwMByte = RSKSWUtils.decode(nowPw, 1)

		// Inside apply, arrCert, checkPassword and delCert resolve on the manager, and because
		// apply is inline each return below exits deleteCertificate itself.
		RSKSWCertManager.getInstance(cordova.activity).apply {

			setCertPwdModeMTranskey(pbkdf2Key)

			if (!ServerConfig.isDebug()) {
				setCertSavingMode(4)
				setCertLoadingMode(7)
			}

			//id,idn으로 인증서 조회
			val cert = try {
				// The first certificate whose serial number and subject DN both equal the request
				// is used; an exception while casting or reading the list is reported as 2000, the
				// same as no match.
				arrCert.map { it as RSKSWCertificate }.firstOrNull { it.serialNumber == id && it.subjectDn == idn }
			} catch (e: Exception) {
				//인증서를 찾을 수 없습니다 => '2000'
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			if (cert == null) {
				//인증서를 찾을 수 없습니다 => '2000'
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			//현재 비밀번호 체크 (비밀번호 미일치시)
			if (!checkPassword(cert, nowPwMByte)) {
				// 1100 is sent before delCert is called, so a wrong password never reaches
				// deletion.
				resultCode = "1100"
				callback.success(retCode.json(resultCode))
				return
			}

			try {
				// A delCert result of 0 keeps 0000; any other value becomes 9999, while a thrown
				// exception is reported as 2000.
				if (delCert(cert) != 0) {
					//'9999' : 인증서 삭제에 실패하였습니다.
					resultCode = "9999"
				}
			} catch (e: Exception) {
				//인증서를 찾을 수 없습니다.
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			callback.success(retCode.json(resultCode))
		}
	}


	/**
	 * 인증서 사용자 패스워드 변경
	 * @param callback Callback
	 * @param requestArgs {serialNumber : [serialNumber], subjectDn : [subjectDn], nowPW : [nowPW], changePW : [changePW]}
	 */
	private fun changePWCertificate(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000" to "비밀번호가 변경되었습니다.",
			"1000" to "인증서 정보가 없습니다.",
			"1001" to "현재 비밀번호가 없습니다.",
			"1002" to "변경할 비밀번호가 없습니다.",
			"1100" to "현재 인증서 비밀번호가 일치하지 않습니다.", //비밀번호 실패
			"1200" to "비밀번호를 10자리 이상 입력해주세요.",
			"1201" to "비밀번호에 알파벳을 포함해주세요.",
			"1202" to "비밀번호에 숫자를 포함해주세요.",
			"1203" to "비밀번호에 특수문자를 포함해주세요.",
			"1204" to "비밀번호에 들어갈 수 없는 문자가 포함되었습니다.",
			"1205" to "알수없는 에러. 담당자에게 문의해주세요.",
			"2000" to "인증서를 찾을 수 없습니다. [%s]", // 인증서를 찾을 수 없습니다.
			"9999" to "비밀번호 변경에 실패하였습니다. [%d]" // 비밀번호 변경 에러 코드
		)

		val id = requestArgs.optString("serialNumber", "")
		val idn = requestArgs.optString("subjectDn", "")

		val nowPw = requestArgs.optString("nowPW")
		//인증서 조회 실패 시 에러 메시지 출력용
		val errorCertInfo: String = "$id,$idn"

		//현재 비밀번호가 없음=>'1001':
		if(nowPw.isEmpty()) {
			callback.success(retCode.json("1001"))
			return
		}
		val nowPwMByte = RSKSWUtils.decode(nowPw, 1)

		// The current password is checked for presence before the new one, and both are decoded
		// with the same mode.
		val changePw = requestArgs.optString("changePW")
		//변경할 비밀번호가 없음=>'1002':
		if(changePw.isEmpty()) {
			callback.success(retCode.json("1002"))
			return
		}
		val changePwMByte = RSKSWUtils.decode(changePw, 1)


		RSKSWCertManager.getInstance(cordova.activity).apply {

			setCertPwdModeMTranskey(pbkdf2Key)

			if (!ServerConfig.isDebug()) {
				setCertSavingMode(4)
				setCertLoadingMode(7)
			}

			//id,idn으로 인증서 조회
			val cert = try {
				arrCert.map { it as RSKSWCertificate }.firstOrNull { it.serialNumber == id && it.subjectDn == idn }
			} catch (e: Exception) {
				//인증서를 찾을 수 없습니다 => '2000'
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}
			if (cert == null) {
				//인증서를 찾을 수 없습니다 => '2000'
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			//현재 비밀번호 체크 (비밀번호 미일치시)
			if (!checkPassword(cert, nowPwMByte)) {
				//현재 인증서 비밀번호가 일치하지 않습니다 => '1100'
				callback.success(retCode.json("1100"))
				return
			}

			//비밀번호 형식 체크
			val checkComplexity = checkComplexity(changePwMByte)
			// checkComplexity returns 0 when the new password passes; each listed negative value
			// maps to its own code, e.g. -8913 becomes 1202, and any other non-zero value becomes
			// 1205.
			val resultCode = if(checkComplexity != 0) {
				//그 외 비밀번호 에러='1205'
				when(checkComplexity) {
					-8911 -> "1200"
					-8912 -> "1201"
					-8913 -> "1202"
					-8914 -> "1203"
					-8915 -> "1204"
					else -> "1205"
				}
			} else {
				null
			}

			//비밀번호 형식 오류
			if(resultCode != null) {
				callback.success(retCode.json(resultCode))
				return
			}

			// Reached only after lookup, current-password and format checks pass; a non-zero
			// result fills the %d of the 9999 message, e.g. -5 ends the message with "[-5]".
			val changePassword = changePassword(cert, nowPwMByte, changePwMByte)
			if(changePassword != 0) {
				//비밀번호 변경 에러 => '9999' %에러 코드
				callback.success(retCode.json("9999",changePassword))
			} else {
				callback.success(retCode.json("0000"))
			}
		}
	}


	/**
	 * 전자서명
	 * @param callback Callback
	 * @param requestArgs {serialNumber : [serialNumber], subjectDn : [subjectDn], signString : [signString], nowPW : [nowPW]}
	 */
	private fun signCertificate(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000" to "서명이 성공하였습니다.",
			"1000" to "인증서 정보가 없습니다.",
			"1001" to "현재 비밀번호가 없습니다.",
			"1003" to "서명 데이터가 없습니다.",
			"1010" to "서명 검증URL이 없습니다.",
			"1100" to "현재 인증서 비밀번호가 일치하지 않습니다.", //비밀번호 실패
			"2000" to "인증서를 찾을 수 없습니다. [%s]", // 인증서를 찾을 수 없습니다.
			"9999" to "서명이 실패하였습니다."
		)

		//'0000': 성공
		var resultCode: String = "0000"

		val id = requestArgs.optString("serialNumber", "")
		val idn =  requestArgs.optString("subjectDn", "")

		// signString is checked before nowPW and signed as its UTF-8 bytes.
		val signString = requestArgs.optString("signString")
		if(signString.isEmpty()) {
			callback.success(retCode.json("1003"))
			return
		}
		val signMBytes = signString.toByteArray()

		val nowPw = requestArgs.optString("nowPW")
		//인증서 조회 실패 시 에러 메시지 출력용
		val errorCertInfo: String = "$id,$idn"

		//현재 비밀번호가 없음=>'1001':
		if(nowPw.isEmpty()) {
			callback.success(retCode.json("1001"))
			return
		}
		val nowPwMByte = RSKSWUtils.decode(nowPw, 1)

		RSKSWCertManager.getInstance(cordova.activity).apply {

			setCertPwdModeMTranskey(pbkdf2Key)

			if (!ServerConfig.isDebug()) {
				setCertSavingMode(4)
				setCertLoadingMode(7)
			}

			//id,idn으로 인증서 조회
			val cert = try {
				arrCert.map { it as RSKSWCertificate }.firstOrNull { it.serialNumber == id && it.subjectDn == idn }
			} catch (e: Exception) {
				//인증서를 찾을 수 없습니다 => '2000'
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			if (cert == null) {
				//인증서를 찾을 수 없습니다 => '2000'
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			//현재 비밀번호 체크 (비밀번호 미일치시)
			if (!checkPassword(cert, nowPwMByte)) {
				resultCode = "1100"
				callback.success(retCode.json(resultCode))
				return
			}

			//전자서명
			val signData = try {
				// cmsSign signs with the certificate and password, and the result is encoded with
				// mode 3 for both the request body and the signDataB64 field; any exception is
				// logged and reported as 9999.
				val signDataMByte = cmsSign(cert, signMBytes, nowPwMByte)
				RSKSWUtils.encode(signDataMByte, 3)
			} catch (e: Exception) {
				BaseLog.e(e.toString())
				//'9999' : 서명이 실패하였습니다.
				resultCode = "9999"
				callback.success(retCode.json(resultCode))
				return
			}

			// Body building and the POST run on a new thread and the callback fires from it. The
			// signature is spliced into a fixed template picked by site code, and an unknown site
			// code sends an empty body.
			Thread {
				val requestBody = when(siteCode.uppercase(Locale.getDefault())) {
					"OKB" -> "{\n\"header\":\n{\n\"application\": \"OkbBeBiz\"\n,\"chnlDvcd\":\"MA0\"\n, \"service\": \"SRxef\"\n, \"operation\": \"validateRxef\"\n, \"grcmDvcd\": \"OKB\"\n},\n\"data\": {\n\"elcrSgnVl\": \"$signData\"\n}\n}"

					"OKC" -> "{\n\"header\": {\n\"application\": \"OkcBeBiz\",\n\"service\": \"SRxef\",\n\"operation\": \"validateRxef\",\n\"grcmDvcd\": \"OKC\",\n\"chnlDvcd\": \"MA0\"\n},\n\"data\": {\n\"elcrSgnVl\": \"$signData\"\n}\n}"

					"ANP" -> "{\n\"header\": {\n\"application\": \"AnpBeBiz\",\n\"service\": \"SRxef\",\n\"operation\": \"validateRxef\",\n\"grcmDvcd\": \"ANP\",\n\"chnlDvcd\": \"MA0\"\n},\n\"data\": {\n\"elcrSgnVl\": \"$signData\"\n}\n}"

					else -> ""
				}


				// post runs synchronously on this thread. Success needs HTTP 200, header.rspnCd
				// "0" and SRxef06OutDto.resultCode "00"; a 200 with either value different reports
				// 9999 with the raw body. A 200 body that is not valid JSON throws inside post,
				// which calls this lambda again with -1 and lands in the branch below.
				HttpRequest().post(service_url, requestBody) { code, responseBody ->
					if (code == 200) {
						val responseJson = JSONObject(responseBody)
						val resCode = responseJson.optJSONObject("header")?.optString("rspnCd") ?: ""
						val resDtoCode = responseJson.optJSONObject("SRxef06OutDto")?.optString("resultCode") ?: ""

						//Success response code
						if(resCode == "0" && resDtoCode == "00") {
							callback.success(retCode.json("0000").also {
								it.put("responseBody", responseBody)
								it.put("signDataB64", signData)
							})
						} else {
							//'9999' : 서명이 실패하였습니다.
							callback.success(retCode.json("9999").also {
								it.put("responseBody", responseBody)
							})
						}
					} else {
						// Covers non-200 codes, including the -1 that post reports for exceptions;
						// the result is built with jsonOf because this message is not in retCode.
						callback
							.success(
								jsonOf(
									"resultCode" to "9999",
									"resultMsg" to "서버요청에 실패하였습니다 : $responseBody"
								)
							)
					}
				}
			}.start()
		}
	}


	/**
	 * 주민등록번호 진위확인 서비스
	 * @param callback Callback
	 * @param requestArgs {serialNumber : [serialNumber], subjectDn : [subjectDn], signVIDBefore : [signVIDBefore], signVIDAfter : [signVIDAfter], signString : [signString], nowPW : [nowPW]}
	 */
	private fun signCertificateWithVID(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000" to "주민등록번호 검증에 성공하였습니다.",
			"1000" to "인증서 정보가 없습니다.",
			"1001" to "현재 비밀번호가 없습니다.",
			"1003" to "서명 데이터가 없습니다.",
			"1004" to "주민등록번호가 없습니다.",
			"1005" to "주민등록번호 검증URL이 없습니다.",
			"1100" to "현재 인증서 비밀번호가 일치하지 않습니다.", //비밀번호 실패
			"2000" to "인증서를 찾을 수 없습니다. [%s]", // 인증서를 찾을 수 없습니다.
			"9999" to "주민등록번호 검증에 실패하였습니다."
		)

		//'0000': 성공
		var resultCode: String = "0000"

		val id = requestArgs.optString("serialNumber", "")
		val idn =  requestArgs.optString("subjectDn", "")
		val signVidBefore = requestArgs.optString("signVIDBefore")
		val signVidAfter = requestArgs.optString("signVIDAfter")
		// Both parts of the resident number must be present, and this is checked before the
		// password, the lookup and signString.
		if(signVidBefore.isEmpty() || signVidAfter.isEmpty()) {
			callback.success(retCode.json("1004"))
			return
		}

		val nowPw = requestArgs.optString("nowPW")
		//인증서 조회 실패 시 에러 메시지 출력용
		val errorCertInfo: String = "$id,$idn"

		//현재 비밀번호가 없음=>'1001':
		if(nowPw.isEmpty()) {
			callback.success(retCode.json("1001"))
			return
		}
		val nowPwMByte = RSKSWUtils.decode(nowPw, 1)

		// 전자서명
		RSKSWCertManager.getInstance(cordova.activity).apply {

			setCertPwdModeMTranskey(pbkdf2Key)

			if (!ServerConfig.isDebug()) {
				setCertSavingMode(4)
				setCertLoadingMode(7)
			}

			//id,idn으로 인증서 조회
			val cert = try {
				arrCert.map { it as RSKSWCertificate }.firstOrNull { it.serialNumber == id && it.subjectDn == idn }
			} catch (e: Exception) {
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			if (cert == null) {
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			//현재 비밀번호 체크 (비밀번호 미일치시)
			if (!checkPassword(cert, nowPwMByte)) {
				resultCode = "1100"
				callback.success(retCode.json(resultCode))
				return
			}

			//전자서명
			val signString = requestArgs.optString("signString")
			if(signString.isEmpty()) {
				callback.success(retCode.json("1003"))
				return
			}
			val signMBytes = signString.toByteArray()

			val signDataMByte = cmsSign(cert, signMBytes, nowPwMByte)
			val signData = RSKSWUtils.encode(signDataMByte, 3)

			//VID값 추가
			val vid = try {
				// getRandom takes the certificate and current password, and its bytes, encoded
				// with mode 3, fill vidVl. A failure appends " : " and the exception message to
				// the fixed 9999 text.
				val randomMByte = getRandom(cert, nowPwMByte)
				RSKSWUtils.encode(randomMByte, 3)
			} catch (e: Exception) {
				callback.success(retCode.json("9999").also {
					it.put("resultMsg", it.optString("resultMsg")+" : ${e.message}")
				})
				return
			}

			// Built on the calling thread before the new thread starts; the template depends on
			// site code, and an unknown code gives an empty body.
			val requestBody = when(siteCode.uppercase(Locale.getDefault())) {
				"ANP" -> "{\n            \"header\": {\n            \"application\": \"AnpBeBiz\",\n            \"service\": \"SSelfAthz\",\n            \"operation\": \"validateWusOfrcAthzDcmn\",\n            \"grcmDvcd\": \"ANP\",\n            \"chnlDvcd\": \"MA0\"\n            },\n            \"data\": {\n            \"rrnoFrnt\": \"$signVidBefore\",\n            \"rrnoEncp\": \"$signVidAfter\",\n            \"elcrSgnVl\": \"$signData\",\n            \"vidVl\": \"$vid\",\n            \"rrnoEncpHm\":\"\",\n            \"rrnoEncpTranskeyUuid\":\"\",\n            \"encpFld\":\"rrnoEncp\"\n            }\n            }"

				"OKB" -> "{\n            \"header\":\n            {\n            \"application\": \"OkbBeBiz\"\n            ,\"chnlDvcd\":\"MA0\"\n            , \"service\": \"SSelfAthz\"\n            , \"operation\": \"validateWusOfrcAthzDcmn\"\n            , \"grcmDvcd\": \"OKB\"\n            },\n            \"data\": {\n            \"rrnoFrnt\": \"$signVidBefore\",\n            \"rrnoEncp\": \"$signVidAfter\",\n            \"elcrSgnVl\": \"$signData\",\n            \"vidVl\": \"$vid\",\n            \"rrnoEncpHm\":\"\",\n            \"rrnoEncpTranskeyUuid\":\"\",\n            \"encpFld\":\"rrnoEncp\"\n            }\n            }"

				"OKC" -> "{\n            \"header\": {\n            \"application\": \"OkcBeBiz\",\n            \"service\": \"SSelfAthz\",\n            \"operation\": \"validateWusOfrcAthzDcmn\",\n            \"grcmDvcd\": \"OKC\",\n            \"chnlDvcd\": \"MA0\"\n            },\n            \"data\": {\n            \"rrnoFrnt\": \"$signVidBefore\",\n            \"rrnoEncp\": \"$signVidAfter\",\n            \"elcrSgnVl\": \"$signData\",\n            \"vidVl\": \"$vid\", \n            \"rrnoEncpHm\":\"\",\n            \"rrnoEncpTranskeyUuid\":\"\",\n            \"encpFld\":\"rrnoEncp\"\n            }\n            }"

				else -> ""
			}

			// Success needs HTTP 200, header.rspnCd "0" and SSelfAthz03OutDto.resultCode "00";
			// otherwise results are reported as in signCertificate, from this thread.
			Thread {

				//서버 요청 & 응답
				HttpRequest().post(service_url, requestBody) { code, responseBody ->
					if (code == 200) {
						val responseJson = JSONObject(responseBody)
						val resCode = responseJson.optJSONObject("header")?.optString("rspnCd") ?: ""
						val resDtoCode = responseJson.optJSONObject("SSelfAthz03OutDto")?.optString("resultCode") ?: ""

						//Success response code
						if(resCode == "0" && resDtoCode == "00") {
							callback.success(retCode.json("0000").also {
								it.put("responseBody", responseBody)
								it.put("signDataB64", signData)
							})
						} else {
							//'9999' : 주민등록번호 검증에 실패하였습니다.
							callback.success(retCode.json("9999").also {
								it.put("responseBody", responseBody)
							})
						}
					} else {
						callback
							.success(
								jsonOf(
									"resultCode" to "9999",
									"resultMsg" to "서버요청 실패 : $responseBody"
								)
							)
					}
				}
			}.start()

		}
	}


	/**
	 * 인증서 목록 조회
	 * @param callback Callback
	 */
	private fun certificateList(callback: CallbackContext) {
		val retCode = mapOf(
			"0000" to "인증서 목록 조회에 성공하였습니다.",
			"1000" to "인증서 목록 조회에 실패하였습니다."
		)

		RSKSWCertManager.getInstance(cordova.activity).apply {
			setCertPwdModeMTranskey(pbkdf2Key)
			if (!ServerConfig.isDebug()) {
				setCertSavingMode(4)
				setCertLoadingMode(7)
			}

			// Each stored certificate becomes a map where every hyphen in notBefore and notAfter
			// becomes a dot and null fields become empty strings; statusCode is always 0000 and
			// statusMsg empty.
			val list = try {
				arrCert.asSequence()
					.map { item ->
						val cert = item as RSKSWCertificate
						mapOf<String, Any>(
							//발급일자
							"regDate" to (cert.notBefore?.replace("-", ".") ?: ""),
							//만료일자
							"endDate" to (cert.notAfter?.replace("-", ".") ?: ""),
							//인증기관
							"certCompany" to (cert.certCompany ?: ""),
							//Owner 명
							"subjectDn" to (cert.subjectDn ?: ""),
							//인증서 일련번호
							"serialNumber" to (cert.serialNumber ?: ""),
							//상태코드
							"statusCode" to "0000",
							//상태메시지
							"statusMsg" to ""
						)
					}
					.zip(generateSequence(0) { it + 1 }) { info, index ->
						JSONObject(info).put("index", index)
					}
					.toList()
			} catch (e: Exception) {
				// On any exception count is the number 0, while the success path below sends count
				// as text.
				callback.success(retCode.json("1000").puts("count" to 0))
				return
			}

			// count is the list size as text, e.g. three certificates give "3", carrying indexes
			// 0, 1 and 2 from the zipped counter.
			callback.success(retCode.json("0000").puts(
				"count" to list.size.toString(),
				"list" to JSONArray(list)
			))
		}
	}

	/**
	 * 인증서 비밀번호 확인
	 * @param callback Callback
	 * @param requestArgs {serialNumber : [serialNumber], subjectDn : [subjectDn], nowPW : [nowPW]}
	 */
	private fun checkPWCertificate(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000" to "비밀번호가 일치합니다.",
			"1000" to "인증서 정보가 없습니다.",
			"1001" to "현재 비밀번호가 없습니다.",
			"1100" to "현재 인증서 비밀번호가 일치하지 않습니다.", //비밀번호 실패
			"2000" to "인증서를 찾을 수 없습니다. [%s]" // 인증서를 찾을 수 없습니다.
		)

		val id = requestArgs.optString("serialNumber", "")
		val idn = requestArgs.optString("subjectDn", "")

		val nowPw = requestArgs.optString("nowPW")
		//인증서 조회 실패 시 에러 메시지 출력용
		val errorCertInfo: String = "$id,$idn"

		//현재 비밀번호가 없음=>'1001':
		if(nowPw.isEmpty()) {
			callback.success(retCode.json("1001"))
			return
		}
		val nowPwMByte = RSKSWUtils.decode(nowPw, 1)

		// Sets up the manager and finds the certificate as the other actions do, then only reports
		// whether checkPassword accepts the password; nothing is changed.
		RSKSWCertManager.getInstance(cordova.activity).apply {
			setCertPwdModeMTranskey(pbkdf2Key)

			if (!ServerConfig.isDebug()) {
				setCertSavingMode(4)
				setCertLoadingMode(7)
			}

			val cert = try {
				arrCert.map { it as RSKSWCertificate }.firstOrNull { it.serialNumber == id && it.subjectDn == idn }
			} catch (e: Exception) {
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			if (cert == null) {
				callback.success(retCode.json("2000", errorCertInfo))
				return
			}

			//현재 비밀번호 체크
			if (!checkPassword(cert, nowPwMByte)) {
				//현재 인증서 비밀번호가 일치하지 않습니다 => '1100'
				callback.success(retCode.json("1100"))
				return
			} else {
				//'0000' : 비밀번호가 일치합니다.
				callback.success(retCode.json("0000"))
			}

		}

	}

	/**
	 * 인증서 내보내기
	 * @param callback Callback
	 * @param requestArgs {serialNumber : [serialNumber], subjectDn : [subjectDn], numToStr1 : [numToStr1], numToStr2 : [numToStr2], numToStr3 : [numToStr3]}
	 */
	private fun exportCertificate(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000" to "인증서 내보내기에 성공하였습니다.",
			"1000" to "인증서 정보가 없습니다.",
			"1006" to "필수 입력값이 누락되었습니다. IP",
			"1007" to "필수 입력값이 누락되었습니다. PORT",
			"1008" to "필수 입력값이 누락되었습니다. SiteCode",
			"1009" to "필수 입력값이 누락되었습니다. 인증번호",
			"2000" to "인증서를 찾을 수 없습니다. [%s]",
			"9999" to "인증서 내보내기 실패. [%s]"
		)

		val id = requestArgs.optString("serialNumber", "")
		val idn = requestArgs.optString("subjectDn", "")

		// The three parts are joined and must total exactly 12 characters, e.g.
		// "1234"+"5678"+"9012". Absent parts count as empty and the split is not checked, so
		// "12345678"+"9012"+"" also passes.
		val certNumber = requestArgs.optString("numToStr1") + requestArgs.optString("numToStr2") + requestArgs.optString("numToStr3")
		//인증번호 누락 시 '1009'
		if(certNumber.length != 12) {
			callback.success(retCode.json("1009"))
			return
		}

		RSKSWCertManager.getInstance(cordova.activity).apply {
			setCertPwdModeMTranskey(pbkdf2Key)

			if (!ServerConfig.isDebug()) {
				setCertSavingMode(4)
				setCertLoadingMode(7)
			}

			//id,idn으로 인증서 조회
			val cert = try {
				arrCert.map { it as RSKSWCertificate }.firstOrNull { it.serialNumber == id && it.subjectDn == idn }
			} catch (e: Exception) {
				//인증서를 찾을 수 없습니다 => '2000'
				callback.success(retCode.json("2000", "$id,$idn"))
				return
			}

			if (cert == null) {
				//인증서를 찾을 수 없습니다 => '2000'
				callback.success(retCode.json("2000", "$id,$idn"))
				return
			}

			// Network work runs on a new thread and the result is delivered on the UI thread.
			Thread {
				// The security level is a static setting on RSKSWICRProtocol and is set before the
				// session is created.
				RSKSWICRProtocol.securityLevel = RSKSWICRProtocol.RSKSWConstCRSecLevel_SHA1

				// Opens a fresh session with host, port and site code bytes; unlike the import
				// flow it is never stored in icrpInstance. export1 sends the certificate and key
				// data with the 12-character number, and the session is closed once CODE and
				// MESSAGE are read.
				RSKSWICRProtocol(icrp_ip, icrp_port, siteCode.toByteArray()).also { icrp ->

					//인증번호 파라미터로 넣어서 호출해야 함.
					val resultData = icrp.export1(cert.certData, cert.keyData, certNumber)
					val code = resultData["CODE"] as String
					val msg = (resultData["MESSAGE"] ?: "") as String

					icrp.close()

					// SC202 maps to 0000; PT117, NT300 and every other code map to 9999, with a
					// fixed text or the server's message in the %s slot.
					val jsonData =
						when (code) {
							//SC202 : 성공
							"SC202" ->  retCode.json("0000")
							//PT117 : 인증번호 오류
							"PT117" -> retCode.json("9999", "올바른 인증번호를 입력하시거나, 인증서 가져오기를 수행하는 기기에서 인증서 가져오기 요청을 먼저수행하세요")
							//NT300 : 네트워크 접속이 실패 하였습니다. Error
							"NT300" -> retCode.json("9999", "네트워크 접속이 실패 하였습니다.")
							//기타 서버에서 내려주는 msg
							else -> retCode.json("9999", msg)
						}

					cordova.activity.runOnUiThread {
						callback.success(jsonData)
					}
				}
			}.start()
		}

	}


	/**
	 * 인증번호 요청
	 * @param callback Callback
	 */
	private fun importCertificateForCode(callback: CallbackContext) {
		val retCode = mapOf(
			"0000" to "인증번호 요청에 성공하였습니다.",
			"1006" to "필수 입력값이 누락되었습니다. IP",
			"1007" to "필수 입력값이 누락되었습니다. PORT",
			"1008" to "필수 입력값이 누락되었습니다. SiteCode",
			"9999" to "인증번호 요청에 실패하였습니다. : %s"
		)

		// Any session left from an earlier call is closed and cleared before a new one is stored
		// in the shared icrpInstance, which importCertificate later reads.
		Thread {
			//이전에 icrp 객체 생성되어 있으면 close
			icrpInstance?.let {
				it.close()
				icrpInstance = null
			}

			//icrp 객체 생성
			icrpInstance = RSKSWICRProtocol(icrp_ip, icrp_port, siteCode.toByteArray())

			// import1 starts the transfer; its result map carries CODE and an optional MESSAGE.
			val resultData = icrpInstance!!.import1()
			val code = resultData["CODE"] as String
			val msg = (resultData["MESSAGE"] ?: "") as String

			val jsonData =
				when (code) {
					"SC200" -> {
						// On SC200 the generated number is split into three 4-character groups,
						// e.g. 123456789012 becomes 1234, 5678 and 9012, matching the numToStr1 to
						// numToStr3 fields that exportCertificate joins back.
						icrpInstance!!.generatedNumber().let { certNumber ->
							val number1 = certNumber.substring(0, 4)
							val number2 = certNumber.substring(4, 8)
							val number3 = certNumber.substring(8, 12)
							retCode.json("0000").also {
								it.put("numToStr1", number1)
								it.put("numToStr2", number2)
								it.put("numToStr3", number3)
							}
						}
					}
					"NT300" ->  retCode.json("9999", "네트워크 접속이 실패 하였습니다.")

					else -> retCode.json("9999", msg)
				}

			// The session stays open on every outcome here, so importCertificate can continue it.
			cordova.activity.runOnUiThread {
				callback.success(jsonData)
			}
		}.start()
	}

	/**
	 * 인증서 가져오기
	 * @param callback Callback
	 */
	private fun importCertificate(callback: CallbackContext) {
		val retCode = mapOf(
			"0000" to "인증서 가져오기에 성공하였습니다.",
			"1006" to "필수 입력값이 누락되었습니다. IP",
			"1007" to "필수 입력값이 누락되었습니다. PORT",
			"1008" to "필수 입력값이 누락되었습니다. SiteCode",
			"9998" to "인증서 저장 실패.",
			"9999" to "인증서 가져오기 실패. [%s]"
		)

		Thread {
			// Uses the session opened by importCertificateForCode. If there is no open session,
			// a failure is reported instead.
			val icrp = icrpInstance
			if (icrp == null) {
				cordova.activity.runOnUiThread {
					callback.success(retCode.json("9999", "인증번호 요청을 먼저 수행하세요."))
				}
				return@Thread
			}
			// import2 continues the session; SC201 saves a certificate and key, and SC203 also
			// saves the km certificate and key.
			icrp.run {
				import2().let { resultData ->
					val code = resultData["CODE"] as String
					val msg = (resultData["MESSAGE"] ?: "") as String

					val jsonData =
						when (code) {
							"SC201" -> {
								RSKSWCertManager.getInstance(cordova.activity).run {
									setCertPwdModeMTranskey(pbkdf2Key)
									// Saving mode 8 is set first and, outside debug builds, set
									// again to 4 along with loading mode 7.
									setCertSavingMode(8)

									if (!ServerConfig.isDebug()) {
										setCertSavingMode(4)
										setCertLoadingMode(7)
									}

									try {
										// A false return and a thrown exception both give 9998.
										if (saveCert(icrp.cert, icrp.key)) {
											retCode.json("0000")
										} else {
											retCode.json("9998")
										}
									} catch (e: Exception) {
										retCode.json("9998")
									}
								}
							}

							"SC203" -> {
								RSKSWCertManager.getInstance(cordova.activity).run {
									setCertPwdModeMTranskey(pbkdf2Key)
									setCertSavingMode(8)

									if (!ServerConfig.isDebug()) {
										setCertSavingMode(4)
										setCertLoadingMode(7)
									}

									try {
										if (saveCert(icrp.cert, icrp.key, icrp.kmCert, icrp.kmKey)) {
											retCode.json("0000")
										} else {
											retCode.json("9998")
										}
									} catch (e: Exception) {
										retCode.json("9998")
									}
								}
							}

							"NT300" ->  retCode.json("9999", "네트워크 접속이 실패 하였습니다.")

							"PT118" -> retCode.json("9999", "인증서 내보내기를 하는 기기의 인증서 내보내기 과정을 먼저 수행하세요.")

							else -> retCode.json("9999", msg)
						}

					// The session is closed and cleared once the result is built, whatever the
					// code, so each further import needs a new importCertificateForCode call.
					icrp.close()
					icrpInstance = null

					cordova.activity.runOnUiThread {
						callback.success(jsonData)
					}
				}
			}
		}.start()
	}

	///////////////////////////////////////////////////////////

	//checkOrRequestPermissions multi
	private fun checkOrRequestPermissions(permissions: Array<String>, permissionGrantedBlock: ((permissionGranted: Boolean) -> Unit)) {
		// Passes its arguments unchanged to checkOrRequestPermission.
		checkOrRequestPermission(permissions, permissionGrantedBlock)
	}

	//checkOrRequestPermission single
	private fun checkOrRequestPermission(permissions: Array<String>, permissionGrantedBlock: ((permissionGranted: Boolean) -> Unit)) {
		// If every permission is already held, the block runs at once with true and nothing is
		// stored.
		if (permissions.any { !cordova.hasPermission(it) }.not()) {
			permissionGrantedBlock(true)
			return
		}
		// The key is the absolute array hash shifted right by 16 bits, e.g. a hash of 0x12345678
		// gives 0x1234, which is 4660. An array's hash is its identity hash, so repeated requests
		// for the same permissions usually get different keys.
		val requestKey = abs(permissions.hashCode()) shr 16
		// A block stored under a key already in use replaces the earlier one, which then never
		// runs.
		requestedPermissions.put(requestKey, permissionGrantedBlock)
		cordova.requestPermissions(this, requestKey, permissions)
	}

	companion object {
		private const val TAG = "plugin-raon-cert"

		/**
		 * Passed to setCertPwdModeMTranskey by each action before the manager is used.
		 */
		private val pbkdf2Key: ByteArray by lazy { "PBKDF2_KEY_PLACEHOLDER".toByteArray() }
		/**
		 * Shared by all plugin instances; onDestroy clears it and the next
		 * getChannerEcryptionInstance call creates it again.
		 */
		private var channelCipher: RSKSWChannelEncrypt? = null
		/**
		 * Calls RSKSWChannelEncrypt.getInstance only while the field is null and returns the
		 * stored object afterwards.
		 */
		fun getChannerEcryptionInstance(context: Context): RSKSWChannelEncrypt {
			if (channelCipher == null) {
				channelCipher = RSKSWChannelEncrypt.getInstance(context)
			}
			return channelCipher!!
		}

		/**
		 * Transfer session shared across calls, set by importCertificateForCode and read, closed
		 * and cleared by importCertificate, both from background threads.
		 */
		private var icrpInstance: RSKSWICRProtocol? = null

		/**
		 * Looks up the message for code and fills its placeholders with args, e.g. an entry "not
		 * found [%s]" with arg "01,cn=x" gives resultMsg "not found [01,cn=x]". The code must be a
		 * key of the table, or the cast of the null entry throws; format ignores extra args and
		 * throws when a placeholder has none.
		 */
		fun Map<String, String>.json(code: String, vararg args: Any?) : JSONObject {
			return JSONObject().apply {
				put("resultCode", code)
				put("resultMsg", (this@json[code] as String).format(*args))
			}
		}

		/**
		 * Builds a new JSONObject from the pairs; a repeated key keeps the later value.
		 */
		fun <T> jsonOf(vararg args: Pair<String, T>): JSONObject {
			return JSONObject().apply {
				args.forEach {
					put(it.first, it.second)
				}
			}
		}

		/**
		 * Adds the pairs to this object in place and returns it, so calls can be chained after
		 * json.
		 */
		fun JSONObject.puts(vararg args: Pair<String, Any?>): JSONObject {
			return apply {
				args.forEach {
					put(it.first, it.second)
				}
			}
		}

		/**
		 * Sends data to url through the channel cipher in two POSTs on a new thread and gives
		 * responseBlock either an HTTP code with its body or -1 with an exception message. An
		 * unsupported site code throws at once on the calling thread, before any thread starts.
		 */
		fun encryptedRequest(context: Context, siteCode: String, url: String, data: String, responseBlock: ((Int, String) -> Unit)) {

			val requestServerCertBody = when(siteCode) {
				"ANP" -> "{\"header\": {\"application\": \"AnpBeBiz\",\"service\": \"SMobileSectionEncDec\",\"operation\": \"getServerCert\",\"grcmDvcd\": \"ANP\",\"chnlDvcd\": \"MA0\" },\"data\": {}}"

				"OKB" -> "{\"header\": {\"application\": \"OkbBeBiz\",\"service\": \"SMobileSectionEncDec\",\"operation\": \"getServerCert\",\"grcmDvcd\": \"OKB\",\"chnlDvcd\": \"MA0\" },\"data\": {}}"

				"OKC" -> "{\"header\": {\"application\": \"OkcBeBiz\",\"service\": \"SMobileSectionEncDec\",\"operation\": \"getServerCert\",\"grcmDvcd\": \"OKC\",\"chnlDvcd\": \"MA0\" },\"data\": {}}"

				else -> {
					//NOT SUPPORTED
					throw RuntimeException("not supported sitecode")
				}
			}

			Thread {
				//서버 인증서 요청과 암호화 요청은 같은 쿠키를 쓰도록 한 객체로 보냄
				val httpRequest = HttpRequest()
				httpRequest.post(url, requestServerCertBody) { code, sid_responseBody ->
					if (code != 200) {
						responseBlock(code, sid_responseBody)
					} else {
						try {

							// The server certificate and sid come from
							// SMobileSectionEncDec01OutDto; a missing object throws and is
							// reported as -1, while missing fields become empty strings.
							val jsonObject = JSONObject(sid_responseBody).getJSONObject("SMobileSectionEncDec01OutDto")
							val certPem = jsonObject.optString("certPem", "")
							val sid = jsonObject.optString("sid", "")


							// This local value shadows the companion field, so the companion
							// channelCipher is not assigned here.
							val channelCipher = RSKSWChannelEncrypt.getInstance(context)
							channelCipher.reset()
							channelCipher.setSid(sid)
							channelCipher.setServerCert(RSKSWUtils.decode(certPem, 4))
							val cmsEncryptedData = channelCipher.encrypt(data.toByteArray(), 1)
							// The encrypted bytes are sent as text after a mobenc= prefix, on the
							// same HttpRequest so the first reply's cookie goes with it.
							val encryptedData = "mobenc=${String(cmsEncryptedData)}"

							httpRequest.post(url, encryptedData) { code2, responseBody ->
								if (code2 != 200) {
									responseBlock(code2, responseBody)
								} else {
									try {
										// A 200 reply is decrypted with the same cipher and passed
										// on with code, the 200 of the first request.
										val plainData = channelCipher.decrypt(responseBody.toByteArray(), 1)
										val plainText = String(plainData)
										responseBlock(code, plainText)
									} catch (e: Exception) {
										responseBlock(-1, e.localizedMessage)
									}
								}
							}

						} catch (e: Exception) {
							responseBlock(-1, e.localizedMessage)
						}
					}
				}
			}.start()
		}

	}

	/**
	 * 채널 암호화 서버 요청
	 * @param callback Callback
	 * @param requestArgs {requestBody : [requestBody]}
	 */
	private fun httpRequestChannelEncrypt(callback: CallbackContext, requestArgs: JSONObject) {
		val retCode = mapOf(
			"0000" to "성공",
			"9999" to "기타에러 [%s]"
		)

		// An absent requestBody is sent as an empty string.
		val requestBody = requestArgs.optString("requestBody")

		encryptedRequest(cordova.activity, siteCode, service_url, requestBody) { responseCode, responseBody ->
			cordova.activity.runOnUiThread {
				// Only -1 becomes 9999; any status post could read, e.g. 201, is reported as 0000
				// with responseCode "201" and the decrypted or raw body.
				if(responseCode == -1) {
					callback.success(retCode.json("9999", responseBody))
				} else {
					callback.success(retCode.json("0000")
						.puts("responseCode" to responseCode.toString())
						.puts("responseBody" to responseBody))
				}
			}
		}
	}

	/**
	 * post http call
	 */
	class HttpRequest {

		/**
		 * Set from the last response's Set-Cookie header and sent with the next post on the same
		 * object.
		 */
		var cookie = ""

		/**
		 * Runs the request synchronously on the caller's thread and reports through callback
		 * instead of a return value; any exception becomes callback(-1, exception text). Reading
		 * inputStream throws for statuses of 400 and above, so those arrive as -1, not as the
		 * status.
		 */
		fun post(url: String, requestBody: String, callback: (Int, String) -> Unit) {
			try {

				(URL(url).openConnection() as HttpURLConnection).run {
					requestMethod = "POST"
					doInput = true
					doOutput = true
					setRequestProperty("Content-Type", "application/json")
					setRequestProperty("cookie", cookie)
					// Only the connect timeout is set; reads keep the connection's default.
					connectTimeout = 7000
					outputStream.use {
						val bw = BufferedWriter(OutputStreamWriter(it, "utf-8"))
						bw.write(requestBody)
						bw.flush()
					}
					val responseBody = inputStream.use {
						val reader = BufferedReader(InputStreamReader(it))
						reader.readText()
					}
					// A response without Set-Cookie clears the stored cookie to an empty string.
					cookie = getHeaderField("Set-Cookie") ?: ""

					// The callback runs inside the try, so an exception it throws is caught below
					// and the callback runs again with -1.
					callback(responseCode, responseBody)
				}

			} catch (e: Exception) {
				callback(-1, e.toString())
			}
		}

	}

}
