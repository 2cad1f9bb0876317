package com.pritelor.okbankar.ui

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Window
import com.pritelor.okbankar.R

class CustomProgressDialog (context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE) // 제목을 안보이게 Window의 기능을 주는 부분
        setContentView(R.layout.dialog_progress) // xml layout 파일 연결
    }

    // 종료시 Dialog가 약 2.5초후에 사라지게 함
    override fun dismiss() {
        // Calls Dialog.dismiss directly, so this override is not re-entered.
        Handler().postDelayed({ super@CustomProgressDialog.dismiss() }, 2500)
    }

    // 즉시 종료
    fun dismissNDelay() {
        // Skips the delayed override above.
        super.dismiss()
    }
}
