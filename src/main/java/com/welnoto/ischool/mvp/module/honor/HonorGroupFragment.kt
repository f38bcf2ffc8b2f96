/*
 * Shows the honor groups of one id (gid), lets the user filter them by member name, select groups,
 * swipe to delete one, or open an editor to create or rename one. loadData fetches the full list
 * into groups, reconciles selectGroups with it, then setFilter rebuilds filterGroups, which the
 * adapter displays. Selection lives in selectGroups, keyed by group id and shared with the
 * adapter, and every change is followed by updateSelectAll and a refresh of next_btn. init must
 * run first, since it reads gid and the preselected ids that loadData uses. The next button hands
 * the chosen group ids and their deduplicated members back to the activity and finishes it.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.HonorGroup
import com.welnoto.ischool.model.HonorGroupId
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.util.UnitUtil
import com.welnoto.ischool.view.IconTextView
import com.welnoto.ischool.view.PinnedHeaderDecoration
import java.io.Serializable

class HonorGroupFragment : FragmentBase(), IContactFilter {
    private var gid: Long = 0L
    private var filterName: String = ""
    private var ids: List<Long> = emptyList()
    /**
     * Keyed by group id and passed to the adapter by reference, so entries persist while a filter
     * hides their groups.
     */
    val selectGroups:LongSparseArray<HonorGroup> = LongSparseArray()
    /**
     * Full server list; filterGroups is the shown subset and is mutated in place, because the
     * adapter holds this same list instance.
     */
    private val groups: MutableList<HonorGroup> = mutableListOf()
    val filterGroups: MutableList<HonorGroup> = mutableListOf()
    private val adapter by lazy {
        object : HonorGroupAdapter(context, filterGroups,selectGroups) {
            override fun onSelectClick(group: HonorGroup, position: Int) {
                // Toggle: an id already present is removed, otherwise it is added.
                if(selectGroups.get(group.id)!=null){
                    selectGroups.remove(group.id)
                }else{
                    selectGroups.put(group.id,group)
                }
                notifyItemChanged(position)
                updateSelectAll()
                // The next button is enabled only while at least one group is selected.
                requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectGroups.isEmpty
            }

            override fun onEditGroup(group: HonorGroup?, name: String?) {
                // The editor's OK result comes back to onActivityResult, which reloads the list.
                HonorGroupEditActivity.start(activity,gid,name,group)
            }
        }
    }

    companion object {
        /**
         * The ids are the group ids to preselect; init reads both values back under the same keys.
         */
        fun newInstance(gid: Long, ids: List<Long>): HonorGroupFragment {
            val fragment = HonorGroupFragment()
            val bundle = Bundle()
            bundle.putLong("extra_student_id", gid)
            bundle.putSerializable("extra_group_ids", ids as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onUserInvisible() {
    }

    override fun onFirstUserInVisible() {
    }

    override fun onUserVisible() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any OK result from the editor triggers a reload, whether a group was created or edited.
        if(resultCode==Activity.RESULT_OK){
            loadData()

            // The footer comes right after the group rows, so its adapter position equals the
            // current row count; its typed name is cleared after a successful create.
            val view = requireView().findViewById<SwipeRecyclerView>(R.id.group_list_recycler).layoutManager?.findViewByPosition(filterGroups.size)
            view?.let {
                val text = it.findViewById<EditText>(R.id.item_group_name)
                text?.setText("")
            }
        }
    }

    // Footer row for entering the name of a new group
    private fun createHeaderView(): View {
        val view = layoutInflater.inflate(R.layout.layout_item_honor_group_create, requireView().findViewById<SwipeRecyclerView>(R.id.group_list_recycler), false)
        val editView = view.findViewById<EditText>(R.id.item_group_name)
        val cb = view.findViewById<CheckBox>(R.id.item_group_select)
        // The create row is not a group yet, so it cannot be selected.
        cb.isEnabled = false


        val actionArrow = view.findViewById<IconTextView>(R.id.action_arrow)
        actionArrow.setOnClickListener {
            // An empty name does nothing; a non-empty one opens the editor with a null group,
            // meaning a new one.
            if (editView.text.toString().isEmpty()) {
                return@setOnClickListener
            }
            HonorGroupEditActivity.start(activity, gid,editView.text.toString(), null)
        }
        return view
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_honor_group
    }

    override fun init(savedInstanceState: Bundle?) {
        // Defaults to 0 when the argument is absent.
        gid = requireArguments().getLong("extra_student_id", 0)
        val serializable = requireArguments().getSerializable("extra_group_ids")
        // Anything other than a List falls back to no preselection.
        ids = (serializable as? List<Long>) ?: emptyList()

        requireView().findViewById<CheckBox>(R.id.select_all).setOnClickListener {
            val checked = requireView().findViewById<CheckBox>(R.id.select_all).isChecked
            // Select-all touches only the visible groups, so selections hidden by the filter are
            // kept.
            if(checked){
                filterGroups.forEach {
                    selectGroups.put(it.id,it)
                }
            }else{
                filterGroups.forEach {
                    selectGroups.remove(it.id)
                }
            }
            adapter.notifyDataSetChanged()
            requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectGroups.isEmpty
        }

        requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectGroups.isEmpty
        requireView().findViewById<LinearLayout>(R.id.next_btn).setOnClickListener {
            if(selectGroups.isEmpty){
                return@setOnClickListener
            }
            // Builds the result: group ids in selection order, plus each member uid once. For
            // example, groups A {1 Li, 2 Wang} and B {2 Wang, 3 Zhao} give uids [1, 2, 3] and the
            // names "Li,Wang,Zhao".
            val selectGids = mutableListOf<Long>()
            val set = mutableSetOf<Long>()
            val sets = StringBuffer()
            for (i in 0 until selectGroups.size()) {
                val honorGroup = selectGroups.valueAt(i)
                selectGids.add(honorGroup.id)
                honorGroup.members.forEach {
                    if(!set.contains(it.uid)){
                        set.add(it.uid)
                        sets.append(it.userName).append(",")
                    }
                }
            }
            if (sets.isNotEmpty()) {
                // Drops the trailing comma; the guard is needed because the selected groups may
                // have no members at all.
                sets.deleteCharAt(sets.length - 1)
            }
            val bundle = Bundle()
            val intent = Intent()
            intent.putExtra("extra_student_name", sets.toString())
            bundle.putSerializable("extra_group_ids", selectGids as Serializable)
            bundle.putSerializable("extra_student_ids", set.toList() as Serializable)
            intent.putExtras(bundle)
            activity?.setResult(100, intent)
            activity?.finish()
        }


        requireView().findViewById<SwipeRecyclerView>(R.id.group_list_recycler).layoutManager = LinearLayoutManager(context)
        val decoration = PinnedHeaderDecoration()
        // View type 1 is registered as a pinned header, and its creator accepts every position.
        decoration.registerTypePinnedHeader(1, object : PinnedHeaderDecoration.PinnedHeaderCreator {
            override fun create(parent: RecyclerView?, adapterPosition: Int): Boolean {
                return true
            }
        })
        requireView().findViewById<SwipeRecyclerView>(R.id.group_list_recycler).addItemDecoration(decoration)


        requireView().findViewById<SwipeRecyclerView>(R.id.group_list_recycler).setSwipeMenuCreator { leftMenu, rightMenu, _ ->
            val deleteItem = SwipeMenuItem(context).apply {
                this.text = "删除"
                width = UnitUtil.dip2px(100f)
                height = UnitUtil.dip2px(62f)
                setBackground(R.drawable.honor_item_delete_bg)
                setTextColor(requireContext().resources.getColor(R.color.white1))
                textSize = 16
            }
            rightMenu.addMenuItem(deleteItem)
        }

        requireView().findViewById<SwipeRecyclerView>(R.id.group_list_recycler).setOnItemMenuClickListener { menuBridge, position ->
            menuBridge.closeMenu()
            // Positions past the group rows, such as the footer, are ignored.
            if (position < filterGroups.size) {
                deleteGroup(filterGroups[position])
            }
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.group_list_recycler).adapter = adapter
        requireView().findViewById<SwipeRecyclerView>(R.id.group_list_recycler).addFooterView(createHeaderView())
        // The loading indicator is stopped in loadData's callbacks.
        showLoading(this@HonorGroupFragment.activity)
        loadData()
    }

    private fun deleteGroup(group: HonorGroup) {
        AppService.getInstance().deleteHonorGroup(gid, group.id, object : IAsyncCallback<ApiDataResult<HonorGroupId>> {
            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showInfo("删除分组失败：${error?.error?.message ?: ""}")
            }

            override fun onComplete(result: ApiDataResult<HonorGroupId>?) {
                // A null result, a non-zero code or missing data all count as failure; on success
                // the whole list is reloaded instead of the row being removed locally.
                if (result == null || result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showInfo("删除分组失败：${result?.resultMsg ?: ""}")
                    return
                }
                loadData()
            }
        })
    }

    private fun loadData() {
        AppService.getInstance().getHonorGroup(gid, object : IAsyncCallback<ApiDataResult<List<HonorGroup>>> {
            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showInfo("获取数据失败：${error?.error?.message ?: ""}")
                stopLoading()
            }

            override fun onComplete(result: ApiDataResult<List<HonorGroup>>?) {
                // The callback can arrive after the fragment's view is destroyed, and requireView
                // below would then throw.
                if (view == null) return
                if (result == null || result.resultCode != 0 || result.data == null) {
                    ToastyUtil.showInfo("获取数据失败：${result?.resultMsg ?: ""}")
                } else {
                    groups.clear()
                    groups.addAll(result.data)
                    // Walks backward because removeAt shifts later indices; ids gone from the
                    // server are dropped, and the rest are replaced by the fresh objects so their
                    // member lists are current.
                    for (i in selectGroups.size() - 1 downTo 0) {
                        val fresh = groups.firstOrNull { it.id == selectGroups.keyAt(i) }
                        if (fresh == null) selectGroups.removeAt(i) else selectGroups.setValueAt(i, fresh)
                    }
                    // Reapplies the last filter text to the new list.
                    setFilter(filterName)
                    // The preselected ids are added back on every load, including reloads after a
                    // delete or an edit.
                    for (id in ids) {
                        groups.forEach {
                            if(it.id==id){
                                selectGroups.put(id,it)
                            }
                        }
                    }
                    adapter.notifyDataSetChanged()
                    updateSelectAll()
                    requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectGroups.isEmpty
                }
                stopLoading()
            }
        })
    }

    override fun setFilter(name: String) {
        this.filterName = name
        filterGroups.clear()
        groups.forEach {
            val list = it.members.map { it.userName }
            // A group is kept if any member name contains the text. An empty text matches every
            // group that has at least one member, while a group with no members is never shown;
            // for example, "Wa" keeps B above but not a group holding only Li.
            if (list.any { it.contains(name) }) {
                filterGroups.add(it)
            }
        }
        updateSelectAll()
        adapter.notifyDataSetChanged()
    }

    fun updateSelectAll() {
        // The checkbox shows unchecked when nothing is visible, because all() is true on an empty
        // list.
        requireView().findViewById<CheckBox>(R.id.select_all).isChecked = filterGroups.isNotEmpty() && filterGroups.all { selectGroups.containsKey(it.id) }
    }

    override fun onFirstUserVisible() {
    }
}
