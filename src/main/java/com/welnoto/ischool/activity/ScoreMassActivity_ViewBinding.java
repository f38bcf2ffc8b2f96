/*
 * Looks up the title bar and the seven band buttons of ScoreMassActivity in a view tree and stores
 * them in the activity's fields. Each button's click is routed to the activity's onClick. unbind
 * undoes both steps and can run only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.TitleView;

/**
 * Binds the title and the band buttons (all, A-F, custom); each button calls onClick.
 */
public class ScoreMassActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; the null left afterwards is what makes a second unbind throw.
   */
  private ScoreMassActivity target;

  /**
   * The seven buttons that share the click routing, kept so unbind detaches the listener from
   * exactly the same views.
   */
  private View[] mClickViews;

  public ScoreMassActivity_ViewBinding(ScoreMassActivity target) {
    // Searches the activity's whole window, so every id below must exist in its content layout.
    this(target, target.getWindow().getDecorView());
  }

  public ScoreMassActivity_ViewBinding(final ScoreMassActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a CompositeButtonView; the string
    // only names the field and method in that error.
    target.btnMassAll = Utils.findRequiredViewAsType(source, R.id.btn_mass_all, "field 'btnMassAll' and method 'onClick'", CompositeButtonView.class);
    target.btnMassA = Utils.findRequiredViewAsType(source, R.id.btn_mass_a, "field 'btnMassA' and method 'onClick'", CompositeButtonView.class);
    target.btnMassB = Utils.findRequiredViewAsType(source, R.id.btn_mass_b, "field 'btnMassB' and method 'onClick'", CompositeButtonView.class);
    target.btnMassC = Utils.findRequiredViewAsType(source, R.id.btn_mass_c, "field 'btnMassC' and method 'onClick'", CompositeButtonView.class);
    target.btnMassD = Utils.findRequiredViewAsType(source, R.id.btn_mass_d, "field 'btnMassD' and method 'onClick'", CompositeButtonView.class);
    target.btnMassF = Utils.findRequiredViewAsType(source, R.id.btn_mass_f, "field 'btnMassF' and method 'onClick'", CompositeButtonView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.titleBar, "field 'titleBar'", TitleView.class);
    target.btnMassCustom = Utils.findRequiredViewAsType(source, R.id.btn_mass_custom, "field 'btnMassCustom' and method 'onClick'", CompositeButtonView.class);
    mClickViews = new View[]{target.btnMassAll, target.btnMassA, target.btnMassB, target.btnMassC, target.btnMassD, target.btnMassF, target.btnMassCustom};
    for (View view : mClickViews) {
      // The debouncing listener drops a click that comes right after another, so a quick double
      // tap reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    ScoreMassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMassAll = null;
    target.btnMassA = null;
    target.btnMassB = null;
    target.btnMassC = null;
    target.btnMassD = null;
    target.btnMassF = null;
    target.titleBar = null;
    target.btnMassCustom = null;

    // Listeners come off the same views before the array is dropped, so the buttons no longer call
    // into the activity.
    for (View view : mClickViews) {
      view.setOnClickListener(null);
    }
    mClickViews = null;
  }
}
