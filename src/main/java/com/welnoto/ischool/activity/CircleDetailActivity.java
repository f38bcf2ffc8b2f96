/*
 * Shows one topic (homework, notice, sign-in or class-circle post) with a header card, lists of
 * read/unread or praising users, and a paged comment list. It lets the user praise, comment with
 * at most one image, remind parents, or delete their own topic. beforeInit reads the topic id from
 * a CommandArgument or from intent extras; init builds the list and header, then starts loadData
 * and loadPraiseData, and loadData fills the header through setTopicData before loading the first
 * comment page. A comment goes through sendComment, then an optional compressImage and upload,
 * then postComment, then commentSuccess, which inserts the comment locally and resets the reply
 * target and image. Praise, comment and delete changes are broadcast through CirclePagerFragment
 * and returned to the caller through setResult.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.nanchen.compresshelper.CompressHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.fragment.CirclePagerFragment;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.model.CommentV2;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.TopicRemindPermission;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.mvp.module.sendTopic.preview.NewImagePreviewActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.ConvertUtils;
import com.welnoto.ischool.util.FileUtils;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.JPEGSizeFilter;
import com.welnoto.ischool.util.KeyboardUtils;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.SoftKeyBoardListener;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.ClassicRefreshHeaderView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.LoadMoreFooterView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;
import com.welnoto.ischool.view.photolayout.BGASortableNinePhotoLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the IRecyclerView refresh and load-more listeners. A pull-down reloads comment page
 * zero, and reaching the list end asks for the next page.
 */
