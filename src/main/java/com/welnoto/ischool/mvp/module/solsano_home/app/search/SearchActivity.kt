/*
 * Searches the app items passed in through the EXTRA_APPS intent extra and updates the list of
 * matches as the user types. The presenter is built lazily on first use, from the extra's
 * NewMenuItem entries. Each text edit goes to the presenter's filter, which calls back updateApp
 * to refresh the adapter. On resume the search field takes focus and shows the keyboard. Cancel
 * hides the keyboard and closes the screen.
 */
package com.welnoto.ischool.mvp.module.solsano_home.app.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.extension.hideSKB
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.view.TitleView
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : ActivityBase(), SearchContract.View {

    // The extra must be present and hold a List. Entries of any other type are dropped by
    // filterIsInstance.
    val presenter by lazy { SearchPresenter(this, (intent.getSerializableExtra(EXTRA_APPS) as List<*>).filterIsInstance<NewMenuModel.NewMenuItem>()) }
    private val appsAdapter by lazy { AppAdapter() }

    override fun init(savedInstanceState: Bundle?) {
        (title_view as TitleView).setTitle(R.string.search_app)

        cancel_button.setOnClickListener {
            // The keyboard is hidden before the screen closes.
            search_bar.hideSKB()
            finish()
        }

        search_bar.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Filtering runs after every edit, deletions included. Clearing the field
                // therefore empties the list.
                presenter.filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        app_view.adapter = appsAdapter
        app_view.layoutManager = WrapContentLinearLayoutManager(this@SearchActivity)

    }

    override fun onResume() {
        super.onResume()

        // The field takes focus first so the keyboard opens for it.
        search_bar.requestFocus()
        search_bar.showSKB()
    }

    override fun updateApp(apps: List<NewMenuModel.NewMenuItem>) {
        appsAdapter.setData(apps)
    }

    override fun getContentViewLayoutID(): Int = R.layout.activity_search

    // The adapter starts with no data and is filled only through updateApp.
    inner class AppAdapter : CommonRecyclerAdapter<NewMenuModel.NewMenuItem>(this@SearchActivity, null, R.layout.layout_item_app) {

        override fun convert(holder: CommonRecyclerHolder?, item: NewMenuModel.NewMenuItem?) {
            // A null item or holder leaves the row unbound.
            item ?: return
            holder ?: return

            GlideUtil.setRawImage(item.icon, holder.getView(R.id.icon) as ImageView)
            holder.setTextViewText(R.id.title, item.title)

            // Tapping the root view launches the item bound to this row. The holder and position
            // arguments are ignored.
            holder.setOnClickListener(ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> { _, _, _ ->
                item.go()
            }, R.id.root_view)
        }

    }

    companion object {
        const val EXTRA_APPS = "extra_apps"
    }

}
