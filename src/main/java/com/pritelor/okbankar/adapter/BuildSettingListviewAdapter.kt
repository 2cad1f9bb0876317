/*
 * Backs a single-choice list of BuildingData rows, each showing a name, a distance from the
 * current position and a maximum price. getView takes the reference position from ARManager
 * according to isARMode, so the matching location must be set before the list draws. setChecked
 * keeps at most one row flagged through isChcked and redraws. getChecked and isChecked read that
 * flag back by scanning the list.
 */
package com.pritelor.okbankar.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.pritelor.okbankar.R
import com.pritelor.okbankar.customview.SmoothCheckBox
import com.pritelor.okbankar.structure.BuildingData
import com.pritelor.okbankar.util.ARManager
import com.pritelor.okbankar.util.haversine
import com.pritelor.okbankar.util.toMoneyString

import java.util.ArrayList

class BuildSettingListviewAdapter(context: Context, item: ArrayList<BuildingData>) : BaseAdapter(){

    private val mContext = context
    private val mItem = item

    /**
     * Recycled rows reuse the ViewHolder stored in their tag; only new rows are inflated and
     * searched for child views.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view : View
        val holder : ViewHolder?

        if(convertView == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_marker, parent, false)
            holder = ViewHolder()

            holder.checkbox = view.findViewById(R.id.marker_check)
            holder.marker_building_name = view.findViewById(R.id.marker_building_name)
            holder.marker_distance = view.findViewById(R.id.marker_distance)
            holder.marker_max_price = view.findViewById(R.id.marker_max_price)

            view.tag = holder
        }
        else{
            view = convertView
            holder = view.tag as ViewHolder
        }

        // The checked flag is passed as both arguments. The price colour is set in either case so
        // that a reused row drops the previous item's highlight: orange when checked, grey
        // otherwise.
        holder.checkbox?.setChecked(mItem[position].isChcked, mItem[position].isChcked)

        if(mItem[position].isChcked){
            holder.marker_max_price?.setTextColor(Color.rgb(255, 80, 0))
        }
        else{
            holder.marker_max_price?.setTextColor(Color.rgb(119, 119, 119))
        }

        holder.marker_building_name?.text = mItem[position].aprmNm

        // The !! assertions throw if the chosen location, or in AR mode its latitude or longitude,
        // is null. The haversine result is truncated by toInt and suffixed with m, so 152.9 shows
        // as 152m.
        if(ARManager.isARMode) {
            holder.marker_distance?.text = "${haversine(ARManager.locationInfo!!.latitude!!, ARManager.locationInfo!!.longitude!!, mItem[position].bldnCrdnLtd, mItem[position].bldnCrdnLngd).toInt()}m"
        }else{
            holder.marker_distance?.text = "${haversine(ARManager.locationmapinfo!!.mapPointGeoCoord.latitude, ARManager.locationmapinfo!!.mapPointGeoCoord.longitude, mItem[position].bldnCrdnLtd, mItem[position].bldnCrdnLngd).toInt()}m"
        }

        // The price text is prefixed with the label 최대 and formatted by toMoneyString.
        holder.marker_max_price?.text = "최대 ${mItem[position].pspcMrvlPrwn.toMoneyString()}"

        return view
    }

    /**
     * All flags are cleared first, so after this call exactly one row is checked, and the redraw
     * moves the highlight.
     */
    fun setChecked(position: Int){
        for(d in mItem){
            d.isChcked = false
        }

        mItem[position].isChcked = true

        this.notifyDataSetChanged()
    }

    override fun getItem(position: Int): BuildingData {
        return mItem[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mItem.size
    }

    /**
     * With nothing checked this returns the first row, which isChecked distinguishes from a real
     * selection; it throws on an empty list.
     */
    fun getChecked() : BuildingData{
        for(d in mItem){
            if(d.isChcked){
                return d
            }
        }

        return mItem[0]
    }

    fun isChecked() : Boolean{
        for(d in mItem){
            if(d.isChcked){
                return true
            }
        }

        return false
    }

    private data class ViewHolder(
            var marker_building_name : TextView? = null,
            var marker_distance : TextView? = null,
            var marker_max_price : TextView? = null,
            var marker_icon : ImageView? = null,
            var checkbox : SmoothCheckBox? = null
    )
}
