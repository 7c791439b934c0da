/*
 * Lists home menu entries in the platform's one-line item layout, showing each entry's title.
 */
package com.eltevan.report.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.eltevan.report.model.response.Menu

class HomeListAdapter(context: Context, menuList: List<Menu>) :
    ArrayAdapter<Menu>(context, android.R.layout.simple_list_item_1, menuList) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // simple_list_item_1 is a lone TextView, so the cast holds; setting the title replaces the
        // default toString text.
        val view = super.getView(position, convertView, parent) as TextView
        view.text = getItem(position)?.title
        return view
    }
}
