/*
 * Inflates the selvolio_webview_main layout into itself from all three standard view constructors,
 * so it works when built in code or from XML.
 */
package syvitec.selvolio.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class WebviewContainer : LinearLayout {
    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attr: AttributeSet) : super(context, attr) {
        initView(context)
    }

    constructor(context: Context?, attr: AttributeSet, defStyle: Int) : super(context, attr, defStyle) {
        initView(context)
    }

    private fun initView(context: Context?) {
        inflate(context, getResourceID(context, "selvolio_webview_main", "layout"), this)
    }

    /**
     * Resolves the layout id by name and type in the app's own package at runtime, instead of
     * through a compiled resource reference.
     */
    private fun getResourceID(context: Context?, id: String, type: String): Int =
        context?.packageManager?.getResourcesForApplication(context.packageName)
            ?.getIdentifier(id, type, context.packageName)!!
}