public class CircleDetailActivity extends ActivityBase implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Number of comments requested per page. loadDataComment also uses it to decide when the last
     * page has been reached.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * 请求码
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Intent flag set only by startFromHome. When it is true, deleteSuccess adds an extra "pos"
     * entry to the result.
     */
    public static final String EXTRA_FROM_HOME = "home";

    @BindView(R.id.circle_detail_title)
    TitleView mTitleView;
    @BindView(R.id.circle_detail_btn_send)
    Button mBtnSendComment;
    @BindView(R.id.circle_detail_recycler)
    IRecyclerView mRecyclerView;
    @BindView(R.id.circle_detail_comment)
    TextView mTextComment;
    @BindView(R.id.circle_detail_comment_full)
    EditText mEtCommentFull;
    @BindView(R.id.image_chooser)
    IconTextView mItvImageChooser;
    @BindView(R.id.send_comment_photos)
    BGASortableNinePhotoLayout mBGAPhotos;
    @BindView(R.id.attach_layout)
    RelativeLayout mRlAttachLayout;

    private final static String TAG = "CircleDetailActivity";

    /**
     * Saved in onSaveInstanceState because the activity may be recreated while the camera app is
     * in front, before onActivityResult reads it.
     */
    protected Uri mTempUri; // 拍照的Uri
    /**
     * Used to request the camera permission in takePicture and the storage permission in
     * selectPhotoFromAlbum.
     */
    private RxPermissions rxPermissions;

    /**
     * Renders mCommentV2s. loadDataComment clears and appends to that list, and commentSuccess
     * inserts through the adapter, so both always see the same data.
     */
    private BaseRecyclerAdapter<CommentV2> mAdapter;
    private List<CommentV2> mCommentV2s;
    private LoadMoreFooterView loadMoreFooterView;

    /**
     * Reusable buffers for the joined read and unread name strings. loadPraiseData empties them
     * before each rebuild.
     */
    private StringBuilder sbfRead;
    private StringBuilder sbfUnRead;
    /**
     * Taken from the TOPIC_SHOW_INPUT extra. When true, init opens the comment editor at once.
     */
    private boolean isShowKeyboard;
    private CompressHelper mCompressor;
    /**
     * Becomes true whenever a TOPIC_POS extra other than -1 was supplied. It is passed to every
     * CirclePagerFragment broadcast together with mPosition.
     */
    private boolean fromCirclePager = false;
    /**
     * The topic's position in the caller's list. It is -1 when the extra is absent, and it keeps
     * the field default 0 when the screen is opened through a command argument.
     */
    private int mPosition;
    /**
     * Topic type. It starts from the intent extra (default 4) and is replaced by the server's
     * topicType in loadData. The titles map 2 to homework, 1 to notice, 12 to sign-in, and 4 and
     * all other values to class circle.
     */
    private int mCircleType;
    /**
     * Read only in the title switches: type 4 combined with this value 5 shows the
     * moral-evaluation title.
     */
    private int mCircleHonorType;

    /**
     * Pixel size of the original image that compressImage last processed. commentSuccess copies it
     * into the locally built comment's attachment.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;

    /**
     * Local paths of the images picked for the next comment. sendComment uploads only the first
     * entry.
     */
    private ArrayList<String> mSelImageList = new ArrayList<>();
    /**
     * Image limit passed to the photo strip and used to compute Matisse's maxSelectable.
     */
    private int mMaxImgCount = 1;
    private static final String DATA_IMAGES = "data_images";
    private static final String SAVE_STATE_TEMP_URI = "tempuri";
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final int REQUEST_CODE_PREVIEW = 24;

    /**
     * Prefix put in front of the collapsed comment bar text while an image is attached.
     */
    private String mImagePrefix = "[图片]";

    private long mTopicId;
    private TopicV2 topicV2;

    private ClipboardManager myClipboard;
    /**
     * Tracks whether the read/unread name rows are expanded. Each tap on the look-more layout
     * flips it.
     */
    private boolean isMore = false;

    /**
     * 0 means a plain comment on the topic. Tapping another user's comment sets the target, and
     * commentSuccess resets it to 0.
     */
    private long replyToUserId = 0;

    /**
     * Becomes the new comment's replyto in commentSuccess. The adapter prints the "reply to"
     * prefix only when its uid is non-zero.
     */
    private UserBase replyToUser;

    /**
     * Zero-based page index of the last requested comment page.
     */
    private int pageIndex = 0;
    /**
     * -1 until a page reports its total. It is sent back with every comment request and reset to
     * -1 on refresh.
     */
    private int totalRecordCount = -1;

    private boolean isFromHome = false;
    /**
     * Set to true after a successful praise or comment.
     */
    private boolean needRefresh = false;
    /**
     * True only when the topic came from a CommandArgument. In that case loadPraiseData also
     * requests the unread list whatever the type.
     */
    private boolean isFromWeb = false;

    /**
     * Opens the screen with startActivity, so no result is delivered to the caller. No position
     * extra is set, so mPosition stays -1 and fromCirclePager stays false.
     */
    public static void start(Activity activity, long topicId, boolean isShowInput, int topicType) {
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", isShowInput);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", topicType);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
        activity.startActivity(intent);
    }

    /**
     * Used by the home list. Input is never auto-shown, the position and home flag are set, and
     * the screen is started for REQUEST_CODE so the back or delete result reaches the caller.
     */
    public static void startFromHome(Activity activity, long topicId, int topicType, int position) {
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", topicType);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
        intent.putExtra(EXTRA_FROM_HOME, true);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Like start but adds a position. Any position other than -1 makes the broadcasts target the
     * circle pager item.
     */
    public static void startWithPosition(Activity activity, long topicId, boolean isShowInput, int topicType, int position) {
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", isShowInput);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", topicType);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", topicId);
        intent.putExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", position);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_circle_detail;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        CommandArgument argument = (CommandArgument) intent.getSerializableExtra("command_argument");
        if (argument != null) {
            mTopicId = argument.getArg("tid", -1L);
            isFromWeb = true;
        } else {
            mTopicId = intent.getLongExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID", -1);
            isShowKeyboard = intent.getBooleanExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_SHOW_INPUT", false);
            mCircleType = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE", 4);
            mCircleHonorType = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_TYPE_HONOR", 0);
            isFromHome = intent.getBooleanExtra(EXTRA_FROM_HOME, false);
            mPosition = intent.getIntExtra("com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_POS", -1);
            if (mPosition != -1) {
                fromCirclePager = true;
            }
        }
        if (mTopicId == -1) finish();
        sbfRead = new StringBuilder();
        sbfUnRead = new StringBuilder();
        mCommentV2s = new ArrayList<>();
        replyToUser = new UserBase();
    }

    /**
     * Fetches the topic with a loading indicator. On success it resets the title from the server
     * type, fills the header, then loads the first comment page. A topic without an author is
     * treated as deleted: an error is shown and the screen closes. A non-zero resultCode only
     * stops the loading indicator.
     */
    private void loadData() {
        showLoading(this);
        AppService.getInstance().getTopicInfoAsync(mTopicId, new IAsyncCallback<ApiDataResult<TopicV2>>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError(getResourceString(R.string.net_error));
                stopLoading();
            }

            @Override
            public void onComplete(ApiDataResult<TopicV2> result) {
                if (result != null && result.data != null && result.resultCode == 0) {
                    topicV2 = result.data;
                    mCircleType = topicV2.topicType;
                    // Repeats init's title mapping because the server type can differ from the
                    // launch value. For example, a topic opened from the web starts with type 0
                    // and the default title, then gets its real title here.
                    switch (mCircleType) {
                        case 2:
                            mTitleView.setTitle("作业详情");
                            break;
                        case 4:
                            if (mCircleHonorType == 5)
                                mTitleView.setTitle("德育评价");
                            else
                                mTitleView.setTitle("班级圈详情");
                            break;
                        case 1:
                            mTitleView.setTitle("通知详情");
                            break;
                        case 12:
                            mTitleView.setTitle("签到详情");
                            break;
                        default:
                            mTitleView.setTitle("班级圈详情");
                            break;
                    }
                    if (topicV2.author != null) {
                        setTopicData();
                        loadDataComment(true);
                    } else {
                        ToastyUtil.showError(getResourceString(R.string.net_delete_error));
                        finish();
                    }
                }
                stopLoading();
            }
        });
    }

    /**
     * Holds the 3-second auto-read timer started in setTopicData. onDestroy disposes it so
     * praiseClick does not run after the screen has closed.
     */
    private Disposable mPraiseDisposable = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            mRecyclerView.setRefreshing(false);
        }
        if (mPraiseDisposable != null) {
            mPraiseDisposable.dispose();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);
        switch (mCircleType) {
            case 2:
                mTitleView.setTitle("作业详情");
                break;
            case 4:
                if (mCircleHonorType == 5)
                    mTitleView.setTitle("德育评价");
                else
                    mTitleView.setTitle("班级圈详情");
                break;
            case 1:
                mTitleView.setTitle("通知详情");
                break;
            case 12:
                mTitleView.setTitle("签到详情");
                break;
            default:
                mTitleView.setTitle("班级圈详情");
                break;
        }

        mTitleView.setLeftButtonText(ResourceHelper.getString(R.string.icon_back));
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (isShowKeyboard) {
            editComment();
        }
        // Binds one comment row. Tapping another user's comment sets the reply hint and target and
        // opens the editor. Tapping your own comment only restores the plain "add comment" hints.
        mAdapter = new BaseRecyclerAdapter<CommentV2>(this, mCommentV2s, R.layout.layout_item_comment) {
            @Override
            public void convert(BaseRecyclerHolder holder, final CommentV2 item, int position, boolean isScrolling) {
                if (item.getAttach() == null) {
                    holder.setViewVisible(R.id.comment_item_attach, View.GONE);
                } else {
                    holder.setViewVisible(R.id.comment_item_attach, View.VISIBLE);
                    holder.setAttach(R.id.comment_item_attach, CircleDetailActivity.this, item.getAttach());
                }
                holder.setText(R.id.item_comment_name, item.sender.userName);
                holder.setAvatarByUrl(R.id.item_comment_avatar, item.sender.icon);
                holder.setText(R.id.item_comment_time, TimeUtils.millis2StringIschool(item.createTs));
                holder.setViewOnClickListener(R.id.item_comment_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.sender.uid == AppService.getInstance().getCurrentUser().uid) {
                            mTextComment.setHint(ResourceHelper.getString(R.string.add_comment));
                            mEtCommentFull.setHint(ResourceHelper.getString(R.string.add_comment));
                        } else {
                            mTextComment.setHint(String.format(Locale.CHINA, "回复 %s :", item.sender.userName));
                            mEtCommentFull.setHint(String.format(Locale.CHINA, "回复 %s :", item.sender.userName));
                            editComment();
                            replyToUserId = item.sender.uid;
                            replyToUser = item.sender;
                        }

                    }
                });
                // A non-zero replyto uid marks a reply. The text becomes "回复 name :content";
                // otherwise only the content is shown.
                if (item.replyto.uid != 0)
                    holder.setText(R.id.item_comment_text, String.format(Locale.CHINA, "回复 %s :%s", item.replyto.userName, item.content));
                else
                    holder.setText(R.id.item_comment_text, item.content);
            }
        };
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 3, getResourceColor(R.color.gray_dark)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setIAdapter(mAdapter);
        // The header is added after the adapter is set and before the listeners, so it sits above
        // the comments.
        addTopView();
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 5, getResourceColor(R.color.circle_black)));
        // Pull-to-refresh header with a fixed 80dp height.
        ClassicRefreshHeaderView headerView = new ClassicRefreshHeaderView(this);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(80)));
        mRecyclerView.setRefreshHeaderView(headerView);
        // Kept so loadDataComment and onLoadMore can switch between the LOADING, ERROR, GONE and
        // THE_END states.
        loadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();
        loadData();
        loadPraiseData();

        // Compresses the picked image to JPEG at quality 80 within 1040x1040, written into the
        // app's own directory, before upload.
        mCompressor = new CompressHelper.Builder(this)
                .setMaxHeight(1040)
                .setMaxWidth(1040)
                .setQuality(80)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(FileUtils.getDir(App.getAppContext()))
                .build();

        // The strip only displays: no add button, editing or sorting. The delete callback still
        // removes the item and redraws.
        mBGAPhotos.setMaxItemCount(mMaxImgCount);
        mBGAPhotos.setEditable(false);
        mBGAPhotos.setPlusEnable(false);
        mBGAPhotos.setSortable(false);
        mBGAPhotos.setDelegate(new BGASortableNinePhotoLayout.Delegate() {
            @Override
            public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
            }

            @Override
            public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                mSelImageList.remove(position);
                mBGAPhotos.setData(mSelImageList);
            }

            @Override
            public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
                Intent photoPickerPreviewIntent2 = new Intent(CircleDetailActivity.this, NewImagePreviewActivity.class);
                photoPickerPreviewIntent2.putStringArrayListExtra("EXTRA_IMAGE_PATH", mSelImageList);
                photoPickerPreviewIntent2.putExtra("EXTRA_SELECTED_IMAGE_POSITION", position);
                startActivityForResult(photoPickerPreviewIntent2, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onLongClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
            }
        });
        mBGAPhotos.setCheckDataListener(new BGASortableNinePhotoLayout.CheckDataListener() {
            @Override
            public void checkHasData() {
                updateUIWithImage();
                if (mSelImageList.size() == 0) {
                    mRlAttachLayout.setVisibility(View.GONE);
                }
            }
        });

        // The full editor is visible only while the keyboard is up. On hide, the single-line bar
        // comes back and updateUIWithImage copies the editor text into it.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mEtCommentFull.setVisibility(View.VISIBLE);
                if (mSelImageList.size() > 0) {
                    mRlAttachLayout.setVisibility(View.VISIBLE);
                }
                mTextComment.setVisibility(View.INVISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                mEtCommentFull.setVisibility(View.GONE);
                mRlAttachLayout.setVisibility(View.GONE);
                updateUIWithImage();
                mTextComment.setVisibility(View.VISIBLE);
            }
        });
        mEtCommentFull.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable ed) {
                if (mEtCommentFull.getText().toString().trim().length() > 0) {
                    mBtnSendComment.setEnabled(true);
                } else {
                    if (mSelImageList.size() > 0) {
                        mBtnSendComment.setEnabled(true);
                    } else {
                        mBtnSendComment.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DATA_IMAGES, mSelImageList);
        outState.putParcelable(SAVE_STATE_TEMP_URI, mTempUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mSelImageList = (ArrayList<String>) savedInstanceState.getSerializable(DATA_IMAGES);
        mTempUri = savedInstanceState.getParcelable(SAVE_STATE_TEMP_URI);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBGAPhotos != null) {
            mBGAPhotos.setData(mSelImageList);
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(this);
        Intent intent = new Intent();
        intent.putExtra("extra_topic_position", mPosition);
        intent.putExtra("extra_topic_deleted", false);
        if (topicV2 != null) {
            intent.putExtra("extra_topic_praise_count", topicV2.praiseCount);
            intent.putExtra("extra_topic_comment_count", topicV2.commentCount);
            intent.putExtra("extra_topic_is_praise", topicV2.isIPraised);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private TextView mTextReadPerson;
    private TextView mTextReadNonePerson;
    private TextView mTextReaded;
    private TextView mTextUnReaded;
    IconTextView mIconLookMore;
    private RelativeLayout mLayoutReaded;
    private RelativeLayout mLayoutUnReaded;
    TextView mTextLookMore;
    private TextView mTextPersonNum;
    /**
     * Latest non-empty read or praised user list. An empty reply leaves the earlier value in
     * place.
     */
    private PraiseUserList mPraiseUserList;
    private PraiseUserList mUnPraiseUserList;

    /**
     * Sends the first request with true to get the read or praised users. The unread list is
     * requested with false only for homework, notices or web-opened topics. For users A and B the
     * buffer becomes "A、B、"; the last "、" is dropped and the count is appended, giving "A、B2人".
     */
    private void loadPraiseData() {
        AppService.getInstance().getTopicPraiseUsersAsync(mTopicId, true, new IAsyncCallback<ApiDataResult<PraiseUserList>>() {
            @Override
            public void onError(ErrorInfo info) {
                mTextReadPerson.setText(getResourceString(R.string.net_error));
            }

            @Override
            public void onComplete(ApiDataResult<PraiseUserList> result) {
                if (result != null && result.data != null && result.resultCode == 0) {
                    if (result.data.users == null || result.data.users.size() == 0) {
                        mTextReadPerson.setText("暂无相关信息");
                    } else {
                        mPraiseUserList = result.data;
                        // The buffer must be emptied because updateRead calls this method again
                        // after every praise.
                        sbfRead.delete(0, sbfRead.length());
                        for (int i = 0; i < mPraiseUserList.users.size(); i++) {
                            sbfRead.append(mPraiseUserList.users.get(i).user_name).append("、");
                        }
                        if (sbfRead.length() != 0) {
                            sbfRead.deleteCharAt(sbfRead.length() - 1);
                            sbfRead.append(mPraiseUserList.users.size()).append("人");
                            mTextReadPerson.setText(sbfRead.toString());
                        }
                    }
                }
            }
        });
        // Uses mCircleType as it is at call time. That is the launch value on the first call and
        // the server value on later calls.
        if (mCircleType == 2 || mCircleType == 1 || isFromWeb) {
            AppService.getInstance().getTopicPraiseUsersAsync(mTopicId, false, new IAsyncCallback<ApiDataResult<PraiseUserList>>() {
                @Override
                public void onError(ErrorInfo info) {
                    mTextReadNonePerson.setText("数据获取异常，请稍后再试！");
                }

                @Override
                public void onComplete(ApiDataResult<PraiseUserList> result) {
                    if (result != null && result.data != null && result.resultCode == 0) {
                        if (result.data.users == null || result.data.users.size() == 0) {
                            mTextReadNonePerson.setText("暂无相关信息");
                        } else {
                            mUnPraiseUserList = result.data;
                            sbfUnRead.delete(0, sbfUnRead.length());
                            for (int i = 0; i < mUnPraiseUserList.users.size(); i++) {
                                sbfUnRead.append(mUnPraiseUserList.users.get(i).user_name).append("、");
                            }
                            if (sbfUnRead.length() != 0) {
                                sbfUnRead.deleteCharAt(sbfUnRead.length() - 1);
                                sbfUnRead.append(mUnPraiseUserList.users.size()).append("人");
                                mTextReadNonePerson.setText(sbfUnRead.toString());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A refresh resets to page 0 with an unknown total; otherwise it moves to the next page. On
     * failure the increment is undone, so the next load-more asks for the same page again.
     */
    private void loadDataComment(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
            totalRecordCount = -1;
        } else {
            pageIndex += 1;
        }
        AppService.getInstance().getTopicCommentListAsync(mTopicId, pageIndex, PAGE_SIZE, totalRecordCount, new IAsyncCallback<ApiDataResult<CommentV2List>>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError(getResourceString(R.string.net_error));
                if (!isRefresh) {
                    pageIndex -= 1;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                } else if (mRecyclerView != null) {
                    mRecyclerView.setRefreshing(false);
                }
            }

            @Override
            public void onComplete(ApiDataResult<CommentV2List> result) {
                // Reached end check example: page 0 with a total of 20 gives 20 >= 20, so THE_END.
                // Page 1 with a total of 45 gives 40 < 45, so the footer hides and page 2 can
                // follow.
                if (result != null && result.data != null && result.data.comments != null
                        && result.data.comments.size() > 0) {
                    if (isRefresh) {
                        mCommentV2s.clear();
                    }
                    mCommentV2s.addAll(result.data.comments);
                    mAdapter.notifyDataSetChanged();

                    totalRecordCount = result.data.totalRecordCount;
                    if ((pageIndex + 1) * PAGE_SIZE >= totalRecordCount) {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else {
                        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    }
                } else {
                    // An empty page marks the end and steps pageIndex back. After an empty refresh
                    // it becomes -1, so the next load-more requests page 0 again. The existing
                    // rows are left untouched.
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    pageIndex -= 1;
                }
                // The refresh spinner is cleared 2 seconds after any reply, not at once.
                // mRecyclerView is checked because the screen may be gone by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null) {
                            mRecyclerView.setRefreshing(false);
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * Header card views, looked up once in addTopView and filled by setTopicData.
     */
    CircleImageView avatarView;
    TextView textName;
    TextView textTime;
    TextView textContent;
    ImageView mIvIcon;
    MixtureTextView mixtureTextView;
    IconTextView flagIconView;
    TextView textFlagName;
    LinearLayout layoutFlag;
    AttachLayout attachLayout;
    private IconTextView likeIconView;
    IconTextView commentIconView;
    private TextView textLikeNum;
    TextView textCommentNum;
    LinearLayout layoutLike;
    LinearLayout layoutComment;
    private IconTextView mIconTextOther;
    View topView;
    LinearLayout layout;

    //添加头部
    private void addTopView() {
        topView = getLayoutInflater().inflate(R.layout.layout_item_homework, null, false);

        avatarView = (CircleImageView) topView.findViewById(R.id.circle_item_avatar);
        textName = (TextView) topView.findViewById(R.id.circle_item_name);
        textTime = (TextView) topView.findViewById(R.id.circle_item_time);
        textContent = (TextView) topView.findViewById(R.id.circle_item_content_text);
        mIvIcon = (ImageView) topView.findViewById(R.id.honor_icon);
        mixtureTextView = (MixtureTextView) topView.findViewById(R.id.circle_item_content);
        flagIconView = (IconTextView) topView.findViewById(R.id.circle_item_flag_icon);
        textFlagName = (TextView) topView.findViewById(R.id.circle_item_flag_name);
        layoutFlag = (LinearLayout) topView.findViewById(R.id.circle_item_flag_layout);
        attachLayout = (AttachLayout) topView.findViewById(R.id.circle_item_attach);
        likeIconView = (IconTextView) topView.findViewById(R.id.circle_item_like_icon);
        commentIconView = (IconTextView) topView.findViewById(R.id.circle_item_comment_icon);
        textLikeNum = (TextView) topView.findViewById(R.id.circle_item_like_num);
        textCommentNum = (TextView) topView.findViewById(R.id.circle_item_comment_num);
        layoutLike = (LinearLayout) topView.findViewById(R.id.circle_item_like);
        layoutComment = (LinearLayout) topView.findViewById(R.id.circle_item_comment);
        mIconTextOther = (IconTextView) topView.findViewById(R.id.circle_item_other);

        mLayoutReaded = (RelativeLayout) topView.findViewById(R.id.circle_detail_read_layout);
        mTextReadPerson = (TextView) topView.findViewById(R.id.circle_detail_read_person);
        mTextReaded = (TextView) topView.findViewById(R.id.circle_detail_read);
        mLayoutUnReaded = (RelativeLayout) topView.findViewById(R.id.circle_detail_read_none_layout);
        mTextReadNonePerson = (TextView) topView.findViewById(R.id.circle_detail_read_none_person);
        mTextUnReaded = (TextView) topView.findViewById(R.id.circle_detail_read_none);
        mIconLookMore = (IconTextView) topView.findViewById(R.id.circle_detail_icon_look);
        mTextLookMore = (TextView) topView.findViewById(R.id.circle_detail_text_more);
        layout = (LinearLayout) topView.findViewById(R.id.look_more_layout);
        mTextPersonNum = (TextView) topView.findViewById(R.id.circle_detail_person_num);
        mRecyclerView.addHeaderView(topView);
    }

    /**
     * Stops any attachment audio. It runs on onStop and before the owner's options dialog opens.
     */
    private void resetAudio() {
        if (attachLayout != null) {
            attachLayout.stopPlayAudio();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resetAudio();
    }

    /**
     * Count text format chosen in setTopicData. commentSuccess reuses it when the commenter count
     * grows.
     */
    private String personFormat;

    /**
     * Fills the header from topicV2. Homework and notices show plain content in MixtureTextView
     * with read/unread rows. Other types show UBB rich text, label the list as praised, hide the
     * unread row, and show an optional honor icon. It also wires the like, comment, owner-menu and
     * expand actions.
     */
    private void setTopicData() {
        if (topicV2 != null) {
            GlideUtil.setMiddleImage(topicV2.author.icon, avatarView);
            textName.setText(topicV2.author.userName);
            textTime.setText(TimeUtils.millis2StringIschool(topicV2.createTs));
            // For example, type 2 with a commentUserCount of 3 shows "3人已提交作业".
            if (mCircleType == 2) {
                personFormat = "%d人已提交作业";
            } else if (mCircleType == 1) {
                personFormat = "%d人已查看";
            } else {
                personFormat = "%d人已评论";
            }
            if (mCircleType == 2 || mCircleType == 1) {
                mixtureTextView.setVisibility(View.VISIBLE);
                mixtureTextView.setText(topicV2.content);
                if (mCircleType == 2) {
                    textFlagName.setText(topicV2.subjectTitle + getResourceString(R.string.homework));
                    flagIconView.setText(getResourceString(R.string.icon_homework));
                    layoutFlag.setBackgroundDrawable(getResourceDrawable(R.drawable.btn_circle_blue_5));
                    commentIconView.setText(getResourceString(R.string.icon_homeworkfinished));
                }
            } else {
                // Default
                mTextReaded.setText("已赞");
                mLayoutUnReaded.setVisibility(View.GONE);
                textContent.setVisibility(View.VISIBLE);

                textContent.setMovementMethod(RichTextMovementMethod.getInstance());
                Spanned spanned = Ubb.fromUbb(topicV2.content, true, Integer.MAX_VALUE);
                textContent.setText(spanned);
                mixtureTextView.setVisibility(View.GONE);
                likeIconView.setText(getResourceString(R.string.icon_likes));

                if (!TextUtils.isEmpty(topicV2.honorIconUrl)) {
                    mIvIcon.setVisibility(View.VISIBLE);
                    GlideUtil.setRawImage(topicV2.honorIconUrl, mIvIcon);
                } else {
                    mIvIcon.setVisibility(View.GONE);
                }
            }
            textContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    List<String> list = new ArrayList<>();
                    list.add(ResourceHelper.getString(R.string.copy));
                    SelectDialog dialog = new SelectDialog(CircleDetailActivity.this, R.style.transparentFrameWindowStyle,
                            new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Copies the displayed text, which for rich content is the
                                    // rendered string rather than the UBB source.
                                    ClipData myClip = ClipData.newPlainText("text", textContent.getText().toString());
                                    myClipboard.setPrimaryClip(myClip);
                                }
                            }, list);
                    dialog.show();
                    // Returning false leaves the long click unconsumed, so the view's own
                    // long-click handling still runs.
                    return false;
                }
            });
            mixtureTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    List<String> list = new ArrayList<>();
                    list.add(ResourceHelper.getString(R.string.copy));
                    SelectDialog dialog = new SelectDialog(CircleDetailActivity.this, R.style.transparentFrameWindowStyle,
                            new SelectDialog.SelectDialogListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ClipData myClip = ClipData.newPlainText("text", mixtureTextView.getText());
                                    myClipboard.setPrimaryClip(myClip);
                                }
                            }, list);
                    dialog.show();
                    return false;
                }
            });
            mTextPersonNum.setText(String.format(Locale.CHINA, personFormat, topicV2.commentUserCount));
            if (topicV2.isIPraised) {
                textLikeNum.setTextColor(getResourceColor(R.color.red));
                likeIconView.setTextColor(getResourceColor(R.color.red));
            }
            textLikeNum.setText(String.valueOf(topicV2.praiseCount));
            textCommentNum.setText(String.valueOf(topicV2.commentCount));
            if (topicV2.author != AppService.getInstance().getCurrentUser()) {
                mIconTextOther.setVisibility(View.GONE);
            }
            attachLayout.setVisibility(View.VISIBLE);
            attachLayout.create(this, topicV2.getAttach());
            layoutLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praiseClick();
                }
            });
            layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editComment();
                }
            });
            // Visibility is decided here by comparing uids, and this replaces whatever the earlier
            // check set. Only the author gets the menu with remind and delete.
            if (topicV2.author.uid == AppService.getInstance().getCurrentUser().uid) {
                mIconTextOther.setVisibility(View.VISIBLE);
                mIconTextOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetAudio();
                        showOthers();
                    }
                });
            } else {
                mIconTextOther.setVisibility(View.GONE);
                mIconTextOther.setOnClickListener(null);
            }
            // 家长查看作业或通知 3 秒后自动标记为已读
            if ((mCircleType == 2 || mCircleType == 1) && !topicV2.isIPraised && ProjectVersion.isParent()) {
                // Parents viewing an unread homework or notice are marked as read by a praise
                // after 3 seconds. isIPraised is checked again when the timer fires, because a
                // manual tap during the wait would otherwise be toggled back off.
                mPraiseDisposable = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(task -> {
                    if (!topicV2.isIPraised)
                        praiseClick();
                });
            }
        }
        // Set outside the topic check. Expanding lets both name rows wrap onto several lines;
        // collapsing makes them single-line again.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMore) {
                    isMore = false;
                    mTextReadPerson.setSingleLine(true);
                    mTextReadNonePerson.setSingleLine(true);
                    mIconLookMore.setText(getResourceString(R.string.icon_arrowBdown));
                    mTextLookMore.setText(getResourceString(R.string.look_more));
                } else {
                    isMore = true;
                    mTextReadPerson.setSingleLine(false);
                    mTextReadNonePerson.setSingleLine(false);
                    mIconLookMore.setText(getResourceString(R.string.icon_arrowBup));
                    mTextLookMore.setText(getResourceString(R.string.look_less));
                }
            }
        });
    }

    /**
     * Asks the server for the opposite of the current praise state. On success the colors and
     * count are updated from the old flag before it is flipped. For example, a praised topic with
     * 5 praises becomes gray with 4. Then the change is broadcast and both user lists are
     * reloaded.
     */
    private void praiseClick() {
        AppService.getInstance().praiseTopicAsync(mTopicId, !topicV2.isIPraised, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo info) {
                ToastyUtil.showError("和服务器交互失败，请重试！");
            }

            @Override
            public void onComplete(ApiResult result) {
                if (result != null && result.resultCode == 0) {
                    if (topicV2.isIPraised) {
                        likeIconView.setTextColor(ResourceHelper.getColor(R.color.gray_light));
                        textLikeNum.setTextColor(ResourceHelper.getColor(R.color.gray_light));
                        textLikeNum.setText(String.valueOf(--topicV2.praiseCount));
                    } else {
                        likeIconView.setTextColor(ResourceHelper.getColor(R.color.red));
                        textLikeNum.setTextColor(ResourceHelper.getColor(R.color.red));
                        textLikeNum.setText(String.valueOf(++topicV2.praiseCount));
                    }
                    // The flip happens after the UI update because the branch above depends on the
                    // state before the change.
                    topicV2.isIPraised = !topicV2.isIPraised;
                    if (topicV2.isIPraised) {
                        CirclePagerFragment.sendAddPriseBrocast(mPosition, mTopicId, fromCirclePager);
                    } else {
                        CirclePagerFragment.sendDeletePriseBrocast(mPosition, mTopicId, fromCirclePager);
                    }
                    needRefresh = true;
                    updateRead();
                } else {
                    ToastyUtil.showError("和服务器交互失败，请重试！");
                }
            }
        });
    }

    /**
     * Reloads the read and unread lists so the current user's name moves between them after a
     * praise.
     */
    private void updateRead() {
        loadPraiseData();
    }

    @OnClick(R.id.circle_detail_btn_send)
    public void sendComment() {
        if (!mCanComment) {
            return;
        }
        final String comment = mEtCommentFull.getText().toString().trim();
        mCanComment = false;
        if (mSelImageList.size() != 0) {
            List<File> images = new ArrayList<>();
            File imageFile = compressImage();
            if (imageFile == null) {
                mCanComment = true;
                ToastyUtil.showWarning("无效图片");
                return;
            }
            images.add(imageFile);
            AppService.getInstance().uploadAttachAsync(images, new IAsyncCallback<ApiDataResult<UploadAttachResult[]>>() {
                @Override
                public void onError(ErrorInfo info) {
                    mCanComment = true;
                    ToastyUtil.showError("图片上传失败");
                }

                @Override
                public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
                    List<UploadAttachResult> attach = null;
                    if (result.data != null) {
                        attach = Arrays.asList(result.data);
                    } else {
                        attach = new ArrayList<>();
                    }
                    postComment(mTopicId, replyToUserId, comment, attach);
                }
            });
        } else {
            postComment(mTopicId, replyToUserId, comment, null);
        }
    }

    private boolean mCanComment = true;

    /**
     * Posts through the activity's mTopicId and replyToUserId fields, which are the values the
     * callers pass anyway. On success the comment is added locally by commentSuccess instead of
     * reloading the list.
     */
    private void postComment(long mTopicId, long replyToUserId, final String comment, List<UploadAttachResult> attach) {
        AppService.getInstance().commentTopicAsync(this.mTopicId, this.replyToUserId, comment, attach, new IAsyncCallback<ApiResult>() {
            @Override
            public void onError(ErrorInfo info) {
                mCanComment = true;
                ToastyUtil.showError("评论失败:" + info.error.getMessage());
            }

            @Override
            public void onComplete(ApiResult result) {
                mCanComment = true;
                if (result != null && result.resultCode == 0) {
                    commentSuccess(comment, attach, result);
                    // A null first upload entry means the text was posted but the image was not,
                    // so the user sees a partial-success message.
                    if (attach != null && attach.size() > 0 && attach.get(0) == null) {
                        ToastyUtil.showInfo("评论发送成功，但图片上传失败！");
                    }
                } else {
                    ToastyUtil.showError("评论失败：" + result.resultMsg);
                }
            }
        });
    }

    /**
     * Compresses only the first selected path and logs sizes before and after. It reads the
     * original's dimensions with inJustDecodeBounds, which fills outWidth and outHeight without
     * loading pixels. Any exception is printed, and the method returns whatever was produced, null
     * if compression itself failed.
     */
    private File compressImage() {
        int imagePosition = 0;
        int size = mSelImageList.size();
        if (size == 0) {
            return null;
        }
        String path = mSelImageList.get(0);
        File originalFile = new File(path);
        File actualImage = null;
        try {
            actualImage = mCompressor.compressToFile(originalFile);
            LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩前Size : %s", imagePosition + 1, getReadableFileSize(originalFile.length())));
            LogUtils.a(TAG, String.format(Locale.CHINA, "第%d张，压缩后Size : %s", imagePosition + 1, getReadableFileSize(actualImage.length())));

            BitmapFactory.Options options = new BitmapFactory.Options();
            //设置Options的inJustDecodeBounds属性为true，可以不加载该bitmap到内存中
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            mImageWidth = options.outWidth;
            mImageHeight = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actualImage;
    }

    /**
     * Picks the unit from floor(log1024(size)) and keeps one decimal place. For example, 1536
     * gives log10(1536)/log10(1024) ≈ 1.06, which truncates to 1, so the result is "1.5 KB"; 500
     * gives "500 B". Zero or negative sizes return "0".
     */
    public static String getReadableFileSize(long size) {
        String readableFileSize;
        if (size <= 0) {
            return "0";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat formatter = new DecimalFormat("#,##0.#");
        readableFileSize = formatter.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        return readableFileSize;
    }

    @OnClick(R.id.image_chooser)
    public void chooseImage() {
        if (mSelImageList.size() == 0) {
            photoClick(this);
        }
    }

    @OnClick(R.id.circle_detail_comment)
    public void editComment() {
        mEtCommentFull.setVisibility(View.VISIBLE);
        if (mSelImageList.size() > 0) {
            mRlAttachLayout.setVisibility(View.VISIBLE);
        }
        mTextComment.setVisibility(View.INVISIBLE);
        KeyboardUtils.showSoftInput(mEtCommentFull);
    }

    /**
     * Builds the new comment locally: the server timestamp, the current user with their group
     * nickname, the reply target, and an image entry with the uploaded url and the original size.
     * It then resets the composer, bumps the counts, inserts the comment at the top, broadcasts
     * the change and hides the keyboard.
     */
    private void commentSuccess(String comment, List<UploadAttachResult> attach, ApiResult result) {
        CommentV2 commentV2 = new CommentV2();
        commentV2.content = comment;
        commentV2.createTs = result.timestamp;
        commentV2.sender = getRightNameUser(AppService.getInstance().getCurrentUser());
        LogUtils.a("1234", commentV2.sender.toString());
        commentV2.replyto = replyToUser;
        if (attach != null && attach.size() > 0 && attach.get(0) != null) {
            AttachV2 attachV2 = new AttachV2();
            attachV2.images = new LinkedList<>();
            AttachV2.Image imageObj = new AttachV2.Image();
            UploadAttachResult imgResult = attach.get(0);
            imageObj.url = imgResult.url;
            imageObj.width = mImageWidth;
            imageObj.height = mImageHeight;
            attachV2.images.add(imageObj);
            commentV2.setAttach(attachV2);
        }
        // Safe to reset now because the comment above already holds the previous replyToUser
        // object.
        replyToUser = new UserBase();
        replyToUserId = 0;
        mTempUri = null;
        mSelImageList.clear();
        mTextComment.setText("");
        mTextComment.setHint(ResourceHelper.getString(R.string.add_comment));
        mEtCommentFull.setText("");
        mEtCommentFull.setHint(ResourceHelper.getString(R.string.add_comment));
        updateUIWithImage();
        mBtnSendComment.setEnabled(false);

        textCommentNum.setText(String.valueOf(++topicV2.commentCount));

        // 当前用户此前未评论过时，评论人数加一
        boolean isReply = true;
        // The commenter count grows only when none of the already loaded comments has the same
        // sender uid.
        for (CommentV2 commentV2Item : mCommentV2s) {
            if (commentV2Item.sender.uid == commentV2.sender.uid) {
                isReply = false;
                break;
            }
        }
        if (topicV2 != null && isReply) {
            mTextPersonNum.setText(String.format(Locale.CHINA, personFormat, ++topicV2.commentUserCount));
        }
        // Position 0 puts the newest comment directly under the header.
        mAdapter.insert(commentV2, 0);
        CirclePagerFragment.sendAddCommentBrocast(mPosition, mTopicId, fromCirclePager);
        needRefresh = true;
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Homework and notices get two items, remind at 0 and delete at 1. Other types get only delete
     * at 0, which is why position 0 branches on the type.
     */
    private void showOthers() {
        List<String> list = new ArrayList<>();
        if (mCircleType == 2 || mCircleType == 1) {
            list.add("提醒家长查看信息");
        }
        list.add("删除");
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    if (mCircleType == 2 || mCircleType == 1) {
                        checkRemindPermission();
                    } else {
                        showDeleteDialog();
                    }
                    break;
                case 1:
                    showDeleteDialog();
                    break;
            }
        }, list);
    }

    /**
     * The dialog is shown only when canUpdateUI() allows it; otherwise the click does nothing.
     */
    private void showDialog(SelectDialog.SelectDialogListener itemsOnClick, List<String> list) {
        SelectDialog selectDialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, itemsOnClick, list);
        if (canUpdateUI()) {
            selectDialog.show();
        }
    }

    private void showDeleteDialog() {
        // Deletes only after confirmation. A null reply is ignored silently, and a non-zero code
        // shows the server message.
        AlertDialog dialog = new AlertDialog(this).builder()
                .setTitle("警告")
                .setMsg("确定删除这条话题内容吗？")
                .setPositiveButton("确认删除", view -> {
                    AppService.getInstance().deleteTopicAsync(mTopicId, new IAsyncCallback<ApiResult>() {
                        @Override
                        public void onError(ErrorInfo info) {
                            ToastyUtil.showError("删除话题失败：" + info.error.getMessage());
                        }

                        @Override
                        public void onComplete(ApiResult result) {
                            if (result == null) {
                                return;
                            }
                            if (result.resultCode == 0) {
                                deleteSuccess();
                            } else {
                                ToastyUtil.showError("删除话题失败，" + result.resultMsg);
                            }
                        }
                    });
                })
                .setNegativeButton("取消", view -> {

                });
        dialog.show();
    }

    /**
     * Asks the server whether another reminder is allowed before sending. A refusal shows the
     * limit message without calling remindTopic.
     */
    private void checkRemindPermission() {
        AppService.getInstance().checkRemindTopic(topicV2.id, new AsyncCallbackWrapper<ApiDataResult<TopicRemindPermission>>() {
            @Override
            public void onComplete(ApiDataResult<TopicRemindPermission> result) {
                if (result == null) {
                    return;
                }
                if (result.resultCode == 0) {
                    if (result.data.allow) {
                        remindTopic();
                    } else {
                        ToastyUtil.showError("已提醒超过5次，无法再次发送提醒");
                    }
                } else {
                    ToastyUtil.showError(result.resultMsg);
                }
            }
        });
    }

    /**
     * Sends the parent reminder and shows either a confirmation or the server's message.
     */
    private void remindTopic() {
        AppService.getInstance().remindTopic(topicV2.id, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                if (result == null) {
                    return;
                }
                if (result.resultCode == 0) {
                    ToastyUtil.showInfo("提醒已发送");
                } else {
                    ToastyUtil.showInfo(result.resultMsg);
                }
            }
        });
    }

    /**
     * Tells the circle pager to drop the item, returns deleted=true with the position (plus "pos"
     * for home callers), and closes the screen.
     */
    final void deleteSuccess() {
        CirclePagerFragment.sendDeleteItemBrocast(mPosition, mTopicId, fromCirclePager);
        Intent intent = new Intent();
        if (isFromHome) {
            intent.putExtra("pos", mPosition);
        }

        intent.putExtra("extra_topic_position", mPosition);
        intent.putExtra("extra_topic_deleted", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoadMore() {
        if (loadMoreFooterView.canLoadMore() && mAdapter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadDataComment(false);
        }
    }

    @Override
    public void onRefresh() {
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        loadDataComment(true);
    }

    /**
     * 用户在当前选中班级里有昵称时，以昵称作为用户名。
     */
    public User getRightNameUser(User user) {
        String name = null;
        Group mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (mGroup != null && user.groupsIdentity != null) {
            name = User.getGroup(user.groupsIdentity, mGroup.gid).nickName;
        }

        if (name != null) user.userName = name;

        return user;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // 拍照返回
        if (50 == requestCode) {
            // Without the Uri saved when the camera was launched, there is no file to add.
            if (mTempUri == null) return;
            String tempFile = PhotoUtil.getImageUrlFromActivityResult(this, mTempUri);
            mSelImageList.add(tempFile);
            mBGAPhotos.setData(mSelImageList);
            updateUIWithImage();
        }

        if (data == null) return;
        List<String> mSelectedList = new ArrayList<>();
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE:
                // Each Matisse Uri is turned into an upload path; nothing changes if none is
                // returned.
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected == null) return;
                for (Uri uri : mSelected) {
                    mSelectedList.add(FileUtils.getImageUploadPath(this, uri));
                }
                if (!mSelectedList.isEmpty()) {
                    mSelImageList.addAll(mSelectedList);
                    mBGAPhotos.setData(mSelImageList);
                    updateUIWithImage();
                }
                break;
            case REQUEST_CODE_PREVIEW:
                // The preview returns the full remaining list, so it replaces the selection rather
                // than adding to it.
                ArrayList<String> selectedList = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                mSelImageList.clear();
                if (selectedList != null) {
                    mSelImageList.addAll(selectedList);
                }
                mBGAPhotos.setData(mSelImageList);
                updateUIWithImage();
                break;
        }
    }

    /**
     * With an image, the bar shows "[图片]" plus the typed text and send is enabled. Without one,
     * the bar mirrors the text and send is enabled only for non-blank text.
     */
    private void updateUIWithImage() {
        if (mSelImageList.size() > 0) {
            mItvImageChooser.setTextColor(ResourceHelper.getColor(R.color.gray23));
            mTextComment.setText(mImagePrefix + mEtCommentFull.getText());
            mBtnSendComment.setEnabled(true);
        } else {
            mItvImageChooser.setTextColor(ResourceHelper.getColor(R.color.gray21));
            mTextComment.setText(mEtCommentFull.getText());
            if (mEtCommentFull.getText().toString().trim().length() > 0) {
                mBtnSendComment.setEnabled(true);
            } else {
                mBtnSendComment.setEnabled(false);
            }
        }
    }

    /**
     * Rejects a second image, then offers camera (position 0) or album (position 1).
     */
    protected void photoClick(final Activity mActivity) {
        if (mSelImageList.size() > 0) {
            ToastyUtil.showError("最多只能选择1张照片！");
            return;
        }
        List<String> list = new ArrayList<String>();
        list.add(ResourceHelper.getString(R.string.take_photos));
        list.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    takePicture(mActivity);
                    break;
                case 1:
                    selectPhotoFromAlbum();
                    break;
            }

        }, list);
    }

    /**
     * The Uri returned by PhotoUtil.camera is kept for onActivityResult. A denied permission shows
     * an explanation dialog.
     */
    protected void takePicture(Activity mActivity) {
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        mTempUri = PhotoUtil.camera(mActivity);
                    } else {
                        showWarningDialog(R.string.permission_camera);
                    }
                });
    }

    /**
     * Opens Matisse for JPEG and PNG with a 10 * 1024 * 1024 = 10485760 byte filter. maxSelectable
     * is the number of free slots, for example 1 - 0 = 1, and the result arrives as
     * REQUEST_CODE_CHOOSE.
     */
    protected void selectPhotoFromAlbum() {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        if (mMaxImgCount <= mSelImageList.size()) {
                            ToastyUtil.showError("最多只能选择" + mMaxImgCount + "张图片！");
                        } else {
                            KeyboardUtils.hideSoftInput(this);
                            Matisse.from(this)
                                    .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                                    .countable(true)
                                    .capture(false)
                                    .addFilter(new JPEGSizeFilter(10 * 1024 * 1024))
                                    .captureStrategy(new CaptureStrategy(false, "com.hkyc.shouxinteacher.ischool.provider"))
                                    .maxSelectable(mMaxImgCount - mSelImageList.size())
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE);
                        }
                    } else {
                        showWarningDialog(R.string.permission_storage);
                    }
                });
    }

    /**
     * Informational dialog whose only button just closes it.
     */
    public void showWarningDialog(int messageID) {
        new AlertDialog(this)
                .builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(messageID))
                .setPositiveButton("好的", v -> {

                })
                .show();
    }
}
