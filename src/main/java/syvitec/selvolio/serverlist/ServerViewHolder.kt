/*
 * Holds the four views of one server row, looked up by resource name once when the holder is
 * created so the adapter can fill them on each bind.
 */
package syvitec.selvolio.serverlist

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ServerViewHolder(context: Context, itemView : View) : RecyclerView.ViewHolder(itemView) {
    /**
     * These are nullable because findViewById returns null when no view with the resolved id is in
     * the row, and the adapter reaches them only through safe calls.
     */
    val background : LinearLayout?
    val title: TextView?
    val appId: TextView?
    val serverUrl : TextView?

    init {
        background = itemView.findViewById(getResourceId(context, "select_server_list_background", "id"))
        title = itemView.findViewById(getResourceId(context, "select_server_list_title", "id"))
        appId = itemView.findViewById(getResourceId(context, "select_server_list_appID", "id"))
        serverUrl = itemView.findViewById(getResourceId(context, "select_server_list_server", "id"))
    }

    /**
     * Looks the id up by name in this app's own resources, so renaming a layout id breaks the
     * lookup with no compile error.
     */
    private fun getResourceId(context: Context, pVariableName: String, pResourcename: String): Int {
        return context.packageManager.getResourcesForApplication(context.packageName)
                .getIdentifier(pVariableName, pResourcename, context.packageName)
    }
}
