/*
 * Shows a class's topic feed for the last selected group in a pull-to-refresh list, and lets the
 * user post, delete, like, copy and open topics. Refresh and load-more gestures call
 * NewCirclePresenter.loadTopicList, and the presenter answers through the NewCircleContract.View
 * methods here, such as setTopicInfo, addTopicInfo, setNoData and deleteSuccess. Those methods
 * mutate mTopicV2s, the same list the adapter renders. When the homework header is shown it shifts
 * every adapter position by one. A sign-in dialog, a send button chosen by mCircleType, and a web
 * statistics page hang off the title bar. Returning from child screens, or receiving a
 * CircleDeleteEvent, triggers a new refresh.
 */
package com.welnoto.ischool.mvp.module.honor;

import android.app.Activity;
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
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Tools;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.NewTitleView;
import com.welnoto.ischool.view.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as the refresh, load-more and click listener, so all these
 * callbacks arrive on this one instance.
 */
public class HonorLegacyActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener, NewCircleContract.View, View.OnClickListener{

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(com.welnoto.ischool.R.id.titleView)
    NewTitleView mTitleView;
    /**
     * Obtained in init and used by the long-press "copy" menu items on each row.
     */
    private ClipboardManager myClipboard;

    /**
     * Created in init. It is nulled in onDestroy after unSubscribe, so no presenter call should
     * run after destruction.
     */
    private NewCirclePresenter mPresenter;

    /**
     * Taken from the last selected group in init and passed on every list load.
     */
    private long mGroupId;

    /**
     * 0 = honor, 1 = notice, 2 = homework, 12 = sign-in, as used by sendTopic.
     */
    private int mCircleType;

    /**
     * Backing list handed to the adapter in initAdapter. It is only cleared, filled or edited in
     * place, never reassigned, because the adapter keeps the reference it was built with.
     */
    private List<TopicV2> mTopicV2s;
    private BaseRecyclerAdapter<TopicV2> mAdapter;

    //作业Header
    private LinearLayout mHomeworkHeaderAll;
    /**
     * These two header views exist only after addHomeworkHeader runs; onClick touches them only
     * for the header ids, so they are not read otherwise.
     */
    private LinearLayout mHomeworkHeaderMine;
    /**
     * True only when the homework header was added. Every data-index-to-adapter-position
     * conversion below adds one while it is set.
     */
    private boolean showHeader = false;
    // 是否查看我的 1=我的，0=全班
    private int isMy;

    //荣誉签到
    private RelativeLayout mRankLayout;
    /**
     * Built lazily on the first showDialog() call, then reused; it hosts dialogView, which is
     * inflated once in init.
     */
    private AlertDialog mDialog;
    private View dialogView;
    private TextView textSign;
    private TextView textWeek;
    private TextView textTotal;

    /**
     * Intent extra key for the circle type, read in beforeInit only when no "command_argument"
     * extra is present.
     */
    public static final String CIRCLE_TYPE = "com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.CIRCLE_TYPE";

