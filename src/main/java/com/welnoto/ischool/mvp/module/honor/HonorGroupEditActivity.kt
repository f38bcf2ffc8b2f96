/*
 * Lets the user pick members for an honor group from a class's children, then saves them either as
 * a new group or as an update to the group passed in. Loading fetches the children for gid into
 * contactUsers, fills the side bar's letter index, and then queues Populate. Populate sorts a copy
 * off the UI thread and swaps it into sortedUsers, which is the list the adapter shows. Searching
 * filters contactUsers and queues another Populate, and populateSeq lets only the newest one
 * publish. selectUsers is keyed by uid and shared with the adapter, so it holds the picks across
 * filtering, and its keys become the uids sent on save.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.LongSparseArray
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nanchen.wavesidebar.FirstLetterUtil
import com.nanchen.wavesidebar.Trans2PinYinUtil
import com.nanchen.wavesidebar.WaveSideBarView
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.api.ApiDataResult
import com.welnoto.ischool.api.AppService
import com.welnoto.ischool.common.CachedThreadPool
import com.welnoto.ischool.common.IAsyncCallback
import com.welnoto.ischool.model.ChildList
import com.welnoto.ischool.model.ContactUser
import com.welnoto.ischool.model.HonorGroup
import com.welnoto.ischool.model.HonorGroupId
import com.welnoto.ischool.model.User
import com.welnoto.ischool.util.ToastyUtil
import com.welnoto.ischool.view.NewTitleView
import com.welnoto.ischool.view.PinnedHeaderDecoration
import java.lang.ref.WeakReference

class HonorGroupEditActivity : ActivityBase() {

    companion object {

        private const val EXTRA_GID = "extra_gid"
        private const val EXTRA_NAME = "extra_name"
        private const val EXTRA_GROUP = "extra_group"

        /**
         * Launches the editor with request code 0. A non-null group makes save update that group;
         * otherwise save creates a group called name under gid.
         */
        fun start(activity: FragmentActivity?, gid: Long, name: String?, group: HonorGroup?) {
            val intent = Intent(activity, HonorGroupEditActivity::class.java)
            intent.putExtra(EXTRA_GID, gid)
            intent.putExtra(EXTRA_NAME, name)
            intent.putExtra(EXTRA_GROUP, group)
            activity?.startActivityForResult(intent, 0)
        }


        /**
         * Sorts a contact list by initial on a worker thread. Back on the UI thread, it publishes
         * the result to sortedUsers only if no newer Populate was created in the meantime.
         */
        internal class Populate(activity: HonorGroupEditActivity) : AsyncTask<MutableList<ContactUser>, Void, Void>() {

            private val weakReference = WeakReference(activity)

            /**
             * Taken from the activity's counter at construction. For example, typing two search
             * letters quickly creates tasks 2 and 3 after the load's task 1; if task 2 finishes
             * after task 3, populateSeq is already 3, so task 2's stale result is dropped.
             */
            private val seq = ++activity.populateSeq

            /**
             * Buffer filled in the background and read only in onPostExecute.
             */
            private val users = ArrayList<ContactUser>()

            override fun doInBackground(vararg params: MutableList<ContactUser>): Void? {
                val activity = weakReference.get()

                if (activity != null) {
                    try {
                        // Holding the sortedUsers lock lets only one Populate sort at a time.
                        synchronized(activity.sortedUsers) {
                            users.clear()

                            // A null list is read as empty, which gives an empty result.
                            val list = ArrayList<ContactUser>(params[0] ?: mutableListOf())

                            synchronized(list) {
                                if (list.isNotEmpty()) {
                                    if (list.size > 1) {
                                        // Sorts a copy of the passed list, so contactUsers itself
                                        // keeps its load order.
                                        list.sortBy {
                                            // sortBy is stable, so contacts with the same initial
                                            // keep their relative order: initials B1, A, B2 become
                                            // A, B1, B2.
                                            it.username_initial
                                        }
                                    }

                                    users.addAll(list)
                                }

                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)

                val activity = weakReference.get()

                // Results are ignored when the activity is gone or the task has been superseded.
                if (activity != null && seq == activity.populateSeq) {
                    activity.sortedUsers.clear()
                    activity.sortedUsers.addAll(users)

                    // Runs once, after the contacts are loaded, so each listed group member is
                    // selected only at the start and can be deselected later.
                    if (!activity.membersSelected && activity.contactUsers.isNotEmpty() && activity.group != null && !activity.group?.members.isNullOrEmpty()) {
                        activity.membersSelected = true
                        activity.group?.members?.let { list ->
                            list.forEach { user ->
                                activity.contactUsers.forEach { cu ->
                                    if (cu.user.uid == user.uid) {
                                        // Stores the loaded contact's own User, matched by uid,
                                        // not the group's member object. Members missing from the
                                        // loaded contacts stay unselected.
                                        activity.selectUsers.put(user.uid, cu.user)
                                    }
                                }
                            }
                        }
                    }

                    activity.adapter.notifyDataSetChanged()

                    // The isNotEmpty check keeps the box unchecked when nothing loaded, since 0
                    // selected would otherwise equal 0 contacts. The comparison counts all
                    // contacts, not just the filtered rows shown.
                    activity.findViewById<CheckBox>(R.id.select_all).isChecked = activity.contactUsers.isNotEmpty() && activity.selectUsers.size() == activity.contactUsers.size

                    activity.findViewById<TextView>(R.id.next_text).text = "保存（已选择${activity.selectUsers.size()}人）"
                }
            }

        }

    }

    private val gid: Long by lazy {
        // Class id used both for loading children and for saving; it is 0 if the extra is missing.
        intent.getLongExtra(EXTRA_GID, 0)
    }

    private val name: String? by lazy {
        intent.getStringExtra(EXTRA_NAME)
    }

    private val group: HonorGroup? by lazy {
        // Null means save creates a new group. Non-null means save updates this group, and its
        // members are preselected once.
        intent.getSerializableExtra(EXTRA_GROUP) as? HonorGroup
    }

    /**
     * Selected users keyed by uid and shared with the adapter to draw checkmarks. The picks
     * survive filtering because rows are matched by uid.
     */
    private val selectUsers = LongSparseArray<User>()

    /**
     * Every loaded contact in load order; the search filter and select-all always work from this
     * list.
     */
    private val contactUsers = ArrayList<ContactUser>()
    /**
     * The sorted, possibly filtered list the adapter displays; only Populate.onPostExecute
     * replaces its contents.
     */
    private val sortedUsers = ArrayList<ContactUser>()

    /**
     * Incremented by each new Populate; see Populate.seq.
     */
    private var populateSeq = 0

    /**
     * Stops the group's members from being preselected again when later Populate runs finish.
     */
    private var membersSelected = false

    private val adapter: HonorContactAdapter by lazy {
        object : HonorContactAdapter(this, sortedUsers, selectUsers) {
            /**
             * Toggles one user by uid, then redraws only that row and refreshes the select-all box
             * and the count label.
             */
            override fun onSelectClick(user: User, position: Int) {
                if (selectUsers.get(user.uid) != null) {
                    selectUsers.remove(user.uid)
                } else {
                    selectUsers.put(user.uid, user)
                }

                notifyItemChanged(position)

                this@HonorGroupEditActivity.findViewById<CheckBox>(R.id.select_all).isChecked = selectUsers.size() == contactUsers.size

                this@HonorGroupEditActivity.findViewById<TextView>(R.id.next_text).text = "保存（已选择${selectUsers.size()}人）"
            }

        }
    }

    override fun init(savedInstanceState: Bundle?) {
        findViewById<NewTitleView>(R.id.honor_title).setLeftButtonAsFinish(this)
        findViewById<NewTitleView>(R.id.honor_title).setTitle("自定义分组")

        findViewById<EditText>(R.id.student_search_edit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Matches the raw name or its pinyin by case-sensitive substring. An empty query
                // matches every contact, which restores the full list.
                val text = s.toString()

                val list = ArrayList<ContactUser>()

                contactUsers.forEach {
                    val pinyin = Trans2PinYinUtil.trans2PinYin(it.user.userName)

                    if (it.user.userName.contains(text) || pinyin.contains(text)) {
                        list.add(it)
                    }
                }

                // Filtering happens here on the UI thread; only the sort runs in the background,
                // and the shown list is refilled back on the UI thread.
                CachedThreadPool.getInstance().execute(Populate(this@HonorGroupEditActivity), list)
            }

        })

        findViewById<CheckBox>(R.id.select_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val isSelect = findViewById<CheckBox>(R.id.select_all).isChecked

                // Select-all adds every loaded contact, even those hidden by the current search,
                // and unchecking drops all of them the same way.
                if (isSelect) {
                    contactUsers.forEach {
                        selectUsers.put(it.user.uid, it.user)
                    }

                } else {
                    selectUsers.clear()
                }

                adapter.notifyDataSetChanged()

                findViewById<TextView>(R.id.next_text).text = "保存（已选择${selectUsers.size()}人）"
            }

        })

        // Shows the count before loading finishes, which is 0 at this point.
        findViewById<TextView>(R.id.next_text).text = "保存（已选择${selectUsers.size()}人）"

        findViewById<LinearLayout>(R.id.next_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the group extra chooses between update and create.
                if (group != null) {
                    updateGroup()
                } else {
                    createGroup()
                }

            }
        })

        findViewById<RecyclerView>(R.id.contact_list_recycler).layoutManager = LinearLayoutManager(this)

        val pinnedHeaderDecoration = PinnedHeaderDecoration()
        //设置头部视图的类型
        pinnedHeaderDecoration.registerTypePinnedHeader(1) { view, position -> true }

        findViewById<RecyclerView>(R.id.contact_list_recycler).addItemDecoration(pinnedHeaderDecoration)

        findViewById<RecyclerView>(R.id.contact_list_recycler).adapter = adapter

        findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setOnSelectIndexItemListener(object : WaveSideBarView.OnSelectIndexItemListener {
            override fun onSelectIndexItem(index: String?) {
                // The first shown contact with that initial decides the position. An empty
                // contact list gives an empty range, so nothing scrolls.
                for (i in (0..(sortedUsers.size - 1))) {
                    if (sortedUsers[i].username_initial == index) {
                        val layoutManager = findViewById<RecyclerView>(R.id.contact_list_recycler).layoutManager as LinearLayoutManager
                        layoutManager.scrollToPositionWithOffset(i, 0)
                        break
                    }

                    if (i == (sortedUsers.size - 1)) {
                        break
                    }
                }
            }

        })

        // The loading indicator stays up until loadData's callback stops it, on success or
        // failure.
        showLoading(this)

        loadData()

    }

    private fun loadData() {
        AppService.getInstance().getClassChildInfoListAsync(gid, object : IAsyncCallback<ApiDataResult<ChildList>> {
            override fun onError(errorResult: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showInfo("获取数据失败：${errorResult?.error?.message ?: ""}")

                stopLoading()
            }

            override fun onComplete(result: ApiDataResult<ChildList>?) {
                // A null result, a non-zero code or a missing childs list counts as failure.
                if (result?.resultCode == 0 && result.data.childs != null) {

                    // Collects each distinct initial once, in first-seen order, for the side bar.
                    val set = LinkedHashSet<String>()

                    result.data.childs.forEach {
                        val cm = ContactUser()
                        cm.user = it
                        cm.username_initial = FirstLetterUtil.getFirstLetter(it.userName)

                        contactUsers.add(cm)
                        set.add(cm.username_initial)

                    }

                    initWaveSideBarViewLetter(set)

                } else {
                    ToastyUtil.showInfo("获取数据失败：${result?.resultMsg ?: ""}")
                }

                stopLoading()

                // Runs even after a failure, so the list is refreshed with whatever contactUsers
                // holds, possibly nothing.
                CachedThreadPool.getInstance().execute(Populate(this@HonorGroupEditActivity), contactUsers)
            }

        })
    }

    /**
     * 对输入的字母列表进行排序，并传给WaveSideBarView
     */
    private fun initWaveSideBarViewLetter(filterSet: Set<String>) {

        // With no initials, the bar gets a single empty item.
        if (filterSet.isEmpty()) {
            findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setIndexItems("")
            return
        }

        val list = filterSet.toMutableList()
        list.sort()

        // '#' sorts before letters, so if it was among the initials it is already first and is not
        // added twice. Example: initials Z and A become #, A, Z.
        if (list.first().toLowerCase() != "#") {
            list.add(0, "#")
        }

        findViewById<WaveSideBarView>(R.id.contact_list_sideBar).setIndexItems(*list.toTypedArray())
    }

    private fun createGroup() {
        val uids = ArrayList<Long>()

        // LongSparseArray keeps its keys in ascending order, so the uids are sent sorted by uid.
        for (i in 0 until selectUsers.size()) {
            uids.add(selectUsers.keyAt(i))
        }

        AppService.getInstance().createHonorGroup(gid, name, uids, object : IAsyncCallback<ApiDataResult<HonorGroupId>> {
            override fun onError(errorResult: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showInfo("保存失败：${errorResult?.error?.message ?: ""}")
            }

            override fun onComplete(result: ApiDataResult<HonorGroupId>?) {
                // On success the caller gets RESULT_OK with an empty Intent. On failure the screen
                // stays open so the user can save again.
                if (result?.resultCode == 0) {
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)

                    finish()
                } else {
                    ToastyUtil.showInfo("保存失败：${result?.resultMsg ?: ""}")
                }
            }
        })
    }

    private fun updateGroup() {
        val uids = ArrayList<Long>()

        for (i in 0 until selectUsers.size()) {
            uids.add(selectUsers.keyAt(i))
        }

        // Sends the group's id, or 0 if it has none, together with the full new member list.
        AppService.getInstance().updateHonorGroup(gid, group?.id ?: 0L, uids, object : IAsyncCallback<ApiDataResult<HonorGroupId>> {
            override fun onError(errorResult: IAsyncCallback.ErrorInfo?) {
                ToastyUtil.showInfo("保存失败：${errorResult?.error?.message ?: ""}")
            }

            override fun onComplete(result: ApiDataResult<HonorGroupId>?) {
                if (result?.resultCode == 0) {
                    val intent = Intent()
                    setResult(Activity.RESULT_OK, intent)

                    finish()
                } else {
                    ToastyUtil.showInfo("保存失败：${result?.resultMsg ?: ""}")
                }
            }
        })
    }

    override fun getContentViewLayoutID(): Int {
        // The returned layout has to provide every view id that this activity and Populate look
        // up.
        return R.layout.activity_honor_group_edit
    }

}
