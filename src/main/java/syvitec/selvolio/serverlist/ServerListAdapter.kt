/*
 * A RecyclerView adapter that shows one row per element of a JSONArray, copying each object's
 * Name, AppID and ServerURL into a ServerViewHolder. Row taps are reported by position to a
 * listener registered through setOnItemClickListener. The row layout is resolved by name at
 * runtime, and the array is read directly on every bind, so its current length and contents decide
 * what is shown.
 */
package syvitec.selvolio.serverlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray

class ServerListAdapter(private val context: Context, private val serverList: JSONArray) : RecyclerView.Adapter<ServerViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and taps before that are dropped.
     */
    private var itemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ServerViewHolder {
        // The layout id is looked up by name on every call, and inflating with attachToRoot false
        // leaves adding the view to the RecyclerView.
        val serverViewHolder = ServerViewHolder(context, LayoutInflater.from(context).inflate(getResourceId("selvolio_select_server_item", "layout"), viewGroup, false))

        return serverViewHolder
    }

    override fun onBindViewHolder(viewHolder: ServerViewHolder, i: Int) {
        // getString throws JSONException if an element lacks one of the three keys.
        viewHolder.title?.setText(serverList.getJSONObject(i).getString("Name"))
        viewHolder.appId?.setText("AppID = " + serverList.getJSONObject(i).getString("AppID"))
        viewHolder.serverUrl?.setText("Server URL = " + serverList.getJSONObject(i).getString("ServerURL"))
        // The lambda captures the position at bind time, so it reports the index this view was
        // last bound to.
        viewHolder.background?.setOnClickListener(View.OnClickListener { view -> onItemClicked(i, view) })
    }

    override fun getItemCount(): Int {
        return serverList.length()
    }

    private fun onItemClicked(i: Int, view: View) {
        if (itemClickListener != null) itemClickListener?.onItemClick(i)
    }

    fun setOnItemClickListener(onClick: OnItemClickListener) {
        this.itemClickListener = onClick
    }

    /**
     * getIdentifier returns 0 when no resource with that name and type exists in this package.
     */
    private fun getResourceId(pVariableName: String, pResourcename: String): Int {
        return this.context.getPackageManager().getResourcesForApplication(this.context.getPackageName()).getIdentifier(pVariableName, pResourcename, this.context.getPackageName())
    }

    interface OnItemClickListener {
        fun onItemClick(i: Int)
    }
}
