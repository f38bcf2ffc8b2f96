/*
 * Screen for choosing and reordering a group's apps. It loads them through AppEditPresenter and
 * shows them in a four-column grid whose items can be dragged. When the right title button is
 * tapped, it sends the adapter's favorApps back. On success it returns RESULT_OK and closes.
 */
package com.welnoto.ischool.mvp.module.solsano_home.home.edit

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.module.solsano_home.home.edit.darg.ItemDragHelperCallback
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_app_edit.*

class AppEditActivity : ActivityBase(), AppEditContract.View {

    companion object {
        const val EXTRA_GID = "extra_gid"
    }

    val presenter by lazy {
        AppEditPresenter(this)
    }

    val gid: Long by lazy {
        // A missing extra gives gid 0, which is still passed to getApps.
        intent.getLongExtra(EXTRA_GID, 0L)
    }

    val adapter by lazy {
        // The adapter gets the same ItemTouchHelper that is attached to the grid. Both are created
        // lazily on first use.
        AppAdapter(this, helper)
    }

    val helper by lazy {
        ItemTouchHelper(ItemDragHelperCallback())
    }

    override fun init(savedInstanceState: Bundle?) {
        title_view.setTitle(R.string.app_edit)
        title_view.setLeftButtonAsFinish(this)
        title_view.setRightButtonText(resources.getString(R.string.complete))
        title_view.setRightButtonOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.editApps(adapter.favorApps)
            }
        })

        // Four spans per row, which the full-width span of 4 below must match.
        val manager = GridLayoutManager(this, 4)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // view types 1 and 3 take one column, all others span the whole row
                return when(adapter.getItemViewType(position)) {
                    1, 3 -> 1
                    else -> 4
                }
            }
        }
        app_recycler.layoutManager = manager
        helper.attachToRecyclerView(app_recycler)
        app_recycler.adapter = this.adapter

        presenter.getApps(gid)
    }

    override fun editFinish() {
        // The caller learns of a saved edit only through RESULT_OK. On failure the screen stays
        // open and shows an error.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setApps(apps: List<NewMenuModel>) {
        adapter.setData(apps)
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_app_edit
    }
}
