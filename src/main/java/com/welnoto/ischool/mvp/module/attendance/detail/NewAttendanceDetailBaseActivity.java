/*
 * Hosts a one-page ViewPager with a tab strip for a class's attendance. The title comes from the
 * Intent or from the last selected group. The title bar's right button posts a SelectDateEvent on
 * EventBus, so the date change is handled by whichever subscriber is registered, such as a started
 * attendance fragment. The single page is created once, in init.
 */
package com.welnoto.ischool.mvp.module.attendance.detail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.SelectDateEvent;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.view.TitleView;

import org.greenrobot.eventbus.EventBus;

/**
 * 班级考勤的页签宿主：页是 AttendanceClassDetailFragment，它从本页的 Intent 读班级与日期
 * （"command_argument" 的 gid/cname/date，或 "classInfo"，或最近选的班级）；标题右键发 SelectDateEvent 选日期。
 */
public class NewAttendanceDetailBaseActivity extends ActivityBase {

    TitleView mTitleView;
    TabLayout mTabLayout;
    ViewPager mViewPager;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_new_attendance_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(className());
        mTitleView.setRightButtonText("选择日期");
        // The event carries no data; only subscribers registered when it is posted receive it.
        mTitleView.setRightButtonOnClickListener(v -> EventBus.getDefault().post(new SelectDateEvent()));
        // The page is built once and returned for every position, which works because getCount is
        // 1.
        final Fragment page = AttendanceClassDetailFragment.newInstance(0);
        // With this behavior only the current fragment is resumed; here that is always the single
        // page.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return page;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "班级考勤";
            }
        });
        // Builds the tab strip from the adapter's single page title.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Priority order: the "cname" argument from "command_argument", with a fixed default when the
     * key is absent; otherwise the class_name of "classInfo"; otherwise the nickname of the last
     * selected group.
     */
    private String className() {
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        ClassInfoModel info = (ClassInfoModel) getIntent().getSerializableExtra("classInfo");
        if (arg != null) {
            return arg.getArg("cname", "班级考勤");
        }
        return info != null ? info.class_name : RuntimeConfig.getInstance().getLastSelectedGroup().nickName;
    }
}
