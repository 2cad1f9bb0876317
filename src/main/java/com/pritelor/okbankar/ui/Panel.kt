/*
 * Base for panels that slide up from below their own position and back down. After the first
 * layout pass with a non-zero height, the panel shifts itself down by its height so it starts out
 * of view. open and close move it by one height, and isAnimating rejects calls made while a move
 * is running. Subclasses get a shared listener for their close and confirm buttons.
 */
package com.pritelor.okbankar.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout

abstract class Panel(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    var panelButtonClickListener: PanelButtonClickListener? = null
    private var isAnimating = false
    private var isOpend: Boolean = false

    init {
        val vto = viewTreeObserver
        if (vto.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Layout passes with zero height are skipped, and the listener stays
                    // registered until a real height is known.
                    if (height == 0) return
                    setTranslationY(height.toFloat())
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    private fun setOpend(opend: Boolean) {
        isOpend = opend
    }

    fun isOpend(): Boolean {
        return isOpend
    }

    /**
     * Returns false and does nothing when the panel is already open or still moving; with height
     * 600 it animates from 600 to 0.
     */
    fun open(): Boolean = if (!isOpend && !isAnimating) {
        isAnimating = true
        isOpend = true

        visibility = VISIBLE
        animate()
            .translationY(translationY - height)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    isAnimating = false
                }
            })

        true
    } else {
        false
    }

    /**
     * Mirrors open: it moves the panel down by one height, e.g. from 0 to 600.
     */
    fun close(): Boolean = if (isOpend && !isAnimating) {
        isAnimating = true
        isOpend = false

        animate()
            .translationY(translationY + height)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    isAnimating = false
                    // The panel is hidden only after it has slid out of view.
                    visibility = INVISIBLE
                }
            })

        true
    } else {
        false
    }

}
