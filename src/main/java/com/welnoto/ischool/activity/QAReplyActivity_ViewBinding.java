/*
 * Looks up QAReplyActivity's five bound view fields by id in a source view, which defaults to the
 * activity window's decor view, and assigns them; unbind sets them back to null.
 * findRequiredViewAsType fails when an id is missing or the view has another type, so the content
 * layout must contain all five. The title bar id is taken from a different package's R class than
 * the others.
 */
package com.welnoto.ischool.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.view.TitleView;

public class QAReplyActivity_ViewBinding implements Unbinder {
    private QAReplyActivity target;

    public QAReplyActivity_ViewBinding(QAReplyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public QAReplyActivity_ViewBinding(QAReplyActivity target, View source) {
        this.target = target;

        target.ivAnswerAvatar = Utils.findRequiredViewAsType(source, R.id.iv_answer_avatar, "field 'ivAnswerAvatar'", ImageView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, com.hkyc.shouxinteacher.ischool.R.id.titleBar, "field 'titleBar'", TitleView.class);
        target.answerEdit = Utils.findRequiredViewAsType(source, R.id.answer_edit, "field 'answerEdit'", EditText.class);
        target.ivAnswerName = Utils.findRequiredViewAsType(source, R.id.iv_answer_name, "field 'ivAnswerName'", TextView.class);
        target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
    }

    @Override
    public void unbind() {
        QAReplyActivity target = this.target;
        // The target is cleared on the first call, so a second unbind throws instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAnswerAvatar = null;
        target.titleBar = null;
        target.answerEdit = null;
        target.ivAnswerName = null;
        target.tvQuestion = null;
    }
}
