/*
 * Bridges Cordova calls to two native camera flows: ID-card capture with text recognition, and
 * licence-plate capture. execute first runs a camera-permission check, and its callback dispatches
 * the action, either at once or later from onRequestPermissionResult. The chosen capture method
 * stores the CallbackContext and launches an activity, and onActivityResult routes the result by
 * request code. ID results are decrypted and checked by a face detector that is started and
 * released around each result, then passed to a background runnable that blacks out parts of the
 * image before replying. Plate results are decoded and recognised synchronously on the result
 * callback.
 */
package org.apache.cordova.focusleader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Base64
import android.util.SparseArray

import androidx.core.app.ActivityCompat

import com.cardcam.carnum.CarNumRcgn
import com.lantaria.carnumbercapture.CarNumberActivity
import com.lantaria.idcardcapture.AES256Utill
import com.lantaria.idcardcapture.CameraActivity
import com.lantaria.idcardcapture.image.ImageController
import com.lantaria.idcardcapture.image.MaskPosition
import com.lantaria.idcardcapture.struct.ImageRecognition

import java.io.ByteArrayOutputStream

import kotlin.math.absoluteValue

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.raon.Certificate.RaonCertificate
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.FaceDetector
import unnamed.StringCipher

class FocusLeaderOcr : CordovaPlugin() {

    companion object{
        val TAG = "focus"
        /**
         * Request codes tell onActivityResult which launched activity a result belongs to.
         */
        val REQ_OCR_ID = 10001
        val REQ_DOCUMENT_LPR = 10003 + 1
        /**
         * Sent to the capture activity when encYn is "Y", and used to AES-decode the image bytes
         * and every non-empty recognised string that the activity returns.
         */
        val ENCRYPT_KEY = "ENCRYPT_KEY_HERE"
        /**
         * Key given to StringCipher.xorEncode for the recognised fields placed in the response.
         */
        val setEnc_KEY = "SET_ENC_KEY"
        /**
         * Created on first access; setOCRidResult and setOCRlicenceResult read index 0 from it, so
         * it must hold an entry before either is called.
         */
        val imageBase64List: List<String> by lazy {
            ArrayList<String>()
        }
    }

    /**
     * Assigned by rosisCaptureIDCard or captureLPR before an activity is launched;
     * onActivityResult and the result paths reply through it, so a result arriving before either
     * call would hit an uninitialised lateinit.
     */
    lateinit var callbackContext: CallbackContext

