/*
 * Shows a title-less, one-button dialog with the given message; tapping the positive button runs
 * event and then closes the dialog.
 */
package com.pritelor.okbankar.ui

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.pritelor.okbankar.R

class YDialog(context: Context, message: String, event : () -> Unit) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_y)

        val text: TextView = findViewById(R.id.dialog_text)
        text.text = message

        val positive : Button = findViewById(R.id.dialog_positive)

        // event runs before dismiss, so the callback executes while the dialog is still on screen.
        positive.setOnClickListener {
            event()
            dismiss()
        }
    }
}
