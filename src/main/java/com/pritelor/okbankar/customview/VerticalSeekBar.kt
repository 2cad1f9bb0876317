package com.pritelor.okbankar.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import kotlin.math.roundToInt

/**
 * Vertical distance bar, 100 to 1000 in steps of 100 from bottom to top (1000 matches the first search
 * radius). The hint beside the thumb comes from setHintLambda; setOnEndChanged runs when a drag ends.
 */
class VerticalSeekBar(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var progressValue = MAX
        private set

    private var onEndChanged: () -> Unit = {}
    private var hintLambda: (Int) -> String = { it.toString() }
    private var thumbY = 0f
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density }

    fun setOnEndChanged(listener: () -> Unit) {
        onEndChanged = listener
    }

    fun setHintLambda(lambda: (Int) -> String) {
        hintLambda = lambda
        invalidate()
    }

    // Places the thumb for the current value in the bar's present height.
    fun Update() {
        val radius = 10 * density
        thumbY = radius + (height - 2 * radius) * (1f - progressValue.toFloat() / MAX)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val radius = 10 * density
        val fraction = 1f - (event.y - radius) / (height - 2 * radius)
        progressValue = ((fraction * STEPS).roundToInt().coerceIn(1, STEPS)) * (MAX / STEPS)
        Update()
        if (event.action == MotionEvent.ACTION_UP) onEndChanged()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val x = 16 * density
        paint.color = Color.LTGRAY
        canvas.drawRect(x - 2 * density, 0f, x + 2 * density, height.toFloat(), paint)
        paint.color = Color.rgb(255, 80, 0)
        canvas.drawRect(x - 2 * density, thumbY, x + 2 * density, height.toFloat(), paint)
        canvas.drawCircle(x, thumbY, 10 * density, paint)
        paint.color = Color.WHITE
        canvas.drawText(hintLambda(progressValue), x + 14 * density, thumbY + 4 * density, paint)
    }

    companion object {
        private const val MAX = 1000
        private const val STEPS = 10
    }
}