    var fd                   : FaceDetector? = null
    /**
     * 1 after a successful FaceDetector.initialize, 0 before that or after FaceDetectQA_Stopt;
     * FaceDetectQA refuses to run while it is 0.
     */
    var isFaceDetect         = 0
    /**
     * Shared by documentLPRrtn, the inner masking runnable and onDestroy; each of them recycles it
     * before replacing or dropping it.
     */
    var mIDCardBitmap        : Bitmap? = null;
    private var mResultImageThread   : Thread? = null
    /**
     * "Y" or "N" from the call options; it picks the camera encryption extras and decides which
     * recognised fields get xor-encoded.
     */
    var encYn = "N"
    private val REQUEST_EXTERNAL_STORAGE = 1
    /**
     * Requested all together by verifyStoragePermissions with REQUEST_EXTERNAL_STORAGE as the
     * request code.
     */
    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_MEDIA_IMAGES
    )

    val MASKING = 1
    /**
     * Sent to the camera activity as the "maskoption" extra.
     */
    private val mMaskingFlag = MASKING

    /**
     * Pending permission callbacks keyed by request code; checkOrRequestPermissions adds them and
     * onRequestPermissionResult runs and removes them.
     */
    private val requestedPermissions = SparseArray<((Boolean) -> Unit)>()

    /**
     * Calls the block with true synchronously when every permission is already held; otherwise
     * parks the block and asks Cordova, so the block runs later with the user's answer.
     */
    private fun checkOrRequestPermissions(permissions: Array<String>,
                                          permissionGrantedBlock: ((Boolean) -> Unit)) {

        // 설정된 값들 중에 허용되지 않은 값이 있는지 확인한다.
        val hasUndeniedPermission = permissions.any { !cordova.hasPermission(it) }

        // 모두 허용되어 있으면 얼리 리턴을 한다.
        if (!hasUndeniedPermission) {
            return permissionGrantedBlock.invoke(true)
        }

        // 저장해둘 requestCode를 배열의 내용과 연관되게 만들기 위해 해시 함수를 사용한다.
        val requestCode = permissions.hashCode().absoluteValue shr 16
        requestedPermissions.put(requestCode, permissionGrantedBlock)
        cordova.requestPermissions(this, requestCode, permissions)
    }

    /**
     * Builds the ID-card response. It returns null only after it has already sent a cancel or
     * error reply through callbackContext, so the caller must stop on null.
     */
    private fun ocrIDrtn(data: Intent?): JSONObject? {

        try {
            // Paired with FaceDetectQA_Stopt in the finally below, so each result creates and
            // releases its own detector.
            FaceDetectQA_Start()
            val resultStrings = data?.getStringArrayListExtra("resultstrings")
            val EncByteArray = data?.getByteArrayExtra("encryptbytearray")
            val returnByteArray = EncByteArray?.let { AES256Utill.AES_Decode(it, ENCRYPT_KEY) }
            var rtnData : JSONObject = JSONObject()
            rtnData.put("resultCode", "0000")
            rtnData.put("resultMsg", "OK")

            // The decrypted full image goes out unmasked as imgReal; the masking runnable later
            // adds the masked copy as img.
            rtnData.put("imgReal", Base64.encodeToString(returnByteArray, Base64.DEFAULT))

            val ImgByteArray = data?.getByteArrayExtra("facebytearray")
            var IsErrPotoChrc = false // 사진검증여부
            var returnCode = 0
            // Output buffer for analyzeCapturedImage; its contents are returned as potoInfo.
            val PhotoInfoBuff = ByteArray(4668)
            try
            {
                try
                {
                    // iType 2 selects the captured-image path. FaceDetectQA catches its own
                    // exceptions, so the catch below is reached mainly when the facebytearray
                    // extra is absent and the !! throws.
                    returnCode = FaceDetectQA(ImgByteArray!!, ImgByteArray.size, 2, PhotoInfoBuff) // 이미지 매체구분
                    IsErrPotoChrc = true
                }
                catch(e: Exception )
                {
                    returnCode = -1
                    IsErrPotoChrc = false
                }
                if( IsErrPotoChrc )
                {
                    try
                    {
                        var send_data = ""
                        for( i in 0 until PhotoInfoBuff.size)
                        {
                            // Appends one char per byte, so potoInfoLen always equals the buffer
                            // length.
                            send_data = send_data + PhotoInfoBuff[i].toInt().toChar().toString()
                        }
                        rtnData.put("potoInfo",   send_data)
                        rtnData.put("potoInfoLen", send_data.length)
                        // The analyze stage's return code is reported as the score.
                        rtnData.put("potoChrcVltnScr", returnCode)
                    }
                    catch(e: Exception)
                    {
                        // 사용자취소로 처리
                        callbackContext.success(jsonOf("resultCode" to "2000", "resultMsg" to "사용자 취소"))
                        return null
                    }
                }
                else
                {
                    // 사용자취소로 처리
                    callbackContext.success(jsonOf("resultCode" to "2000", "resultMsg" to "사용자 취소"))
                    return null
                }
            }
            finally
            {
                FaceDetectQA_Stopt()
            }
            // FaceDetectQA gives -1 when the detector is not ready or throws, and -20000 minus the
            // detect code when detection fails (detect code 5 gives -20005); every negative value
            // is reported to the caller as a user cancel.
            if( returnCode < 0 )
            {
                // 사용자 취소
                callbackContext.success(jsonOf("resultCode" to "2000", "resultMsg" to "사용자 취소"))
                return null
            }
            // Copies the extras into a mutable list so decrypted text can replace each entry in
            // place.
            val resArrSize = resultStrings?.size ?: 0
            val resultStringsList = arrayListOf<String>().also { list ->
                resultStrings?.let { list.addAll(it) }
            }

            for (i in 0 until resArrSize){
                // Empty entries are kept as they are; any other entry has its string bytes
                // AES-decoded with ENCRYPT_KEY and read back as UTF-8.
                if (resultStringsList.get(i) != "") {
                    val OutTxt = resultStringsList.get(i)?.toByteArray()
                    val returnOutTxt = AES256Utill.AES_Decode(OutTxt!!, ENCRYPT_KEY)
                    val newOutTxt = String(returnOutTxt, Charsets.UTF_8)
                    resultStringsList[i] = newOutTxt
                }
            }
            //encYn: "Y" 암호화YN
            if(encYn == "Y" ){
                // Fields are found by enum ordinal, so the list needs an entry at every ordinal
                // used here, or get throws and the outer catch sends the 4000 reply.
                rtnData.put("idType" , resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.TYPE.ordinal))
                rtnData.put("name" , resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.NAME.ordinal))
                // In this branch dots are stripped from the issue date, and only the registration
                // and licence numbers are xor-encoded.
                rtnData.put("issueDate", resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.ISSUE_DATE.ordinal).replace(".",""))
                val regNum = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.REGISTRATION_NUMBER.ordinal)?.replace("-","")
                val socialNum = regNum?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("socialNum", socialNum)
                // The same encoded value is sent under both keys.
                rtnData.put("socialNumEnc", socialNum)
                rtnData.put("licenseUpdateDate", "")
                val license = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.LICENSE_NUMBER.ordinal)?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("licenseNumber", license)
                rtnData.put("licenseNumberEnc", license)
                rtnData.put("licenseCheckDigit", resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.ACFN.ordinal))
                rtnData.put("organizationName", resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.ORGANIZATION.ordinal))
            }else{
                // In this branch every field is xor-encoded, and several are replaced with "" when
                // null.
                var idType = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.TYPE.ordinal)?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("idType" , idType)

                var name_Value = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.NAME.ordinal)?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("name", name_Value)

                // Hyphens, not dots, are stripped from the issue date in this branch.
                var issueDate_Value = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.ISSUE_DATE.ordinal)?.replace("-","")
                issueDate_Value = issueDate_Value?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("issueDate",  issueDate_Value)

                var regNum = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.REGISTRATION_NUMBER.ordinal)?.replace("-","")
                regNum = regNum?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("socialNum", regNum?:"")

                rtnData.put("licenseUpdateDate", "")

                var licenseNumber = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.LICENSE_NUMBER.ordinal)?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("licenseNumber", licenseNumber?:"")

                var acfn_Value = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.ACFN.ordinal)?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("licenseCheckDigit", acfn_Value?:"")

                var issuer_Value = resultStringsList.get(ImageRecognition.RECOG_FIELD_IDCARD.ORGANIZATION.ordinal)?.let { StringCipher.xorEncode(it, setEnc_KEY) }
                rtnData.put("organizationName", issuer_Value?:"")
            }
            return rtnData
        }catch (e: Exception){
            e.printStackTrace()
            callbackContext.success(jsonOf("resultCode" to "4000", "resultMsg" to "시스템 오류"))
        }
        return null;
    }

    /**
     * Routes camera results by request code. A resultCode of 1 means success; any other value is
     * answered as a user cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 신분증 OCR
        if(requestCode == REQ_OCR_ID){
            if(resultCode == 1) {
                val rtnCallback = ocrIDrtn(data)
                // Null means ocrIDrtn has already replied.
                if (rtnCallback == null) return

                val rrnrect = data?.getParcelableExtra<Rect>("rrnrect")
                val licensenumberrect = data?.getParcelableExtra<Rect>("licensenumberrect")
                // idType becomes 2 when rrnrect exists and licensenumberrect is either missing or
                // has a left edge other than 0; otherwise it stays 1, e.g. rrnrect present with a
                // licence rect at left 0 gives 1.
                var idType = 1
                if (rrnrect != null) {
                    if (licensenumberrect == null || licensenumberrect.left != 0) {
                        idType = 2
                    }
                }
                var maskPosList = ArrayList<MaskPosition>()
                var rrnRectInt : IntArray? = null
                var licenseNumberRectInt : IntArray? = null

                if (rrnrect != null) {
                    rrnRectInt = intArrayOf(rrnrect.left, rrnrect.top, rrnrect.right, rrnrect.bottom)
                }
                if (licensenumberrect != null) {
                    licenseNumberRectInt = intArrayOf(licensenumberrect.left, licensenumberrect.top, licensenumberrect.right, licensenumberrect.bottom)
                }

                //마스킹 위치 관련
                maskPosList.add(MaskPosition(1, rrnRectInt, 50, 100,   "주민등록증/외국인 신분증 뒤 7자리 마스킹"))
                // The runnable draws only the entries whose type equals idType, so idType 2 masks
                // 40–80% of the licence rect and 50–100% of the registration rect.
                maskPosList.add(MaskPosition( 2, licenseNumberRectInt, 40, 80,    "운전 면허증 번호 가운데 6자리"))
                maskPosList.add(MaskPosition(2, rrnRectInt, 50, 100,    "운전 면허증 번호 가운데 6자리"))
                // Masking and encoding run off the calling thread, and the runnable sends the
                // final reply.
                mResultImageThread = Thread( ResultImageRunnableMultiMasking(idType, maskPosList, rtnCallback, data, callbackContext))
                mResultImageThread?.start()
            }else{
                callbackContext.success(jsonOf("resultCode" to "2000", "resultMsg" to "사용자 취소"))
            }
        }else if (requestCode == REQ_DOCUMENT_LPR){
            if(resultCode == 1) {
                // Plate recognition runs synchronously here, and its response is always sent as
                // success.
                val rtnCallback = documentLPRrtn(data)
                callbackContext.success(rtnCallback)
            }else{
                callbackContext.success(jsonOf("resultCode" to "2000", "resultMsg" to "사용자 취소"))
            }
        }
    }

    /**
     * Always returns true to Cordova; the reply arrives later through callbackContext, after the
     * permission step and the launched activity.
     */
    override fun execute(action: String, args: JSONArray?, callbackContext: CallbackContext): Boolean {
        // carNumRcgnInit runs whenever the permission answer arrives, before the granted flag is
        // checked.
        checkOrRequestPermissions(arrayOf(Manifest.permission.CAMERA)) { isAuthorized ->
            carNumRcgnInit() // 번호판 인식

            // 권한이 허용되어있지 않으면 권한을 요청하는 Dialog가 사라짐과 함께 권한 괸련 액션이 종료된다.
            if (!isAuthorized) {
                callbackContext.success(jsonOf("resultCode" to "8084", "resultMsg" to "permission is not granted"))
            } else {
                when (action) {
                    "rosisCaptureIDCard" -> { // OCR
                        // Needs a JSONObject at args index 0; a missing one throws inside the
                        // permission callback instead of sending a reply.
                        val opts = args!!.getJSONObject(0)
                        rosisCaptureIDCard(callbackContext, opts)
                    }
                    "captureLPR" -> {
                        val opts = args!!.getJSONObject(0)
                        captureLPR(callbackContext, opts)
                    }
                    else -> {
                        callbackContext.error("not implemented action : $action")
                    }
                }
            }
        }
        return true
    }


    //감지기 시작
    fun FaceDetectQA_Start() {
        // Returns at once if already initialised. An initialize result above 0 counts as success;
        // anything else, or an exception, leaves isFaceDetect at 0.
        try {
            if (isFaceDetect == 1) {
                return
            }
            fd = FaceDetector()
            isFaceDetect =
                if (fd!!.initialize("", cordova.activity) > 0) 1 else 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //감지기 사용
    fun FaceDetectQA(
        pImgBuff: ByteArray?,
        nFileSize: Int,
        iType: Int,
        pRqWslt: ByteArray?
    ): Int {
        // Runs two stages, detection and then analysis, choosing document or captured-image calls
        // by iType, and returns the analysis code. A non-zero detection code stops early, offset
        // below -20000, e.g. 3 becomes -20003.
        return try {
            if (isFaceDetect == 0) {
                return -1
            }
            val RtnValue = IntArray(2)
            var returnCode = if (iType == 1) //파라미터 ==1 이면 저장문서
                fd!!.detectDocument(
                    pImgBuff,
                    nFileSize,
                    RtnValue
                )
            else  //그 외에는 촬영한 이미지
                fd!!.detectCapturedImage(
                    pImgBuff,
                    nFileSize,
                    RtnValue
                )
            if (returnCode != 0) {
                return -20000 - returnCode
            }
            returnCode = if (iType == 1) //파라미터 ==1 이면 저장문서
                fd!!.analyzeDocument(
                    pImgBuff,
                    nFileSize,
                    pRqWslt
                )
            else  //그 외에는 촬영한 이미지
                fd!!.analyzeCapturedImage(
                    pImgBuff,
                    nFileSize,
                    pRqWslt
                )
            returnCode
        } catch (e: Exception) {
            e.printStackTrace()
            -1 //에러시 -1 반환
        }
    }

    //감지기 중지
    fun FaceDetectQA_Stopt() {
        // Clears the flag before release so that the next FaceDetectQA_Start builds a new
        // detector.
        isFaceDetect = 0
        fd!!.release()
    }

    /**
     * Needs imageBase64List to hold at least one entry and recogResult, when present, to hold at
     * least seven, because indexes 4–6 are read even though only 0–3 are added to the response.
     */
    private fun setOCRidResult(data: Intent?): JSONObject? {
        // data : recogResult
        var rtnData: JSONObject = JSONObject()
        rtnData.put("resultCode", "0000")
        rtnData.put("resultMsg", "OK")
        rtnData.put("img", imageBase64List[0])
        if (data != null) {
            val rcgrIdtfcMedia = data.getStringArrayExtra("recogResult")

            if (rcgrIdtfcMedia != null) {
                var rcgrIdtfcMediaDivsn = rcgrIdtfcMedia[0]
                var name = rcgrIdtfcMedia[1]
                var issueDate = rcgrIdtfcMedia[2]
                var regNum = rcgrIdtfcMedia[3]

                var licenseUpdateDate = rcgrIdtfcMedia[4]
                var licenseNumber = rcgrIdtfcMedia[5]
                var licenseCheckDigit = rcgrIdtfcMedia[6]

                rtnData.put("idType", rcgrIdtfcMediaDivsn)
                rtnData.put("name", name)
                rtnData.put("issueDate", issueDate)
                rtnData.put("socialNum", regNum)
            }
        }
        return rtnData
    }

    /**
     * Same reading as setOCRidResult, and it also puts entries 4–6 into the response.
     */
    private fun setOCRlicenceResult(data: Intent?): JSONObject? {
        // data : recogResult
        var rtnData: JSONObject = JSONObject()
        rtnData.put("resultCode", "0000")
        rtnData.put("resultMsg", "OK")
        rtnData.put("img", imageBase64List[0])
        if (data != null) {
            val rcgrIdtfcMedia = data.getStringArrayExtra("recogResult")

            if (rcgrIdtfcMedia != null) {
                var rcgrIdtfcMediaDivsn = rcgrIdtfcMedia[0]
                var name = rcgrIdtfcMedia[1]
                var issueDate = rcgrIdtfcMedia[2]
                var regNum = rcgrIdtfcMedia[3]

                var licenseUpdateDate = rcgrIdtfcMedia[4]
                var licenseNumber = rcgrIdtfcMedia[5]
                var licenseCheckDigit = rcgrIdtfcMedia[6]

                rtnData.put("idType", rcgrIdtfcMediaDivsn)
                rtnData.put("name", name)
                rtnData.put("issueDate", issueDate)
                rtnData.put("socialNum", regNum)
                rtnData.put("licenseUpdateDate", licenseUpdateDate)
                rtnData.put("licenseNumber", licenseNumber)
                rtnData.put("licenseCheckDigit", licenseCheckDigit)
            }
        }
        return rtnData
    }

    // ID카드 촬영.
    private fun rosisCaptureIDCard(callbackContext: CallbackContext, opts: JSONObject) {
        // A missing encYn option falls back to "N". The method then stores the callback and
        // launches the ID camera with REQ_OCR_ID.
        try {
            encYn = opts.getString("encYn")
        }catch (e: JSONException){
            encYn = "N"
        }

        // Stored before launch so that onActivityResult replies to this call.
        this.callbackContext = callbackContext;

        val intent = Intent(cordova.activity, CameraActivity::class.java)

        // 필수 넘김값

        intent.putExtra("maskoption", mMaskingFlag) // 신분증 마스킹 해제여부.
        intent.putExtra("documenttype_data", 1)
        intent.putExtra("documentorientation", "")
        intent.putExtra("titlemessageauto", "카메라 영역에 [신분증]을 맞추면 자동촬영 됩니다")
        intent.putExtra("titlemessagemanual", "카메라 영역에 [신분증]을 맞추고 촬영해 주세요")
        intent.putExtra("shutterswitch", true)
        intent.putExtra("AUTOMODE", true)
        // With "Y" the activity gets encryption mode 1 and the key; otherwise mode 0 and an empty
        // key.
        if (encYn == "Y") {
            intent.putExtra("encryptmode", 1)
            intent.putExtra("encryptkey", ENCRYPT_KEY)
        } else {
            intent.putExtra("encryptmode", 0)
            intent.putExtra("encryptkey", "")
        }
        cordova.startActivityForResult(this, intent, REQ_OCR_ID)
    }

    /**
     * Stores the callback and launches plate capture with REQ_DOCUMENT_LPR; the key is sent
     * whatever encYn holds.
     */
    private fun captureLPR(callbackContext: CallbackContext, opts: JSONObject) {

        this.callbackContext = callbackContext;

        val intent = Intent(cordova.activity, CarNumberActivity::class.java)

        // 필수 넘김값


        intent.putExtra("documenttype_data", 4)
        intent.putExtra("documentorientation", 0x200)
        intent.putExtra("titlemessagemanual", "카메라 영역에 [번호판영역]을 맞추고 촬영해 주세요")
        intent.putExtra("encryptkey", ENCRYPT_KEY)

        cordova.startActivityForResult(this, intent, REQ_DOCUMENT_LPR)
    }

    /**
     * Decodes the returned bytes straight into a bitmap without AES_Decode. inSampleSize 2 halves
     * each dimension, e.g. 1920×1080 becomes 960×540. The bitmap goes to the plate recogniser, and
     * the original bytes, not the downsampled bitmap, go out as img.
     */
    private fun documentLPRrtn(data: Intent?): JSONObject? {
        val EncByteArray = data?.getByteArrayExtra("encryptbytearray")
        // 아래 배열은 번호판 후보군의 위치를 검출하기 위해 사용(원본출력은 필요 없기에.)
        val iCarNumCandidate = intArrayOf(0, 0, 0, 0)
        val Result = IntArray(8)
        val mOptions = BitmapFactory.Options()
        mOptions.inSampleSize = 2
        mOptions.inMutable = true
        // Frees any earlier bitmap before mIDCardBitmap is replaced.
        bitmapRecycle()
        mIDCardBitmap = BitmapFactory.decodeByteArray(
            EncByteArray,
            0,
            EncByteArray?.size ?: 0,
            mOptions
        )

        // The recogniser also fills the candidate and Result arrays, which are not sent; lprCarNum
        // is the returned string, which may be null.
        val result: String? = CarNumRcgn.bitmapCarNumRcgn(mIDCardBitmap, iCarNumCandidate, Result)
        var rtnData: JSONObject = JSONObject()
        rtnData.put("resultCode", "0000")
        rtnData.put("resultMsg", "OK")
        rtnData.put("img", Base64.encodeToString(EncByteArray, Base64.DEFAULT))

        rtnData.put("lprCarNum", result)

        // The bitmap is recycled as soon as recognition ends, since only the original bytes are
        // sent back.
        bitmapRecycle()
        return rtnData
    }

    private fun bitmapRecycle() {
        mIDCardBitmap?.let {
            it.recycle()
            mIDCardBitmap = null
        }
    }

    /**
     * Checks write permission on the plugin's activity and, when it is missing, asks for all three
     * storage permissions without waiting for the answer; the activity parameter is not read.
     */
    fun verifyStoragePermissions(activity: Activity?) {
        // Check if we have write permission
        val writePermission = ActivityCompat.checkSelfPermission(
            cordova.activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                cordova.activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Starts the storage permission request, which does not wait, and hands the context to the
     * plate recogniser for loading its resources.
     */
    private fun carNumRcgnInit()
    {
        // 저장소의 권한을 요청합니다.
        verifyStoragePermissions(cordova.activity)
        // 번호판 검출을 위해 리소스를 로딩함.
        CarNumRcgn.SetActivity(cordova.context)
    }

    /**
     * Decrypts the result image, re-encodes it as JPEG at quality 70 into result's img field and
     * replies. It requires the image and both rects, otherwise it replies 4000; if decoding fails
     * it replies 3000.
     */
    private class ResultImageRunnable (  var result: JSONObject?,
                                         private val intent: Intent?,
                                         private val callbackContext: CallbackContext
                                       ): Runnable  {
        var mIDCardBitmap : Bitmap? = null
        override fun run() {
            val returnByteArray = if(intent?.getByteArrayExtra("encryptbytearray") != null) AES256Utill.AES_Decode(intent?.getByteArrayExtra("encryptbytearray")!!, ENCRYPT_KEY) else null
            val rrnrect = intent?.getParcelableExtra<Rect>("rrnrect")
            val licensenumberrect = intent?.getParcelableExtra<Rect>("licensenumberrect")

            if (returnByteArray == null || rrnrect == null || licensenumberrect == null) {
                return callbackContext.success(RaonCertificate.jsonOf("resultCode" to "4000", "resultMsg" to "시스템 오류"))
            }

            if (mIDCardBitmap != null  ) {
                // Recycles only a bitmap that is not already recycled, before the field is
                // replaced.
                if (!mIDCardBitmap!!.isRecycled) mIDCardBitmap!!.recycle()
            }
            mIDCardBitmap = byteArrayToBitmap(returnByteArray)
            if (mIDCardBitmap != null) {

                val mOUTData = bitmapToByteArray(mIDCardBitmap!!)
                result?.put("img", Base64.encodeToString(mOUTData, Base64.DEFAULT))

                if (mIDCardBitmap != null && !mIDCardBitmap!!.isRecycled) mIDCardBitmap!!.recycle()
                return callbackContext.success(result)
            }else{
                return callbackContext.success(RaonCertificate.jsonOf("resultCode" to "3000", "resultMsg" to "시스템 오류"))
            }
        }
        private fun byteArrayToBitmap(mbyteArray: ByteArray): Bitmap? {
            val bitmap: Bitmap?
            val mOptions = BitmapFactory.Options()
            mOptions.inMutable = true
            bitmap = BitmapFactory.decodeByteArray(mbyteArray, 0, mbyteArray.size, mOptions)
            return bitmap
        }
        private fun bitmapToByteArray(mbitmap: Bitmap): ByteArray {
            val outStream = ByteArrayOutputStream()
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream)
            return outStream.toByteArray()
        }
    }

    /**
     * Inner class, so it writes the plugin's mIDCardBitmap and uses the plugin's jsonOf. It
     * decrypts the image, fills part of each matching mask rect with black, and sends the result
     * with the masked image as img.
     */
    private inner class ResultImageRunnableMultiMasking (  var idType : Int, maskingPosList: List<MaskPosition>?, var result: JSONObject?,
                                                           private val intent: Intent?, private val callbackContext: CallbackContext): Runnable  {

        var maskingPosList: List<MaskPosition> = maskingPosList ?: ArrayList()

        override fun run() {
            var returnByteArray = if(intent?.getByteArrayExtra("encryptbytearray") != null) AES256Utill.AES_Decode(intent?.getByteArrayExtra("encryptbytearray")!!, ENCRYPT_KEY) else null

            // Without image bytes or mask entries it replies 3000; a bitmap that fails to decode
            // replies 4000.
            if (returnByteArray == null || maskingPosList.isEmpty()) {
                return callbackContext.success(jsonOf("resultCode" to "3000", "resultMsg" to "시스템 오류"))
            }

            // Frees the plugin's previous bitmap before the field is replaced.
            ImageController.recyclesBitmap(mIDCardBitmap)

            mIDCardBitmap = ImageController.byteArrayToBitmap(returnByteArray)
            if (mIDCardBitmap != null && maskingPosList.isNotEmpty()) {
                val c = Canvas(mIDCardBitmap!!)
                val p = Paint()
                p.style = Paint.Style.FILL
                p.color = Color.BLACK

                for(maskingPosition in maskingPosList){
                    // Only entries whose type matches idType are drawn.
                    if(maskingPosition.type == idType) {
                        val maskingRect = maskingPosition.rect
                        val startPos = maskingPosition.startPos
                        val endPos = maskingPosition.endPos

                        // 가로 폭을 100등분해 시작/끝 비율 위치만 가린다.
                        val masOldRectWidth = (maskingRect.right - maskingRect.left) / 100.0
                        // The rect width is split into 100 steps: with left 100 and right 300 each
                        // step is 2.0, so startPos 40 moves left to 180 and endPos 80 moves right
                        // to 300 − 2.0×20 = 260; a start of 0 or an end of 100 leaves that edge as
                        // it is. The rect is changed in place.
                        val newLeftPos = maskingRect.left + (startPos * masOldRectWidth)
                        if (startPos != 0) maskingRect.left = newLeftPos.toInt()

                        val newRightPos = maskingRect.right - (masOldRectWidth * (100 - endPos))
                        if (endPos != 100) maskingRect.right = newRightPos.toInt()

                        c.drawRect(maskingRect, p)
                    }
                }

                // The masked bitmap replaces the img value, while imgReal keeps the unmasked
                // image.
                val mOUTData = ImageController.bitmapToByteArray(mIDCardBitmap)
                result?.put("img", Base64.encodeToString(mOUTData, Base64.DEFAULT))

                return callbackContext.success(result)
            }else{
                return callbackContext.success(jsonOf("resultCode" to "4000", "resultMsg" to "시스템 오류"))
            }
        }
    }

    /**
     * Finds the block parked by checkOrRequestPermissions, runs it and removes it; codes without a
     * parked block are ignored.
     */
    @Throws(JSONException::class)
    override fun onRequestPermissionResult(requestCode: Int,
                                           permissions: Array<out String>?,
                                           grantResults: IntArray
    ) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults)

        val permissionGrantedBlock = requestedPermissions[requestCode]
        // Only -1 (PackageManager.PERMISSION_DENIED) has a bitwise inverse of 0, so isGranted
        // below is true when any permission was denied, and the block receives its negation.
        if (permissionGrantedBlock != null) {
            // 거부된 권한은 -1로 들어오며, 하나라도 있다면 false가 전달된다.
            val isGranted = grantResults.any { it.inv() == 0 }

            // 클로저를 실행한다.
            permissionGrantedBlock.invoke(!isGranted)

            // map 에서 지우기
            requestedPermissions.remove(requestCode)
        }
    }

    /**
     * All pairs share one value type T, so each call uses values of one type, such as all strings.
     */
    private fun <T> jsonOf(vararg args: Pair<String, T>): JSONObject {
        val response = JSONObject()

        for ((key, value) in args) {
            response.put(key, value)
        }

        return response
    }

    /**
     * Releases the shared bitmap before Cordova's own teardown.
     */
    override fun onDestroy() {
        mIDCardBitmap?.recycle()
        mIDCardBitmap = null
        System.gc()
        super.onDestroy()
    }

}
