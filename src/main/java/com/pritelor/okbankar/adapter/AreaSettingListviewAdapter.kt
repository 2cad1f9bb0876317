/*
 * Backs a single-choice list of AreaListviewData rows. getView draws each row with a radio icon,
 * and setChecked keeps at most one row flagged. isCheckItem, getChecked and getCheckedIndex read
 * that flag back by scanning the list. The adapter keeps a reference to the caller's list, so the
 * flag changes are visible to its owner.
 */
package com.pritelor.okbankar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import com.pritelor.okbankar.R
import com.pritelor.okbankar.structure.AreaListviewData

import java.util.ArrayList

/**
 * sep is appended verbatim after each value, so a value of 84 with the default separator shows as
 * "84㎡".
 */
class AreaSettingListviewAdapter(context: Context,
                                 item:ArrayList<AreaListviewData>,
                                 sep : String = "㎡")
    : BaseAdapter(){

    private val mContext = context
    private val mItem = item
    private val mSep = sep

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder : ViewHolder?
        var convertView = convertView

        // A new view is inflated only when no recycled one is offered. Its child views are cached
        // in the tag, so later reuses skip findViewById.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_area_setting, parent, false)
            holder = ViewHolder()

            holder.checkbox = convertView.findViewById(R.id.area_setting_check)
            holder.textView = convertView.findViewById(R.id.area_setting_listview_text)

            convertView.tag = holder
        }
        else{
            holder = convertView.tag as ViewHolder
        }

        holder.textView?.text = "${mItem[position].value}$mSep"

        // Both branches set the icon because a recycled row may still show the previous item's
        // state.
        if(mItem[position].isChecked){
            holder.checkbox?.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ico_popup_radio_on))
        }
        else{
            holder.checkbox?.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ico_popup_radio))
        }

        return convertView
    }

    /**
     * Every flag is cleared before one is set, so only this position stays checked. An
     * out-of-range position throws after the flags are already cleared.
     */
    fun setChecked(position: Int){
        for(d in mItem){
            d.isChecked = false
        }

        mItem[position].isChecked = true

        this.notifyDataSetChanged()
    }

    override fun getItem(position: Int): AreaListviewData {
        return mItem[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mItem.size
    }

    fun isCheckItem() : Boolean {
        for(d in mItem){
            if(d.isChecked){
                return true
            }
        }

        return false
    }

    /**
     * Falls back to the first item when nothing is checked, and throws on an empty list.
     */
    fun getChecked() : AreaListviewData{
        for(d in mItem){
            if(d.isChecked){
                return d
            }
        }

        return mItem[0]
    }

    /**
     * Returns 0 both when the first item is checked and when none is; isCheckItem tells these
     * cases apart.
     */
    fun getCheckedIndex() : Int{
        var index = 0
        for(d in mItem){
            if(d.isChecked){
                return index
            }
            index++
        }

        return 0
    }

    private data class ViewHolder(var textView : TextView? = null, var checkbox : ImageView? = null)
}
