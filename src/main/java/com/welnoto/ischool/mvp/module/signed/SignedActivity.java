/*
 * Shows the selected class's list of sign-in topics and a sign-in dialog that records today's
 * check-in and shows the running counts. Loading goes through NewCirclePresenter: pull-to-refresh
 * and load-more call loadTopicList, and the presenter answers through the NewCircleContract.View
 * methods at the end of the class. Those methods fill mTopicV2s, which the adapter binds row by
 * row. When showHeader is set, adapter positions are shifted by one against list indexes. init
 * needs a last selected group, or the activity finishes. initDialogView runs first in init so that
 * later sign-in replies have labels to write into.
 */
package com.welnoto.ischool.mvp.module.signed;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.hkyc.shouxinteacher.ischool.R;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SendHomeworkActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.activity.SendNoticeActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.CircleDeleteEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.module.circle.NewCircleContract;
import com.welnoto.ischool.mvp.module.circle.NewCirclePresenter;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The title's right button goes to sendTopic, and row buttons go to the detail, delete and praise
 * flows. EventBus delete events and results for REQUEST_CODE lead back to autoRefresh.
 */
public class SignedActivity extends ActivityBase implements OnRefreshListener,
        OnLoadMoreListener,NewCircleContract.View, View.OnClickListener {
    /**
     * The same request code is used for every screen started for a result: the send screens and
     * the topic detail. A RESULT_OK from any of them triggers a refresh.
     */
    public static final int REQUEST_CODE = 1024;
    public static final String CIRCLE_TYPE = "com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.CIRCLE_TYPE";
    @BindView(com.welnoto.ischool.R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    /**
     * Set only when the homework header is added. Position arithmetic in addTopicInfo and
     * deleteSuccess then treats adapter position 0 as the header, and list index i as adapter
     * position i + 1.
     */
    private boolean showHeader = false;
    private LinearLayout mHomeworkHeaderAll;
    private LinearLayout mHomeworkHeaderMine;
    private BaseRecyclerAdapter<TopicV2> mAdapter;
    private NewCirclePresenter mPresenter;
    /**
     * Backing list for mAdapter. The view callbacks change it in place with clear, addAll and
     * remove, and then notify the adapter.
     */
    private List<TopicV2> mTopicV2s;
    private long mGroupId;
    /**
     * Selects both the branch in sendTopic and the type sent to loadTopicList. Only beforeInit
     * assigns it.
     */
    private int mCircleType;
    private ClipboardManager myClipboard;

    /**
     * Inflated once and kept for the activity's lifetime, so the label fields below stay valid
     * before the dialog is first shown and after it is dismissed.
     */
    private View dialogView;
    private AlertDialog mDialog;
    private TextView textSign;
    private TextView textWeek;
    private TextView textTotal;
    private RelativeLayout mRankLayout;

    /**
     * Both branches assign 12, so the type is 12 whether or not the intent carries a
     * command_argument extra. The extra is read but its contents are not used.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        CommandArgument Argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (Argument != null) {
            mCircleType = 12;
        } else {
            mCircleType = 12;
        }
    }

    /**
     * Order matters here. The list and the dialog labels exist before anything can call back into
     * them, the presenter exists before the refresh starts, and the adapter exists before it is
     * attached or given a header.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mTopicV2s = new ArrayList<>();
        // Runs before the group check, so the dialog views are built even when the activity
        // finishes right away.
        initDialogView();
        mPresenter = new NewCirclePresenter(this);
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //试图初始化
        Group lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        // Without a previously chosen class there is no group id to load, so the user is warned
        // and the activity closes before any list setup.
        if (lastGroup == null) {
            ToastyUtil.showWarning("请先选择好班级！");
            finish();
            return;
        }

        mGroupId = lastGroup.gid;
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(lastGroup.nickName);
        // For type 12 the next check alone installs the send button. This one calls initTitleRight
        // again with the same arguments for non-parent builds.
        if (!ProjectVersion.isParent() || mCircleType == 0) {
            initTitleRight();
        }
        if (mCircleType == 12) {
            initTitleRight();
        }

        // The adapter must be created before addHomeworkHeader, which attaches its header to
        // mAdapter.
        initAdapter();
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        //初始化刷新
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        // Listeners are registered before autoRefresh, so the automatic refresh reaches onRefresh
        // and starts the first page load.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(com.welnoto.ischool.R.color.blue);
        // Keeps the list from taking touches while a refresh or load is running, so rows can't be
        // tapped while the data is being replaced.
        mRefreshLayout.setDisableContentWhenLoading(true);
        mRefreshLayout.autoRefresh();

        // The All/Mine header only appears for type 1 on non-parent builds. Its clicks set isMy
        // and refresh.
        if (mCircleType == 1 && !ProjectVersion.isParent()) {
            addHomeworkHeader();
            showHeader = true;
        }
    }

    /**
     * Filter passed to loadTopicList: 0 for all topics (the default) and 1 for the user's own.
     * Only the header buttons in onClick change it.
     */
    private int isMy;

    private void addHomeworkHeader() {
        // Inflating against mRecyclerView without attaching gives the header layout params from
        // the list while letting the adapter own its placement.
        View view = LayoutInflater.from(this).inflate(com.welnoto.ischool.R.layout.layout_topic_header, mRecyclerView, false);
        mHomeworkHeaderAll = (LinearLayout) view.findViewById(com.welnoto.ischool.R.id.topic_head_all);
        mHomeworkHeaderMine = (LinearLayout) view.findViewById(com.welnoto.ischool.R.id.topic_head_mine);
        mHomeworkHeaderAll.setOnClickListener(this);
        mHomeworkHeaderMine.setOnClickListener(this);
        mAdapter.setHeaderView(view);
    }

    /**
     * The right button's label comes from an icon string resource. needRecharge can later hide it
     * and replace this listener.
     */
    private void initTitleRight() {
        mTitleView.setRightButtonText(getResourceString(com.welnoto.ischool.R.string.icon_main_send));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTopic();
            }
        });
    }

    /**
     * 发送新的话题（班圈、公告、作业、签到）
     */
    private void sendTopic() {
        // Values other than 0, 1, 2 and 12 fall through with no action.
        switch (mCircleType) {
            case 0://班圈
                IntentUtil.newIntentForResult(this, SendCircleActivity.class, REQUEST_CODE);
                break;
            case 1://作业
                IntentUtil.newIntentForResult(this, SendHomeworkActivity.class, REQUEST_CODE);
                break;
            case 2://公告
                IntentUtil.newIntentForResult(this, SendNoticeActivity.class, REQUEST_CODE);
                break;
            case 12://签到
                // The request starts first and the dialog opens at once. The dialog labels are
                // filled in when the reply and the counts arrive.
                signIn();
                showDialog();
                break;
        }
    }

    private void signIn() {
        // Callbacks can arrive after onDestroy. The mPresenter null check covers that case,
        // because onDestroy clears the presenter.
        AppService.getInstance().userSigninAsync(0, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo err) {
                ToastyUtil.showError("与服务器交互失败:" + err.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                // The counts are loaded once the sign-in is answered, so they include today's.
                if (mPresenter != null) mPresenter.loadSignInData();
                // Only a non-null result with resultCode 0 counts as a new sign-in. A null result
                // or any other code is shown as already signed, in gray.
                if (result != null && result.resultCode == 0) {
                    textSign.setText("今日签到成功");
                    // A successful sign-in adds a topic, so the list is reloaded to show it.
                    if (mRecyclerView != null)
                        mRefreshLayout.autoRefresh();
                } else {
                    textSign.setText("今日已签到");
                    textSign.setTextColor(getResourceColor(com.welnoto.ischool.R.color.gray_dark));
                }
            }
        });
    }

    /**
     * The dialog is built once and reused. Later calls only show it again with whatever dialogView
     * currently holds.
     */
    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        } else {
            // Shown before the window is customised, because AlertDialog installs its own layout
            // when it is first created. A content view set earlier would be replaced.
            mDialog = new AlertDialog.Builder(this, com.welnoto.ischool.R.style.ActionSheetDialogStyle)
                    .create();
            mDialog.show();
            Window window = mDialog.getWindow();
            if (window == null) {
                // If the window is null, the dialog stays shown without dialogView. Later calls
                // only show it again.
                return;
            }
            // Replaces the alert layout with the sign-in view and centres it at wrap-content size
            // with the bottom animation style.
            window.setContentView(dialogView);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(com.welnoto.ischool.R.style.AnimBottom);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Inflated with no parent because it is handed to the dialog window later. The label
     * references are cached for signIn and showSignInData.
     */
    private void initDialogView() {
        dialogView = getLayoutInflater().inflate(com.welnoto.ischool.R.layout.dialog_sign_in, null, false);
        ((IconTextView) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_exit)).setOnClickListener(this);
        textTotal = (TextView) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_total);
        textWeek = (TextView) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_week);
        textSign = (TextView) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_return);
        mRankLayout = (RelativeLayout) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_rank);
        textTotal.setOnClickListener(this);
        textWeek.setOnClickListener(this);
        mRankLayout.setOnClickListener(this);
    }

    /**
     * A two-choice menu. Index 0 opens the circle composer and index 1 the honor composer, both
     * under REQUEST_CODE so that a successful send refreshes the list.
     */
    private void sendCircle() {
        List<String> list = new ArrayList<>();
        list.add("发班圈");
        list.add("发荣誉");

        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://班圈
                        IntentUtil.newIntentForResult(SignedActivity.this, SendCircleActivity.class,
                                REQUEST_CODE);
                        break;
                    case 1://荣誉
                        IntentUtil.newIntentForResult(SignedActivity.this, SendHonorActivity.class,
                                REQUEST_CODE);
                        break;
                }
            }
        }, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and other request codes leave the list untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Delivered on the main thread, so the refresh layout can be touched directly. Any deletion
     * announced elsewhere reloads the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleDeleteEvent event) {
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity returns to the foreground. EventBus rejects a
        // second registration of the same subscriber, so the check keeps repeated starts from
        // failing. onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initAdapter() {
        // Each row is bound from mTopicV2s with layout_item_circle. Its click and long-click
        // handlers capture the item and its index.
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this, mTopicV2s, com.welnoto.ischool.R.layout.layout_item_circle) {
            // Every view whose look depends on the item is set explicitly in both branches,
            // because holders are reused across rows. The captured position is used as an index
            // into mTopicV2s, as in the divider check and showOthers.
            @Override
            public void convert(BaseRecyclerHolder holder, final TopicV2 item, final int position, boolean isScrolling) {
                //点击整个item
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SignedActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                // The whole row, the plain text and the mixed content all open the same detail
                // screen with the comment input hidden. Only the comment button passes true for
                // that extra.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_content_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SignedActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SignedActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                // The honor icon and content views are captured here so the long-press copy
                // handlers read the text shown at the moment of the press.
                final ImageView view = (ImageView) holder.getView(com.welnoto.ischool.R.id.honor_icon);
                final TextView contentTv = (TextView) holder.getView(com.welnoto.ischool.R.id.circle_item_content_text);

                final MixtureTextView mixtureTv = (MixtureTextView) holder.getView(com.welnoto.ischool.R.id.circle_item_content);

                // This copies the text as displayed in the view, not item.content. Returning true
                // consumes the long press, so the click listener does not fire too.
                holder.setViewLongClickListener(com.welnoto.ischool.R.id.circle_item_content_text, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(ResourceHelper.getString(com.welnoto.ischool.R.string.copy));
                        new SelectDialog(SignedActivity.this, com.welnoto.ischool.R.style.transparentFrameWindowStyle,
                                new SelectDialog.SelectDialogListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                                            long id) {
                                        ClipData myClip = ClipData.newPlainText("text", contentTv.getText().toString());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                }, list).show();
                        return true;
                    }
                });

                holder.setViewLongClickListener(com.welnoto.ischool.R.id.circle_item_content, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(ResourceHelper.getString(com.welnoto.ischool.R.string.copy));
                        new SelectDialog(SignedActivity.this, com.welnoto.ischool.R.style.transparentFrameWindowStyle,
                                new SelectDialog.SelectDialogListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                                            long id) {
                                        ClipData myClip = ClipData.newPlainText("text", mixtureTv.getText());
                                        myClipboard.setPrimaryClip(myClip);
                                    }
                                }, list).show();
                        return true;
                    }
                });

                // The honor icon is shown and loaded only for a non-empty URL. Otherwise it is
                // hidden, which also clears an icon left from a recycled row.
                if (!TextUtils.isEmpty(item.honorIconUrl)) {
                    view.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(item.honorIconUrl, view);
                } else {
                    view.setVisibility(View.GONE);
                }
                LogUtils.a("AttachLayout", "content：" + item.content);

                // Type 1 gets the red notice flag and the comment icon. Type 2 gets the blue
                // homework flag, labelled with the subject title followed by the homework string.
                // Both use the mixed-content view.
                if (item.topicType == 2 || item.topicType == 1) {//作业||公告
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content, View.VISIBLE);
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content_text, View.GONE);
                    holder.setText(com.welnoto.ischool.R.id.circle_item_like_icon, getResourceString(com.welnoto.ischool.R.string.icon_view));
                    holder.setMixtureText(com.welnoto.ischool.R.id.circle_item_content, item.content);
                    if (item.topicType == 1) {
                        holder.setText(com.welnoto.ischool.R.id.circle_item_comment_icon, getResourceString(com.welnoto.ischool.R.string.icon_comment));
                        holder.setViewBackground(com.welnoto.ischool.R.id.circle_item_flag_layout,
                                getResourceDrawable(com.welnoto.ischool.R.drawable.btn_circle_red_5));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_icon, getResourceString(com.welnoto.ischool.R.string.icon_notice));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_name, getResourceString(com.welnoto.ischool.R.string.notice));
                    } else {
                        holder.setText(com.welnoto.ischool.R.id.circle_item_comment_icon, getResourceString(com.welnoto.ischool.R.string.icon_homeworkfinished));
                        holder.setViewBackground(com.welnoto.ischool.R.id.circle_item_flag_layout,
                                getResourceDrawable(com.welnoto.ischool.R.drawable.btn_circle_blue_5));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_icon, getResourceString(com.welnoto.ischool.R.string.icon_homework));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_name,
                                item.subjectTitle + getResourceString(com.welnoto.ischool.R.string.homework));
                    }
                } else {
                    // Every other type shows the plain text view, with the content converted from
                    // UBB markup by Ubb.fromUbb, and the likes icon.
                    holder.setText(com.welnoto.ischool.R.id.circle_item_like_icon, getResourceString(com.welnoto.ischool.R.string.icon_likes));
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content, View.GONE);
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content_text, View.VISIBLE);
                    holder.setTextMovementMethod(com.welnoto.ischool.R.id.circle_item_content_text);
                    holder.setText(com.welnoto.ischool.R.id.circle_item_content_text, Ubb.fromUbb(item.content, true, 140));
                }

                // The avatar is requested only when the author has an icon URL.
                if (item.author.icon != null) {
                    holder.setAvatarByUrl(com.welnoto.ischool.R.id.circle_item_avatar, item.author.icon);
                }
                holder.setText(com.welnoto.ischool.R.id.circle_item_name, item.author.userName);
                holder.setText(com.welnoto.ischool.R.id.circle_item_time, TimeUtils.millis2StringIschool(item.createTs));

                holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.VISIBLE);
                // The attachment area is hidden when the topic has none, and otherwise filled from
                // item.getAttach().
                if (item.getAttach() == null) {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.VISIBLE);
                    holder.setAttach(com.welnoto.ischool.R.id.circle_item_attach, SignedActivity.this, item.getAttach());
                }

                holder.setText(com.welnoto.ischool.R.id.circle_item_comment_num, item.commentCount + "");
                holder.setText(com.welnoto.ischool.R.id.circle_item_like_num, item.praiseCount + "");

                // The like colours mirror isIPraised at bind time. praiseTopicSuccess later
                // changes them in place without rebinding.
                if (item.isIPraised) {
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon, ResourceHelper.getColor(com.welnoto.ischool.R.color.red));
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_num, ResourceHelper.getColor(com.welnoto.ischool.R.color.red));
                } else {
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon, ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light));
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_num, ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light));
                }

                // The holder goes to the presenter so that praiseTopicSuccess can recolour this
                // exact row when the request returns.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_like, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.praiseTopic(item, holder);
                    }
                });
                // Opens the same detail screen as a row tap, but with the comment input shown.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SignedActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                // Leads to the delete menu with the topic id and the list index that deleteSuccess
                // later removes.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_other, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showOthers(item.id, position);
                    }
                });
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SignedActivity.this, MyHomePageActivity.class);
                        intent.putExtra("EXTRA_DATA_UID", item.author.uid);
                        startActivity(intent);
                    }
                });
                // The more-options button appears only on rows written by the signed-in user, so
                // only they can reach deletion.
                if (item.author.uid == AppService.getInstance().getCurrentUser().uid) {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_other, View.VISIBLE);
                } else {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_other, View.GONE);
                }

                // The divider shows under every row but the last. With 3 rows, indexes 0 and 1
                // show it and 2 hides it, which is why addTopicInfo rebinds the old last row.
                if (position < mTopicV2s.size() - 1) {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_decoration, View.VISIBLE);
                } else {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_decoration, View.GONE);
                }
            }
        };
    }

    /**
     * The menu has a single entry, so position 0 is the only case.
     */
    private void showOthers(final long topicId, final int pos) {
        List<String> list = new ArrayList<>();
        list.add("删除");

        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showDeleteDialog(topicId, pos);
                        break;
                }
            }
        }, list);
    }

    /**
     * The dialog is only shown when canUpdateUI() allows it. Otherwise it is built and dropped
     * without showing.
     */
    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, com.welnoto.ischool.R.style.transparentFrameWindowStyle, listener, list);
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    /**
     * Confirming hands the delete to the presenter. The negative button's listener does nothing.
     */
    private void showDeleteDialog(final long topicId, final int position) {
        new com.welnoto.ischool.view.AlertDialog(this).builder().setTitle("警告").setMsg("确定删除这条签到内容吗？")
                .setPositiveButton("确认删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.deleteTopic(topicId, position);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }


    /**
     * Load-more and refresh send the same group, type and isMy filter. The first argument tells
     * the presenter whether to start over (true) or continue (false).
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mPresenter.loadTopicList(false, mGroupId, mCircleType, isMy, 1, 0);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.loadTopicList(true, mGroupId, mCircleType, isMy, 1, 0);
    }


    @Override
    public void showError(String errorMsg) {
        ToastyUtil.showError(errorMsg);
    }

    @Override
    public void showSwipeLoading() {
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
    }

    /**
     * The list area switches to the error state. The generic error text replaces the view's own
     * text only when a network is available, so offline users keep the default message.
     */
    @Override
    public void getDataError() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        if (NetWorkUtil.isNetworkConnected(this)) {
            mEmptyView.setErrorText("未知错误，请重试！");
        }
    }

    /**
     * Ends the current load-more and marks the list as having no further pages.
     */
    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Clearing the list as well keeps old rows from staying under the empty state after a refresh
     * that returns nothing.
     */
    @Override
    public void setNoData() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mTopicV2s.clear();
        mAdapter.notifyDataSetChanged();
    }

    //设置数据
    @Override
    public void setTopicInfo(List<TopicV2> topicV2s) {
        // The empty state is hidden only for a non-empty page. An empty list leaves whatever state
        // the view already had.
        if (topicV2s.size() > 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
        // The list is replaced in place and the whole adapter is rebound.
        mTopicV2s.clear();
        mTopicV2s.addAll(topicV2s);
        mAdapter.notifyDataSetChanged();
    }

    //加载更多数据
    @Override
    public void addTopicInfo(List<TopicV2> topicV2s) {
        // New rows start after the existing ones. With 20 loaded and 10 new, the range starts at
        // 20 (21 below the header) and covers 10 rows.
        int startPos = mTopicV2s.size();
        mTopicV2s.addAll(topicV2s);
        // The former last row is bound again so that its divider shows.
        if (startPos > 0) {
            mAdapter.notifyItemChanged(showHeader ? startPos : startPos - 1);
        }
        mAdapter.notifyItemRangeInserted(showHeader ? startPos + 1 : startPos, topicV2s.size());
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    @Override
    public void deleteSuccess(int pos) {
        // pos is a list index. It is shifted past the header before it is turned into an adapter
        // position.
        mTopicV2s.remove(pos);
        if (showHeader)
            pos++;
        mAdapter.notifyItemRemoved(pos);
        // Rows after the removed one are rebound so that their captured positions and the last-row
        // divider match the new list. For example, deleting index 1 of 5 with the header rebinds
        // from adapter position 2 across the 4 rows that remain.
        mAdapter.notifyItemRangeChanged(pos, mTopicV2s.size());
        if (mTopicV2s.size() == 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        }
    }

    @Override
    public void praiseTopicSuccess(TopicV2 topicV2, BaseRecyclerHolder holder) {
        // The branch follows the state before the request. Five likes and not yet praised show as
        // 6 in red. Once praised, the count drops back to 5 in gray. The flag is flipped
        // afterwards to match.
        if (topicV2.isIPraised) {
            holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon, ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light))
                    .setTextColor(com.welnoto.ischool.R.id.circle_item_like_num, ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light))
                    .setText(com.welnoto.ischool.R.id.circle_item_like_num, --topicV2.praiseCount + "");
        } else {
            holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon, ResourceHelper.getColor(com.welnoto.ischool.R.color.red))
                    .setTextColor(com.welnoto.ischool.R.id.circle_item_like_num, ResourceHelper.getColor(com.welnoto.ischool.R.color.red))
                    .setText(com.welnoto.ischool.R.id.circle_item_like_num, ++topicV2.praiseCount + "");
        }
        topicV2.isIPraised = !topicV2.isIPraised;
    }

    @Override
    public void showSignInData(SigninInfo info) {
        // Recolours the status label yellow and fills both counters with numbers formatted under
        // the Chinese locale. textWeek shows the monthly count.
        textSign.setTextColor(getResourceColor(com.welnoto.ischool.R.color.yellow));
        textTotal.setText(String.format(Locale.CHINA, "总签到%d次", info.totalSigninCount));
        textWeek.setText(String.format(Locale.CHINA, "本月签到%d次", info.monthSigninCount));
    }

    @Override
    public void needRecharge() {
        // Hides the send button and replaces its listener with a no-op, so sendTopic can no longer
        // be reached from the title bar.
        mTitleView.getRightTextView().setVisibility(View.GONE);
        mTitleView.setRightButtonOnClickListener(view -> {
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still on screen is dismissed here so that its window is not leaked when the
        // activity is destroyed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cancels the presenter's work, then drops the reference, which the null check in signIn
        // relies on.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Handles the homework header buttons and the dialog's close button. Other views routed to
        // this listener match no case.
        switch (view.getId()) {
            // Each header button marks itself selected, sets isMy and reloads, so the next
            // loadTopicList call uses the new filter.
            case com.welnoto.ischool.R.id.topic_head_all:
                mHomeworkHeaderAll.setBackgroundResource(com.welnoto.ischool.R.mipmap.all_topic_select);
                mHomeworkHeaderMine.setBackgroundResource(com.welnoto.ischool.R.mipmap.my_topic);
                isMy = 0;
                mRefreshLayout.autoRefresh();
                break;
            case com.welnoto.ischool.R.id.topic_head_mine:
                mHomeworkHeaderAll.setBackgroundResource(com.welnoto.ischool.R.mipmap.all_topic);
                mHomeworkHeaderMine.setBackgroundResource(com.welnoto.ischool.R.mipmap.my_topic_select);
                isMy = 1;
                mRefreshLayout.autoRefresh();
                break;
            // The close button lives inside dialogView, so it can only be tapped after showDialog
            // has created mDialog.
            case com.welnoto.ischool.R.id.dialog_exit:
                dismissDialog();
                break;
        }
    }

    private void dismissDialog() {
        // mDialog is not checked for null here. The only caller is the close button, which is only
        // visible after the dialog has been created.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_new_circle_base;
    }
}