    /**
     * One request code is shared by the send screens and the detail screen, so any RESULT_OK from
     * them refreshes the list.
     */
    public static final int REQUEST_CODE = 1024;

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_honor_legacy;
    }

    /**
     * Runs before init, so mCircleType is set before the title buttons and the homework header
     * depend on it.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        // A CommandArgument extra takes precedence. Its "type" argument, defaulting to 0, wins
        // over the plain int extra, which also defaults to 0, the honor type.
        CommandArgument ca = (CommandArgument)getIntent().getSerializableExtra("command_argument");
        if (ca!=null){
            mCircleType = ca.getArg("type", 0);
        }else {
            mCircleType = getIntent().getIntExtra(CIRCLE_TYPE, 0);
        }
    }

    /**
     * Order matters here. The list, dialog view and presenter are created before the group check,
     * and all view wiring comes after it, so an early finish leaves the adapter and refresh
     * listeners unset.
     */
    @Override
    protected void init(Bundle savedInstanceState) {

        mTopicV2s = new ArrayList<>();
        initDialogView();

        mPresenter = new NewCirclePresenter(this);
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Without a selected group there is nothing to load, so the screen warns and closes. The
        // return stops the remaining setup from using a missing group id.
        Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
        if(group == null){
            ToastyUtil.showWarning("请先选择好班级！");
            finish();
            return;
        }
        mGroupId = group.gid;

        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(getResourceString(com.welnoto.ischool.R.string.moral_eduction_eva));
        // Non-parent builds get two title buttons, send and statistics. Parent builds get only the
        // statistics button, so they cannot post from here.
        if(!ProjectVersion.isParent()){
            initTitleRight();
        }else if(ProjectVersion.isParent()){
            initTitleRightForParent();
        }
        // The adapter must exist before it is attached to the RecyclerView and before
        // addHomeworkHeader sets a header on it.
        initAdapter();

        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(com.welnoto.ischool.R.color.blue);
        // Blocks touches on the list while a refresh or load is running, so rows are not clicked
        // while the backing list is being replaced.
        mRefreshLayout.setDisableContentWhenLoading(true);

        // Starts the first load through the refresh header, which in turn calls onRefresh and
        // loadTopicList with isMy still 0.
        mRefreshLayout.autoRefresh();

        // 1 = 作业
        if (mCircleType == 2 && !ProjectVersion.isParent()) {
            // The all/mine filter header appears only for the homework type (2) and only outside
            // parent builds. showHeader records this for position arithmetic.
            addHomeworkHeader();
            showHeader = true;
        }
    }

    /**
     * 作业Header
     */
    private void addHomeworkHeader() {
        // Inflated against the RecyclerView without attaching, so its layout params come from the
        // list while the adapter owns its placement.
        View headerView =
                LayoutInflater.from(this).inflate(com.welnoto.ischool.R.layout.layout_topic_header, mRecyclerView, false);
        mHomeworkHeaderAll = (LinearLayout) headerView.findViewById(com.welnoto.ischool.R.id.topic_head_all);
        mHomeworkHeaderMine = (LinearLayout) headerView.findViewById(com.welnoto.ischool.R.id.topic_head_mine);

        mHomeworkHeaderAll.setOnClickListener(this);
        mHomeworkHeaderMine.setOnClickListener(this);

        mAdapter.setHeaderView(headerView);
    }

    /**
     * Wires the teacher title bar: the main right button posts per mCircleType, and the inner
     * right button opens the statistics page.
     */
    private void initTitleRight(){

        mTitleView.setRightIntoButtonText(getResourceString(com.welnoto.ischool.R.string.icon_averaging));
        mTitleView.setRightButtonText(getResourceString(com.welnoto.ischool.R.string.icon_main_send));
        mTitleView.setRightButtonOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendTopic();
                    }
                });
        mTitleView.setRightButtonIntoOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toEductionH5();
                    }
                });
    }

    /**
     * In parent builds the single right button, showing the averaging icon, opens the statistics
     * page instead of posting.
     */
    private void initTitleRightForParent(){

        mTitleView.setRightButtonText(getResourceString(com.welnoto.ischool.R.string.icon_averaging));
        mTitleView.setRightButtonOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toEductionH5();
                    }
                });
    }

    /**
     * Opens a web page through the scheme handler. The "title" parameter supplies the page
     * heading.
     */
    private void toEductionH5(){

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", "德育数据统计");
        SchemeParserManager.showScheme(this,
                Tools.getWebViewUrl("/webview/webview_login/moralEducation/index/moralEducation?page=list"), params);

    }

    /**
     * Dispatches on mCircleType. Types 0, 1 and 2 open their send screens for a result. Type 12
     * signs in and shows the sign-in dialog at once. Any other value does nothing.
     */
    private void sendTopic(){
        switch (mCircleType){
            case 0:
                IntentUtil.newIntentForResult(this, SendHonorActivity.class, REQUEST_CODE);
                break;
            case 1:
                IntentUtil.newIntentForResult(this, SendNoticeActivity.class, REQUEST_CODE);
                break;
            case 2:
                IntentUtil.newIntentForResult(this, SendHomeworkActivity.class, REQUEST_CODE);
                break;
            // The sign-in request is asynchronous, so the dialog opens before the result arrives
            // and textSign is updated later by the callback.
            case 12:
                signIn();
                showDialog();
                break;
        }
    }

    /**
     * 签到
     */
    private void signIn(){
        // The callback writes into textSign, which initDialogView created in init, so it is set
        // before any sign-in is possible.
        AppService.getInstance().userSigninAsync(0, new IAsyncCallback<ApiResult>(){

            @Override
            public void onComplete(ApiResult r) {
                // Only a non-null result with resultCode 0 counts as a fresh sign-in, and that
                // also refreshes the list. A null result or any other code is shown as "already
                // signed in today", in dark gray.
                if(r != null && r.resultCode == 0){
                    textSign.setText("今日签到成功");
                    if (mRecyclerView != null) {
                        mRefreshLayout.autoRefresh();
                    }
                }else{
                    textSign.setText("今日已签到");
                    textSign.setTextColor(getResourceColor(com.welnoto.ischool.R.color.gray_dark));
                }
            }

            @Override
            public void onError(ErrorInfo err) {
                // Network or server failures only show a toast, and textSign keeps its previous
                // text.
                ToastyUtil.showError("与服务器交互失败:" + err.error.getMessage());
            }
        });
    }

    /**
     * Shows the sign-in dialog, building it the first time.
     */
    private void showDialog() {
        // Later calls only re-show the existing dialog, so loadSignInData runs only when the
        // dialog is first built, and the counts are not reloaded after that.
        if (null != mDialog) {
            mDialog.show();
            return;
        }
        // The dialog is shown before its content is set. AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        mDialog = new AlertDialog.Builder(this, com.welnoto.ischool.R.style.ActionSheetDialogStyle).create();
        mDialog.show();

        Window window = mDialog.getWindow();
        if (null == window) {
            return;
        }
        // dialogView is the single view inflated in initDialogView, so each reopen shows the same
        // text views the callbacks update.
        window.setContentView(dialogView);

        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(com.welnoto.ischool.R.style.AnimBottom);
        window.setGravity(Gravity.CENTER);

        // The presenter answers through showSignInData, which fills the total and monthly counts.
        mPresenter.loadSignInData();
    }

    /**
     * Inflated once with no parent and kept for the dialog. All its clickable parts report to this
     * activity's onClick.
     */
    private void initDialogView() {
        dialogView = getLayoutInflater().inflate(com.welnoto.ischool.R.layout.dialog_sign_in, null, false);

        IconTextView iconExit = (IconTextView) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_exit);
        iconExit.setOnClickListener(this);

        textTotal = (TextView) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_total);
        textWeek = (TextView) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_week);
        textSign = (TextView) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_return);
        mRankLayout = (RelativeLayout) dialogView.findViewById(com.welnoto.ischool.R.id.dialog_rank);

        textTotal.setOnClickListener(this);
        textWeek.setOnClickListener(this);
        mRankLayout.setOnClickListener(this);
    }

    /**
     * Offers two choices whose positions map to the send screens: 0 opens the class-circle send
     * screen and 1 opens the honor send screen, both for a result.
     */
    private void sendCircle(){

        List<String> data = new ArrayList<>();
        data.add("发班圈");
        data.add("发荣誉");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                switch (position){
                    case 0:
                        IntentUtil.newIntentForResult(HonorLegacyActivity.this, SendCircleActivity.class, REQUEST_CODE);
                        break;
                    case 1:
                        IntentUtil.newIntentForResult(HonorLegacyActivity.this, SendHonorActivity.class, REQUEST_CODE);
                        break;
                }
            }
        }, data);
    }

    /**
     * Any child started with REQUEST_CODE that returns RESULT_OK, such as a send screen or the
     * detail screen, causes a full reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE){
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Delivered on the main thread, so autoRefresh can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleDeleteEvent event) {
        mRefreshLayout.autoRefresh();
    }

    /**
     * onStart runs every time the screen becomes visible. The isRegistered check keeps repeat
     * starts from registering twice, which EventBus rejects.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Builds the row binder. Each bind rewires every listener with the current item and position,
     * so the lambdas always see the row's latest data.
     */
    private void initAdapter() {

        // The adapter is given mTopicV2s itself, so changes to that list show up after the notify
        // calls in the view callbacks.
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this, mTopicV2s, com.welnoto.ischool.R.layout.layout_item_circle){

            @Override
            public void convert(BaseRecyclerHolder holder, TopicV2 item, int position, boolean isScrolling) {

                // The row, the plain text and the rich text all open the same detail screen with
                // input hidden and type 5 in both type extras.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_layout,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HonorLegacyActivity.this, CircleDetailActivity.class);
                            intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                            intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                            intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                            intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5);
                            intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5);
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    });
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_content_text,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HonorLegacyActivity.this, CircleDetailActivity.class);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5);
                                startActivityForResult(intent, REQUEST_CODE);
                            }
                        });
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_content,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HonorLegacyActivity.this, CircleDetailActivity.class);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 5);
                                intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 5);
                                startActivityForResult(intent, REQUEST_CODE);
                            }
                        });
                // These views are captured by the long-press menus below, so each copy action
                // reads the text currently bound in this row.
                ImageView honorIcon = (ImageView) holder.getView(com.welnoto.ischool.R.id.honor_icon);
                final TextView contentTv = (TextView) holder.getView(com.welnoto.ischool.R.id.circle_item_content_text);
                final MixtureTextView mixtureTv = (MixtureTextView) holder.getView(com.welnoto.ischool.R.id.circle_item_content);

                // Copies the plain text view's displayed text, which is the UBB-converted content,
                // not the raw item.content.
                holder.setViewLongClickListener(com.welnoto.ischool.R.id.circle_item_content_text,
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                List<String> data = new ArrayList<>();
                                data.add(ResourceHelper.getString(com.welnoto.ischool.R.string.copy));
                                SelectDialog dialog = new SelectDialog(HonorLegacyActivity.this,
                                    com.welnoto.ischool.R.style.transparentFrameWindowStyle,
                                    new SelectDialog.SelectDialogListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                                            ClipData myClip;
                                            String text = contentTv.getText().toString();
                                            String label = "text";
                                            myClip = ClipData.newPlainText(label, text);
                                            myClipboard.setPrimaryClip(myClip);
                                        }
                                    }, data);
                                dialog.show();

                                // Returning true consumes the long press, so the view's click
                                // listener does not fire on release.
                                return true;
                            }
                        });
                // Copies from the rich-text view instead. That view holds the content for topic
                // types 1 and 2.
                holder.setViewLongClickListener(com.welnoto.ischool.R.id.circle_item_content,
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                List<String> data = new ArrayList<>();
                                data.add(ResourceHelper.getString(com.welnoto.ischool.R.string.copy));
                                SelectDialog dialog = new SelectDialog(HonorLegacyActivity.this,
                                    com.welnoto.ischool.R.style.transparentFrameWindowStyle,
                                    new SelectDialog.SelectDialogListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                                            ClipData myClip;
                                            String label = "text";
                                            myClip = ClipData.newPlainText(label, mixtureTv.getText());
                                            myClipboard.setPrimaryClip(myClip);
                                        }
                                    }, data);
                                dialog.show();

                                return true;
                            }
                        });

                // Rows with no honor icon URL hide the image, so a recycled row does not keep
                // another item's icon.
                if (!TextUtils.isEmpty(item.honorIconUrl)) {
                    honorIcon.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(item.honorIconUrl, honorIcon);
                } else {
                    honorIcon.setVisibility(View.GONE);
                }

                LogUtils.a("AttachLayout", "content："+item.content);
                // Types 1 (notice) and 2 (homework) use the rich-text view and a flag badge. Every
                // other type uses the plain text view, with UBB converted at a limit of 140 and a
                // like icon.
                if(item.topicType != 1 && item.topicType != 2){
                    holder.setText(com.welnoto.ischool.R.id.circle_item_like_icon, getResourceString(com.welnoto.ischool.R.string.icon_likes));
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content, View.GONE);
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content_text, View.VISIBLE);
                    holder.setTextMovementMethod(com.welnoto.ischool.R.id.circle_item_content_text);
                    holder.setText(com.welnoto.ischool.R.id.circle_item_content_text, Ubb.fromUbb(item.content, true, 140));
                }else if(item.topicType == 1 || item.topicType == 2){
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content, View.VISIBLE);
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content_text, View.GONE);
                    holder.setText(com.welnoto.ischool.R.id.circle_item_like_icon, getResourceString(com.welnoto.ischool.R.string.icon_view));
                    holder.setMixtureText(com.welnoto.ischool.R.id.circle_item_content, item.content);

                    // 1 = 通知，2 = 作业
                    if(item.topicType == 1){
                        holder.setText(com.welnoto.ischool.R.id.circle_item_comment_icon, getResourceString(com.welnoto.ischool.R.string.icon_comment));
                        holder.setViewBackground(com.welnoto.ischool.R.id.circle_item_flag_layout,
                            getResourceDrawable(com.welnoto.ischool.R.drawable.btn_circle_red_5));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_icon, getResourceString(com.welnoto.ischool.R.string.icon_notice));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_name, getResourceString(com.welnoto.ischool.R.string.notice));

                    }else{
                        // Homework rows label the badge with the subject title followed by the
                        // homework string, for example a subject title "Math" plus that string.
                        holder.setText(com.welnoto.ischool.R.id.circle_item_comment_icon,
                            getResourceString(com.welnoto.ischool.R.string.icon_homeworkfinished));
                        holder.setViewBackground(com.welnoto.ischool.R.id.circle_item_flag_layout,
                            getResourceDrawable(com.welnoto.ischool.R.drawable.btn_circle_blue_5));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_icon, getResourceString(com.welnoto.ischool.R.string.icon_homework));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_name,
                            item.subjectTitle + getResourceString(com.welnoto.ischool.R.string.homework));
                    }

                }

                // The avatar is set only when the author has an icon URL.
                if(item.author.icon != null)
                    holder.setAvatarByUrl(com.welnoto.ischool.R.id.circle_item_avatar, item.author.icon);
                holder.setText(com.welnoto.ischool.R.id.circle_item_name, item.author.userName);
                holder.setText(com.welnoto.ischool.R.id.circle_item_time, TimeUtils.millis2StringIschool(item.createTs));


                // The attach area is hidden when the item has no attachment and otherwise rendered
                // by the holder from item.getAttach().
                holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.VISIBLE);

                if(item.getAttach() == null)
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.GONE);
                else {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.VISIBLE);
                    holder.setAttach(com.welnoto.ischool.R.id.circle_item_attach, HonorLegacyActivity.this, item.getAttach());
                }

                // Counts are converted to text by string concatenation, because setText with a
                // bare int could be taken as a resource id.
                holder.setText(com.welnoto.ischool.R.id.circle_item_comment_num, ""+item.commentCount);
                holder.setText(com.welnoto.ischool.R.id.circle_item_like_num, ""+item.praiseCount);
                // The like icon and count are red when the current user has praised the topic and
                // light gray otherwise. praiseTopicSuccess flips this without rebinding.
                if(item.isIPraised){
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon,
                        ResourceHelper.getColor(com.welnoto.ischool.R.color.red));
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_num,
                        ResourceHelper.getColor(com.welnoto.ischool.R.color.red));
                }else{
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon,
                        ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light));
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_num,
                        ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light));
                }

                // Passes the holder so the presenter can hand it back to praiseTopicSuccess, which
                // recolours this row in place.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_like, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.praiseTopic(item, holder);
                    }
                });

                // Unlike the body clicks, this opens the detail screen with the input shown and
                // passes the item's real topicType.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HonorLegacyActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                // Opens the delete menu, carrying this bind's data position, which deleteSuccess
                // later removes from mTopicV2s.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_other, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOthers(item.id, position);
                    }
                });

                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HonorLegacyActivity.this, MyHomePageActivity.class);
                        intent.putExtra("EXTRA_DATA_UID", item.author.uid);
                        startActivity(intent);
                    }
                });

                // The "other" button, the only way to delete, is visible only on topics whose
                // author uid matches the current user's.
                if(item.author.uid == AppService.getInstance().getCurrentUser().uid){
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_other, View.VISIBLE);
                }else{
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_other, View.GONE);
                }

                // Every row except the last shows a divider. addTopicInfo rebinds the old last row
                // for this reason.
                if(position < mTopicV2s.size() - 1){
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_decoration, View.VISIBLE);
                }else
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_decoration, View.GONE);
            }
        };
    }

    /**
     * A one-item menu: position 0, "delete", leads to the confirmation dialog. No other position
     * exists.
     */
    private void showOthers(long topicId, int pos) {
        List<String> data = new ArrayList<>();
        data.add("删除");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (position){
                    case 0:
                        showDeleteDialog(topicId, pos);
                        break;
                }
            }
        }, data);
    }

    /**
     * The dialog is shown only when canUpdateUI() allows it; otherwise it is built and dropped
     * without showing.
     */
    private void showDialog(SelectDialog.SelectDialogListener listener,  List<String> data) {
        SelectDialog dialog = new SelectDialog(HonorLegacyActivity.this, com.welnoto.ischool.R.style.transparentFrameWindowStyle,
                listener, data);
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    /**
     * Deletion happens only on confirm. Cancel has an empty listener, so the dialog just closes.
     */
    private void showDeleteDialog(final long topicId, final int position){
        new com.welnoto.ischool.view.AlertDialog(HonorLegacyActivity.this).builder().setTitle(
                "警告").setMsg("确定删除这条班圈内容吗？")
                .setPositiveButton("确认删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is not edited here. Removal waits for the presenter's
                        // deleteSuccess callback with this same position.
                        mPresenter.deleteTopic(topicId, position);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Load-more passes false as the first argument, so the presenter answers with addTopicInfo
     * rather than replacing the list.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mPresenter.loadTopicList(false, mGroupId, mCircleType, isMy, 1, 1);
    }

    /**
     * Refresh passes true and reloads from the start with the current group, type and all/mine
     * filter.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPresenter.loadTopicList(true, mGroupId, mCircleType, isMy, 1, 1);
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
     * Ends the refresh spinner and switches the empty view to its error state.
     */
    @Override
    public void getDataError() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        // The custom message is set only when the network is up. Offline, the empty view keeps its
        // existing error text.
        if (NetWorkUtil.isNetworkConnected(this)) {
            mEmptyView.setErrorText("未知错误，请重试！");
        }
    }

    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Clears the backing list as well, so rows from a previous filter or type do not remain under
     * the empty view.
     */
    @Override
    public void setNoData() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mTopicV2s.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list. An empty result leaves the empty view's status unchanged, since
     * only a non-empty list hides it.
     */
    @Override
    public void setTopicInfo(List<TopicV2> topics) {
        if(topics.size() > 0){
            mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
        mTopicV2s.clear();
        mTopicV2s.addAll(topics);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void addTopicInfo(List<TopicV2> topics) {
        // The size is read before appending so it marks where the new range starts. Example: 20
        // rows plus 10 new gives the range 20 to 29, shifted by one when the header is shown.
        int oldCount = mTopicV2s.size();
        mTopicV2s.addAll(topics);
        // The former last row is bound again so that its divider shows.
        if (oldCount > 0) {
            mAdapter.notifyItemChanged(showHeader ? oldCount : oldCount - 1);
        }
        mAdapter.notifyItemRangeInserted(showHeader ? oldCount + 1 : oldCount, topics.size());
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    /**
     * position is a data index. The list is edited first, then the index is shifted to an adapter
     * position when the header is present. For example, data index 3 becomes adapter position 4
     * with the header.
     */
    @Override
    public void deleteSuccess(int position) {
        mTopicV2s.remove(position);

        if (showHeader) {
            position++;
        }
        mAdapter.notifyItemRemoved(position);
        // Rebinds the rows after the removed one, so their captured positions, used by detail and
        // delete clicks, match their new indexes.
        mAdapter.notifyItemRangeChanged(position, mTopicV2s.size());

        // Deleting the last remaining topic switches back to the empty view.
        if(mTopicV2s.size() == 0)
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
    }

    /**
     * Updates the tapped row in place from the old praise state, then flips the flag.
     */
    @Override
    public void praiseTopicSuccess(TopicV2 topicV2, BaseRecyclerHolder holder) {

        // For example, count 5 with isIPraised true becomes gray and 4, and the flag turns false.
        // With isIPraised false it becomes red and 6, and the flag turns true.
        if(topicV2.isIPraised){
            holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon,
                ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light))
                    .setTextColor(com.welnoto.ischool.R.id.circle_item_like_num,
                        ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light))
                    .setText(com.welnoto.ischool.R.id.circle_item_like_num, ""+(--topicV2.praiseCount));
        }else{
            holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon,
                ResourceHelper.getColor(com.welnoto.ischool.R.color.red))
                    .setTextColor(com.welnoto.ischool.R.id.circle_item_like_num,
                        ResourceHelper.getColor(com.welnoto.ischool.R.color.red))
                    .setText(com.welnoto.ischool.R.id.circle_item_like_num, ""+(++topicV2.praiseCount));
        }
        // The toggle runs after the display update, because the branch above depends on the
        // previous value.
        topicV2.isIPraised = !topicV2.isIPraised;
    }

    /**
     * Called once per dialog build, from loadSignInData, and it also recolours textSign yellow.
     */
    @Override
    public void showSignInData(SigninInfo info) {
        textSign.setTextColor(getResourceColor(com.welnoto.ischool.R.color.yellow));
        // Locale.CHINA is passed so the %d counts are formatted the same way whatever the device
        // locale is.
        textTotal.setText(String.format(Locale.CHINA, "总签到%d次", info.totalSigninCount));
        textWeek.setText(String.format(Locale.CHINA, "本月签到%d次", info.monthSigninCount));
    }

    /**
     * Hides the title's right text view and replaces its click listener with one that does
     * nothing.
     */
    @Override
    public void needRecharge() {

        mTitleView.getRightTextView().setVisibility(View.GONE);
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Dismisses a showing sign-in dialog so its window is not leaked when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Stops the presenter's pending work and drops the reference. The null check covers the
        // early finish in init as well.
        if(mPresenter != null){
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks from the sign-in dialog views also arrive here; only the exit button has a case,
        // the others fall through to default.
        switch (v.getId()){
            // Switching between all and mine updates both backgrounds, sets isMy and reloads,
            // since isMy is passed on every loadTopicList call.
            case com.welnoto.ischool.R.id.topic_head_all:
                    /* 全部 */
                mHomeworkHeaderAll.setBackgroundResource(com.welnoto.ischool.R.mipmap.all_topic_select);
                mHomeworkHeaderMine.setBackgroundResource(com.welnoto.ischool.R.mipmap.my_topic);
                isMy = 0;
                mRefreshLayout.autoRefresh();
                break;
            case com.welnoto.ischool.R.id.topic_head_mine:
                    /* 我的 */
                mHomeworkHeaderAll.setBackgroundResource(com.welnoto.ischool.R.mipmap.all_topic);
                mHomeworkHeaderMine.setBackgroundResource(com.welnoto.ischool.R.mipmap.my_topic_select);
                isMy = 1;
                mRefreshLayout.autoRefresh();
                break;
            // mDialog is non-null here, because the exit button lives in dialogView, which is
            // visible only inside the dialog.
            case com.welnoto.ischool.R.id.dialog_exit:
                mDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
