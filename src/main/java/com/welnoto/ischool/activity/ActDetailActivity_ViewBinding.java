/*
 * Finds the four ButterKnife-bound views of ActDetailActivity by id in a source view and assigns
 * them to the activity's fields. Clicks on the enroll button go through a debouncing listener to
 * the activity's onClick(). unbind reverses this by clearing the fields and detaching the
 * listener, and it may succeed only once.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class ActDetailActivity_ViewBinding implements Unbinder {
    private ActDetailActivity target;

    /**
     * Holds the enroll button so unbind can remove its click listener.
     */
    private View view2131296361;

    public ActDetailActivity_ViewBinding(ActDetailActivity target) {
        // The window's decor view is the source, so lookups search the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public ActDetailActivity_ViewBinding(final ActDetailActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.act_detail_title, "field 'mTitleView'", TitleView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.act_detail_recycler, "field 'mRecyclerView'", XRecyclerView.class);
        target.mEnrollNum = Utils.findRequiredViewAsType(source, R.id.act_detail_num, "field 'mEnrollNum'", TextView.class);
        // The button is looked up once as a plain View and then cast, so the field and the
        // listener share the same view.
        view = Utils.findRequiredView(source, R.id.act_detail_enroll, "field 'mBtnEnroll' and method 'onClick'");
        target.mBtnEnroll = Utils.castView(view, R.id.act_detail_enroll, "field 'mBtnEnroll'", Button.class);
        view2131296361 = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession before
        // forwarding to the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ActDetailActivity target = this.target;
        // target is cleared straight after this check, so a second unbind call throws instead of
        // clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mRecyclerView = null;
        target.mEnrollNum = null;
        target.mBtnEnroll = null;

        view2131296361.setOnClickListener(null);
        view2131296361 = null;
    }
}
