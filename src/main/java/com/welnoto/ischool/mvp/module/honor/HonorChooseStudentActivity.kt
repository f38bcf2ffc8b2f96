/*
 * Shows a two-tab picker for choosing students, with a student list page and a group page, both
 * fed the same group id plus the ids already chosen from the launching intent. The caller starts
 * it through startChoose, which packs the extras that the lazy properties later read back. The
 * fragments list is shared state: the search box filters every page in it, and activity results go
 * to the page at index 1.
 */
package com.welnoto.ischool.mvp.module.honor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.adapter.MyPagerAdapter
import kotlinx.android.synthetic.main.activity_honor_choose_student.*
import java.io.Serializable

class HonorChooseStudentActivity : ActivityBase() {

    /**
     * Kept in the same order as titles: index 0 is the student page and index 1 is the group page,
     * and onActivityResult depends on that order.
     */
    private val fragments = arrayListOf<Fragment>()
    private val titles = arrayListOf<String>()

    /**
     * Forwards every result to the group page only, whatever the request code. The list is empty
     * until init has filled it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = fragments[1]
        fragment.onActivityResult(requestCode, resultCode, data)
    }

    private val gid : Long by lazy {
        // Reads as 0L when the extra is missing.
        intent.getLongExtra(EXTRA_GROUP_ID, 0L)
    }
    private val gids : List<Long> by lazy {
        // The safe cast gives an empty list when the extra is absent or is not a List. For
        // example, startChoose with null groupdIds stores null here, so gids is empty and the
        // student tab stays selected.
        intent.getSerializableExtra(EXTRA_GROUP_IDS) as? List<Long> ?: emptyList()
    }
    private val studentIds : List<Long> by lazy {
        intent.getSerializableExtra(EXTRA_STUDENT_IDS) as? List<Long> ?: emptyList()
    }

    override fun init(savedInstanceState: Bundle?) {
        honor_title.setLeftButtonAsFinish(this)
        honor_title.setTitle("选择学生")
        titles.add("学生")
        titles.add("我的分组")
        fragments.add(HonorStudentFragment.newInstance(gid, studentIds))
        fragments.add(HonorGroupFragment.newInstance(gid, gids))
        honor_viewPager.adapter = MyPagerAdapter(supportFragmentManager, titles, fragments)

        // Keeps both pages retained, so each one keeps getting search text and forwarded results
        // while the other is on screen.
        honor_viewPager.offscreenPageLimit = titles.size
        honor_tabLayout.setupWithViewPager(honor_viewPager)
        // If groups were already chosen, the picker opens on the group tab instead of the student
        // tab.
        if (gids.isNotEmpty()){
            honor_viewPager.currentItem = 1
        }

        // Every page filters its list by the search text
        student_search_edit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The cast is unchecked, so every page in fragments must implement IContactFilter.
                for (fragment in fragments) {
                    (fragment as IContactFilter).setFilter(s.toString())
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    override fun getContentViewLayoutID(): Int = R.layout.activity_honor_choose_student

    companion object {
        const val EXTRA_GROUP_IDS = "extra_group_ids"
        const val EXTRA_GROUP_ID = "extra_student_id"
        const val EXTRA_STUDENT_NAME = "extra_student_name"
        const val EXTRA_STUDENT_IDS = "extra_student_ids"

        /**
         * The student ids must be a Serializable list, because the cast to Serializable is a hard
         * cast. The group ids may be null.
         */
        fun startChoose(activity: Activity, requestCode: Int, groupId: Long, studentsIds: List<Long>, groupdIds: List<Long>?) {
            val intent = Intent(activity, HonorChooseStudentActivity::class.java)
            intent.putExtra(EXTRA_GROUP_ID, groupId)
            intent.putExtra(EXTRA_STUDENT_IDS, studentsIds as Serializable)
            intent.putExtra(EXTRA_GROUP_IDS, groupdIds as? Serializable)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
