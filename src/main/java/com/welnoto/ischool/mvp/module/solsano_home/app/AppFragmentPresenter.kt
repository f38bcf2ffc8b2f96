/*
 * Fetches a grouped app menu for a given gid and a separate category filter, reports each result
 * to the view, and keeps the fetched groups in memory. getMenus replaces the cached groups and
 * tells the view through menusStandby. getCacheMenuItems and filterMenu only read that cache, so
 * they give empty results until a menu fetch has finished with data. Each request keeps its own
 * stub, and unSubscribe cancels both. filterMenu builds new group copies and leaves the cache as
 * it is, so every call filters from the full fetched list.
 */
package com.welnoto.ischool.mvp.module.solsano_home.app

import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.common.IAsyncResult
import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel

/**
 * 应用列表页面的业务封装
 *
 * fragment 只负责显示，所有的业务介入都在这里完成
 *
 * 不负责 View 显示，view 由外部传入
 */
class AppFragmentPresenter(private val view: AppFragmentContract.View) : AppFragmentContract.Presenter {

    /** 网络请求回调存根 */
    private var asyncStub: IAsyncResult? = null
    /** 分类请求回调存根 */
    private var filterStub: IAsyncResult? = null
    /**
     * Holds the groups from the last fetch that returned data. It stays empty until then.
     */
    private val menus: MutableList<NewMenuModel> by lazy { ArrayList<NewMenuModel>() }

    override fun subscribe() {

    }

    /**
     * Each request keeps its own stub, so this cancels both the menu and the filter request.
     */
    override fun unSubscribe() {
        asyncStub?.cancel()
        filterStub?.cancel()
    }

    /**
     * 获取菜单
     *
     * part 1
     * 从网络获取菜单数据
     */
    override fun getMenus(gid: Long) {
        // The returned stub replaces any earlier one held here.
        asyncStub = AppService.getInstance().getMyAppObjectAsync(gid, 2, object : IAsyncCallback<ApiDataResult<List<NewMenuModel>>> {
            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到菜单信息：${error.error}")
                // The loading indicator is hidden on both the error path and the completion path.
                view.hideSwipeLoading()
            }

            override fun onComplete(result: ApiDataResult<List<NewMenuModel>>?) {
                view.hideSwipeLoading()

                // The cache is cleared only when new data arrives, so a failed refresh keeps the
                // previous menus.
                if (result?.data != null) {
                    menus.clear()
                    menus.addAll(result.data)

                    view.menusStandby()

                } else {
                    view.showError("没有获取到菜单信息!")
                }
            }
        })
    }

    override fun getFilter() {
        filterStub = AppService.getInstance().getMyAppObjectFilterAsync(object : IAsyncCallback<ApiDataResult<NewMenuItemFilter>>{
            override fun onError(error: IAsyncCallback.ErrorInfo) {
                view.showError("没有获取到分类信息：${error.error}")
            }

            override fun onComplete(result: ApiDataResult<NewMenuItemFilter>?) {
                // The filter is accepted only when resultCode is 0. A zero code with null data
                // shows nothing and reports no error.
                if (result != null && result.resultCode == 0) {
                    result.data?.let { view.setFilter(it) }

                } else {
                    view.showError("获取到分类信息失败: ${result?.resultMsg}")
                }
            }

        })
    }

    /**
     * 建立分类
     *
     * part 2
     * 获取到菜单后，拼成 MenuItem 列表
     */
    override fun getCacheMenuItems(): MutableList<NewMenuModel.NewMenuItem> {
        val menuItems = ArrayList<NewMenuModel.NewMenuItem>()
        // Flattens the groups in their cached order. For example, groups of 2 and 3 items give a
        // list of 5.
        menus.forEach { it.list.let { menuItems.addAll(it) } }
        return menuItems
    }

    /**
     * 应用分类过滤
     *
     * part 3
     * 如果用户选择了分类，过滤菜单
     */
    override fun filterMenu(grade: Int, subject: Int, category: Int) {
        // Every source group gives a copy even when none of its items match, so the view can
        // receive groups with empty lists.
        val filterMenus = ArrayList<NewMenuModel>(menus.size)
        menus.forEach {
            val dstMenu = NewMenuModel()
            dstMenu.title = it.title
            dstMenu.order = it.order
            val items = ArrayList<NewMenuModel.NewMenuItem>()
            it.list.forEach {
                // An item is kept only when it passes all three matchers.
                if (it.matchGrade(grade) && it.matchSubject(subject) && it.matchCategory(category)) {
                    items.add(it)
                }
            }
            dstMenu.list = items
            filterMenus.add(dstMenu)
        }
        view.setFilterMenus(filterMenus)
    }

}
