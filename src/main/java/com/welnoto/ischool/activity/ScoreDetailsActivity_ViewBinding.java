/*
 * Binds the seven view fields of ScoreDetailsActivity to their views by id and clears them again
 * on unbind. The one-argument constructor searches the activity window's decor view, while the
 * two-argument form searches any root view it is given. The binder keeps the activity in target
 * until unbind.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ScoreDetailsActivity_ViewBinding implements Unbinder {

    private ScoreDetailsActivity target;

    public ScoreDetailsActivity_ViewBinding(ScoreDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScoreDetailsActivity_ViewBinding(ScoreDetailsActivity target, View view) {
        this.target = target;
        // findRequiredViewAsType throws when the id is absent or the view has a different type;
        // the quoted field name is used in that error message.
        target.mTabLayout = Utils.findRequiredViewAsType(view, R.id.score_tabLayout, "field 'mTabLayout'", TabLayout.class);
        target.mAppBarLayout = Utils.findRequiredViewAsType(view, R.id.score_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(view, R.id.score_viewPager, "field 'mViewPager'", ViewPager.class);
        target.mTitleView = Utils.findRequiredViewAsType(view, R.id.score_title, "field 'mTitleView'", TitleView.class);
        target.mTeacherBottomLayout = Utils.findRequiredViewAsType(view, R.id.teacher_layout, "field 'mTeacherBottomLayout'", LinearLayout.class);
        target.mDeleteReportBtn = Utils.findRequiredViewAsType(view, R.id.delete_btn, "field 'mDeleteReportBtn'", Button.class);
        target.mSendReportBtn = Utils.findRequiredViewAsType(view, R.id.group_send_btn, "field 'mSendReportBtn'", Button.class);
    }

    @Override
    public void unbind() {
        ScoreDetailsActivity target = this.target;
        // A second unbind is rejected: target is cleared on the first call, so a repeat call fails
        // this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.mTabLayout = null;
        target.mAppBarLayout = null;
        target.mViewPager = null;
        target.mTitleView = null;
        target.mTeacherBottomLayout = null;
        target.mDeleteReportBtn = null;
        target.mSendReportBtn = null;
    }
}
