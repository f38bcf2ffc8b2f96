/*
 * Connects SchoolActivity's bound fields and its changeSchool click method to views in the layout.
 * The constructor looks up each required view by id, casts it to the field's type and assigns it
 * to the activity. It also puts debouncing click listeners on the school name text and the arrow,
 * and both call changeSchool. unbind reverses this: it clears the activity reference, nulls every
 * bound field and removes both listeners. A second call throws.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.TitleView;

public class SchoolActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in. unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private SchoolActivity target;

  /**
   * Holds the school name text view so unbind can remove its click listener.
   */
  private View view2131297932;

  /**
   * Holds the arrow view for the same reason. The arrow has no field in the activity.
   */
  private View view2131297931;

  public SchoolActivity_ViewBinding(SchoolActivity target) {
    // This form searches the activity window's decor view, so any view in the window can be found.
    this(target, target.getWindow().getDecorView());
  }

  public SchoolActivity_ViewBinding(final SchoolActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field, and the lookup uses it in the error message when the
    // view is missing or has the wrong type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleView'", TitleView.class);
    // This view backs both a field and the click method, so it is found once, then cast for the
    // field, stored for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.school_name_text, "field 'mSchoolNameText' and method 'changeSchool'");
    target.mSchoolNameText = Utils.castView(view, R.id.school_name_text, "field 'mSchoolNameText'", TextView.class);
    view2131297932 = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not call
    // changeSchool twice and open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSchool();
      }
    });
    target.mSchoolIcon = Utils.findRequiredViewAsType(source, R.id.school_icon, "field 'mSchoolIcon'", CircleImageView.class);
    target.mSchoolMotto = Utils.findRequiredViewAsType(source, R.id.school_motto, "field 'mSchoolMotto'", TextView.class);
    target.mSchoolBanner = Utils.findRequiredViewAsType(source, R.id.school_banner, "field 'mSchoolBanner'", ImageView.class);
    target.mItem1RL = Utils.findRequiredViewAsType(source, R.id.item1, "field 'mItem1RL'", RelativeLayout.class);
    target.mItem2RL = Utils.findRequiredViewAsType(source, R.id.item2, "field 'mItem2RL'", RelativeLayout.class);
    target.mItem3RL = Utils.findRequiredViewAsType(source, R.id.item3, "field 'mItem3RL'", RelativeLayout.class);
    target.mItem4RL = Utils.findRequiredViewAsType(source, R.id.item4, "field 'mItem4RL'", RelativeLayout.class);
    target.mItem5RL = Utils.findRequiredViewAsType(source, R.id.item5, "field 'mItem5RL'", RelativeLayout.class);
    target.mItem6RL = Utils.findRequiredViewAsType(source, R.id.item6, "field 'mItem6RL'", RelativeLayout.class);
    target.mSchoolNewsText = Utils.findRequiredViewAsType(source, R.id.news_text, "field 'mSchoolNewsText'", TextView.class);
    target.mSchoolDynamicText = Utils.findRequiredViewAsType(source, R.id.dynamic_text, "field 'mSchoolDynamicText'", TextView.class);
    target.mSchoolCourseText = Utils.findRequiredViewAsType(source, R.id.course_text, "field 'mSchoolCourseText'", TextView.class);
    target.mSchoolCultureText = Utils.findRequiredViewAsType(source, R.id.culture_text, "field 'mSchoolCultureText'", TextView.class);
    target.mSchoolClassText = Utils.findRequiredViewAsType(source, R.id.class_text, "field 'mSchoolClassText'", TextView.class);
    target.mSchoolIntroductionText = Utils.findRequiredViewAsType(source, R.id.introduction_text, "field 'mSchoolIntroductionText'", TextView.class);
    target.mSchoolNews = Utils.findRequiredViewAsType(source, R.id.imgbtn_news, "field 'mSchoolNews'", ImageView.class);
    target.mSchoolDynamic = Utils.findRequiredViewAsType(source, R.id.imgbtn_dynamic, "field 'mSchoolDynamic'", ImageView.class);
    target.mSchoolCourse = Utils.findRequiredViewAsType(source, R.id.imgbtn_course, "field 'mSchoolCourse'", ImageView.class);
    target.mSchoolCulture = Utils.findRequiredViewAsType(source, R.id.imgbtn_culture, "field 'mSchoolCulture'", ImageView.class);
    target.mSchoolClass = Utils.findRequiredViewAsType(source, R.id.imgbtn_class, "field 'mSchoolClass'", ImageView.class);
    target.mSchoolIntroduction = Utils.findRequiredViewAsType(source, R.id.imgbtn_introduction, "field 'mSchoolIntroduction'", ImageView.class);
    // Only the click method uses this view, so it is found without a cast, kept for unbind and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.school_name_arrow, "method 'changeSchool'");
    view2131297931 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSchool();
      }
    });
  }

  @Override
  public void unbind() {
    SchoolActivity target = this.target;
    // This check makes unbind one-shot: a second call finds target already null and throws instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so a later call fails at the check
    // above.
    this.target = null;

    target.mTitleView = null;
    target.mSchoolNameText = null;
    target.mSchoolIcon = null;
    target.mSchoolMotto = null;
    target.mSchoolBanner = null;
    target.mItem1RL = null;
    target.mItem2RL = null;
    target.mItem3RL = null;
    target.mItem4RL = null;
    target.mItem5RL = null;
    target.mItem6RL = null;
    target.mSchoolNewsText = null;
    target.mSchoolDynamicText = null;
    target.mSchoolCourseText = null;
    target.mSchoolCultureText = null;
    target.mSchoolClassText = null;
    target.mSchoolIntroductionText = null;
    target.mSchoolNews = null;
    target.mSchoolDynamic = null;
    target.mSchoolCourse = null;
    target.mSchoolCulture = null;
    target.mSchoolClass = null;
    target.mSchoolIntroduction = null;

    // Removing the listeners drops their hold on the activity through the captured target, after
    // which the stored views are released.
    view2131297932.setOnClickListener(null);
    view2131297932 = null;
    view2131297931.setOnClickListener(null);
    view2131297931 = null;
  }
}
