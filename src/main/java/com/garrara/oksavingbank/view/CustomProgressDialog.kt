/*
 * Dialog with no title and no dimming that shows an animated loading GIF on a transparent
 * background. All setup happens at construction, so callers only need to show and dismiss it.
 */
package com.garrara.oksavingbank.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.garrara.oksavingbank.R

class CustomProgressDialog(mContext: Context) : Dialog(mContext) {

    private val mContext = mContext

    init {

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.custom_progress_dialog)

        // The cast throws if custom_progress_dialog has no ImageView with this id.
        val loadingImage = findViewById<View>(R.id.iv_loading) as ImageView
        Glide.with(context)
                .asGif()
                .load(R.raw.ico_loading)
                .into(loadingImage)

    }
}
