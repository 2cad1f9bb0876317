/*
 * Shows a panel of selectable area values with close and confirm buttons. Both buttons only
 * forward the click to panelButtonClickListener, if one is set. setData turns each Double into a
 * text row and installs a new adapter on the list view. Tapping a row marks it checked through
 * that adapter and parses its text back into myArea. Row taps only work after setData has been
 * called, because the adapter getter casts whatever adapter the list holds.
 */
package com.pritelor.okbankar.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import com.pritelor.okbankar.R
import com.pritelor.okbankar.adapter.AreaSettingListviewAdapter
import com.pritelor.okbankar.structure.AreaListviewData

class AreaSettingPanel (context: Context, attrs: AttributeSet) : Panel(context, attrs) {

    // Casts whatever adapter the list view holds at each access, so a new setData list is used.
    private val adapter: AreaSettingListviewAdapter get() =
        area_setting_listview.adapter as AreaSettingListviewAdapter

    // The views of panel_area_setting, looked up once on first use.
    private val area_setting_listview by lazy { findViewById<ListView>(R.id.area_setting_listview) }
    private val close_button by lazy { findViewById<View>(R.id.close_button) }
    private val confirm_button by lazy { findViewById<View>(R.id.confirm_button) }

    /**
     * Holds 0.0 until a row is tapped, and setData does not reset it.
     */
    var myArea : Double = 0.0

    init {
        // Must run before the listeners below, because the lazy lookups search this panel's
        // children and only find views once the layout is inflated.
        FrameLayout.inflate(context, R.layout.panel_area_setting, this)

        close_button.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                panelButtonClickListener?.onClickCloseButton()
            }
        })

        confirm_button.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                panelButtonClickListener?.onClickConfirmButton()
            }
        })

    }

    fun setData(areaList: ArrayList<Double>) {
        val list = ArrayList<AreaListviewData>()
        // Each value is stored as its toString text, so 33.0 becomes "33.0" and is parsed back at
        // tap time.
        areaList.map {
            list.add(AreaListviewData(it.toString()))
        }

        area_setting_listview.adapter = AreaSettingListviewAdapter(context, list)

        // Each call replaces the earlier listener, so taps always act on the newest list.
        area_setting_listview.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                adapter.setChecked(position)
                myArea = adapter.getItem(position).value.toDouble()
            }
        })
    }
}
