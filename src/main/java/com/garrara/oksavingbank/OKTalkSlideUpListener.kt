package com.garrara.oksavingbank

import android.view.View
import android.view.animation.Animation

/**
 * Shows the OKTalk overlay when its slide-up animation starts (the slide-down hides it at its end).
 */
class OKTalkSlideUpListener(private val activity: MainActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        activity.okTalkWebViewContainer?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
