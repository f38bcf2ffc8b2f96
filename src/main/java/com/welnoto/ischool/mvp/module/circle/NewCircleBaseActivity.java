/*
 * Shows one class group's feed of topics (circle posts, notices or homework) in a pull-to-refresh
 * list, plus a sign-in dialog for circle type 12. NewCirclePresenter does the loading and calls
 * back through the NewCircleContract.View methods here, which replace, extend or trim mTopicV2s
 * and tell the adapter. The circle type must be read in beforeInit before init builds the title
 * button, adapter and optional header from it. When a header is shown, every adapter position is
 * the list index plus one. Detail and composer screens report back through onActivityResult under
 * REQUEST_CODE, and a CircleDeleteEvent on EventBus forces a reload.
 */
package com.welnoto.ischool.mvp.module.circle;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.event.CircleDeleteEvent;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.TopicRemindPermission;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.NetWorkUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the presenter's view, as the refresh and load-more listener of the SmartRefreshLayout,
 * and as the shared click listener for the header tabs and the sign-in dialog's close button.
 */
public class NewCircleBaseActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener, NewCircleContract.View, View.OnClickListener {

    /**
     * Intent extra holding the integer circle type; it is read only when the intent has no
     * "command_argument", and 0 is used when it is absent.
     */
    public static final String CIRCLE_TYPE = "com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity.CIRCLE_TYPE";

    /**
     * Selects what the screen shows and sends: sendTopic maps 0, 1, 2 and 12 to actions, init uses
     * it to pick a header, and every list load passes it to the presenter.
     */
    private int mCircleType;

