/*
 * Shows a title-less dialog with the given message and two buttons that report the choice through
 * one callback: the negative button passes false and the positive button passes true, and either
 * one then closes the dialog.
 */
package com.pritelor.okbankar.ui

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.pritelor.okbankar.R

class YNDialog(context: Context, message: String, event : (Boolean) -> Unit) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_yn)

        val text: TextView = findViewById(R.id.dialog_text)
        text.text = message

        val negative : Button = findViewById(R.id.dialog_negative)
        val positive : Button = findViewById(R.id.dialog_positive)

        // event is called only from these two listeners, so closing the dialog any other way
        // reports nothing.
        negative.setOnClickListener {
            event(false)
            dismiss()
        }
        positive.setOnClickListener {
            event(true)
            dismiss()
        }
    }
}
