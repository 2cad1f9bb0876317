package com.garrara.oksavingbank

import androidx.appcompat.app.AppCompatActivity
import com.garrara.oksavingbank.view.CustomProgressDialog

/**
 * The AppCompat base of the app's own screens, with the loading dialog they show while a page or
 * file loads.
 */
open class BaseActivity : AppCompatActivity() {
    private var customProgressDialog: CustomProgressDialog? = null

    fun showProgressDlg() {
        if (customProgressDialog == null) {
            customProgressDialog = CustomProgressDialog(this)
        }
        if (!customProgressDialog!!.isShowing && !isFinishing) {
            customProgressDialog!!.setCancelable(false)
            customProgressDialog!!.show()
        }
    }

    fun hideProgressDlg() {
        if (customProgressDialog?.isShowing == true) {
            customProgressDialog!!.dismiss()
        }
    }
}
