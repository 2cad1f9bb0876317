package com.pritelor.okbankar.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Round check box of a list row: an orange disc with a white tick when checked, a grey ring when not. The row's
 * list handles the clicks.
 */
class SmoothCheckBox(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var checked = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * resources.displayMetrics.density }

    fun setChecked(checked: Boolean, animate: Boolean) {
        this.checked = checked
        if (animate) {
            alpha = 0f
            animate().alpha(1f).setDuration(200)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(cx, cy) - paint.strokeWidth
        paint.style = if (checked) Paint.Style.FILL else Paint.Style.STROKE
        paint.color = if (checked) Color.rgb(255, 80, 0) else Color.rgb(187, 187, 187)
        canvas.drawCircle(cx, cy, r, paint)
        if (checked) {
            paint.style = Paint.Style.STROKE
            paint.color = Color.WHITE
            canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, paint)
            canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, paint)
        }
    }
}
