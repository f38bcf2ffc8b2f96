/*
 * Filters a fixed list of app items by title for the search screen and sends the result to the
 * view after each call. An empty key gives an empty list, not every item.
 */
package com.welnoto.ischool.mvp.module.solsano_home.app.search

import com.welnoto.ischool.model.NewMenuModel

class SearchPresenter(private val view: SearchContract.View, private val menus: List<NewMenuModel.NewMenuItem>) : SearchContract.Presenter {

    override fun filter(key: String) {
        var items = emptyList<NewMenuModel.NewMenuItem>()
        if (key.isNotEmpty()) {
            val matched = ArrayList<NewMenuModel.NewMenuItem>()
            menus.forEach {
                // This is a case-sensitive substring match. For example, "Ma" matches "Math" but
                // not "math".
                if (it.title.contains(key)) {
                    matched.add(it)
                }
            }
            items = matched
        }
        view.updateApp(items)
    }
}
