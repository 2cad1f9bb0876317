/*
 * Runs a Cordova plugin that opens a camera capture screen for an identity card or a licence plate
 * and turns that screen's result into a JSON reply for the JavaScript caller. execute first checks
 * the camera permission through checkOrRequestPermissions, then starts CameraActivity or
 * CarNumberActivity with startActivityForResult, and onActivityResult routes the answer by request
 * code. For an ID card, ocrIDrtn decrypts the image and fields, scores the face, and builds the
 * reply, then a worker thread paints black masks over number regions before replying. For a plate,
 * the image is decoded and read by CarNumRcgn. The callbackContext and mIDCardBitmap fields carry
 * state between these steps, and only an unknown action is answered through error instead of
 * success.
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

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.raon.Certificate.RaonCertificate
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.FaceDetector
import unnamed.StringCipher

class FocusLeaderOcr_back : CordovaPlugin() {


    companion object {
        val TAG = "focus"
        /**
         * Request codes that onActivityResult compares against to tell the ID-card result from the
         * plate result.
         */
        val REQ_OCR_ID = 10001
        val REQ_DOCUMENT_LPR = 10004

        // aes(rosis) encryption key
        val ENCRYPT_KEY = "YOUR_ENCRYPT_KEY"
        /**
         * Key handed to StringCipher.xorEncode for the text fields that ocrIDrtn returns;
         * ENCRYPT_KEY is the one used for AES256Utill decoding.
         */
        val setEnc_KEY = "YOUR_ENC_KEY"
        val imageBase64List: List<String> by lazy { mutableListOf() }
    }
    /**
     * Set by rosisCaptureIDCard or captureLPR just before the capture screen opens, so that
     * onActivityResult and the masking worker can reply to the same JavaScript call later.
     */
    lateinit var callbackContext: CallbackContext
    /**
     * Created by FaceDetectQA_Start and released by FaceDetectQA_Stopt; the other face methods
     * dereference it with !!, so Start must run first.
     */
    var fd // FaceDetector instance
            : FaceDetector? = null
    /**
     * 1 only after FaceDetector.initialize returned a positive value; FaceDetectQA returns -1
     * while it is 0, and Start returns early while it is 1.
     */
    var isFaceDetect = 0 // state value
    /**
     * Shared by the plate path, the masking worker (an inner class) and onDestroy; bitmapRecycle
     * both recycles it and sets it to null.
     */
    var mIDCardBitmap: Bitmap? = null
    /**
     * Keeps the last masking thread; it is started and never joined, so the reply arrives from
     * that thread.
     */
    private var mResultImageThread: Thread? = null
    /**
     * "Y" turns on encryptmode for CameraActivity and selects which field-encoding branch ocrIDrtn
     * uses; any other value takes the else branch.
     */
    var encYn: String = "N"

    /**
     * Request code and permission list used by verifyStoragePermissions; no callback is stored in
     * requestedPermissions by that path.
     */
    private val REQUEST_EXTERNAL_STORAGE = 1
    private val PERMISSIONS_STORAGE = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")


    /**
     * Sent to CameraActivity as the "maskoption" extra.
     */
    private val mMaskingFlag = 0x0001
    val MASKING = 0x0001


    /*********************************************************************************************
     *
     * OCR(ID)
     *
     **********************************************************************************************/
    private fun rosisCaptureIDCard(callbackContext: CallbackContext, opts: JSONObject){
        try{
            // A missing "encYn" key raises JSONException and falls back to "N".
            encYn = opts.getString("encYn")
        }catch(e : JSONException){
            encYn = "N"
        }

        // Must be stored before the activity starts, because the result comes back later through
        // onActivityResult.
        this.callbackContext = callbackContext
        val intent = Intent(cordova.activity, CameraActivity::class.java)

        intent.putExtra("maskoption", mMaskingFlag)

        intent.putExtra("documenttype_data", 1)
        intent.putExtra("documentorientation", "")
        intent.putExtra("titlemessageauto", "카메라 영역에 [신분증]을 맞추면 자동촬영 됩니다")
        intent.putExtra("titlemessagemanual", "카메라 영역에 [신분증]을 맞추고 촬영해 주세요")
        intent.putExtra("shutterswitch", true)
        intent.putExtra("AUTOMODE", true)
        // With "Y" the capture screen gets encryptmode 1 and ENCRYPT_KEY. Otherwise it gets mode 0
        // and an empty key.
        if(encYn == "Y"){
            intent.putExtra("encryptmode", 1)
            intent.putExtra("encryptkey", ENCRYPT_KEY)
        }else{
            intent.putExtra("encryptmode", 0)
            intent.putExtra("encryptkey","")
        }

        // The answer comes back in onActivityResult under REQ_OCR_ID.
        cordova.startActivityForResult(this, intent, REQ_OCR_ID)

    }

    private fun setOCRidResult(intent: Intent?): JSONObject {
        //add result image
        val result = jsonOf(
            "resultCode" to "0000",
            "resultMsg" to "OK",
            "img" to imageBase64List[0]
        )
        // add result entity
        if (intent != null) {
            val resultStr = intent.getStringArrayExtra("recogResult")
            if (resultStr != null) {
                // the stdlib only destructures arrays up to component5
                operator fun <T> Array<T>.component6() = this[5]
                operator fun <T> Array<T>.component7() = this[6]
                val (type, name, issueDate, socialNum, licenseUpdateDate, licenseNumber, licenseCheckDigit) = resultStr
                result.put("idType", type)
                result.put("name", name)
                result.put("issueDate", issueDate)
                result.put("socialNum", socialNum)
            }
        }
        return result
    }

    private fun setOCRlicenceResult(intent: Intent?): JSONObject {
        //add result image
        val result = jsonOf(
            "resultCode" to "0000",
            "resultMsg" to "OK",
            "img" to imageBase64List[0]
        )
        // add result entity
        if (intent != null) {
            val resultStr = intent.getStringArrayExtra("recogResult")
            if (resultStr != null) {
                // the stdlib only destructures arrays up to component5
                operator fun <T> Array<T>.component6() = this[5]
                operator fun <T> Array<T>.component7() = this[6]
                val (type, name, issueDate, socialNum, licenseUpdateDate, licenseNumber, licenseCheckDigit) = resultStr
                result.put("idType", type)
                result.put("name", name)
                result.put("issueDate", issueDate)
                result.put("socialNum", socialNum)
                // add driver's license field
                result.put("licenseUpdateDate", licenseUpdateDate)
                result.put("licenseNumber", licenseNumber)
                result.put("licenseCheckDigit", licenseCheckDigit)
            }
        }
        return result
    }

    /**
     * Runs on its own thread from onActivityResult. It decrypts the captured image, paints every
     * MaskPosition whose type equals idType in black, and replies with the masked image under
     * "img". Being an inner class, it writes the outer mIDCardBitmap.
     */
    private inner class ResultImageRunnableMultiMasking (var idType:Int,
                                                         maskingPosList: List<MaskPosition>?,
                                                         var result: JSONObject?,
                                                         private val intent: Intent?,
                                                         private val callbackContext: CallbackContext)
        : Runnable {

        /**
         * A null list becomes an empty one, which run answers with the 3000 reply.
         */
        var maskingPosList : List<MaskPosition> = maskingPosList ?: mutableListOf()

        override fun run() {
            // idcardbitmap 이미지 만들기.
            var imageData = intent?.getByteArrayExtra("encryptbytearray")
            if(imageData != null){
                // The image extra is always AES-decoded with ENCRYPT_KEY before use.
                imageData = AES256Utill.AES_Decode(imageData, ENCRYPT_KEY)
            }

            // Either no image or nothing to mask ends here with the 3000 reply and no image in it.
            if (null == imageData || maskingPosList.isEmpty()) {
                callbackContext.success(jsonOf(
                    "resultCode" to "3000",
                    "resultMsg" to "시스템 오류"
                ))
                return
            }else{
                // Frees the previous bitmap before it is replaced, so a repeated capture does not
                // keep two bitmaps alive.
                ImageController.recyclesBitmap(mIDCardBitmap)
                mIDCardBitmap = ImageController.byteArrayToBitmap(imageData)
                // Failure to decode the bytes ends with the 4000 reply.
                if (mIDCardBitmap == null || maskingPosList.isEmpty()) {
                    callbackContext.success(jsonOf(
                        "resultCode" to "4000",
                        "resultMsg" to "시스템 오류"
                    ))
                    return
                }
            }

            // The canvas draws straight into mIDCardBitmap, so the masks end up in the same bitmap
            // that is encoded below.
            val canvas = Canvas(mIDCardBitmap!!)
            val mPaint = Paint()
            mPaint.style = Paint.Style.FILL
            mPaint.setColor(Color.BLACK)

            // masking
            for(maskingPosInfo in maskingPosList){
                // Only entries of the chosen type are painted: type 1 paints the
                // registration-number box, and type 2 paints the licence-number box and the
                // registration-number box.
                if(maskingPosInfo.type == idType) {
                    val maskingArea = maskingPosInfo.rect
                    val startPos = maskingPosInfo.startPos
                    val endPos = maskingPosInfo.endPos
                    val oldLeft = maskingArea.left
                    // startPos and endPos are percentages of the box width, and both new edges are
                    // computed before either is changed, so width() is the original width.
                    // Example: left 0, right 500, start 40, end 80 gives newLeft 5.0*40=200 and
                    // newRight 500-5.0*20=400, so the box 200..400 is blackened.
                    val newLeft = maskingArea.width() / 100.0 * startPos + oldLeft
                    val oldRight = maskingArea.right
                    val newRight = oldRight - maskingArea.width() / 100.0 * (100 - endPos)
                    // An edge at 0 or 100 percent keeps its original pixel value; the others are
                    // truncated to Int.
                    if (startPos != 0) maskingArea.left = newLeft.toInt()
                    if (endPos != 100) maskingArea.right = newRight.toInt()
                    canvas.drawRect(maskingArea, mPaint)
                }
            }
            // image return
            val imageByte = ImageController.bitmapToByteArray(mIDCardBitmap)
            // "img" carries the masked image. The decrypted unmasked image that ocrIDrtn stored
            // under "imgReal" stays in the same reply.
            result?.put("img", Base64.encodeToString(imageByte, Base64.DEFAULT))
            // The success call is made from the worker thread, not the UI thread.
            callbackContext.success(result)
        }
    }



    /*********************************************************************************************
     *
     * FDQA
     *
     **********************************************************************************************/
    fun FaceDetectQA_Start() {
        try {
            // Calling it again while a detector is live does nothing.
            if (isFaceDetect == 1) return

            fd = FaceDetector()
            // A return of 0 or less from initialize leaves the detector marked unusable, so
            // FaceDetectQA will return -1.
            isFaceDetect = if (fd!!.initialize("", cordova.activity) <= 0) 0 else 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scores a face image. iType 1 uses the document detect and analyze calls, and any other value
     * uses the captured-image calls. If detection returns 0, the analyze result, which also gets
     * the pzFeature buffer, is returned. A nonzero detection code r becomes -20000 - r, so r = 3
     * gives -20003. An uninitialized detector or an exception gives -1.
     */
    fun FaceDetectQA(
        pImg: ByteArray?,
        nFileSize: Int,
        iType: Int,
        pzFeature: ByteArray?,
    ): Int {
        try {
            if (isFaceDetect == 0) return -1
            // Two-element array handed to the detect call along with the image bytes.
            val face_leftop_point = IntArray(2)

            // 얼굴 추출
            var retval = 0
            retval =
                if (iType == 1) fd!!.detectDocument(pImg, nFileSize, face_leftop_point) else fd!!.detectCapturedImage(
                    pImg,
                    nFileSize,
                    face_leftop_point
                )
            var nRetval = -20000 - retval
            if (retval == 0) {
                nRetval = if (iType == 1)
                    fd!!.analyzeDocument(pImg, nFileSize, pzFeature)
                else
                    fd!!.analyzeCapturedImage(pImg, nFileSize, pzFeature)
            }
            return nRetval
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }
    /**
     * Requires fd to have been created by FaceDetectQA_Start. It marks detection off before
     * releasing the native detector.
     */
    fun FaceDetectQA_Stopt() {
        isFaceDetect = 0
        fd!!.release()
    }

    /**
     * Builds the ID-card reply, or returns null after it has already replied with an error. The
     * order is: start the detector, decrypt the image, score the face, release the detector,
     * AES-decode each field, then encode the fields according to encYn. The caller stops on null.
     */
    private fun ocrIDrtn(intent: Intent?):JSONObject?{

        try{
            // face detect setting
            var nRetval: Int
            val psz_error_message = ""
            FaceDetectQA_Start()

            //add
            val resultStr: ArrayList<String>? = intent?.getStringArrayListExtra("resultstrings")
            // The image bytes are decrypted here for "imgReal"; the masking worker decrypts the
            // same extra again on its own.
            val imageArray: ByteArray? = intent?.getByteArrayExtra("encryptbytearray")
            val readImg: ByteArray? = if (imageArray != null) {
                AES256Utill.AES_Decode(imageArray, ENCRYPT_KEY)
            } else null
            val jResultBuild = jsonOf(
                    "resultCode" to "0000",
                    "resultMsg" to "OK",
                    "imgReal" to Base64.encodeToString(readImg, Base64.DEFAULT)
            )

            // 얼굴 추출
            val result: ByteArray? = intent?.getByteArrayExtra("facebytearray")
            var face50k_io0: ByteArray?

            try {
                // Fixed 4668-byte buffer that FaceDetectQA passes on to the analyze call.
                face50k_io0 = ByteArray(4668)
                nRetval = FaceDetectQA(result, result!!.size, 2, face50k_io0)

                var jPotoInfo = ""
                for (z in 0..4667) {
                    val pppp: Char = face50k_io0!![z].toInt().toChar()
                    jPotoInfo += pppp
                }

                try{
                    jResultBuild.put("potoInfo", jPotoInfo)
                    jResultBuild.put("potoInfoLen", jPotoInfo.length)
                    jResultBuild.put("potoChrcVltnScr", nRetval)
                }catch (e: Exception) {
                    callbackContext.success(jsonOf(
                        "resultCode" to "2000",
                        "resultMsg" to "사용자 취소"
                    ))
                }
            } catch (e: Exception) {
                // Any failure in the face step forces a negative score, so the check below returns
                // null.
                nRetval = -1
                callbackContext.success(
                    jsonOf(
                        "resultCode" to "2000",
                        "resultMsg" to "사용자 취소"
                    )
                )
            } finally {
                // The detector is released whether or not the analysis succeeded, so each capture
                // starts a fresh FaceDetector.
                FaceDetectQA_Stopt()
                // 얼굴 이미지 추출 종료 처리
            }

            // Any negative score counts as a failed face check. That covers the -20000 - r
            // detection codes, -1, and negative analyze results.
            if (nRetval < 0) {
                callbackContext.success(
                    jsonOf(
                        "resultCode" to "2000",
                        "resultMsg" to "사용자 취소"
                    )
                )
                return null
            }

            val resultEntity : ArrayList<String> = ArrayList()
            // Fields are read by RECOG_FIELD_IDCARD ordinal, so resultstrings must follow that
            // enum order. A list that is too short throws IndexOutOfBounds, which ends in the 3000
            // reply.
            if(resultStr != null) resultEntity.addAll(resultStr)
            val iCnt = resultEntity.size
            for (i in 0 until iCnt) {
                // Empty entries are left as "" instead of being passed to AES_Decode.
                if (resultEntity[i] != "") {
                    val data = resultEntity[i].toByteArray()
                    val dataAES = AES256Utill.AES_Decode(data, ENCRYPT_KEY)
                    resultEntity[i] = String(dataAES)
                }
            }
            // In "Y" mode, type, name, check digit and organization are returned as decoded, and
            // issueDate loses its dots ("12.34" becomes "1234"). The registration number (hyphens
            // removed) and the licence number are passed through xorEncode and stored under both
            // the plain and the "Enc" key.
            if(encYn == "Y"){
                jResultBuild.put("idType", resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.TYPE.ordinal])
                jResultBuild.put("name", resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.NAME.ordinal])
                var dateEnsoc : String = resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.ISSUE_DATE.ordinal]
                dateEnsoc = dateEnsoc.replace(".","")
                jResultBuild.put("issueDate",  dateEnsoc)
                val socialNumEnsoc : String = resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.REGISTRATION_NUMBER.ordinal]
                val socialNumBefore12 =socialNumEnsoc.replace("-","")
                val socialNum = StringCipher.xorEncode(socialNumBefore12, setEnc_KEY)

                jResultBuild.put("socialNum", socialNum)
                jResultBuild.put("socialNumEnc", socialNum)
                // add driver's license field
                jResultBuild.put("licenseUpdateDate", "") // 갱신일자삭제
                val license =  StringCipher.xorEncode(resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.LICENSE_NUMBER.ordinal], setEnc_KEY)
                jResultBuild.put("licenseNumber", license)
                jResultBuild.put("licenseNumberEnc", license)
                jResultBuild.put("licenseCheckDigit", resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.ACFN.ordinal])
                jResultBuild.put("organizationName", resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.ORGANIZATION.ordinal])
            }else{
                val idType = StringCipher.xorEncode(resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.TYPE.ordinal], setEnc_KEY)
                jResultBuild.put("idType", idType)

                val name = StringCipher.xorEncode(resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.NAME.ordinal], setEnc_KEY)
                jResultBuild.put("name", name)

                val issueDate = StringCipher.xorEncode(resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.ISSUE_DATE.ordinal].replace("-",""), setEnc_KEY)

                jResultBuild.put("issueDate", issueDate)

                var socialNum = StringCipher.xorEncode(resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.REGISTRATION_NUMBER.ordinal].replace("-",""), setEnc_KEY)
                socialNum = socialNum ?: ""
                jResultBuild.put("socialNum", socialNum)

                jResultBuild.put("licenseUpdateDate", "") // 갱신일자삭제

                var licenseNumber = StringCipher.xorEncode(resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.LICENSE_NUMBER.ordinal], setEnc_KEY)
                licenseNumber = licenseNumber ?: ""

                jResultBuild.put("licenseNumber", licenseNumber)

                var licenseCheckDigit = StringCipher.xorEncode(resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.ACFN.ordinal], setEnc_KEY)
                licenseCheckDigit = licenseCheckDigit ?: ""
                jResultBuild.put("licenseCheckDigit", licenseCheckDigit)

                var organizationName = StringCipher.xorEncode(resultEntity[ImageRecognition.RECOG_FIELD_IDCARD.ORGANIZATION.ordinal], setEnc_KEY)
                organizationName = organizationName ?: ""
                jResultBuild.put("organizationName", organizationName)
            }

            return jResultBuild

        }catch(e: Exception){
            // Any unexpected exception, including a missing field index, gives the 3000 reply, and
            // null tells onActivityResult to stop.
            e.printStackTrace()
            callbackContext.success(jsonOf(
                "resultCode" to "3000",
                "resultMsg" to "시스템 오류"
            ))
            return null
        }
    }



    /*********************************************************************************************
     *
     * LPR
     *
     **********************************************************************************************/
    private fun captureLPR(callbackContext: CallbackContext, opts: JSONObject){
        // Stored so that onActivityResult can answer the REQ_DOCUMENT_LPR result.
        this.callbackContext = callbackContext

        val intent = Intent(cordova.activity, CarNumberActivity::class.java)
        intent.putExtra("documenttype_data", 4)
        intent.putExtra("documentorientation", 512)
        intent.putExtra("titlemessagemanual", "카메라 영역에 [번호판영역]을 맞추고 촬영해 주세요")
        // The key is passed to CarNumberActivity as an extra; documentLPRrtn below decodes the
        // returned bytes without AES256Utill.
        intent.putExtra("encryptkey", ENCRYPT_KEY)
        cordova.startActivityForResult(this, intent, REQ_DOCUMENT_LPR)
    }
    /**
     * Decodes the returned image, reads the plate number from it, and returns a reply holding the
     * original bytes and "lprCarNum". It runs on the thread that delivers onActivityResult.
     */
    private fun documentLPRrtn(intent: Intent?):JSONObject{
        // 결과값 받기
        val imageDataEnc = intent?.getByteArrayExtra("encryptbytearray")
        val index_xy = intArrayOf(0, 0, 0, 0)
        val rotation_angle = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        val bmpOpt = BitmapFactory.Options()
        // Halves each dimension before recognition, so a 1920x1080 capture is read at 960x540. The
        // reply still carries the full-size original bytes.
        bmpOpt.inSampleSize = 2
        bmpOpt.inMutable = true

        // Clears any bitmap left by an earlier capture; the second call after recognition keeps
        // the downsampled bitmap from lingering.
        bitmapRecycle()
        mIDCardBitmap = BitmapFactory.decodeByteArray(imageDataEnc, 0, imageDataEnc?.size ?: 0, bmpOpt)

        // 비트맵에서 차량번호 인식
        val strCarNum = CarNumRcgn.bitmapCarNumRcgn(mIDCardBitmap, index_xy, rotation_angle)

        val result = jsonOf(
            "resultCode" to "0000",
            "resultMsg" to "OK",
            "img" to Base64.encodeToString(imageDataEnc, Base64.DEFAULT)
        )
        result.put("lprCarNum", strCarNum)
        bitmapRecycle()
        return result
    }

    private class ResultImageRunnable(var result: JSONObject?, private val intent: Intent?, private val callbackContext: CallbackContext) : Runnable {
        var mIDCardBitmap: Bitmap? = null

        override fun run() {
            // idcardbitmap 이미지 만들기.
            var imageData = intent?.getByteArrayExtra("encryptbytearray")
            if(imageData != null){
                imageData = AES256Utill.AES_Decode(imageData, ENCRYPT_KEY)
            }

            val rrnrect: Rect? = intent?.getParcelableExtra("rrnrect")
            var licensenumberrect: Rect? = intent?.getParcelableExtra("licensenumberrect")

            if (null == imageData || rrnrect == null || licensenumberrect == null) {
                callbackContext.success(RaonCertificate.jsonOf(
                    "resultCode" to "4000",
                    "resultMsg" to "시스템 오류"
                ))
                return
            }else{
                if (mIDCardBitmap != null && !mIDCardBitmap!!.isRecycled()) {
                    mIDCardBitmap!!.recycle()
                }
                mIDCardBitmap = byteArrayToBitmap(imageData)
                if (mIDCardBitmap == null) {
                    callbackContext.success(RaonCertificate.jsonOf(
                        "resultCode" to "3000",
                        "resultMsg" to "시스템 오류"
                    ))
                    return
                }
            }

            val imageByte = bitmapToByteArray(mIDCardBitmap!!)
            result?.put("img", Base64.encodeToString(imageByte, Base64.DEFAULT))
            if (mIDCardBitmap != null && !mIDCardBitmap!!.isRecycled()) {
                mIDCardBitmap!!.recycle()
            }
            callbackContext.success(result)
        }

        private fun byteArrayToBitmap(mbyteArray: ByteArray): Bitmap? {
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inMutable = true
            return BitmapFactory.decodeByteArray(mbyteArray, 0, mbyteArray.size, bitmapOptions)
        }

        private fun bitmapToByteArray(mbitmap: Bitmap): ByteArray {
            val out = ByteArrayOutputStream()
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)
            return out.toByteArray()
        }
    }


    /**
     * Setting the field to null after recycle lets later null checks skip the already-freed
     * bitmap.
     */
    private fun bitmapRecycle() {
        if (mIDCardBitmap != null) {
            mIDCardBitmap!!.recycle()
            mIDCardBitmap = null
        }
    }


    /**
     * Frees the shared bitmap when the plugin is torn down.
     */
    override fun onDestroy() {
        mIDCardBitmap?.recycle()
        mIDCardBitmap = null
        System.gc()
        super.onDestroy()
    }

    /**
     * Both capture screens report success with result code 1. Any other code, including
     * Activity.RESULT_OK (-1) and RESULT_CANCELED (0), gives the 2000 reply.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQ_OCR_ID) {
            if (resultCode == 1) {
                // 결과값 받기
                val result = ocrIDrtn(intent) ?: return
                val rrnrect: Rect? = intent?.getParcelableExtra("rrnrect")
                val licensenumberrect: Rect? = intent?.getParcelableExtra("licensenumberrect")
                // Type 2 is chosen when a registration box exists and the licence box is absent or
                // has a nonzero left edge; otherwise type 1. Example: a registration box plus a
                // licence box with left 35 gives 2. A licence box with left 0, or no registration
                // box, gives 1.
                val masking_split_type =
                    if (rrnrect != null && !(licensenumberrect != null && licensenumberrect.left == 0)) {
                        2
                    } else {
                        1
                    }
                // MaskPosition takes the boxes as [left, top, right, bottom] arrays; an absent box
                // stays null.
                val rrnRect = rrnrect?.let { intArrayOf(it.left, it.top, it.right, it.bottom) }
                var lpnRect: IntArray? = null
                if (licensenumberrect != null) {
                    lpnRect = intArrayOf(
                        licensenumberrect.left,
                        licensenumberrect.top,
                        licensenumberrect.right,
                        licensenumberrect.bottom
                    )
                }

                // Each entry is (type, box, start percent, end percent). Type 1 blackens the right
                // half of the registration box, and type 2 also blackens 40–80 percent of the
                // licence box.
                val maskingPosList = listOf(
                    MaskPosition(1, rrnRect, 50, 100, "주민등록증/외국인 신분증 뒤 7자리 마스킹"),
                    MaskPosition(2, lpnRect, 40, 80, "운전 면허증 번호 가운데 6자리"),
                    MaskPosition(2, rrnRect, 50, 100, "운전 면허증 번호 가운데 6자리")
                )

                // mask the result image on a worker thread
                val runnable: Runnable = ResultImageRunnableMultiMasking(masking_split_type, maskingPosList, result, intent, callbackContext)

                // onActivityResult returns at once, and the reply for this capture is sent from
                // the worker's run.
                mResultImageThread = Thread(runnable)
                mResultImageThread!!.start()
            } else {
                callbackContext.success(jsonOf(
                    "resultCode" to "2000",
                    "resultMsg" to "사용자 취소"
                ))
            }
        } else if (requestCode == REQ_DOCUMENT_LPR) {
            // The plate path replies synchronously, without a worker thread.
            if (resultCode == 1) {
                // 결과값 받기
                val result = documentLPRrtn(intent)
                callbackContext.success(result)
            } else {
                callbackContext.success(jsonOf(
                    "resultCode" to "2000",
                    "resultMsg" to "사용자 취소"
                ))
            }
        }
    }

    /**
     * Puts each pair into a new JSONObject in argument order. With Android's JSONObject, a null
     * value removes the key instead of storing it.
     */
    private fun <T> jsonOf(vararg args: Pair<String, T>): JSONObject {
        val json = JSONObject()
        args.forEach { json.put(it.first, it.second) }
        return json
    }

    /**
     * Always returns true, so Cordova treats every action as handled. An unknown action is
     * answered through error once the permission check completes. carNumRcgnInit runs on every
     * callback, even when the camera permission was refused, and both known actions need a JSON
     * object at args index 0.
     */
    override fun execute(
        action: String,
        args: JSONArray?,
        callbackContext: CallbackContext
    ): Boolean {
        val permissions: Array<String> = arrayOf(Manifest.permission.CAMERA)
        checkOrRequestPermissions(permissions) { permissionGranted ->
            carNumRcgnInit()
            if (permissionGranted) {
                if(action == "rosisCaptureIDCard"){
                    val opts = args!!.getJSONObject(0)
                    rosisCaptureIDCard(callbackContext, opts)
                }else if(action == "captureLPR"){
                    val opts = args!!.getJSONObject(0)
                    captureLPR(callbackContext, opts)
                }else{
                    callbackContext.error("not implemented action : $action")
                    return@checkOrRequestPermissions
                }
            } else {
                callbackContext.success(jsonOf(
                    "resultCode" to "8084",
                    "resultMsg" to "permission is not granted"
                ))
            }
        }
        return true
    }


    // permission section

    private val requestedPermissions = SparseArray<(Boolean) -> Unit>()

    /**
     * The stored callback gets true only when no entry is PERMISSION_DENIED, so an empty
     * grantResults also counts as granted. The callback is removed after one use.
     */
    override fun onRequestPermissionResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults)
        requestedPermissions[requestCode]?.let { callback ->
            callback(grantResults.indexOfFirst { it == PackageManager.PERMISSION_DENIED } == -1)
            requestedPermissions.remove(requestCode)
        }
    }

    // privates

    private fun checkOrRequestPermissions(
        permissions: Array<String>,
        permissionGrantedBlock: (Boolean) -> Unit,
    ) {
        // When every permission is already granted, the block runs at once. Otherwise it is stored
        // under a request code and runs from onRequestPermissionResult.
        val hasNoPermission = permissions.any { !cordova.hasPermission(it) }
        // check if all permissions are granted
        if (hasNoPermission.not()) {
            permissionGrantedBlock(true)
        } else {
            // Array.hashCode is identity-based, so each call gives a new hash. Example:
            // -1234567890 becomes 1234567890 shr 16 = 18838.
            var requestCode = permissions.hashCode()
            requestCode =
                Math.abs(requestCode) shr 16 // use the upper bits of the hash as the request code
            requestedPermissions.put(requestCode, permissionGrantedBlock)
            cordova.requestPermissions(this, requestCode, permissions)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    // Carnum Recognition Functions
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    private fun carNumRcgnInit() {
        // The storage request is fired without waiting for its answer; CarNumRcgn is then given
        // the context straight away.
        verifyStoragePermissions(this.cordova.activity)
        CarNumRcgn.SetActivity(this.cordova.context)
    }

    /**
     * Asks for both storage permissions only when write access is not yet granted. The answer
     * arrives with request code 1.
     */
    fun verifyStoragePermissions(activity: Activity?) {

        // Check if we have write permission
        val permission = ActivityCompat.checkSelfPermission(
            cordova.activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                cordova.activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            )
        }
    }

}
