/*
 * Binds one category option per row. It shows the option's name, or an empty string for a null
 * item, and colours the text main_color when the option's value equals the fragment's
 * currentCategory and black otherwise.
 */
package com.welnoto.ischool.mvp.module.solsano_home.app

import android.content.Context
import com.hkyc.shouxinteacher.ischool.R
import com.welnoto.ischool.base.BaseListAdapter
import com.welnoto.ischool.base.BaseListViewHolder
import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.util.ResourceHelper

class CategoryFilterAdapter(
    private val fragment: AppFragment,
    context: Context,
    list: List<NewMenuItemFilter.NewMenuItemType>,
    layout: Int
) : BaseListAdapter<NewMenuItemFilter.NewMenuItemType>(context, list, layout) {
    override fun convert(holder: BaseListViewHolder?, item: NewMenuItemFilter.NewMenuItemType?, position: Int) {
        holder?.setText(R.id.textView, item?.name ?: "")

        // A null item takes the black branch. The selection is read from the fragment on each
        // bind, so a row's colour only changes when the row is bound again.
        if (item != null && item.value == fragment.currentCategory) {
            // The colours come from com.welnoto.ischool.R, while the imported R only supplies the
            // view id.
            holder?.setTextColor(R.id.textView, ResourceHelper.getColor(com.welnoto.ischool.R.color.main_color, false))
        } else {
            holder?.setTextColor(R.id.textView, ResourceHelper.getColor(com.welnoto.ischool.R.color.black, false))
        }
    }

}
