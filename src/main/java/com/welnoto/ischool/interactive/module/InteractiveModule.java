/*
 * Turns each question event that passes Filter into a single-choice dialog and sends the chosen
 * option to the server. On success it replaces that dialog with one listing each option's result.
 * At most one dialog is tracked in mDialog, and show() closes the previous one before recording
 * the next. While the screen is landscape a new dialog is built but held back, and the landscape
 * and portrait callbacks hide and reshow the current one. Dialogs and toasts are built on
 * mActivity, so initModule(activity, metadata) must be the entry point.
 */
package com.welnoto.ischool.interactive.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.adapter.InteractiveOptAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.InteractiveOption;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.QuestionMessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 互动模块（无界面）：课堂提问以单选对话框显示，提交后显示各选项的结果。横屏时收起，回到竖屏再显示。
 */
public class InteractiveModule implements Module {
    public static final int STYLE_RADIO = 0;
    public static final int STYLE_RADIO_ANSWER = 1;

    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity;
    /**
     * The one dialog this module currently owns, question or result; it becomes null once that
     * dialog is dismissed.
     */
    private AlertDialog mDialog;
    /**
     * True between onScreenLandspace and onScreenPortrait; while it is set, show() records new
     * dialogs without showing them.
     */
    private boolean mLand = false;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(65536L, metadata.message_filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestion(final QuestionMessageEvent event) {
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }
        final InteractiveOptAdapter adapter = new InteractiveOptAdapter(mActivity, event.options, STYLE_RADIO);
        // The button gets a null listener here and its real click handler in onShow. A listener
        // passed to the builder would close the dialog on every click, even with no option chosen.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(event.content).setView(list(adapter))
                .setPositiveButton("提交", null).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String optId = adapter.getCurrentPosID();
                        // With no option chosen, commit only shows a toast and the dialog stays
                        // open for another try.
                        commit(event, optId);
                        if (!TextUtils.isEmpty(optId)) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        show(dialog);
    }

    private void commit(final QuestionMessageEvent event, String optId) {
        if (TextUtils.isEmpty(optId)) {
            Toast.makeText(mActivity, "请选择一个答案", Toast.LENGTH_SHORT).show();
            return;
        }
        AppService.getInstance().commitInteractiveAnswerAsync(event.url, event.id, optId, new AsyncCallbackWrapper<ApiDataResult<List<InteractiveOption>>>() {
            @Override
            public void onComplete(ApiDataResult<List<InteractiveOption>> result) {
                // On failure the question dialog is already closed, and only the server's message
                // is shown.
                if (result.resultCode != 0) {
                    Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
                } else if (mActivity.canUpdateUI()) {
                    show(new AlertDialog.Builder(mActivity).setTitle(event.content)
                            .setView(list(new InteractiveOptAdapter(mActivity, result.data, STYLE_RADIO_ANSWER)))
                            .setPositiveButton(android.R.string.ok, null).create());
                }
            }
        });
    }

    private ListView list(InteractiveOptAdapter adapter) {
        ListView listView = new ListView(mActivity);
        listView.setAdapter(adapter);
        return listView;
    }

    private void show(AlertDialog dialog) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // When show() dismisses the previous dialog, its callback can run after mDialog
                // already points at the new one. The identity check keeps that late callback from
                // clearing the new reference.
                if (mDialog == d) {
                    mDialog = null;
                }
            }
        });
        if (!mLand) {
            dialog.show();
        }
    }

    public void onScreenLandspace() {
        mLand = true;
        if (mDialog != null && mDialog.isShowing()) {
            // hide() keeps the dialog and its selection, so onScreenPortrait can show it again
            // unchanged.
            mDialog.hide();
        }
    }

    public void onScreenPortrait() {
        mLand = false;
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
