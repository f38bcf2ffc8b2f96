/*
 * Shows a reply screen for one answer in a question thread. init reads the answer and the question
 * from the launching intent, fills the header with the answer sender's avatar, name and answer
 * text, and opens the keyboard on the reply box. The title bar's right button runs sendAnswer,
 * which posts the typed text against the question id, addressed to the answer sender's uid. A zero
 * result code broadcasts a reply-sent action and closes the screen; any other code shows the
 * server message. Both init and sendAnswer read fields of the two extras, so the caller must
 * supply them under the keys used in init.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.NoviceTaskBase;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

public class QAReplyActivity extends ActivityBase {

    @BindView(R.id.iv_answer_avatar)
    ImageView ivAnswerAvatar;
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.answer_edit)
    EditText answerEdit;
    @BindView(R.id.iv_answer_name)
    TextView ivAnswerName;
    @BindView(R.id.tv_question)
    TextView tvQuestion;
    /**
     * The answer being replied to; it supplies the hint, avatar, name, shown text and the
     * recipient uid for the post.
     */
    private QuestionAnswer answer;
    /**
     * Only its id is used, as the question the reply is posted under.
     */
    private Question question;


    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.reply);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setRightButtonText(getResourceString(R.string.release));
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAnswer();
            }
        });

        // The keys must match the ones the launching screen puts, or these casts yield null.
        answer = (QuestionAnswer) getIntent().getSerializableExtra("qa_answer_reply");
        question = (Question) getIntent().getSerializableExtra("qa_question");
        answerEdit.setHint("回复：" + answer.sender.userName);
        answerEdit.requestFocus();
        // Focus is requested again after the field is made focusable in touch mode, so the final
        // requestFocus takes effect; with the soft input mode below, the keyboard is shown on
        // entry.
        answerEdit.setFocusable(true);
        answerEdit.setFocusableInTouchMode(true);
        answerEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        String path = answer.sender.icon;
        String middleURL;
        if (!TextUtils.isEmpty(path) && path.startsWith("http") && (path.endsWith("..") || path.endsWith("./"))) {
            middleURL = AttachHelper.getMiddleUrl(path);
        } else {
            middleURL = path;
        }
        // The default user icon is shown while loading and on failure, which also covers an empty
        // or null path; the image is circle-cropped and fades in over 500 ms.
        Glide.with(this)
                .load(middleURL)
                .placeholder(R.drawable.def_user_icon)
                .error(R.drawable.def_user_icon)
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(500).setCrossFadeEnabled(true).build()))
                .into(ivAnswerAvatar);

        ivAnswerName.setText(answer.sender.userName);
        // This view shows the answer's content, not the question's text.
        tvQuestion.setText(answer.content);
    }

    /**
     * 发送回复
     */
    private void sendAnswer() {
        String sendStr = answerEdit.getText().toString();
        //如果输入为空的话
        if (sendStr.isEmpty()) {
            Toasty.warning(this, "回答内容不能为空！", Toast.LENGTH_SHORT, true).show();
        } else {
            // The reply is addressed to the answer's sender.
            AppService.getInstance().answerQuestionAsync(question.id, sendStr, answer.sender.uid, new IAsyncCallback<ApiDataResult<NoviceTaskBase>>() {
                @Override
                public void onError(ErrorInfo error) {
                    // Any transport error shows the generic prompt and leaves the screen open with
                    // the typed text, so the user can tap release again.
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.error_prompt));
                }

                @Override
                public void onComplete(ApiDataResult<NoviceTaskBase> result) {
                    // A null result does nothing, leaving the screen open.
                    if (result != null) {
                        if (result.resultCode == 0) {
                            // The broadcast goes out before finish, so a receiver registered for
                            // this action hears of the new reply even though this screen is
                            // closing.
                            BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.reply_send_succeed"));
                            finish();
                        } else {
                            Toasty.warning(QAReplyActivity.this, result.resultMsg, Toast.LENGTH_SHORT, true).show();
                        }
                    }
                }
            });
        }


    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qa_answer;
    }

}
