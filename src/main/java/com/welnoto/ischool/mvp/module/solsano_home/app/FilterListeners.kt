/*
 * One click flow in FilterListener serves three listeners. Each click builds a fresh adapter over
 * the fragment's grade, subject or category items and shows it in a popup as wide as the button.
 * On a pick, the item's value goes into the matching current field before the presenter is asked
 * to filter. The subclasses differ only in which list they show and which field choose writes.
 */
package com.welnoto.ischool.mvp.module.solsano_home.app

import android.view.View
import android.widget.BaseAdapter
import com.welnoto.ischool.R
import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.view.ListPopupWindow
import com.welnoto.ischool.view.SpinnerButton

/**
 * A filter button's click: drops its choices below it; a pick becomes the button's title and
 * filters the apps by all three current choices.
 */
abstract class FilterListener(protected val fragment: AppFragment) : View.OnClickListener {

    abstract fun adapter(): BaseAdapter

    abstract fun choose(value: Int)

    override fun onClick(v: View) {
        // Made per click, so the popup lists the fragment's items as they are now.
        val adapter = adapter()
        // Sized to the button's width so the list lines up under it.
        val window = ListPopupWindow(v.context, v.width)
        window.titleVisible(false)
        window.setContentListAdapter(adapter)
        window.setListItemClickListener { _, _, position, _ ->
            val type = adapter.getItem(position) as NewMenuItemFilter.NewMenuItemType
            // Stored before filterMenu so the new choice is among the three values passed. Picking
            // grade 3 while subject is 0 and category is 2 calls filterMenu(3, 0, 2).
            choose(type.value)
            (v as SpinnerButton).setTitleText(type.name)
            fragment.presenter.filterMenu(fragment.currentGrade, fragment.currentSubject, fragment.currentCategory)
            window.dismiss()
        }
        window.showAsDropDown(v)
    }
}

class GradeFilterListener(fragment: AppFragment) : FilterListener(fragment) {
    override fun adapter(): BaseAdapter = GradeFilterAdapter(fragment, fragment.requireContext(), fragment.grades, R.layout.layout_item_filter)
    override fun choose(value: Int) {
        fragment.currentGrade = value
    }
}

class SubjectFilterListener(fragment: AppFragment) : FilterListener(fragment) {
    override fun adapter(): BaseAdapter = SubjectFilterAdapter(fragment, fragment.requireContext(), fragment.subjects, R.layout.layout_item_filter)
    override fun choose(value: Int) {
        fragment.currentSubject = value
    }
}

class CategoryFilterListener(fragment: AppFragment) : FilterListener(fragment) {
    override fun adapter(): BaseAdapter = CategoryFilterAdapter(fragment, fragment.requireContext(), fragment.categories, R.layout.layout_item_filter)
    override fun choose(value: Int) {
        fragment.currentCategory = value
    }
}
