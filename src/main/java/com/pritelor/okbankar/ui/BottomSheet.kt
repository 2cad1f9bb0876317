/*
 * Holds a map in a sheet that slides vertically by animating translationY. After its first real
 * layout, the sheet starts pushed down by its own height. open and close re-centre the map and
 * animate by one height. isOpened and isAnimating let only one slide start at a time. Separately,
 * pin views are shown or hidden, with isShowPin tracking their state for toggle.
 */
package com.pritelor.okbankar.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.VelocityTracker
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.pritelor.okbankar.MapViewController
import com.pritelor.okbankar.R
import net.daum.mf.map.api.MapView

class BottomSheet(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Lazy, so the map view is looked up only after init has inflated the layout.
     */
    val mapViewController: MapViewController by lazy {
        MapViewController(findViewById<MapView>(R.id.bottom_sheet_map))
    }

    var isOpened: Boolean = false
        private set

    /**
     * showPin and hidePin do not update this flag, so callers using them directly must keep it in
     * step, or toggle will pick the wrong branch.
     */
    var isShowPin: Boolean = false
    private var isAnimating: Boolean = false

    private var velocityTracker: VelocityTracker? = null
    // The views of panel_bottom_sheet, looked up once on first use.
    private val pin_move by lazy { findViewById<View>(R.id.pin_move) }
    private val gps_pin by lazy { findViewById<View>(R.id.gps_pin) }

    /**
     * The callback runs before the pins hide, and each call replaces the earlier click listener.
     */
    fun setPinMoveListener(listener: () -> Unit) {
        pin_move.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                listener.invoke()
                hidePin()
                isShowPin = false
            }
        })
    }

    init {
        LinearLayout.inflate(context, R.layout.panel_bottom_sheet, this)

        this.viewTreeObserver.apply {
            if (this.isAlive) {
                this@BottomSheet.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Once measured, start the sheet pushed down out of view
                        if (this@BottomSheet.height != 0) {
                            this@BottomSheet.translationY = (this@BottomSheet.height).toFloat()
                            this@BottomSheet.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    }
                })
            }
        }
    }

    fun moveMapToCenter() {
        mapViewController.moveMapToCenter()
    }

    fun toggle() {
        if (isShowPin) {
            hidePin()
            isShowPin = false
        } else {
            showPin()
            isShowPin = true
        }
    }

    fun showPin() {
        pin_move.visibility = View.VISIBLE
        gps_pin.visibility = View.VISIBLE
    }

    fun hidePin() {
        pin_move.visibility = View.GONE
        gps_pin.visibility = View.GONE
    }

    fun open(): Boolean {
        // The move is relative to the current offset, so 600 - 600 = 0. The isAnimating guard
        // stops a second call from shifting it a further height mid-slide.
        return if (!isOpened && !isAnimating) {
            mapViewController.moveMapToCenter()
            isAnimating = true
            isOpened = true
            // Needed because close leaves the sheet INVISIBLE.
            visibility = View.VISIBLE
            animate().translationY(translationY - height).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    this@BottomSheet.isAnimating = false
                }
            })
            true
        } else {
            false
        }
    }

    fun close(): Boolean {
        return if (isOpened && !isAnimating) {
            mapViewController.moveMapToCenter()
            isAnimating = true
            isOpened = false
            // 0 + 600 = 600 moves the sheet back below. It is hidden only when the animation ends,
            // so the slide stays visible while it runs.
            animate().translationY(translationY + height).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    isAnimating = false
                    this@BottomSheet.visibility = View.INVISIBLE
                }
            })
            true
        } else {
            false
        }
    }
}
