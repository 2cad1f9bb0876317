/*
 * Image view that plays its XML background as a frame animation and forces its own size and
 * vertical margins. The constructor derives four pixel values once, from styleable integers
 * against the screen dimensions, and onMeasure applies them on every pass.
 */
package com.garrara.oksavingbank.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import com.pritelor.okbankar.util.setMargin
import com.garrara.oksavingbank.R
import unnamed.ServerConfig

class SplashGifView : ImageView {

    /**
     * Only the attribute constructor computes these. A view made with the one-argument constructor
     * keeps 0 for each and measures as 0 by 0.
     */
    var customWidth = 0
    var customHeight = 0
    var topMargin = 0
    var bottomMargin = 0


    constructor(context: Context?) : super(context) {
        layoutInit()
    }

    fun layoutInit() {

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        layoutInit()

        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.customImageView)
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        var screenWidth = display.width
        var screenHeight = display.height
        // wide screens use two thirds of the width for scaling
        if (screenWidth * 1.4 > screenHeight) {
            screenWidth = screenWidth * 2 / 3
        }

        customWidth = screenWidth * typedArray.getInteger(6, 504) / ServerConfig.getScreenWidth()
        customHeight = screenWidth * typedArray.getInteger(5, 228) / ServerConfig.getScreenWidth()
        // Margins read indices 7 and 0 with a default of 0, so absent attributes give no margin.
        topMargin = screenWidth * typedArray.getInteger(7, 0) / ServerConfig.getScreenWidth()
        bottomMargin = screenWidth * typedArray.getInteger(0, 0) / ServerConfig.getScreenWidth()

        // On wide screens the margins are recomputed from height with ServerConfig's height
        // divisor, replacing the width-based values just set.
        if (display.width * 1.4 > screenHeight) {
            topMargin = screenHeight * typedArray.getInteger(7, 0) / ServerConfig.getScreenHeight()
            bottomMargin = screenHeight * typedArray.getInteger(0, 0) / ServerConfig.getScreenHeight()
        }
        typedArray.recycle()
        // The XML background must be an AnimationDrawable; any other drawable, or none at all,
        // makes this cast throw. Starting it here begins the frame loop as soon as the view is
        // created.
        val frame = this.background as AnimationDrawable
        frame.start()

    }

    /**
     * Both measure specs are ignored, so the parent's constraints never change this size.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMargin(this, 0, 0, topMargin, bottomMargin)
        setMeasuredDimension(customWidth, customHeight)
    }
}
