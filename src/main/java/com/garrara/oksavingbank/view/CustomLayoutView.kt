/*
 * Linear layout that reports a fixed size on every measure, ignoring what its parent offers. The
 * constructor computes the size and vertical margins once, from styleable integers scaled against
 * the screen; onMeasure then applies them.
 */
package com.garrara.oksavingbank.view

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.LinearLayout
import com.pritelor.okbankar.util.setMargin
import com.garrara.oksavingbank.R
import unnamed.ServerConfig

class CustomLayoutView : LinearLayout {

    /**
     * These stay 0 when the one-argument constructor is used, so such a view measures as 0 by 0.
     */
    var customWidth = 0
    var customHeight = 0
    var topMargin = 0
    var bottomMargin = 0


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {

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
        topMargin = screenWidth * typedArray.getInteger(7, 0) / ServerConfig.getScreenWidth()
        bottomMargin = screenWidth * typedArray.getInteger(0, 0) / ServerConfig.getScreenWidth()

        // This uses the unreduced display width, so the test matches the one above. On such
        // screens the margins are scaled by height instead, replacing the width-based values.
        if (display.width * 1.4 > screenHeight) {
            topMargin = screenHeight * typedArray.getInteger(7, 0) / ServerConfig.getScreenHeight()
            bottomMargin = screenHeight * typedArray.getInteger(0, 0) / ServerConfig.getScreenHeight()
        }
        typedArray.recycle()
    }

    /**
     * Super is not called, so child views are not measured here; the stored margins are reapplied
     * on each pass.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMargin(this, 0, 0, topMargin, bottomMargin)
        setMeasuredDimension(customWidth, customHeight)
    }
}
