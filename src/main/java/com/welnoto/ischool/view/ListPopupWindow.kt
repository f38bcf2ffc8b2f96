/*
 * Popup that shows a title above a list. The constructor inflates popup_list, keeps the title and
 * list views, sizes the window (full width and wrap-content height by default) and makes it
 * focusable and dismissible by outside taps. Callers then fill it through the title, visibility,
 * adapter and item-click setters.
 */
package com.welnoto.ischool.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.welnoto.ischool.R

class ListPopupWindow(context: Context, windowWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT, windowHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT) : PopupWindow() {

    // 标题
    private val titleTv: TextView

    // 内容
    private val listView: ListView

    init {
        // layout
        contentView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.popup_list, null)
        // The views are looked up once here, so every setter below relies on these ids existing in
        // popup_list.
        titleTv = contentView.findViewById(R.id.title)
        listView = contentView.findViewById(R.id.list)

        // parameters
        width = windowWidth
        height = windowHeight

        // background
        setBackgroundDrawable(BitmapDrawable())

        // make sure taps outside popup will be caught and dismiss popup
        isFocusable = true
        // this makes popup's outside is touchable(for popup to dismiss)
        isOutsideTouchable = true

        update()
    }

    fun setTitle(title: String) {
        titleTv.text = title
    }

    /**
     * GONE removes the title from the layout instead of leaving an empty gap.
     */
    fun titleVisible(visible: Boolean) {
        titleTv.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setContentListAdapter(adapter: ListAdapter) {
        listView.adapter = adapter
    }

    /**
     * The lambda is converted to an AdapterView.OnItemClickListener, and position is the row index
     * in the adapter set through setContentListAdapter.
     */
    fun setListItemClickListener(listener: (parent:AdapterView<*>, view: View, position: Int, id: Long) -> Unit) {
        listView.setOnItemClickListener(listener)
    }
}