    @BindView(com.welnoto.ischool.R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;

    /**
     * Created once in init and handed to the adapter. Later updates clear, append to or remove
     * from this same list, and adapter positions equal its indices unless showHeader shifts them
     * by one.
     */
    private List<TopicV2> mTopicV2s;
    private NewCirclePresenter mPresenter;
    private BaseRecyclerAdapter<TopicV2> mAdapter;
    /**
     * Target of the copy action in the long-press menus on a row's text.
     */
    private ClipboardManager myClipboard;

    /**
     * The pending 400 ms scroll-to-top timer started by hideSwipeLoading; it is set back to null
     * when it fires and disposed in onDestroy if still pending.
     */
    private Disposable mDisposable;
    /**
     * Taken from the last selected group in init and sent with every list load.
     */
    private long mGroupId;
    /**
     * Overwritten on each row bind, so it holds the attach view of whichever row was bound last;
     * resetAudio stops playback only on that view.
     */
    AttachLayout attachLayout;

    /**
     * Sign-in dialog, created on the first showDialog() call and reused afterwards.
     */
    private AlertDialog mDialog;
    /**
     * Inflated in init before any sign-in call, because signIn and showSignInData write into the
     * text views found in it.
     */
    private View dialogView;

    private TextView textTotal;
    private TextView textWeek;
    private TextView textSign;
    private RelativeLayout mRankLayout;
    /**
     * Header tabs; they stay null unless init added a homework or notification header.
     */
    private LinearLayout mTopicHeaderAll;
    private LinearLayout mTopicHeaderMine;
    //all(0) mine(1)
    private int isMy;

    /**
     * Result-intent keys read by onActivityResult to learn which row changed and how.
     */
    public static final String EXTRA_TOPIC_POSITION = "extra_topic_position";
    public static final String EXTRA_TOPIC_DELETED = "extra_topic_deleted";
    public static final String EXTRA_TOPIC_COMMENT_COUNT = "extra_topic_comment_count";
    public static final String EXTRA_TOPIC_PRAISE_COUNT = "extra_topic_praise_count";
    public static final String EXTRA_TOPIC_IS_PRAISE = "extra_topic_is_praise";
    /**
     * Shared by the composer and detail launches, so onActivityResult handles all their results in
     * one branch.
     */
    public static final int REQUEST_CODE = 1024;
    /**
     * Set once a header view is added; from then on the adapter position of list item i is i + 1.
     */
    private boolean showHeader = false;

    /**
     * Runs before init, which reads mCircleType to choose the title button and header.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        // A command argument wins over the plain extra: when present, its "type" value (default 0)
        // is used and CIRCLE_TYPE is never read.
        if (commandArgument != null) {
            mCircleType = commandArgument.getArg("type", 0);
        } else {
            mCircleType = getIntent().getIntExtra(CIRCLE_TYPE, 0);
        }
    }


    private void resetAudio() {
        if (attachLayout != null) {
            attachLayout.stopPlayAudio();
        }

    }

    /**
     * Stops any attachment audio when the screen is hidden, so playback does not run on in the
     * background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resetAudio();
    }

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_new_circle_base;
    }

    /**
     * Order matters here. The list must exist before initAdapter wraps it, the dialog view before
     * any sign-in call, and the adapter before a header is attached to it.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mTopicV2s = new ArrayList<>();
        initDialogView();
        mPresenter = new NewCirclePresenter(this);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        Group mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        // Without a selected group there is no group id to load by, so the screen warns, finishes
        // and returns before any view is set up.
        if (mGroup == null) {
            ToastyUtil.showWarning("请先选择好班级！");
            finish();
            return;
        } else
            mGroupId = mGroup.gid;

        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(mGroup.nickName);
        // Non-parent builds always get the send button; parent builds get it only for circle type
        // 0.
        if (!ProjectVersion.isParent() || mCircleType == 0) {
            initTitleRight();
        }
        initAdapter();
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setPrimaryColorsId(com.welnoto.ischool.R.color.blue);
        mRefreshLayout.setDisableContentWhenLoading(true);
        // Starts the first load: the refresh animation calls onRefresh, which asks the presenter
        // for the first page.
        mRefreshLayout.autoRefresh();

        // Only non-parent builds get the all/mine tabs, and only for homework (2) and notices (1).
        // Other combinations keep showHeader false, so positions need no shift.
        if (!ProjectVersion.isParent()) {
            if (mCircleType == 2) {
                addHomeworkHeader();
                showHeader = true;
            } else if (mCircleType == 1) {
                addNotificationHeader();
                showHeader = true;
            }
        }

    }

    /**
     * Inflates the tab header with its parent passed but attach set to false, so the layout params
     * fit the RecyclerView while the adapter decides where the view goes. Both tabs report to
     * onClick.
     */
    private void addHomeworkHeader() {
        View header = LayoutInflater.from(this).inflate(com.welnoto.ischool.R.layout.layout_topic_header, mRecyclerView, false);
        mTopicHeaderAll = header.findViewById(com.welnoto.ischool.R.id.topic_head_all);
        mTopicHeaderMine = header.findViewById(com.welnoto.ischool.R.id.topic_head_mine);
        TextView allZhTv = header.findViewById(com.welnoto.ischool.R.id.header_all_zh);
        TextView allEnTv = header.findViewById(com.welnoto.ischool.R.id.header_all_en);
        TextView mineZhTv = header.findViewById(com.welnoto.ischool.R.id.header_mine_zh);
        TextView mineEnTv = header.findViewById(com.welnoto.ischool.R.id.header_mine_en);
        allZhTv.setText(ResourceHelper.getString(com.welnoto.ischool.R.string.homework_header_all_zh));
        allEnTv.setText(ResourceHelper.getString(com.welnoto.ischool.R.string.homework_header_all_en));
        mineZhTv.setText(ResourceHelper.getString(com.welnoto.ischool.R.string.homework_header_mine_zh));
        mineEnTv.setText(ResourceHelper.getString(com.welnoto.ischool.R.string.homework_header_mine_en));
        mTopicHeaderAll.setOnClickListener(this);
        mTopicHeaderMine.setOnClickListener(this);
        mAdapter.setHeaderView(header);
    }

    /**
     * Same header layout and tab wiring as the homework header, filled with the notification
     * strings.
     */
    private void addNotificationHeader() {
        View header = LayoutInflater.from(this).inflate(com.welnoto.ischool.R.layout.layout_topic_header, mRecyclerView, false);
        mTopicHeaderAll = header.findViewById(com.welnoto.ischool.R.id.topic_head_all);
        mTopicHeaderMine = header.findViewById(com.welnoto.ischool.R.id.topic_head_mine);
        TextView allZhTv = header.findViewById(com.welnoto.ischool.R.id.header_all_zh);
        TextView allEnTv = header.findViewById(com.welnoto.ischool.R.id.header_all_en);
        TextView mineZhTv = header.findViewById(com.welnoto.ischool.R.id.header_mine_zh);
        TextView mineEnTv = header.findViewById(com.welnoto.ischool.R.id.header_mine_en);
        allZhTv.setText(ResourceHelper.getString(com.welnoto.ischool.R.string.notification_header_all_zh));
        allEnTv.setText(ResourceHelper.getString(com.welnoto.ischool.R.string.notification_header_all_en));
        mineZhTv.setText(ResourceHelper.getString(com.welnoto.ischool.R.string.notification_header_mine_zh));
        mineEnTv.setText(ResourceHelper.getString(com.welnoto.ischool.R.string.notification_header_mine_en));
        mTopicHeaderAll.setOnClickListener(this);
        mTopicHeaderMine.setOnClickListener(this);
        mAdapter.setHeaderView(header);
    }

    /**
     * Puts the send icon in the title bar; a tap runs sendTopic for the current circle type.
     */
    private void initTitleRight() {
        mTitleView.setRightButtonText(getResourceString(com.welnoto.ischool.R.string.icon_main_send));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTopic();
            }
        });
    }

    /**
     * Maps the circle type to its action: 0 opens the circle composer, 1 notice, 2 homework, 12
     * signs in and opens the sign-in dialog. Other values do nothing.
     */
    private void sendTopic() {
        switch (mCircleType) {
            case 0:
                IntentUtil.newIntentForResult(this, SendCircleActivity.class, REQUEST_CODE);
                break;
            case 1:
                IntentUtil.newIntentForResult(this, SendNoticeActivity.class, REQUEST_CODE);
                break;
            case 2:
                IntentUtil.newIntentForResult(this, SendHomeworkActivity.class, REQUEST_CODE);
                break;
            case 12:
                signIn();
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Signs the user in and reports the outcome in the dialog's status text. A null result or any
     * nonzero result code is shown as "already signed in today" in dark gray. Code 0 shows success
     * and reloads the list, which happens only while mRecyclerView is non-null.
     */
    private void signIn() {
        AppService.getInstance().userSigninAsync(0, new IAsyncCallback<ApiResult>() {

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError("与服务器交互失败:" + errorInfo.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult param) {
                if (param == null || param.resultCode != 0) {
                    textSign.setText("今日已签到");
                    textSign.setTextColor(getResourceColor(com.welnoto.ischool.R.color.gray_dark));
                } else {
                    textSign.setText("今日签到成功");
                    if (mRecyclerView != null) {
                        mRefreshLayout.autoRefresh();
                    }
                }
            }
        });
    }


    /**
     * Only the first call builds the dialog and loads sign-in data. Later calls just show the
     * existing dialog and return, so the counts are fetched once per activity instance.
     */
    private void showDialog() {
        if (mDialog != null) {
            mDialog.show();
            return;
        }
        mDialog = new AlertDialog.Builder(this, com.welnoto.ischool.R.style.ActionSheetDialogStyle).create();
        // The custom view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        mDialog.show();
        Window window = mDialog.getWindow();
        // With no window the dialog keeps its default content and the sign-in data is not loaded.
        if (window == null) {
            return;
        }
        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(com.welnoto.ischool.R.style.AnimBottom);
        window.setGravity(Gravity.CENTER);

        mPresenter.loadSignInData();
    }

    /**
     * Inflates the sign-in dialog view with no parent, since it becomes the dialog window's
     * content, and keeps the text views that signIn and showSignInData update.
     */
    private void initDialogView() {
        dialogView = getLayoutInflater().inflate(com.welnoto.ischool.R.layout.dialog_sign_in, null, false);
        IconTextView exit = dialogView.findViewById(com.welnoto.ischool.R.id.dialog_exit);
        exit.setOnClickListener(this);
        textTotal = dialogView.findViewById(com.welnoto.ischool.R.id.dialog_total);
        textWeek = dialogView.findViewById(com.welnoto.ischool.R.id.dialog_week);
        textSign = dialogView.findViewById(com.welnoto.ischool.R.id.dialog_return);
        mRankLayout = dialogView.findViewById(com.welnoto.ischool.R.id.dialog_rank);
        textTotal.setOnClickListener(this);
        textWeek.setOnClickListener(this);
        mRankLayout.setOnClickListener(this);
    }

    /**
     * Offers a two-item choice: position 0 opens the circle composer and position 1 the honor
     * composer, both under REQUEST_CODE so their results come back to onActivityResult.
     */
    private void sendCircle() {
        List<String> list = new ArrayList<>();
        list.add("发班圈");
        list.add("发荣誉");
        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        IntentUtil.newIntentForResult(NewCircleBaseActivity.this, SendCircleActivity.class, REQUEST_CODE);
                        break;
                    case 1:
                        IntentUtil.newIntentForResult(NewCircleBaseActivity.this, SendHonorActivity.class, REQUEST_CODE);
                        break;
                    default:
                        break;
                }

            }
        }, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or with a result other than RESULT_OK, are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            // A result intent carries one row's new state. Without an intent the whole list is
            // reloaded instead.
            if (data != null) {
                // Defaults to 0 when the extra is missing, so the first row would be updated or
                // removed.
                int mPos = data.getIntExtra(EXTRA_TOPIC_POSITION, 0);
                boolean deleted = data.getBooleanExtra(EXTRA_TOPIC_DELETED, false);
                if (deleted) {
                    deleteSuccess(mPos);
                } else {
                    int cmtCount = data.getIntExtra(EXTRA_TOPIC_COMMENT_COUNT, 0);
                    int praiseCount = data.getIntExtra(EXTRA_TOPIC_PRAISE_COUNT, 0);
                    boolean isPraise = data.getBooleanExtra(EXTRA_TOPIC_IS_PRAISE, false);
                    mTopicV2s.get(mPos).commentCount = cmtCount;
                    mTopicV2s.get(mPos).praiseCount = praiseCount;
                    mTopicV2s.get(mPos).isIPraised = isPraise;
                    // Turns the list index into an adapter position: index 3 with a header is
                    // notified as position 4.
                    int position = showHeader ? mPos + 1 : mPos;
                    mAdapter.notifyItemChanged(position);
                }
            } else {
                mRefreshLayout.autoRefresh();
            }
        }
    }

    /**
     * Any deletion announced on EventBus reloads the list from the start rather than removing a
     * single row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CircleDeleteEvent event) {
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground, but registration lasts
        // until onDestroy. The check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Builds the adapter over mTopicV2s. For each row, convert wires the click targets, picks the
     * content view by topicType and fills in the author, time, attachments, counts and like
     * colors. The position argument is used both to index mTopicV2s for the divider and as the
     * TOPIC_POS sent to the detail screen.
     */
    private void initAdapter() {
        mAdapter = new BaseRecyclerAdapter<TopicV2>(this, mTopicV2s, com.welnoto.ischool.R.layout.layout_item_circle) {
            @Override
            public void convert(final BaseRecyclerHolder holder, final TopicV2 item, final int position, boolean isScrolling) {
                // The row body, the plain text and the mixture text all open the detail screen
                // with the input box hidden; only the comment button opens it with the input
                // shown.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_content_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
                // Looked up per bind so that the copy handlers below read the text this row
                // currently shows.
                final ImageView topicIcon = (ImageView) holder.getView(com.welnoto.ischool.R.id.honor_icon);
                final TextView contentTv = (TextView)holder.getView(com.welnoto.ischool.R.id.circle_item_content_text);
                final MixtureTextView mixtureTv = (MixtureTextView) holder.getView(com.welnoto.ischool.R.id.circle_item_content);
                // The menu has a single copy entry, so any item click copies. Returning true
                // consumes the long press, so the click listener on the same view does not open
                // the detail screen as well.
                holder.setViewLongClickListener(com.welnoto.ischool.R.id.circle_item_content_text, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> list = new ArrayList<>();
                        list.add(ResourceHelper.getString(com.welnoto.ischool.R.string.copy));
                        new SelectDialog(NewCircleBaseActivity.this, com.welnoto.ischool.R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // toString() keeps only the characters of the plain view's text,
                                // while the mixture view's getText result is passed through as is.
                                ClipData clip = ClipData.newPlainText("text", contentTv.getText().toString());
                                myClipboard.setPrimaryClip(clip);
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
                        new SelectDialog(NewCircleBaseActivity.this, com.welnoto.ischool.R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ClipData clip = ClipData.newPlainText("text", mixtureTv.getText());
                                myClipboard.setPrimaryClip(clip);
                            }
                        }, list).show();
                        return true;
                    }
                });
                // The honor icon appears only when the item has a non-empty icon URL; otherwise it
                // is removed from the layout.
                if (!TextUtils.isEmpty(item.honorIconUrl)) {
                    topicIcon.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(item.honorIconUrl, topicIcon);
                } else
                    topicIcon.setVisibility(View.GONE);
                LogUtils.a("AttachLayout", "content：" + item.content);

                // topicType 1 renders as a notice and 2 as homework, the same numbers as
                // mCircleType, and both use the mixture view. All other types show UBB text in the
                // plain TextView.
                if (item.topicType == 1 || item.topicType == 2) {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content, View.VISIBLE);
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content_text, View.GONE);
                    holder.setText(com.welnoto.ischool.R.id.circle_item_like_icon, getResourceString(com.welnoto.ischool.R.string.icon_view));
                    holder.setMixtureText(com.welnoto.ischool.R.id.circle_item_content, item.content);
                    if (item.topicType == 1) {
                        holder.setText(com.welnoto.ischool.R.id.circle_item_comment_icon, getResourceString(com.welnoto.ischool.R.string.icon_comment));
                        holder.setViewBackground(com.welnoto.ischool.R.id.circle_item_flag_layout, getResourceDrawable(com.welnoto.ischool.R.drawable.btn_circle_red_5));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_icon, getResourceString(com.welnoto.ischool.R.string.icon_notice));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_name, getResourceString(com.welnoto.ischool.R.string.notice));
                    } else {
                        holder.setText(com.welnoto.ischool.R.id.circle_item_comment_icon, getResourceString(com.welnoto.ischool.R.string.icon_homeworkfinished));
                        holder.setViewBackground(com.welnoto.ischool.R.id.circle_item_flag_layout, getResourceDrawable(com.welnoto.ischool.R.drawable.btn_circle_blue_5));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_icon, getResourceString(com.welnoto.ischool.R.string.icon_homework));
                        holder.setText(com.welnoto.ischool.R.id.circle_item_flag_name, item.subjectTitle + getResourceString(com.welnoto.ischool.R.string.homework));
                    }
                } else {
                    holder.setText(com.welnoto.ischool.R.id.circle_item_like_icon, getResourceString(com.welnoto.ischool.R.string.icon_likes));
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content, View.GONE);
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_content_text, View.VISIBLE);
                    holder.setTextMovementMethod(com.welnoto.ischool.R.id.circle_item_content_text);
                    holder.setText(com.welnoto.ischool.R.id.circle_item_content_text, Ubb.fromUbb(item.content, true, 140));
                }

                // The avatar is loaded only when the author has an icon URL.
                if (item.author.icon != null) {
                    holder.setAvatarByUrl(com.welnoto.ischool.R.id.circle_item_avatar, item.author.icon);
                }

                holder.setText(com.welnoto.ischool.R.id.circle_item_name, item.author.userName);
                holder.setText(com.welnoto.ischool.R.id.circle_item_time, TimeUtils.millis2StringIschool(item.createTs));
                // Reassigned for every bound row; resetAudio depends on this field.
                attachLayout = (AttachLayout) holder.getView(com.welnoto.ischool.R.id.circle_item_attach);
                holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.VISIBLE);
                // Rows without an attachment hide the attach area; rows with one get it filled
                // through the holder.
                if (item.getAttach() == null) {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_attach, View.VISIBLE);
                    holder.setAttach(com.welnoto.ischool.R.id.circle_item_attach, NewCircleBaseActivity.this, item.getAttach());
                }
                holder.setText(com.welnoto.ischool.R.id.circle_item_comment_num, item.commentCount + "");
                holder.setText(com.welnoto.ischool.R.id.circle_item_like_num, item.praiseCount + "");

                // These colors must match the ones praiseTopicSuccess sets, since that method
                // changes the row in place without rebinding it.
                if (item.isIPraised) {
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon, ResourceHelper.getColor(com.welnoto.ischool.R.color.red));
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_num, ResourceHelper.getColor(com.welnoto.ischool.R.color.red));
                } else {
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon, ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light));
                    holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_num, ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light));
                }

                // The holder is passed along so that praiseTopicSuccess can recolor and recount
                // this row directly.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_like, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.praiseTopic(item, holder);
                    }
                });
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, CircleDetailActivity.class);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", item.id);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", true);
                        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", item.topicType);
                        startActivityForResult(intent, REQUEST_CODE);

                    }
                });

                // Stops attachment audio before opening the owner menu for this topic.
                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_other, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetAudio();
                        showOthers(item.id, position, item.topicType);
                    }
                });

                holder.setViewOnClickListener(com.welnoto.ischool.R.id.circle_item_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewCircleBaseActivity.this, MyHomePageActivity.class);
                        intent.putExtra("EXTRA_DATA_UID", item.author.uid);
                        startActivity(intent);
                    }
                });

                // The owner menu appears only on topics whose author uid equals the current user's
                // uid.
                if (item.author.uid == AppService.getInstance().getCurrentUser().uid) {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_other, View.VISIBLE);
                } else {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_other, View.GONE);
                }

                // Every row except the last shows a divider. Example: with 5 items, positions 0 to
                // 3 show it and position 4 hides it. This is why addTopicInfo rebinds the old last
                // row.
                if (position < mTopicV2s.size() - 1) {
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_decoration, View.VISIBLE);
                } else
                    holder.setViewVisible(com.welnoto.ischool.R.id.circle_item_decoration, View.GONE);

            }
        };
    }


    /**
     * The menu's content depends on the topic type, so the same click position means different
     * actions. For types 1 and 2 the list is [remind parents, delete]; for other types it is only
     * [delete], so position 0 means delete there.
     */
    private void showOthers(final long topicId, final int pos, final int topicType) {
        List<String> list = new ArrayList<>();
        if (topicType == 2 || topicType == 1)
            list.add("提醒家长查看信息");
        list.add("删除");
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (topicType == 2 || topicType == 1) {
                            checkRemindPermission(topicId);
                        } else {
                            showDeleteDialog(topicId, pos);
                        }
                        break;
                    case 1:
                        showDeleteDialog(topicId, pos);
                        break;
                    default:
                        break;
                }
            }

        }, list);
    }

    /**
     * Builds the selection dialog but shows it only while canUpdateUI() allows UI changes.
     */
    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, com.welnoto.ischool.R.style.transparentFrameWindowStyle, listener, list);
        if (canUpdateUI()) {
            dialog.show();
        }

    }

    /**
     * Asks for confirmation before passing the topic id and list index to the presenter. The index
     * is what deleteSuccess later uses to remove the row.
     */
    private void showDeleteDialog(final long topicId, final int pos) {
        new com.welnoto.ischool.view.AlertDialog(this)
                .builder()
                .setTitle("警告")
                .setMsg("确定删除这条班圈内容吗？")
                .setPositiveButton("确认删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.deleteTopic(topicId, pos);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Checks with the server before sending a parent reminder. A null result is ignored. Code 0
     * with allow sends the reminder, and code 0 without allow shows the limit message. Any other
     * code shows the server's message.
     */
    private void checkRemindPermission(final long topicId) {
        AppService.getInstance().checkRemindTopic(topicId, new AsyncCallbackWrapper<ApiDataResult<TopicRemindPermission>>() {
            @Override
            public void onComplete(ApiDataResult<TopicRemindPermission> param) {
                if (param == null) {
                    return;
                }
                if (param.resultCode == 0) {
                    if (param.data.allow) {
                        remindTopic(topicId);
                    } else {
                        ToastyUtil.showError("已提醒超过5次，无法再次发送提醒");
                    }
                } else {
                    ToastyUtil.showError(param.resultMsg);
                }
            }
        });
    }

    /**
     * Sends the reminder and shows either a "sent" notice or the server's message; a null result
     * shows nothing.
     */
    private void remindTopic(final long topicId) {
        AppService.getInstance().remindTopic(topicId, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult param) {
                if (param == null) {
                    return;
                }
                if (param.resultCode == 0) {
                    ToastyUtil.showInfo("提醒已发送");
                } else {
                    ToastyUtil.showInfo(param.resultMsg);
                }
            }
        });
    }

    /**
     * false asks the presenter for the next page; the group, type and all/mine filter are the same
     * as for a refresh.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        mPresenter.loadTopicList(false, mGroupId, mCircleType, isMy, 1, 0);
    }

    /**
     * true asks for the first page again, with the current group, circle type and all/mine filter.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        mPresenter.loadTopicList(true, mGroupId, mCircleType, isMy, 1, 0);
    }

    @Override
    public void showError(String errorMessage) {
        ToastyUtil.showError(errorMessage);
    }

    @Override
    public void showSwipeLoading() {
        mRefreshLayout.autoRefresh();
    }

    /**
     * Ends the refresh animation and, 400 ms later on the main thread, scrolls to the top.
     * getDataError and setNoData also go through here.
     */
    @Override
    public void hideSwipeLoading() {
        mRefreshLayout.finishRefresh();
        mDisposable = Observable.timer(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        mRecyclerView.scrollToPosition(0);
                        mDisposable = null;
                    }
                });
    }

    /**
     * Shows the error state. The "unknown error, please retry" text is set only when the network
     * is connected; offline, the empty view keeps its own error text.
     */
    @Override
    public void getDataError() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.ERROR);
        if (NetWorkUtil.isNetworkConnected(this)) {
            // Unknown error
            mEmptyView.setErrorText("未知错误，请重试！");
        }
    }


    @Override
    public void setNoMoreData() {
        mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    /**
     * Clears the rows and shows the empty state once the refresh has ended.
     */
    @Override
    public void setNoData() {
        hideSwipeLoading();
        mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        mTopicV2s.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with a new first page. The empty view is hidden only for a non-empty
     * page; an empty page leaves its state unchanged.
     */
    @Override
    public void setTopicInfo(List<TopicV2> v) {
        if (v.size() > 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        }
        mTopicV2s.clear();
        mTopicV2s.addAll(v);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a page after the current rows. Example with a header and 10 rows: the old last row,
     * list index 9, is rebound at position 10, and the new rows are inserted from position 11.
     * Without a header those positions are 9 and 10.
     */
    @Override
    public void addTopicInfo(List<TopicV2> v) {
        int curSize = mTopicV2s.size();
        mTopicV2s.addAll(v);
        // The former last row is bound again so that its divider shows.
        if (curSize > 0) {
            mAdapter.notifyItemChanged(showHeader ? curSize : curSize - 1);
        }
        mAdapter.notifyItemRangeInserted(showHeader ? curSize + 1 : curSize, v.size());
    }

    @Override
    public void stopLoadMore() {
        mRefreshLayout.finishLoadMore();
    }

    /**
     * Removes the row at list index pos. Rows after it are notified as changed as well, so they
     * bind again and their click handlers pick up the shifted positions. When the last row goes,
     * the empty state is shown.
     */
    @Override
    public void deleteSuccess(int pos) {
        mTopicV2s.remove(pos);
        int position = showHeader ? pos + 1 : pos;
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyItemRangeChanged(position, mTopicV2s.size());
        if (mTopicV2s.size() == 0) {
            mEmptyView.setEmptyView(ListEmptyView.Status.EMPTY);
        }
    }

    /**
     * Applies a finished like toggle in place, using the state from before the toggle. Example: 5
     * likes, not liked → shows 6 in red and marks the item liked. 5 likes, liked → shows 4 in gray
     * and marks it not liked.
     */
    @Override
    public void praiseTopicSuccess(TopicV2 v, BaseRecyclerHolder holder) {
        if (v.isIPraised) {
            holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon, ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light))
                    .setTextColor(com.welnoto.ischool.R.id.circle_item_like_num, ResourceHelper.getColor(com.welnoto.ischool.R.color.gray_light))
                    .setText(com.welnoto.ischool.R.id.circle_item_like_num, "" + --v.praiseCount);
        } else {
            holder.setTextColor(com.welnoto.ischool.R.id.circle_item_like_icon, ResourceHelper.getColor(com.welnoto.ischool.R.color.red))
                    .setTextColor(com.welnoto.ischool.R.id.circle_item_like_num, ResourceHelper.getColor(com.welnoto.ischool.R.color.red))
                    .setText(com.welnoto.ischool.R.id.circle_item_like_num, "" + ++v.praiseCount);
        }
        v.isIPraised = !v.isIPraised;
    }

    /**
     * Fills the dialog with the total and monthly sign-in counts, using a fixed locale so the
     * digits are formatted the same on every device.
     */
    @Override
    public void showSignInData(SigninInfo info) {
        textSign.setTextColor(getResourceColor(com.welnoto.ischool.R.color.yellow));
        textTotal.setText(String.format(Locale.CHINA, "总签到%d次", info.totalSigninCount));
        textWeek.setText(String.format(Locale.CHINA, "本月签到%d次", info.monthSigninCount));
    }

    /**
     * Hides the title send button and gives it a listener that does nothing.
     */
    @Override
    public void needRecharge() {
        mTitleView.getRightTextView().setVisibility(View.GONE);
        mTitleView.setRightButtonOnClickListener(v -> {
            });
    }

    /**
     * Cleans up in order: the presenter drops its subscriptions, any pending scroll timer is
     * disposed, a showing dialog is dismissed so its window is not leaked, and the EventBus
     * registration from onStart is removed.
     */
    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);


        super.onDestroy();
    }

    /**
     * Handles the header tabs and the dialog's close button. A tab swaps both backgrounds, sets
     * isMy, and reloads so the new filter takes effect from the first page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.welnoto.ischool.R.id.topic_head_all:
                mTopicHeaderAll.setBackgroundResource(com.welnoto.ischool.R.mipmap.all_topic_select);
                mTopicHeaderMine.setBackgroundResource(com.welnoto.ischool.R.mipmap.my_topic);
                isMy = 0;
                mRefreshLayout.autoRefresh();
                break;
            case com.welnoto.ischool.R.id.topic_head_mine:
                mTopicHeaderAll.setBackgroundResource(com.welnoto.ischool.R.mipmap.all_topic);
                mTopicHeaderMine.setBackgroundResource(com.welnoto.ischool.R.mipmap.my_topic_select);
                isMy = 1;
                mRefreshLayout.autoRefresh();
                break;
            case com.welnoto.ischool.R.id.dialog_exit:
                mDialog.dismiss();
                break;
        }
    }
}
