/*
 * Shows the account details passed in the intent as a bankbook screen. The save button captures
 * the main layout as a JPEG through Util.screenShot. Views are found by resource name at runtime
 * through idOf and layoutIdOf rather than through generated R fields. The result returns to the
 * Bankbook plugin: after a save attempt it is RESULT_OK with a resultCode/resultMsg pair, and the
 * back button returns RESULT_CANCELED.
 */
package org.apache.cordova.bankbook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.garrara.oksavingbank.BaseActivity
import com.garrara.oksavingbank.util.Util

class BankbookActivity : BaseActivity() {

    /**
     * Start of the saved image's file name. The save button appends an underscore,
     * Util.getTimeStamp() and ".jpg" to it.
     */
    val fileNamePreFix = "샘플뱅크_통장사본"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutIdOf("activity_bankbook"))
        findViewById<TextView>(idOf("txt_user_name")).setText(intent.getStringExtra("userName"))
        findViewById<TextView>(idOf("txt_account_name")).setText(intent.getStringExtra("accountName"))
        findViewById<TextView>(idOf("txt_account_number")).setText(intent.getStringExtra("accountNumber"))
        findViewById<TextView>(idOf("txt_reg_date")).setText(intent.getStringExtra("regDate"))
        findViewById<TextView>(idOf("txt_issue_date")).setText(intent.getStringExtra("issueDate"))

        // 접근성 개선
        findViewById<TextView>(idOf("txt_user_name"))
            .setContentDescription("${intent.getStringExtra("userName")}님")
        // Each spoken description joins a label word with the value so a screen reader announces
        // context. A missing extra becomes the literal text "null" inside the template.
        findViewById<TextView>(idOf("txt_account_name"))
            .setContentDescription("상품명 ${intent.getStringExtra("accountName")}")
        findViewById<TextView>(idOf("txt_account_number"))
            .setContentDescription("계좌번호 ${intent.getStringExtra("accountNumber")}")
        findViewById<TextView>(idOf("txt_reg_date"))
            .setContentDescription("계좌신규일 ${intent.getStringExtra("regDate")}")
        findViewById<TextView>(idOf("txt_issue_date"))
            .setContentDescription("${intent.getStringExtra("issueDate")} 샘플뱅크")

        // Only the exact value "Y" replaces the txt_info1 text. A missing, empty or other value
        // keeps the text set in the layout.
        if (intent.getStringExtra("seizPrtionYn") == "Y") {
            findViewById<TextView>(idOf("txt_info1")).setText("압류방지전용통장")

        }

        val layout = findViewById<RelativeLayout>(idOf("layout_bankbook_main"))

        findViewById<Button>(idOf("btn_gnb_back")).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        findViewById<Button>(idOf("btn_save")).setOnClickListener {
            // A non-null return from screenShot counts as saved. A failed save also finishes with
            // RESULT_OK, but with resultCode "1111", which the plugin still forwards as success.
            if (Util.screenShot(this, layout, "${fileNamePreFix}_${Util.getTimeStamp()}.jpg") != null) {
                setResult(Activity.RESULT_OK,
                    Intent().putExtra("resultCode", "0000").putExtra("resultMsg", "정상처리"))
            } else {
                setResult(Activity.RESULT_OK,
                    Intent().putExtra("resultCode", "1111").putExtra("resultMsg", "오류"))
            }
            finish()
        }
    }

    // Resources are looked up by name at runtime
    fun Context.layoutIdOf(name: String) = resources.getIdentifier(name, "layout", packageName)
    /**
     * getIdentifier returns 0 when no resource has that name. Each name used above must therefore
     * exist in the app's package, or findViewById yields null and the call made on the view fails.
     */
    fun Context.idOf(name: String) = resources.getIdentifier(name, "id", packageName)

}
