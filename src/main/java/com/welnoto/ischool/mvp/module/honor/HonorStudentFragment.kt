/*
 * Shows the children of one class for picking, with a letter side bar and pinned headers, and
 * hands the picked children back to the host activity. loadData fetches the children for gid and
 * wraps each one with its first letter in contactUsers. A Populate task then sorts a copy off the
 * main thread and swaps it into sortedUsers, which the adapter renders. selectUsers holds the
 * picks by uid; it starts from the ids argument and is changed by row taps and the select-all box.
 * setFilter runs Populate again on a subset; populateSeq makes sure only the newest run's result
 * is shown.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nanchen.wavesidebar.FirstLetterUtil
import com.nanchen.wavesidebar.Trans2PinYinUtil
import com.nanchen.wavesidebar.WaveSideBarView
import com.welnoto.ischool.R
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.CachedThreadPool
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.fragment.FragmentBase
import com.welnoto.ischool.model.ChildList
import com.welnoto.ischool.model.ContactUser
import com.welnoto.ischool.model.User
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.PinnedHeaderDecoration

import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Locale

class HonorStudentFragment : FragmentBase(), IContactFilter {
    /**
     * Class id for the fetch. It is read from the arguments in init.
     */
    private var gid = 0L
    /**
     * Uids still waiting to be preselected. Each uid is dropped once it is found in a loaded list,
     * so it is applied at most once.
     */
    private var ids: List<Long> = emptyList()

    companion object{
        // The keys written here are the ones init reads back.
        fun newInstance(gid: Long, ids: List<Long>) = HonorStudentFragment().apply {
            val bundle = Bundle()
            bundle.putLong("extra_student_id", gid)
            bundle.putSerializable("extra_student_ids", ids as Serializable)
            arguments = bundle
        }
    }

    /**
     * Lazy, because sortedUsers is declared further down and is not yet initialized while the
     * earlier properties are set up. The adapter is first used in init, after construction has
     * finished.
     */
    private val adapter by lazy {
        object : HonorContactAdapter(context, sortedUsers, selectUsers) {
            override fun onSelectClick(user: User, position: Int) {
                // A tap toggles the row: a present uid is removed, an absent one is added.
                if (selectUsers[user.uid] != null) {
                    selectUsers.remove(user.uid)
                } else {
                    selectUsers.put(user.uid, user)
                }
                notifyItemChanged(position)
                updateSelectAll()
                // Next is enabled only while at least one child is picked.
                requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectUsers.isEmpty()
            }
        }
    }

    val selectUsers = LongSparseArray<User>()
    private val contactUsers = ArrayList<ContactUser>()

    /**
     * Sorts the given list on a pool thread, then applies it on the main thread. It holds the
     * fragment weakly, so a pending task does not keep a dead fragment alive.
     */
    private class Populate(fragment: HonorStudentFragment) : AsyncTask<List<ContactUser>, Void, Void>() {
        private val weakReference = WeakReference(fragment);
        // Each new task bumps the fragment's counter and keeps its own value. Any older task still
        // in flight then fails the check in onPostExecute and drops its result.
        private val seq = ++fragment.populateSeq
        private val sortedList = ArrayList<ContactUser>()

        override fun doInBackground(vararg params: List<ContactUser>?): Void? {
            val fragment = weakReference.get() ?: return null
            try {
                synchronized(fragment.sortedUsers) {
                    sortedList.clear()
                    // The task works on a copy of params[0], and a missing or non-list argument
                    // becomes an empty list.
                    val beans = ArrayList(params[0] as? MutableList<ContactUser> ?: arrayListOf())
                    synchronized(beans) {
                        if (beans.isNotEmpty()) {
                            // This sorts a copy of the passed list, which replaces sortedUsers on
                            // the main thread in onPostExecute.
                            if (beans.size > 1) beans.sortBy { it.username_initial }
                            sortedList.addAll(beans)
                        }
                    }
                }
            } catch (_: Exception) {

            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            val fragment = weakReference.get() ?: return
            // The result is dropped if the view is gone or a newer Populate has started.
            if (fragment.view == null || seq != fragment.populateSeq) return
            fragment.sortedUsers.clear()
            fragment.sortedUsers.addAll(sortedList)
            // Example: with ids [5, 9] and only uid 5 loaded, 5 is selected and ids becomes [9]. A
            // later filter that brings in 9 then selects it. A child the user has already
            // deselected is not picked again.
            if (fragment.ids.isNotEmpty()){
                val applied = hashSetOf<Long>()
                for (uid in fragment.ids){
                    for (user in fragment.sortedUsers){
                        if (user.user.uid==uid) { fragment.selectUsers.put(uid, user.user); applied.add(uid) }
                    }
                }
                fragment.ids = fragment.ids.filterNot { it in applied }
            }
            fragment.adapter.notifyDataSetChanged()
            // Select-all is rechecked because the set of shown rows has changed.
            fragment.updateSelectAll()
            fragment.requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !fragment.selectUsers.isEmpty()
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        gid = requireArguments().getLong("extra_student_id")
        ids = requireArguments().getSerializable("extra_student_ids") as? List<Long> ?: emptyList()
        // Select-all acts only on the rows shown now. Picks hidden by a filter stay untouched.
        requireView().findViewById<CheckBox>(R.id.select_all).setOnClickListener {
            val box = requireView().findViewById<CheckBox>(R.id.select_all)
            if (box.isChecked) {
                sortedUsers.forEach { selectUsers.put(it.user.uid, it.user) }
            } else {
                sortedUsers.forEach { selectUsers.remove(it.user.uid) }
            }
            adapter.notifyDataSetChanged()
            requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectUsers.isEmpty()
        }
        requireView().findViewById<LinearLayout>(R.id.next_btn).isEnabled = !selectUsers.isEmpty()
        requireView().findViewById<LinearLayout>(R.id.next_btn).setOnClickListener {
            // This guard ensures the text below is never empty before its last character is
            // deleted.
            if (selectUsers.isEmpty()) return@setOnClickListener
            val uids = arrayListOf<Long>()
            val text = StringBuffer()
            // LongSparseArray keeps its keys ascending, so both the uids and the names come out in
            // uid order. Example: picks 7→"A" and 3→"B" give [3, 7] and "B、A".
            for (i in 0 until selectUsers.size()) {
                uids.add(selectUsers.keyAt(i))
                text.append(selectUsers.valueAt(i).userName + "、")
            }
            // Removes the trailing "、" separator.
            text.deleteCharAt(text.length - 1)
            val bundle = Bundle()
            val intent = Intent()
            intent.putExtra("extra_student_name", text.toString())
            bundle.putSerializable("extra_student_ids", uids)
            intent.putExtras(bundle)
            // The result code is 100, carrying the joined names and the uid list.
            activity?.setResult(100, intent)
            activity?.finish()
        }
        // The creator below returns true for every position, so every row of view type 1 can be
        // pinned.
        val decoration = PinnedHeaderDecoration()
        //注册固顶栏建造器
        decoration.registerTypePinnedHeader(1, PinnedHeaderDecoration.PinnedHeaderCreator { parent, adapterPosition ->
            return@PinnedHeaderCreator true
        })
        requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).addItemDecoration(decoration)
        requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).adapter = adapter
        requireView().findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setOnSelectIndexItemListener {
            // The scan stops at the first row with that initial. Because the list is sorted, this
            // is the start of the group. A letter with no rows causes no scroll.
            for (i in 0 until sortedUsers.size) {
                // A position here is an index into sortedUsers, and offset 0 puts that row at the
                // top.
                if (sortedUsers[i].username_initial == it) {
                    (requireView().findViewById<RecyclerView>(R.id.contact_list_recycler).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
                    break
                }
            }
        }
        showLoading(activity)
        loadData()
    }

    private fun loadData() {
        AppService.getInstance().getClassChildInfoListAsync(gid, object : IAsyncCallback<ApiDataResult<ChildList>> {
            override fun onComplete(result: ApiDataResult<ChildList>?) {
                // The reply is ignored if the view has been destroyed meanwhile.
                if (view == null) return
                if (result != null && result.resultCode == 0 && result.data.childs != null) {
                    val filterSet = hashSetOf<String>()
                    val list = result.data.childs
                    for (contact in list) {
                        val item = ContactUser()
                        item.user = contact
                        item.username_initial = FirstLetterUtil.getFirstLetter(contact.userName)
                        // contactUsers is the unfiltered source that setFilter searches later.
                        contactUsers.add(item)
                        filterSet.add(item.username_initial)
                    }
                    initWaveSideBarViewLetter(filterSet)
                } else {
                    ToastyUtil.showInfo("获取数据失败：" + (result?.resultMsg ?: ""))
                }
                stopLoading()
                // This also runs on the failure branch, so the list is filled from whatever
                // contactUsers holds.
                CachedThreadPool.getInstance().execute(Populate(this@HonorStudentFragment), contactUsers)
            }

            // On error no Populate runs, so the list stays as it was.
            override fun onError(error: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showInfo("获取数据失败：" + (error?.error?.message ?: ""))
                stopLoading()
            }
        })
    }

    private fun initWaveSideBarViewLetter(filterSet: Set<String>) {
        // With no children, the side bar gets a single empty item.
        if (filterSet.isEmpty()) {
            requireView().findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setIndexItems("")
            return
        }

        val list = filterSet.toMutableList()
        // Example: {"B", "A"} becomes ["#", "A", "B"], because "#" is put first when it is not
        // already there.
        list.sort()
        val first = list.firstOrNull()?.lowercase(Locale.getDefault())

        if (first != "#") list.add(0, "#")
        requireView().findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setIndexItems(*list.toTypedArray())
    }

    override fun getContentViewLayoutID(): Int = R.layout.fragment_honor_student

    /**
     * Rows on screen, shared with the adapter by reference. For that reason it is only cleared and
     * refilled, never reassigned.
     */
    val sortedUsers = ArrayList<ContactUser>()

    private var populateSeq = 0

    override fun setFilter(name: String) {
        val filterUsers = ArrayList<ContactUser>()
        for (contact in contactUsers) {
            val pyName = Trans2PinYinUtil.trans2PinYin(contact.user.userName)
            // A match is a case-sensitive substring of either the raw name or its pinyin. An empty
            // query keeps every contact.
            if (contact.user.userName.contains(name) || pyName.contains(name)) {
                filterUsers.add(contact)
            }
        }
        CachedThreadPool.getInstance().execute(Populate(this), filterUsers)
    }

    override fun onFirstUserVisible() {

    }

    fun updateSelectAll() {
        val box = requireView().findViewById<CheckBox>(R.id.select_all)
        // The box is unchecked for an empty list, even though all() would be true for one.
        box.isChecked = sortedUsers.isNotEmpty() && sortedUsers.all { selectUsers.containsKey(it.user.uid) }
    }

    override fun onFirstUserInVisible() {

    }

    override fun onUserVisible() {

    }

    override fun onUserInvisible() {

    }
}
