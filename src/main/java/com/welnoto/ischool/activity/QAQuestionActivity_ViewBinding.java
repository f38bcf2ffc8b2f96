/*
 * Connects the question screen's annotated fields to views found by id under a root view, and
 * routes the class and category rows' clicks to the activity's onClick through debounced
 * listeners. The click rows are kept in fields so unbind can detach their listeners after nulling
 * every bound field. A binding can be cleared once only.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hkyc.shouxinteacher.ischool.R;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

public class QAQuestionActivity_ViewBinding implements Unbinder {
  private QAQuestionActivity target;

  private View viewChoiceClass;

  private View viewChoiceCategory;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's layout can be
   * found.
   */
  public QAQuestionActivity_ViewBinding(QAQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QAQuestionActivity_ViewBinding(final QAQuestionActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups fail with the quoted field name when a view is missing or has the wrong
    // type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.questionEdit = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.question_edit, "field 'questionEdit'", EditText.class);
    target.isCheck = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.is_check, "field 'isCheck'", CheckBox.class);
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_choice_class, "field 'btnChoiceClass' and method 'onClick'");
    target.btnChoiceClass = Utils.castView(view, com.welnoto.ischool.R.id.btn_choice_class, "field 'btnChoiceClass'", LinearLayout.class);
    viewChoiceClass = view;
    // Debouncing drops rapid repeat taps, so one quick double tap opens a single dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.welnoto.ischool.R.id.btn_choice_category, "field 'btnChoiceCategory' and method 'onClick'");
    target.btnChoiceCategory = Utils.castView(view, com.welnoto.ischool.R.id.btn_choice_category, "field 'btnChoiceCategory'", LinearLayout.class);
    viewChoiceCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvQuestionClass = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_question_class, "field 'tvQuestionClass'", TextView.class);
    target.tvQuestionCategory = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.tv_question_category, "field 'tvQuestionCategory'", TextView.class);
    target.mPhotosSnpl = Utils.findRequiredViewAsType(source, com.welnoto.ischool.R.id.snpl_moment_add_photos, "field 'mPhotosSnpl'", BGASortableNinePhotoLayout.class);
  }

  @Override
  public void unbind() {
    QAQuestionActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.questionEdit = null;
    target.isCheck = null;
    target.btnChoiceClass = null;
    target.btnChoiceCategory = null;
    target.tvQuestionClass = null;
    target.tvQuestionCategory = null;
    target.mPhotosSnpl = null;

    // Listeners are removed so the retained rows no longer call back into the activity.
    viewChoiceClass.setOnClickListener(null);
    viewChoiceClass = null;
    viewChoiceCategory.setOnClickListener(null);
    viewChoiceCategory = null;
  }
}
