/*
 * Shows the transfer-confirmation details passed as Intent extras and returns an outcome to
 * TransferCertificate. Layout and view ids are looked up by name at runtime through getIdentifier.
 * The back button finishes with RESULT_CANCELED. The save button captures layout_transfer_main
 * with Util.screenShot into a timestamped .jpg and finishes with RESULT_OK either way, with
 * resultCode "0000" when the capture returns non-null and "1111" otherwise, so callers must check
 * resultCode rather than rely on the success callback alone.
 */
package org.apache.cordova.nativetransfercertificate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.garrara.oksavingbank.BaseActivity
import com.garrara.oksavingbank.R
import com.garrara.oksavingbank.util.Util

/**
 * 이체확인증 액티비티
 */
class TransferCertificateActivity : BaseActivity() {
    /** 스크린샷을 저장하기 위해 파일 이름의 prefix 로 사용한다 */
    val fileNamePreFix = "예시금융_이체확인증"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getIdentifier returns 0 when no resource with that name and type exists, so every name
        // used here must exist in the package's resources.
        setContentView(layoutIdOf(this, "activity_transfer_certificate"))
        findViewById<TextView>(idOf(this, "txt_transaction_type")).text = intent.getStringExtra("transactionType")
        findViewById<TextView>(idOf(this, "txt_transaction_date_time")).text = intent.getStringExtra("transactionDateTime")
        findViewById<TextView>(idOf(this, "txt_withdrawal_account")).text = intent.getStringExtra("withdrawalAccount")
        findViewById<TextView>(idOf(this, "txt_sender")).text = intent.getStringExtra("sender")
        findViewById<TextView>(idOf(this, "txt_transfer_amount")).text = intent.getStringExtra("transferAmount")

        // Only the exact string "0" shows the fixed resource text transcert_str_0003 in txt_fee.
        // For example, a fee of "500" goes into txt_fee_amount instead, which is made visible.
        if (intent.getStringExtra("fee") == "0") {
            findViewById<TextView>(idOf(this, "txt_fee")).setText(R.string.transcert_str_0003)
        } else {
            findViewById<TextView>(idOf(this, "txt_fee_amount")).text = intent.getStringExtra("fee")
            findViewById<TextView>(idOf(this, "txt_fee_amount")).visibility = View.VISIBLE
        }

        findViewById<TextView>(idOf(this, "txt_deposit_bank")).text = intent.getStringExtra("depositBank")
        findViewById<TextView>(idOf(this, "txt_deposit_account")).text = intent.getStringExtra("depositAccount")
        findViewById<TextView>(idOf(this, "txt_receiver")).text = intent.getStringExtra("receiver")
        findViewById<TextView>(idOf(this, "txt_receiver_display")).text = intent.getStringExtra("receiverDisplay")
        findViewById<TextView>(idOf(this, "txt_sender_display")).text = intent.getStringExtra("senderDisplay")

        //화면캡처
        val main_layout = findViewById<RelativeLayout>(idOf(this, "layout_transfer_main"))

        // RESULT_CANCELED is answered by TransferCertificate with an error.
        findViewById<Button>(idOf(this, "btn_gnb_back")).setOnClickListener {
            //취소 코드를 반환한다.
            setResult(Activity.RESULT_CANCELED)
            // finish hands the result set just above back to the plugin.
            finish()
        }

        findViewById<Button>(idOf(this, "btn_save")).setOnClickListener {
            //스크린샷을 찍어 파일로 저장한다.
            if (null != Util.screenShot(this, main_layout, "${fileNamePreFix}_${Util.getTimeStamp()}.jpg")) {
                // Both outcomes use RESULT_OK, so the plugin always calls success here; the web
                // side tells them apart by resultCode.
                setResult(Activity.RESULT_OK, Intent()
                    .putExtra("resultCode", "0000")
                    .putExtra("resultMsg", "정상처리"))
            } else {
                setResult(
                    Activity.RESULT_OK, Intent()
                        .putExtra("resultCode", "1111")
                        .putExtra("resultMsg", "오류")
                )
            }
            // finish runs after either setResult branch, so the screen closes whether the capture
            // worked or not.
            finish()
        }
    }

    /**
     * id 얻기 기능(custom)
     */
    fun idOf(context: Context, name: String): Int = context.resources.getIdentifier(name, "id", context.packageName)

    /**
     * layout id 얻기 기능(custom)
     */
    fun layoutIdOf(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "layout", context.packageName)
}
