/*
 * A compound view that shows an icon, a type label and a content text. The icon and type are read
 * once from the PricePanelFeature XML attributes when the view is built, while the content is set
 * later in code through setContent.
 */
package com.pritelor.okbankar.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.okbankar.R

class PricePanelFeature(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Looked up lazily, so findViewById runs after init has inflated the layout.
     */
    private val content: TextView by lazy { findViewById<TextView>(R.id.price_feature_content) }

    init {
        inflate(context, R.layout.item_panel_building_price_feature, this)

        val icon: ImageView = findViewById(R.id.price_feature_icon)
        val type: TextView = findViewById(R.id.price_feature_type)

        context.obtainStyledAttributes(attrs, R.styleable.PricePanelFeature).apply {
            icon.setImageDrawable(getDrawable(R.styleable.PricePanelFeature_icon))
            type.text = getString(R.styleable.PricePanelFeature_type)
            // The TypedArray is returned for reuse once both attributes have been read.
            recycle()
        }
    }

    fun setContent(content: String) { // 내용 설정 (금액)
        this.content.text = content
    }
}
