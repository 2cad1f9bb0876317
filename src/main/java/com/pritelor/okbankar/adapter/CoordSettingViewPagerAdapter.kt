/*
 * Pages through a list of strings, each shown in its own inflated item_coord_setting view inside
 * the pager's container.
 */
package com.pritelor.okbankar.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.pritelor.okbankar.R

class CoordSettingViewPagerAdapter(
        val context: Context,
        val item : List<String>) : PagerAdapter(){
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return item.size
    }

    /**
     * The inflated view is both added to the container and returned as the page key. That is why
     * isViewFromObject compares by equality and destroyItem can remove the key as a View.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val view =inflater.inflate(R.layout.item_coord_setting, container, false)

        val coord_x = view.findViewById<TextView>(R.id.coord_x_textview)
        coord_x.text = item[position]

        container!!.addView(view)

        return view
    }
}
