/*
 * Inflates the given layout into itself and exposes a mutable Int-to-View map for callers to fill.
 */
package syvitec.selvolio.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout

class ViewCache : LinearLayout {
    @JvmField
    var views: MutableMap<Int, View> = mutableMapOf()

    constructor(context: Context?, layoutID: Int?) : super(context) {
        inflate(context, layoutID!!, this);
    }
}
