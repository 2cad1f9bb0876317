/*
 * Image view that, when built from XML with a resource attribute, plays that resource as an
 * animated GIF through Glide, sized in proportion to the device's screen width.
 */
package com.garrara.oksavingbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.garrara.oksavingbank.R
import unnamed.ServerConfig

class CustomImageView : ImageView {


    constructor(context: Context?) : super(context) {
        layoutInit()
    }

    fun layoutInit() {

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        layoutInit()

        // Attributes are read by index within the customImageView styleable. The width and height
        // come from indices 4 and 3 here, while the layout views below use 6 and 5.
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.customImageView)
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val screenWidth = display.width

        // A resource id of 0 means the attribute is absent, and then no image is loaded.
        val gif = typedArray.getResourceId(2, 0)
        // scale the design size to the current screen width
        val width = screenWidth * typedArray.getInteger(4, 504) / ServerConfig.getScreenWidth()
        // The multiplication happens before the integer division, so precision is lost only in the
        // final truncation; e.g. 1080*228/720 = 342.
        val height = screenWidth * typedArray.getInteger(3, 228) / ServerConfig.getScreenWidth()
        typedArray.recycle()

        if (gif != 0) {
            // override makes Glide decode at the computed pixel size, and fitCenter keeps the
            // aspect ratio inside that box.
            Glide.with(this)
                    .asGif()
                    .override(width, height)
                    .fitCenter()
                    .load(gif)
                    .into(this)
        }

    }
}
