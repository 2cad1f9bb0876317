/*
 * LinearLayout with both standard view constructors, each calling an empty layoutInit, so it
 * behaves like its parent.
 */
package com.garrara.oksavingbank.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class CustomUpdateLayout : LinearLayout {

    constructor(context: Context?) : super(context) {
        layoutInit()
    }

    fun layoutInit() {

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        layoutInit()
    }

}
