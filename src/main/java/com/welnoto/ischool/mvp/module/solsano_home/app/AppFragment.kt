/*
 * Shows menu entries grouped by category and lets the user narrow them by grade, subject and
 * category, with pull-to-refresh and a search entry. init wires the search bar, the three filter
 * buttons and the refresh layout, asks the presenter for the filter options, and then starts the
 * first refresh. Each refresh clears the selections, disables the filter buttons and asks the
 * presenter for menus of the host's current group. The presenter reports back through the view
 * methods: setFilter stores the option lists, setFilterMenus fills the list, and hideSwipeLoading
 * ends loading. The currentGrade, currentSubject and currentCategory fields are shared with the
 * filter adapters, which read them to highlight the selected option.
 */
package com.welnoto.ischool.mvp.module.solsano_home.app

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.PhoenixHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.welnoto.ischool.R
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.NewMenuItemFilter
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.module.solsano_home.HostController
import com.welnoto.ischool.mvp.module.solsano_home.app.search.SearchActivity
import com.welnoto.ischool.mvp.module.home.HomeCategoryAdapter
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.SpinnerButton
import org.jetbrains.anko.startActivity

class AppFragment: FragmentBase(), AppFragmentContract.View {
    /**
     * Supplies the group id for menu loading; while it is null, the refresh asks for group 0.
     */
    var hostController: HostController? = null

    internal val presenter: AppFragmentPresenter by lazy { AppFragmentPresenter(this) }

    /**
     * Created lazily with the fragment's context at first use, which is when init attaches it to
     * the menu list.
     */
    private val categoryAdapter: HomeCategoryAdapter by lazy { HomeCategoryAdapter(context) }

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_edu_app
    }

    override fun onFirstUserVisible() {}

    override fun onFirstUserInVisible() {}

    override fun onUserVisible() {}

    override fun onUserInvisible() {}

    override fun init(savedInstanceState: Bundle?) {
        view!!.findViewById<RelativeLayout>(R.id.search_bar).setOnClickListener {
            // Hands the presenter's cached menu items to the search screen under the "extra_apps"
            // extra.
            requireActivity().startActivity<SearchActivity>("extra_apps" to presenter.getCacheMenuItems())
        }

        initFilter()

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Filters stay unclickable until hideSwipeLoading, so the selection cannot change
            // while menus are loading.
            filterClickable(false)
            filterClear()

            presenter.getMenus(hostController?.currentGroupId ?: 0)
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(PhoenixHeader(context))
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setPrimaryColorsId(R.color.main_color_cmhschool)

        view!!.findViewById<RecyclerView>(R.id.menu_view).adapter = categoryAdapter
        view!!.findViewById<RecyclerView>(R.id.menu_view).layoutManager = WrapContentLinearLayoutManager(context)

        // The filter options are requested only here, so a pull-to-refresh reloads menus but not
        // the options.
        presenter.getFilter()

        // The flag is raised only after every view is wired, so an earlier call to refresh() does
        // nothing.
        canRefresh = true
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.unSubscribe()
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

    override fun hideSwipeLoading() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        filterClickable(true)
    }

    /**
     * Reapplies the stored selections; straight after a refresh they have all been cleared to 0.
     */
    override fun menusStandby() {
        presenter.filterMenu(currentGrade, currentSubject, currentCategory)
    }

    override fun setFilterMenus(menuList: List<NewMenuModel>) {
        categoryAdapter.setData(menuList)

        // The bottom bar is shown once menus arrive and is never hidden again here.
        view!!.findViewById<TextView>(R.id.bottom_bar).visibility = View.VISIBLE
    }

    private var canRefresh: Boolean = false
    /**
     * Scrolls to the top first and then triggers autoRefresh, which runs the refresh listener set
     * up in init.
     */
    fun refresh() {
        if (canRefresh) {
            view!!.findViewById<NestedScrollView>(R.id.scroll_view).scrollTo(0, 0)
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }

    private fun initFilter() {
        view!!.findViewById<SpinnerButton>(R.id.filter_grade).setOnClickListener(GradeFilterListener(this))
        view!!.findViewById<SpinnerButton>(R.id.filter_subject).setOnClickListener(SubjectFilterListener(this))
        view!!.findViewById<SpinnerButton>(R.id.filter_category).setOnClickListener(CategoryFilterListener(this))
    }

    private fun filterClickable(canClick: Boolean) {
        view!!.findViewById<SpinnerButton>(R.id.filter_grade).isClickable = canClick
        view!!.findViewById<SpinnerButton>(R.id.filter_subject).isClickable = canClick
        view!!.findViewById<SpinnerButton>(R.id.filter_category).isClickable = canClick
    }

    /**
     * Resets each selection to 0, the same value the contract's filterMenu uses as its default,
     * and restores each button's default title.
     */
    private fun filterClear() {
        this.currentGrade = 0
        view!!.findViewById<SpinnerButton>(R.id.filter_grade).setTitleText(resources.getString(R.string.app_filter_grade))

        this.currentSubject = 0
        view!!.findViewById<SpinnerButton>(R.id.filter_subject).setTitleText(resources.getString(R.string.app_filter_subject))

        this.currentCategory = 0
        view!!.findViewById<SpinnerButton>(R.id.filter_category).setTitleText(resources.getString(R.string.app_filter_category))
    }

    /**
     * Each selected value is written here and read by the filter adapters on every row bind, so a
     * row's highlight follows whatever value is stored at that moment.
     */
    internal var currentGrade: Int = 0
    internal val grades: MutableList<NewMenuItemFilter.NewMenuItemType> = mutableListOf()
    internal var currentSubject: Int = 0
    internal val subjects: MutableList<NewMenuItemFilter.NewMenuItemType> = mutableListOf()
    internal var currentCategory: Int = 0
    internal val categories: MutableList<NewMenuItemFilter.NewMenuItemType> = mutableListOf()
    /**
     * Replaces the option lists. A button's title changes only when some option's value equals the
     * stored selection, so with a selection of 0 and no option valued 0, the default title stays.
     */
    override fun setFilter(filter: NewMenuItemFilter) {
        this.grades.clear()
        this.grades.addAll(filter.grades)
        this.grades.firstOrNull { it.value == this.currentGrade }?.let {
            view!!.findViewById<SpinnerButton>(R.id.filter_grade).setTitleText(it.name)
        }

        this.subjects.clear()
        this.subjects.addAll(filter.subjects)
        this.subjects.firstOrNull { it.value == this.currentSubject }?.let {
            view!!.findViewById<SpinnerButton>(R.id.filter_subject).setTitleText(it.name)
        }

        this.categories.clear()
        this.categories.addAll(filter.categories)
        this.categories.firstOrNull { it.value == this.currentCategory }?.let {
            view!!.findViewById<SpinnerButton>(R.id.filter_category).setTitleText(it.name)
        }
    }
}
