/*
 * Builds an interactive class screen at runtime from a list of metadata entries fetched from the
 * server. The course id comes from the launching intent. On the first window focus the activity
 * measures the content area and requests the metadata; genModuleHeight then turns each entry's
 * height string into pixels, and createModule walks the same entries in order, stacking views in
 * the root RelativeLayout with BELOW rules or registering non-view modules. Orientation changes
 * switch between a landscape layout (slides full screen, chat-type modules hidden) and a portrait
 * layout rebuilt from saved anchor ids and heights. EventBus handlers, registered only between
 * onResume and onPause, react to keyboard, title bar and video size events.
 */
package com.welnoto.ischool.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.StartMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.ChangeLiveVideoSizeEvent;
import com.welnoto.ischool.interactive.model.message.inner.ChangePlaybackVideoSizeEvent;
import com.welnoto.ischool.interactive.model.message.inner.HideAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.RestorePositionEvent;
import com.welnoto.ischool.interactive.model.message.inner.SIMHideEvent;
import com.welnoto.ischool.interactive.model.message.inner.SIMShowEvent;
import com.welnoto.ischool.interactive.model.message.inner.SendRestoreImgMsgEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.interactive.module.AdvView;
import com.welnoto.ischool.interactive.module.AudioLiveView2;
import com.welnoto.ischool.interactive.module.AudioPlayBackView;
import com.welnoto.ischool.interactive.module.ChatListView;
import com.welnoto.ischool.interactive.module.ChatView;
import com.welnoto.ischool.interactive.module.DetailView;
import com.welnoto.ischool.interactive.module.InteractiveModule;
import com.welnoto.ischool.interactive.module.LegacyChatView;
import com.welnoto.ischool.interactive.module.LegacySlideView;
import com.welnoto.ischool.interactive.module.Module;
import com.welnoto.ischool.interactive.module.MonitorView;
import com.welnoto.ischool.interactive.module.PlatformModule;
import com.welnoto.ischool.interactive.module.RedpackModule;
import com.welnoto.ischool.interactive.module.ReplayModule;
import com.welnoto.ischool.interactive.module.SendVoiceDialog;
import com.welnoto.ischool.interactive.module.SlideView;
import com.welnoto.ischool.interactive.module.SysMsgModule;
import com.welnoto.ischool.interactive.module.TitleBarView;
import com.welnoto.ischool.interactive.module.VideoLiveController;
import com.welnoto.ischool.interactive.module.VideoLiveView2;
import com.welnoto.ischool.interactive.module.VideoPlayBackController;
import com.welnoto.ischool.interactive.module.VideoPlayBackView2;
import com.welnoto.ischool.interactive.module.WebviewModule;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Receives ChatView voice-recording callbacks, routes touches on the root and on both video views,
 * and handles clicks on the icons it creates in code. The click handler matches those icons by
 * their fixed ids.
 */
public class InteractiveClassActivity extends ActivityBase implements ChatView.SendVoiceListenter, View.OnTouchListener, View.OnClickListener {

    /**
     * Container for every module view. Children are placed relative to each other by view id, so
     * the ids set in createModule are what hold the vertical stack together.
     */
    @BindView(R.id.root_view)
    RelativeLayout mRootView;

    /**
     * createModule compares the version of the type-1 metadata entry with this value. A larger
     * version shows the low-version toast and finishes the activity before any later entry is
     * built.
     */
    private final static int CREATOR_VERSION = 201608;
    private static final int VIEW_ID_BEGIN = 133169184;

    /**
     * Read from the "id" argument of the intent's command argument. It is sent with the metadata
     * request and used as the message id when the title bar's share button is tapped.
     */
    private String mUUID;
    /**
     * Kept from the successful metadata response. genModuleHeight and createModule both iterate
     * it, so its order decides both the height table and the stacking order.
     */
    private List<Metadata> mMetadatas;
    /**
     * Set when an audio-live (16384) or video-live (4096) entry is built. At the end of
     * createModule, a pending image restored from saved state is re-sent only when this is true.
     */
    private boolean mHasLiveModule = false;
    /**
     * Makes the metadata request run once, on the first window focus, even though focus changes
     * many times.
     */
    private boolean mInited = false;
    /**
     * References to specific module views, kept so that layout, keyboard and touch code can reach
     * them directly. Each stays null when the metadata has no entry of that type, and all later
     * code checks for null first.
     */
    private SlideView mSlideView = null;
    private LegacySlideView mLegacySlideView = null;
    private ChatListView mChatListView = null;
    private ChatView mChatView = null;
    private LegacyChatView mLegacyChatView = null;
    private VideoLiveView2 mVideoLiveView = null;
    private VideoPlayBackView2 mVideoPlaybackView = null;
    /**
     * Non-view modules that need orientation or resume callbacks. They are kept here because they
     * are not views and cannot be found in the layout.
     */
    private InteractiveModule mInteractiveModule = null;
    private WebviewModule mWebviewModule = null;
    private RedpackModule mRedpackModule = null;
    /**
     * Title and share settings copied from the type-1 metadata entry. showTitleView uses them for
     * the snackbar text and to build the share message.
     */
    private String mTitle;
    private boolean mShare_enable;
    private String mShare_image;
    private String mShare_title;
    private String mShare_content;
    private String mShare_url;
    private int mShare_ciclr_type;
    /**
     * Every module built by createModule, views and non-view modules alike, in metadata order. The
     * orientation layouts toggle visibility for the view types in it, and onDestroy calls
     * destroyModule on each.
     */
    private List<Module> mModuleList = new ArrayList<Module>();
    /**
     * One height per view-type metadata entry, filled by genModuleHeight and read by createModule
     * through a running index. Both methods must handle the same set of types, one entry each, or
     * the index would read another module's height.
     */
    private List<Integer> mModuleHeights = new ArrayList<Integer>();
    /**
     * Arrow tabs that appear at the screen edge after a video view is flung off that side. Tapping
     * a tab brings the video back. They exist only when the matching video entry was built.
     */
    private IconTextView mLeftLiveIcon = null;
    private IconTextView mRightLiveIcon = null;
    private IconTextView mLeftPlaybackIcon = null;
    private IconTextView mRightPlaybackIcon = null;
    /**
     * Created only when rotation is enabled (mRotateButtonY is not -1). The rotate icon shows in
     * portrait and the back icon shows in landscape.
     */
    private IconTextView mRotateIcon = null;
    private IconTextView mBackIcon = null;
    /**
     * Portrait heights saved while the modules are built, so setPortrait can restore the slides after
     * landscape stretched them to full screen.
     */
    private int mSlideViewHeight = 0;
    /**
     * Portrait height of the legacy slide view, saved for the same reason as mSlideViewHeight.
     */
    private int mLegacySlideViewHeight = 0;
    /**
     * Height of the window content area, measured on each focus gain. genModuleHeight gives the
     * auto-height entry this value minus the fixed heights.
     */
    private int mParentHeight = 0;
    /**
     * Portrait height of the legacy chat view. onSIMHide restores it, and onSIMShow compares it
     * against the space left above the keyboard.
     */
    private int mLegacyChatListViewHeight = 0;
    /**
     * True when the legacy chat entry's height is "*", so genModuleHeight assigns it the leftover
     * height.
     */
    private boolean mIsLegacyChatListAutoHeight = false;
    /**
     * Id of the most recently stacked view; 0 before the first one. Each new view goes BELOW it,
     * or at the parent top when it is 0.
     */
    private int mCurrentViewId = 0;
    /**
     * Fixed ids for the code-created icons, matched by onClick's switch. They sit below the range
     * that genViewId hands out, so they never collide with it.
     */
    private final int LEFT_LIVE_ICON_ID = 133169168;
    private final int RIGHT_LIVE_ICON_ID = 133169169;
    private final int LEFT_PLAYBACK_ICON_ID = 133169170;
    private final int RIGHT_PLAYBACK_ICON_ID = 133169171;
    private final int ROTATE_ICON_ID = 133169172;
    private final int BACK_ICON_ID = 133169173;
    /**
     * Fixed ids for the two video views. The side tabs align to them, and setPortrait uses them to
     * re-anchor the tabs.
     */
    private int mVideoLiveViewId = 133169174;
    private int mVideoPlaybackViewId = 133169175;
    /**
     * Next id handed out by genViewId. It increases by one per stacked view.
     */
    private int mViewId = 133169184;
    /**
     * Anchor ids saved while the views are built. Landscape clears the BELOW and ALIGN_BOTTOM
     * rules, and setPortrait puts them back from these fields. A value of 0 means the view had no
     * anchor and was placed at the top.
     */
    private int mVideoLiveBelowID = 0;
    private int mVideoPlaybackBelowID = 0;
    private int mVideoLiveBottomID = 0;
    private int mVideoPlaybackBottomID = 0;
    private int mSlideBelowID = 0;
    private int mLegacySlideBelowID = 0;
    /**
     * Portrait y position of the chat box: the summed fixed heights above it, plus the remainder
     * when an auto-height entry comes first. onSIMHide moves the chat view back here.
     */
    private float mChatViewY = 0;
    /**
     * Created lazily by the voice-recording callbacks, and dropped in hidePopup so the next
     * recording gets a fresh dialog.
     */
    private SendVoiceDialog mSendVoiceDialog = null;
    /**
     * Fraction of the screen width used as the rotate icon's top margin. The value -1 turns
     * rotation off: portrait is locked and neither rotate nor back icon is created.
     */
    private double mRotateButtonY;
    /**
     * When true, taps near the top never show the title snackbar.
     */
    private boolean mFixedTitle;
    /**
     * Scheme from the config entry, opened by onExit when the user leaves through back or the
     * snackbar's back button.
     */
    private String mOnExitUrl;

    /**
     * Fling thresholds: more than 20 px of horizontal travel and any nonzero horizontal speed
     * count as a swipe to one side.
     */
    private int verticalMinDistance = 20;
    private int minVelocity = 0;
    /**
     * State shared by the orientation listener and the rotate/back/back-press handlers. mIsLand is
     * the orientation the code last requested or saw. mClick is set when a button or back press
     * forced the orientation. mClickLand or mClickPort is cleared by that forced request, so the
     * sensor is ignored until the device is physically turned to match.
     */
    private boolean mIsLand = false;
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;
    /**
     * Created lazily by startListener, enabled in onResume and disabled in onPause and when the
     * config turns rotation off.
     */
    private OrientationEventListener mOrientationListener;

    /**
     * Touches on the live video view are fed to this detector from onTouch. The controller is
     * attached to the view when it is built.
     */
    private GestureDetector mLiveGestureDetector;
    private VideoLiveController mLiveVideoController;
    /**
     * Which side the small live video sits on. It starts at VIDEO_VIEW_POS_RIGHT because the view
     * is built aligned to the parent's right edge.
     */
    private int mVideoLiveViewPos = 1;
    /**
     * Gesture handling for the live video: a single tap enlarges a small view to full width, and a
     * fling moves a small view to the other side or hides it off the edge.
     */
    private GestureDetector.OnGestureListener mVideoLiveGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            return;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Enlarges only when the view allows style changes and is small. In landscape it takes
            // the screen height. In portrait it takes the width divided by the aspect ratio, or
            // the width times mVideoHeightScale when that is nonzero; for example, 1080 × 0.5625 =
            // 607 px. The controls are toggled in every case.
            if (mVideoLiveView.mCanChangeStyle) {
                if (mVideoLiveView.mStyle.equals("small")) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();

                    if (InteractiveClassActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
                    } else {
                        if (mVideoLiveView.mVideoHeightScale == 0) {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) / mVideoLiveView.getVideoAspectRatio());
                        } else {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * mVideoLiveView.mVideoHeightScale);
                        }
                    }
                    // The right margin is reset to 0 so that any side offset left over from a
                    // slide or hide is cancelled once the view spans the full width.
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.rightMargin = 0;
                    mVideoLiveView.setLayoutParams(params);
                    mVideoLiveView.mStyle = "fullscreen";
                } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                }
            }
            mVideoLiveView.toggleMediaControlsVisibility();
            // Returns false, so the tap is reported as not consumed and the gesture detector keeps
            // receiving later events.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            return;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only small views react. A leftward fling from the right side slides the view by
            // -(screenWidth − viewWidth); with a 1080 px screen and a 324 px view that is -756. A
            // leftward fling from the left side hides the view past the left edge instead.
            // Rightward flings mirror this. Passing true selects the live tabs.
            if (mVideoLiveView.mStyle.equals("small")) {
                if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    if (mVideoLiveViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoLiveView, 0, -(ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoLiveView.getWidth()));
                    } else {
                        hideSurfaceView(mVideoLiveView, 0, -mVideoLiveView.getWidth(), true);
                    }
                } else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoLiveView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoLiveView.getWidth());
                    } else {
                        hideSurfaceView(mVideoLiveView, 0, mVideoLiveView.getWidth(), true);
                    }
                }
            }

            return false;
        }
    };
    /**
     * Side values for mVideoLiveViewPos and mVideoPlaybackViewPos.
     */
    private static final int VIDEO_VIEW_POS_LEFT = 0x0;
    private static final int VIDEO_VIEW_POS_RIGHT = 0x1;

    /**
     * Playback counterpart of the live detector, controller and side state above.
     */
    private GestureDetector mPlaybackGestureDetector;
    private VideoPlayBackController mPlaybackVideoController;
    private int mVideoPlaybackViewPos = 1;
    /**
     * Same behaviour as the live listener, except that canChange() decides whether a tap may
     * enlarge the view, and false is passed to hideSurfaceView so the playback tabs are shown.
     */
    private GestureDetector.OnGestureListener mVideoPlaybackGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            return;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mVideoPlaybackView.canChange()) {
                if (mVideoPlaybackView.mStyle.equals("small")) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();

                    if (InteractiveClassActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
                    } else {
                        if (mVideoPlaybackView.mVideoHeightScale == 0) {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) / mVideoPlaybackView.getVideoAspectRatio());
                        } else {
                            params.height = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * mVideoPlaybackView.mVideoHeightScale);
                        }
                    }
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.rightMargin = 0;
                    mVideoPlaybackView.setLayoutParams(params);
                    mVideoPlaybackView.mStyle = "fullscreen";
                } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                }
            }
            mVideoPlaybackView.toggleMediaControlsVisibility();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            return;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mVideoPlaybackView.mStyle.equals("small")) {
                if (e1.getX() - e2.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoPlaybackView, 0, -(ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoPlaybackView.getWidth()));
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, -mVideoPlaybackView.getWidth(), false);
                    }
                } else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity) {
                    if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoPlaybackView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - mVideoPlaybackView.getWidth());
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, mVideoPlaybackView.getWidth(), false);
                    }
                }
            }

            return false;
        }
    };
    /**
     * Image uri restored from saved state and not yet sent. createModule or the
     * SendRestoreImgMsgEvent handler sends it once through the chat view and then clears it.
     */
    private Uri mTempUri = null;
    /**
     * Position restored from saved state, with -1 meaning none. createModule consumes it and
     * resets it to -1.
     */
    private long mPrePos = -1;
    /**
     * Latest position reported by TimerMessageEvent. onSaveInstanceState saves it under "pos".
     */
    private long mCurPos = -1;
    /**
     * Scroll container for the stacked modules. The chat list touch handlers block its touch
     * interception during a gesture, and it is scrolled to the bottom when an attachment panel
     * shows.
     */
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.scroll_view)
    ScrollView mScrollView;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_interactive_class;
    }

    /**
     * Restores the pending image uri and position, then reads the course id. finish() only
     * schedules the close, so the gesture detectors below are still created when the id is empty.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTempUri = savedInstanceState.getParcelable("tempuri");
            mPrePos = savedInstanceState.getLong("pos");
        }

        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            mUUID = commandArgument.getArg("id", "");
        }
        if (TextUtils.isEmpty(mUUID)) {
            finish();
        }

        // onTouch hands each video view's touch events to its own detector.
        mLiveGestureDetector = new GestureDetector(this, mVideoLiveGestureListener);
        mLiveGestureDetector.setIsLongpressEnabled(true);
        mPlaybackGestureDetector = new GestureDetector(this, mVideoPlaybackGestureListener);
        mPlaybackGestureDetector.setIsLongpressEnabled(true);

    }

    @Override
    protected void beforeInit() {
        super.beforeInit();

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view = getCurrentFocus();
        if (view != null) {
            SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
            mIsLand = true;
        } else {
            setPortrait();
            mIsLand = false;
        }

    }

    /**
     * Switches to landscape: hides chat-type modules, stretches slides to full screen, moves both
     * videos to the bottom and resizes them for the wider screen, notifies the orientation-aware
     * modules, shows the back icon and hides the rotate icon. The window is set full screen last.
     */
    private void setLandscapeLayout() {

        // Only seven view types are hidden: chat list, chat, detail, legacy chat, advert, audio
        // playback and title bar. Any other module, including non-view ones, is skipped before the
        // cast, so the cast only ever meets views.
        for (Module module : mModuleList) {
            if (!(module instanceof ChatListView) && !(module instanceof ChatView) && !(module instanceof DetailView) && !(module instanceof LegacyChatView) && !(module instanceof AdvView) && !(module instanceof AudioPlayBackView) && !(module instanceof TitleBarView)) {
                continue;
            }
            ((View) module).setVisibility(View.GONE);
        }

        if (mLegacySlideView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
            params.width = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
            // A rule value of 0 removes the BELOW anchor so the slide can be pinned to the top.
            // setPortrait restores the anchor from mLegacySlideBelowID.
            if (mLegacySlideBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mLegacySlideView.setLayoutParams(params);

            // The slide is raised above everything and made to swallow all touches only when a
            // video view exists whose style cannot change. If neither video exists, or both can
            // change, nothing happens. The back icon is raised again afterwards so it stays
            // tappable above the slide.
            if (mVideoLiveView == null || mVideoLiveView.canChange()) {
                if (mVideoPlaybackView == null || mVideoPlaybackView.canChange()) {
                    // do nothing
                } else {
                    mLegacySlideView.bringToFront();
                    mLegacySlideView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    if (mBackIcon != null) {
                        mBackIcon.bringToFront();
                    }
                }
            } else {
                mLegacySlideView.bringToFront();
                mLegacySlideView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                if (mBackIcon != null) {
                    mBackIcon.bringToFront();
                }
            }
        }

        // Same landscape handling as the legacy slide, using the new-style slide's anchor id.
        if (mSlideView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
            params.width = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
            if (mSlideBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mSlideView.setLayoutParams(params);

            if (mVideoLiveView == null || mVideoLiveView.canChange()) {
                if (mVideoPlaybackView == null || mVideoPlaybackView.canChange()) {
                    // do nothing
                } else {
                    mSlideView.bringToFront();
                    mSlideView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    if (mBackIcon != null) {
                        mBackIcon.bringToFront();
                    }
                }
            } else {
                mSlideView.bringToFront();
                mSlideView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                if (mBackIcon != null) {
                    mBackIcon.bringToFront();
                }
            }
        }

        // In landscape the live video is pinned to the parent bottom, and its top, BELOW and
        // ALIGN_BOTTOM rules are cleared. A small view takes 30% of the current width; with a 1920
        // px landscape width that is 576 px, and its height follows the aspect ratio or the scale.
        // A fullscreen view takes the whole screen.
        if (mVideoLiveView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

            if (mVideoLiveView.mStyle.equals("small")) {
                params.width = (int) (screenWidth * 0.3);
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
                }
            } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                params.width = screenWidth;
                params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
            }

            // A nonzero margin means the view was moved from its default right edge, so the margin
            // is recomputed for the new screen width. For example, a visible view on the left of a
            // 1920 px screen with width 576 gets 1920 − 576 = 1344, which puts its left edge at 0.
            // A visible view on the right gets 0.
            if (params.rightMargin != 0) {
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = 0 - params.width;
                    } else {
                        params.rightMargin = screenWidth - params.width;
                    }
                } else {
                    if (mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = screenWidth;
                    } else {
                        params.rightMargin = 0;
                    }
                }
            }


            mVideoLiveView.setLayoutParams(params);

            // Both side tabs move to the parent bottom with the video and take its new height.
            // Their width is 20% of that height, so a 324 px video gives 64 px tabs.
            params = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.height = ((RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams()).height;
            params.width = (int) (params.height * 0.2);
            mLeftLiveIcon.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.height = ((RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams()).height;
            params.width = (int) (params.height * 0.2);
            mRightLiveIcon.setLayoutParams(params);
        }

        // Playback video in landscape, handled exactly like the live video above.
        if (mVideoPlaybackView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);

            if (mVideoPlaybackView.mStyle.equals("small")) {
                params.width = (int) (screenWidth * 0.3);
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
                }
            } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                params.width = screenWidth;
                params.height = ScreenUtil.getScreenHeight(InteractiveClassActivity.this);
            }
            if (params.rightMargin != 0) {
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = 0 - params.width;
                    } else {
                        params.rightMargin = screenWidth - params.width;
                    }

                } else {
                    if (mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = screenWidth;
                    } else {
                        params.rightMargin = 0;
                    }
                }
            }

            mVideoPlaybackView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.height = ((RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams()).height;
            params.width = (int) (params.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.height = ((RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams()).height;
            params.width = (int) (params.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(params);
        }

        // These modules are not views, so they are told about the orientation directly.
        if (mInteractiveModule != null) {
            mInteractiveModule.onScreenLandspace();
        }

        if (mRedpackModule != null) {
            mRedpackModule.onScreenLandspace();
        }

        // Removing the root listener stops taps in the top fifth of the screen from showing the
        // title snackbar while in landscape. setPortrait re-attaches it.
        mRootView.setOnTouchListener(null);

        if (mBackIcon != null) {
            mBackIcon.setVisibility(View.VISIBLE);
        }
        if (mRotateIcon != null) {
            mRotateIcon.setVisibility(View.GONE);
        }

        fullScreen();
    }

    /**
     * Undoes setLandscapeLayout: shows the chat-type modules again, returns slides to their saved
     * heights and anchors, rebuilds the video anchor rules and sizes for portrait, and restores
     * the icons, the root touch listener and the non-full-screen window.
     */
    private void setPortrait() {
        for (Module module : mModuleList) {
            if (!(module instanceof ChatListView) && !(module instanceof ChatView) && !(module instanceof DetailView) && !(module instanceof LegacyChatView) && !(module instanceof AdvView) && !(module instanceof AudioPlayBackView) && !(module instanceof TitleBarView)) {
                continue;
            }
            ((View) module).setVisibility(View.VISIBLE);
        }

        // Restores the saved portrait height and BELOW anchor. The touch-swallowing listener set
        // in landscape is removed.
        if (mLegacySlideView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            params.height = mLegacySlideViewHeight;
            params.width = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
            if (mLegacySlideBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, mLegacySlideBelowID);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            mLegacySlideView.setLayoutParams(params);
            mLegacySlideView.setOnTouchListener(null);
        }

        if (mSlideView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            params.height = mSlideViewHeight;
            params.width = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
            if (mSlideBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, mSlideBelowID);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            mSlideView.setLayoutParams(params);
            mSlideView.setOnTouchListener(null);
        }

        // The anchor is rebuilt in priority order: BELOW the saved id, else ALIGN_BOTTOM the saved
        // id, else the parent top. In portrait a fullscreen view takes the screen width with a
        // height from the aspect ratio or the scale, rather than the full screen height.
        if (mVideoLiveView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            if (mVideoLiveBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, mVideoLiveBelowID);
            } else if (mVideoLiveBottomID != 0) {
                params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveBottomID);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            if (mVideoLiveView.mStyle.equals("small")) {
                params.width = (int) (screenWidth * 0.3);
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
                }
            } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                params.width = screenWidth;
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
                }
            }

            if (params.rightMargin != 0) {
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = 0 - params.width;
                    } else {
                        params.rightMargin = screenWidth - params.width;
                    }

                } else {
                    if (mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = screenWidth;
                    } else {
                        params.rightMargin = 0;
                    }
                }
            }
            mVideoLiveView.setLayoutParams(params);

            // The tabs align again to the video's fixed id, which they were detached from in
            // landscape, and take its height.
            params = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            params.height = ((RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams()).height;
            params.width = (int) (params.height * 0.2);
            mLeftLiveIcon.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            params.height = ((RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams()).height;
            params.width = (int) (params.height * 0.2);
            mRightLiveIcon.setLayoutParams(params);
        }

        // Playback video in portrait, handled exactly like the live video above.
        if (mVideoPlaybackView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            if (mVideoPlaybackBelowID != 0) {
                params.addRule(RelativeLayout.BELOW, mVideoPlaybackBelowID);
            } else if (mVideoPlaybackBottomID != 0) {
                params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackBottomID);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            if (mVideoPlaybackView.mStyle.equals("small")) {
                params.width = (int) (screenWidth * 0.3);
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
                }
            } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                params.width = screenWidth;
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
                }
            }
            if (params.rightMargin != 0) {
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = 0 - params.width;
                    } else {
                        params.rightMargin = screenWidth - params.width;
                    }

                } else {
                    if (mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        params.rightMargin = screenWidth;
                    } else {
                        params.rightMargin = 0;
                    }
                }
            }

            mVideoPlaybackView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            params.height = ((RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams()).height;
            params.width = (int) (params.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            params.height = ((RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams()).height;
            params.width = (int) (params.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(params);
        }

        if (mInteractiveModule != null) {
            mInteractiveModule.onScreenPortrait();
        }

        if (mRedpackModule != null) {
            mRedpackModule.onScreenPortrait();
        }

        // Root touches again reach onTouch, where taps in the top fifth of the screen show the
        // title.
        mRootView.setOnTouchListener(this);

        if (mBackIcon != null) {
            mBackIcon.setVisibility(View.GONE);
        }
        if (mRotateIcon != null) {
            mRotateIcon.setVisibility(View.VISIBLE);
        }

        quitFullScreen();
    }


    /**
     * Fetches the class metadata asynchronously. A request error shows a toast and leaves the
     * screen empty. A nonzero result code shows the server message and finishes. An empty list
     * shows a toast and finishes. Otherwise both module lists are replaced with fresh ones so that
     * height indexes start at 0 before createModule runs.
     */
    private void getMetadata() {
        AppService.getInstance().getInteractiveMetadataAsync(mUUID, new AsyncCallbackWrapper<ApiDataResult<List<Metadata>>>() {
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                Toast.makeText(InteractiveClassActivity.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(ApiDataResult<List<Metadata>> apiDataResult) {
                super.onComplete(apiDataResult);
                if (apiDataResult.resultCode != 0) {
                    Toast.makeText(InteractiveClassActivity.this, apiDataResult.resultMsg, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (apiDataResult.data != null && apiDataResult.data.size() != 0) {
                    mMetadatas = apiDataResult.data;
                    mModuleList = new ArrayList<Module>();
                    mModuleHeights = new ArrayList<Integer>();
                    createModule();
                } else {
                    Toast.makeText(InteractiveClassActivity.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }


    /**
     * mParentHeight is refreshed on every focus gain, but the metadata is fetched only on the
     * first one. The content area is measurable by then, so genModuleHeight has a real parent
     * height to split.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            mParentHeight = getAreaHeight(this);
            if (!mInited) {
                getMetadata();
                mInited = true;
            }
        }


    }

    /**
     * Height of the window content view's drawing rect, which is the space the modules are laid
     * out in.
     */
    private int getAreaHeight(Activity activity) {
        Rect frame = new Rect();

        activity.getWindow().findViewById(android.R.id.content).getDrawingRect(frame);

        return frame.height();

    }

    /**
     * Builds the modules in metadata order. Heights are computed first. index advances once per
     * view-type entry, the same way genModuleHeight added them. Each stacked view gets a generated
     * id and becomes mCurrentViewId, the anchor for the next one.
     */
    private void createModule() {
        genModuleHeight();
        int index = 0;
        for (Metadata metadata : mMetadatas) {
            // Type 1 carries page settings and creates no view. Its fields must come before later
            // entries for the version check to stop the build early. The rotation fields also
            // decide whether the rotate icons are added after the loop.
            if (1L == metadata.type) {
                if (metadata.version > CREATOR_VERSION) {
                    Toast.makeText(InteractiveClassActivity.this, getString(R.string.interactive_class_low_version), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                mTitle = metadata.title;
                mShare_enable = metadata.share_enable;
                mShare_title = metadata.share_title;
                mShare_content = metadata.share_content;
                mShare_image = metadata.share_image;
                mShare_url = metadata.share_url;
                mShare_ciclr_type = metadata.share_circle_type;
                mRotateButtonY = metadata.rotateButtonY;
                mFixedTitle = metadata.fixedTitle;
                mOnExitUrl = metadata.onExit;
                // -1 means rotation is disabled and the screen stays in portrait
                if (mRotateButtonY == -1.0) {
                    if (mOrientationListener != null) {
                        mOrientationListener.disable();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (2L == metadata.type) {
                // Monitor entry: full width, the height from the table, placed at the top or below
                // the previous view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                MonitorView monitorView = new MonitorView(InteractiveClassActivity.this);
                monitorView.setLayoutParams(params);
                monitorView.setBackgroundColor(getResources().getColor(R.color.black));
                monitorView.setTextColor(getResources().getColor(R.color.green1));
                monitorView.setTextSize(14);
                monitorView.setGravity(Gravity.CENTER);
                monitorView.setMovementMethod(ScrollingMovementMethod.getInstance());
                monitorView.initModule(InteractiveClassActivity.this, metadata);
                monitorView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(monitorView);
                mModuleList.add(monitorView);
            } else if (4L == metadata.type) {
                // Types 4, 8 and 16 are non-view modules. They are only initialised and listed,
                // take no height entry, and leave index and the anchor unchanged.
                PlatformModule platformModule = new PlatformModule();
                platformModule.initModule(InteractiveClassActivity.this, metadata);
                mModuleList.add(platformModule);
            } else if (8L == metadata.type) {
                ReplayModule replayModule = new ReplayModule();
                replayModule.initModule(InteractiveClassActivity.this, metadata);
                mModuleList.add(replayModule);
            } else if (16L == metadata.type) {
                SysMsgModule sysMsgModule = new SysMsgModule();
                sysMsgModule.initModule(InteractiveClassActivity.this, metadata);
                mModuleList.add(sysMsgModule);
            } else if (32L == metadata.type) {
                // Slide entry. Its anchor is saved in mSlideBelowID so that portrait can restore
                // it after landscape pins the slide to the top.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mSlideBelowID = mCurrentViewId;
                }

                SlideView slideView = new SlideView(InteractiveClassActivity.this);
                slideView.setLayoutParams(params);
                slideView.setScaleType(ImageView.ScaleType.FIT_XY);
                slideView.initModule(InteractiveClassActivity.this, metadata);
                mSlideViewHeight = mModuleHeights.get(index);
                slideView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(slideView);
                mModuleList.add(slideView);

                mSlideView = slideView;
            } else if (64L == metadata.type) {
                // Legacy slide entry: sized to the absolute screen width and centered, and told
                // its height directly through setViewHeight.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(InteractiveClassActivity.this), mModuleHeights.get(index));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mLegacySlideBelowID = mCurrentViewId;
                }

                LegacySlideView legacySlideView = new LegacySlideView(InteractiveClassActivity.this);
                legacySlideView.setLayoutParams(params);
                legacySlideView.initModule(InteractiveClassActivity.this, metadata);
                legacySlideView.setViewHeight(mModuleHeights.get(index));
                mLegacySlideViewHeight = mModuleHeights.get(index);
                legacySlideView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(legacySlideView);
                mModuleList.add(legacySlideView);
                mLegacySlideView = legacySlideView;
            } else if (128L == metadata.type) {
                // Chat list entry: transparent selector and no divider, with 10 dp of top and
                // bottom padding. Its height comes from the table.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                ChatListView chatListView = new ChatListView(InteractiveClassActivity.this);
                chatListView.setLayoutParams(params);
                chatListView.setCacheColorHint(0);
                chatListView.setSelector(R.color.transparent);
                chatListView.setDivider(null);
                chatListView.setScrollContainer(true);
                chatListView.setPadding(0, UnitUtil.dip2px(10.0f), 0, UnitUtil.dip2px(10.0f));
                chatListView.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
                chatListView.initModule(InteractiveClassActivity.this, metadata);
                chatListView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(chatListView);
                mModuleList.add(chatListView);
                // While a finger is on the chat list, the scroll view may not intercept, so the
                // list scrolls by itself. ACTION_UP gives interception back. Returning false lets
                // the list handle the event as usual.
                chatListView.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        EventBus.getDefault().post(new HideAttachEvent());
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        if (mVideoPlaybackView != null) {
                            mVideoPlaybackView.hideContorller();
                        }

                        if (mVideoLiveView != null) {
                            mVideoLiveView.hideContorller();
                        }
                        return false;
                    }
                });

                mChatListView = chatListView;
            } else if (256L == metadata.type) {
                // The chat view always wraps its content, whatever the table holds. index still
                // advances so that later entries read their own heights.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                ChatView chatView = new ChatView(InteractiveClassActivity.this);
                chatView.setLayoutParams(params);
                chatView.initModule(InteractiveClassActivity.this, metadata);
                chatView.setSendVoiceListenter(this);
                chatView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(chatView);
                mModuleList.add(chatView);
                mChatView = chatView;

                // Pan mode keeps the window size when the keyboard opens. The legacy chat entry
                // sets resize mode instead, and whichever of the two is built later decides the
                // window's mode.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                mChatView.setScrollView(mScrollView);
            } else if (512L == metadata.type) {
                // Detail entry: full width, height from the table.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                DetailView detailView = new DetailView(InteractiveClassActivity.this);
                detailView.setLayoutParams(params);
                detailView.initModule(InteractiveClassActivity.this, metadata);
                detailView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(detailView);
                mModuleList.add(detailView);
            } else if (1024L == metadata.type) {
                // Legacy chat entry. Its touch listener below, like the chat list's, stops the
                // scroll view from intercepting until the finger lifts.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                LegacyChatView chatView = new LegacyChatView(InteractiveClassActivity.this);
                chatView.setLayoutParams(params);
                chatView.initModule(InteractiveClassActivity.this, metadata);
                chatView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(chatView);
                mModuleList.add(chatView);

                mLegacyChatView = chatView;

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                chatView.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        if (mVideoPlaybackView != null) {
                            mVideoPlaybackView.hideContorller();
                        }

                        if (mVideoLiveView != null) {
                            mVideoLiveView.hideContorller();
                        }
                        return false;
                    }
                });
            } else if (2048L == metadata.type) {
                // Advert entry: an image scaled to fill the full width and the table height.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                AdvView advView = new AdvView(InteractiveClassActivity.this);
                advView.setLayoutParams(params);
                advView.setScaleType(ImageView.ScaleType.FIT_XY);
                advView.initModule(InteractiveClassActivity.this, metadata);
                advView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(advView);
                mModuleList.add(advView);
            } else if (16384L == metadata.type) {
                // Audio live entry: 1 px tall, with no id and no anchor rules. It stays outside
                // the stacking chain, so mCurrentViewId does not change, but index still advances.
                mHasLiveModule = true;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                AudioLiveView2 audioLiveView = new AudioLiveView2(InteractiveClassActivity.this);
                audioLiveView.setLayoutParams(params);
                audioLiveView.initModule(InteractiveClassActivity.this, metadata);
                ++index;

                mRootView.addView(audioLiveView);
                mModuleList.add(audioLiveView);
            } else if (32768L == metadata.type) {
                // Audio playback entry: full width, height from the table.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                AudioPlayBackView audioPlayBackView = new AudioPlayBackView(InteractiveClassActivity.this);
                audioPlayBackView.setLayoutParams(params);
                audioPlayBackView.initModule(InteractiveClassActivity.this, metadata);
                audioPlayBackView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(audioPlayBackView);
                mModuleList.add(audioPlayBackView);
            } else if (4096L == metadata.type) {
                // Live video width: 30% of the screen width for "small", the full width for
                // "fullscreen", and 0 for any other style. A table height of 0 becomes width ×
                // videoHeightScale; for example, a fullscreen view on a 1080 px screen with scale
                // 0.5625 gets 607 px.
                mHasLiveModule = true;
                int viewWidth = 0;
                if (metadata.style.equals("small")) {
                    viewWidth = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    viewWidth = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
                }
                if (mModuleHeights.get(index) == 0) {
                    mModuleHeights.set(index, (int) (viewWidth * metadata.videoHeightScale));
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, mModuleHeights.get(index));
                // Always aligned to the parent's right edge. When the style can change, the view
                // shares the previous view's bottom edge and so overlaps it; otherwise it sits
                // below. The chosen anchor id is saved for setPortrait.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (metadata.canChangeStyle) {
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
                    mVideoLiveBottomID = mCurrentViewId;
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mVideoLiveBelowID = mCurrentViewId;
                }
                VideoLiveView2 videoLiveView = new VideoLiveView2(InteractiveClassActivity.this);
                videoLiveView.setLayoutParams(params);
                videoLiveView.initModule(InteractiveClassActivity.this, metadata);
                ++index;

                // Touches go to onTouch and then to mLiveGestureDetector. The fixed id, instead of
                // a generated one, is what the tabs and setPortrait align to, and it becomes the
                // anchor for the next stacked view.
                videoLiveView.setOnTouchListener(this);
                videoLiveView.setLongClickable(true);
                videoLiveView.setId(mVideoLiveViewId);
                mCurrentViewId = mVideoLiveViewId;

                // The controller is attached to the view and anchored to it. The tap gesture
                // toggles it, and touches elsewhere on the page hide it.
                mLiveVideoController = new VideoLiveController(InteractiveClassActivity.this);
                videoLiveView.setMediaController(mLiveVideoController);
                mLiveVideoController.setAnchorView(videoLiveView);

                mRootView.addView(videoLiveView);
                mModuleList.add(videoLiveView);

                mVideoLiveView = videoLiveView;

                // Side tabs are aligned to the video's bottom edge and to the parent's left or
                // right side. They stay hidden until hideSurfaceView reveals one after the video
                // has been flung away.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                mLeftLiveIcon = new IconTextView(InteractiveClassActivity.this);
                mLeftLiveIcon.setLayoutParams(params);
                mLeftLiveIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftLiveIcon.setGravity(Gravity.CENTER);
                mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
                mLeftLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftLiveIcon.setTextSize(22);
                mLeftLiveIcon.setVisibility(View.GONE);
                mLeftLiveIcon.setId(LEFT_LIVE_ICON_ID);

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


                mRightLiveIcon = new IconTextView(InteractiveClassActivity.this);
                mRightLiveIcon.setLayoutParams(params);
                mRightLiveIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightLiveIcon.setGravity(Gravity.CENTER);
                mRightLiveIcon.setText(getString(R.string.icon_arrowBleft));
                mRightLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightLiveIcon.setTextSize(22);
                mRightLiveIcon.setVisibility(View.GONE);
                mRightLiveIcon.setId(RIGHT_LIVE_ICON_ID);

                mRootView.addView(mLeftLiveIcon);
                mRootView.addView(mRightLiveIcon);

                mLeftLiveIcon.setOnClickListener(this);
                mRightLiveIcon.setOnClickListener(this);
            } else if (8192L == metadata.type) {
                // Playback video entry: built like the live video, with its own anchor fields,
                // fixed id, controller and tabs, and a transparent background.
                int viewWidth = 0;
                if (metadata.style.equals("small")) {
                    viewWidth = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    viewWidth = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
                }
                if (mModuleHeights.get(index) == 0) {
                    mModuleHeights.set(index, (int) (viewWidth * metadata.videoHeightScale));
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (metadata.canChangeStyle) {
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
                    mVideoPlaybackBottomID = mCurrentViewId;
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mVideoPlaybackBelowID = mCurrentViewId;
                }

                VideoPlayBackView2 videoPlaybackView = new VideoPlayBackView2(InteractiveClassActivity.this);
                videoPlaybackView.setLayoutParams(params);
                videoPlaybackView.initModule(InteractiveClassActivity.this, metadata);
                ++index;

                videoPlaybackView.setOnTouchListener(this);
                videoPlaybackView.setLongClickable(true);
                videoPlaybackView.setId(mVideoPlaybackViewId);
                mCurrentViewId = mVideoPlaybackViewId;

                mPlaybackVideoController = new VideoPlayBackController(InteractiveClassActivity.this);
                videoPlaybackView.setMediaController(mPlaybackVideoController);
                mPlaybackVideoController.setAnchorView(videoPlaybackView);

                mRootView.addView(videoPlaybackView);
                mModuleList.add(videoPlaybackView);
                mVideoPlaybackView = videoPlaybackView;
                videoPlaybackView.setBackgroundColor(getResources().getColor(R.color.transparent));

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                mLeftPlaybackIcon = new IconTextView(InteractiveClassActivity.this);
                mLeftPlaybackIcon.setLayoutParams(params);
                mLeftPlaybackIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftPlaybackIcon.setGravity(Gravity.CENTER);
                mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBleft));
                mLeftPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftPlaybackIcon.setTextSize(22);
                mLeftPlaybackIcon.setVisibility(View.GONE);
                mLeftPlaybackIcon.setId(LEFT_PLAYBACK_ICON_ID);

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                mRightPlaybackIcon = new IconTextView(InteractiveClassActivity.this);
                mRightPlaybackIcon.setLayoutParams(params);
                mRightPlaybackIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightPlaybackIcon.setGravity(Gravity.CENTER);
                mRightPlaybackIcon.setText(getString(R.string.icon_arrowBleft));
                mRightPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightPlaybackIcon.setTextSize(22);
                mRightPlaybackIcon.setVisibility(View.GONE);
                mRightPlaybackIcon.setId(RIGHT_PLAYBACK_ICON_ID);

                mRootView.addView(mLeftPlaybackIcon);
                mRootView.addView(mRightPlaybackIcon);

                mLeftPlaybackIcon.setOnClickListener(this);
                mRightPlaybackIcon.setOnClickListener(this);
            } else if (65536L == metadata.type) {
                InteractiveModule interactiveModule = new InteractiveModule();
                interactiveModule.initModule(InteractiveClassActivity.this, metadata);
                mModuleList.add(interactiveModule);

                mInteractiveModule = interactiveModule;
            } else if (131072L == metadata.type) {
                WebviewModule webViewModule = new WebviewModule();
                webViewModule.initModule(InteractiveClassActivity.this, metadata);
                mModuleList.add(webViewModule);

                mWebviewModule = webViewModule;
            } else if (262144L == metadata.type) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mModuleHeights.get(index));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    params.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                TitleBarView titleBarView = new TitleBarView(InteractiveClassActivity.this);
                titleBarView.setLayoutParams(params);
                titleBarView.initModule(InteractiveClassActivity.this, metadata);
                titleBarView.setId(mCurrentViewId = genViewId());
                ++index;

                mRootView.addView(titleBarView);
                mModuleList.add(titleBarView);
            } else if (1048576L == metadata.type) {
                RedpackModule redpackModule = new RedpackModule();
                redpackModule.initModule(InteractiveClassActivity.this, metadata);
                mModuleList.add(redpackModule);

                mRedpackModule = redpackModule;
            }
        }

        // Rotate and back icons exist only when rotation is enabled. The rotate icon's top margin
        // is mRotateButtonY times the screen width; for example, 0.5 × 1080 = 540 px from the top.
        // It sits 14 dp from the right. The back icon starts hidden until landscape.
        if (mRotateButtonY != -1.0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = UnitUtil.dip2px(14);
            params.topMargin = (int) (mRotateButtonY * ScreenUtil.getScreenWidth(InteractiveClassActivity.this));

            mRotateIcon = new IconTextView(InteractiveClassActivity.this);
            mRotateIcon.setLayoutParams(params);
            mRotateIcon.setGravity(Gravity.CENTER);
            mRotateIcon.setText(getString(R.string.icon_zoomin));
            mRotateIcon.setTextColor(getResources().getColor(R.color.srs_text));
            mRotateIcon.setTextSize(26);
            mRotateIcon.setId(ROTATE_ICON_ID);

            mRotateIcon.setOnClickListener(this);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = UnitUtil.dip2px(14);
            params.topMargin = UnitUtil.dip2px(12);

            mBackIcon = new IconTextView(InteractiveClassActivity.this);
            mBackIcon.setLayoutParams(params);
            mBackIcon.setGravity(Gravity.CENTER);
            mBackIcon.setText(getString(R.string.icon_arrowBleft));
            mBackIcon.setTextColor(getResources().getColor(R.color.black));
            mBackIcon.setTextSize(22);
            mBackIcon.setId(BACK_ICON_ID);
            mBackIcon.setVisibility(View.GONE);

            mBackIcon.setOnClickListener(this);

            mRootView.addView(mRotateIcon);
            mRootView.addView(mBackIcon);
        }

        // The root's touches reach onTouch, where a touch-down in the top fifth of the screen
        // shows the title.
        mRootView.setOnTouchListener(this);

        // Runs on every layout pass and posts a show or hide event each time, even when the
        // keyboard state has not changed. The handlers therefore recompute positions rather than
        // toggle state. When the keyboard shows, the chat view also requests focus.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (keyboardShown(mRootView.getRootView())) {
                    EventBus.getDefault().post(new HideAttachEvent());
                    EventBus.getDefault().post(new SIMShowEvent());
                    if (mChatView != null) {
                        mChatView.requestFocus();
                    }
                } else {
                    EventBus.getDefault().post(new SIMHideEvent());
                }
            }
        });
        // Any touch on the scroll view closes the attachment panel and both video controllers. It
        // returns false, so scrolling is not affected.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                EventBus.getDefault().post(new HideAttachEvent());
                if (mVideoPlaybackView != null) {
                    mVideoPlaybackView.hideContorller();
                }

                if (mVideoLiveView != null) {
                    mVideoLiveView.hideContorller();
                }
                return false;
            }
        });


        // Posted only after every module has been built and added. A position restored from saved
        // state is then passed on.
        EventBus.getDefault().post(new StartMessageEvent(-1, 1, 0, 0));

        if (mPrePos != -1) {
            EventBus.getDefault().post(new RestorePositionEvent(mPrePos));
        }

        // A restored image is re-sent only for classes that include a live module, using the
        // restored position. The uri is cleared either way, and the position is reset so a later
        // rebuild does not reuse it.
        if (mHasLiveModule) {
            if (mTempUri != null) {
                if (mChatView != null) {
                    mChatView.setTempUri(mTempUri);
                    mChatView.sendImageMsg(mPrePos);
                }
                mTempUri = null;
            }
        }
        mPrePos = -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendRestoreImgMsg(SendRestoreImgMsgEvent event) {
        if (mTempUri != null) {
            if (mChatView != null) {
                mChatView.setTempUri(mTempUri);
                mChatView.sendImageMsg(event.mPosition);
            }
            mTempUri = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mModuleList != null) {
            for (Module module : mModuleList) {
                module.destroyModule();
            }
        }

        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * "*" maps to MATCH_PARENT (-1) and "@" to WRAP_CONTENT (-2). Any other text is read as a
     * fraction of the screen width; for example, "0.5625" on a 1080 px screen gives 607 px. Text
     * that is not a number makes parseDouble throw.
     */
    private int getViewHeight(String heightStr, int scaleParam) {
        if (heightStr.contains("*")) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (heightStr.contains("@")) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (Double.parseDouble(heightStr) * ScreenUtil.getScreenWidth(InteractiveClassActivity.this));
    }

    /**
     * For each view-type entry, adds one pixel height to mModuleHeights. A "*" entry is remembered
     * as the auto entry and left out of the total. An "@" entry takes that view type's default
     * height. After the loop the auto entry receives the parent height minus the total. If several
     * entries use "*", only the last gets the remainder; the earlier ones keep MATCH_PARENT.
     */
    private void genModuleHeight() {
        int againIndex = -1;
        int totalHeight = 0;
        boolean hasChatArea = false;
        for (Metadata metadata : mMetadatas) {
            int height = getViewHeight(metadata.height, ViewGroup.LayoutParams.MATCH_PARENT);
            if (2L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = MonitorView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (32L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = SlideView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                mSlideViewHeight = height;
            } else if (64L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = LegacySlideView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                mLegacySlideViewHeight = height;
            } else if (128L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = ChatListView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (256L == metadata.type) {
                // hasChatArea records that an auto-height entry comes before the chat box.
                // mChatViewY is taken before the chat's own height is added, so it is the summed
                // fixed height above the chat.
                if (againIndex != -1) {
                    hasChatArea = true;
                }
                mChatViewY = totalHeight;
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = ChatView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (512L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = DetailView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (1024L == metadata.type) {
                // A "*" legacy chat is flagged so that its saved portrait height becomes the
                // remainder computed after the loop.
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                    mIsLegacyChatListAutoHeight = true;
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = LegacyChatView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                mLegacyChatListViewHeight = height;
            } else if (2048L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = AdvView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (4096L == metadata.type) {
                int viewWidth = 0;
                if (metadata.style.equals("small")) {
                    viewWidth = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    viewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                height = getViewHeight(metadata.height, viewWidth);
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = VideoLiveView2.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (8192L == metadata.type) {
                int viewWidth = 0;
                if (metadata.style.equals("small")) {
                    viewWidth = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    viewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                height = getViewHeight(metadata.height, viewWidth);
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = VideoPlayBackView2.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (16384L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = AudioLiveView2.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (32768L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = AudioPlayBackView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (262144L == metadata.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    againIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = TitleBarView.getViewHeight();
                    }
                    totalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            }

        }

        // The remainder is not clamped. If fixed heights total more than mParentHeight, the auto
        // entry gets a negative value. Example: parent 1800, title 150, slide 608, chat list "*",
        // chat box 150 gives a total of 908 and a chat list height of 892.
        int remianHeight = 0;
        if (againIndex != -1) {
            remianHeight = mParentHeight - totalHeight;
            mModuleHeights.set(againIndex, remianHeight);
        }
        if (mIsLegacyChatListAutoHeight) {
            mLegacyChatListViewHeight = remianHeight;
        }
        if (hasChatArea) {
            // the auto-height module sits above the chat box, so shift the chat box down by its height
            mChatViewY += remianHeight;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebviewModule != null) {
            mWebviewModule.onFinish();
        }

        EventBus.getDefault().register(InteractiveClassActivity.this);

        if (mRotateButtonY != -1.0) {
            startListener();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(InteractiveClassActivity.this);

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayerUtil mediaPlayerUtil = MediaPlayerUtil.getInstance();
        if (mediaPlayerUtil != null) {
            if (mediaPlayerUtil.isPlaying()) {
                mediaPlayerUtil.stop();
            }
        }
    }

    @Override
    public void showWantToCancelPopup() {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.showWantToCancelPopup();
        } else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showWantToCancelPopup();
        }
    }

    @Override
    public void showRecordingPopup() {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.showRecordingPopup();
        } else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showRecordingPopup();
        }
    }

    @Override
    public void hidePopup() {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        } else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        }
    }

    @Override
    public void updateVoiceLevel(int level) {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.updateVoiceLevel(level);
        } else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.updateVoiceLevel(level);
        }
    }

    @Override
    public void showTooShortPopup() {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.showTooShortPopup();
        } else {
            mSendVoiceDialog = new SendVoiceDialog(this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showTooShortPopup();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof RelativeLayout) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getRawY() >= 0 && event.getRawY() < ScreenUtil.getScreenHeight(InteractiveClassActivity.this) / 5) {
                    EventBus.getDefault().post(new ShowTitleBarEvent());
                }
            }
        } else if (v instanceof VideoLiveView2) {
            return mLiveGestureDetector.onTouchEvent(event);
        } else {
            return mPlaybackGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Builds the listener on first use. Portrait is 0–30° or 330° and up; landscape is 230–310°
     * and reverse landscape is 50–130°. Any other angle, including -1 when the device lies flat,
     * is ignored. After a button press, the sensor waits until the device is physically turned to
     * the forced orientation, then clears mClick and follows the sensor again.
     */
    private final void startListener() {
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int rotation) {
                    if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                        if (mClick) {
                            if (mIsLand && !mClickLand) {
                                return;
                            }
                            mClickPort = true;
                            mClick = false;
                            mIsLand = false;
                        } else {
                            if (mIsLand) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                mIsLand = false;
                                mClick = false;
                            }
                        }
                    } else if (((rotation >= 230) && (rotation <= 310)) || ((rotation >= 50) && (rotation <= 130))) {
                        if (mClick) {
                            if (!mIsLand && !mClickPort) {
                                return;
                            }
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        } else {
                            if (!mIsLand) {
                                if (rotation >= 230 && rotation <= 310) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                } else {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                }
                                mIsLand = true;
                                mClick = false;
                            }
                        }
                    }
                }
            };
        }
        mOrientationListener.enable();
    }

    private void showTitleView() {
        // Shows the title in a top snackbar with a back button at the front and a share button at
        // the end. The share button is INVISIBLE rather than GONE when sharing is off, so it keeps
        // its space. The extra buttons are added only when the snackbar view is a LinearLayout.
        TSnackbar snackbar = TSnackbar.make(mRootView, mTitle, TSnackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white1));
        textView.setTextSize(19);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        //add view
        if (snackbarView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) snackbarView;
            Button leftButton = new Button(this);                                                               //创建子Button
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25),UnitUtil.dip2px(25));
            layoutParams.gravity = Gravity.START|Gravity.CENTER_VERTICAL;                                                                        //子控件gravity属性设为start|center_vertical
            layoutParams.leftMargin = 28;    //设置左外边距
            leftButton.setLayoutParams(layoutParams);            //更新leftbutton LinearLayout布局参数，宽高为25dp
            leftButton.setBackgroundResource(R.drawable.back_icon);                                    //设置leftbutton默认背景图片
            leftButton.setOnClickListener(new View.OnClickListener() {                                                   //设置leftButton的OnClickListener监听事件
                @Override
                public void onClick(View v) {
                    onExit();
                    InteractiveClassActivity.this.finish();
                }
            });
            linearLayout.addView(leftButton,0);                                        //添加View到LinearLayout对象中

            Button rightButton = new Button(this);
            LinearLayout.LayoutParams rightlayoutparams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25),UnitUtil.dip2px(25));
            rightlayoutparams.gravity = Gravity.END|Gravity.CENTER_VERTICAL;                              //子控件gravity属性设为end|center_vertical
            rightlayoutparams.rightMargin = 28;
            rightButton.setLayoutParams(rightlayoutparams);                           //更新righbutton LinearLayout布局参数,过程与leftbutton相似
            rightButton.setBackgroundResource(R.drawable.forward_icon);
            if (mShare_enable) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
            }
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The share message is built from the config entry's share fields when the
                    // button is tapped, and marked for the circle share.
                    ServiceChatMessage.Message message = new ServiceChatMessage.Message();
                    message.mid = mUUID;
                    message.url = mShare_url;
                    message.title = mShare_title;
                    message.image = mShare_image;
                    message.summary = mShare_content;
                    message.type = mShare_ciclr_type;
                    message.isShareCircle = true;
                    new ShareDialog(InteractiveClassActivity.this, message).show();
                }
            });
            linearLayout.addView(rightButton, -1);
        }

        snackbar.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMShow(SIMShowEvent event) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mVideoPlaybackView != null) {
                mVideoPlaybackView.hideContorller();
            }

            if (mVideoLiveView != null) {
                mVideoLiveView.hideContorller();
            }

            if (mRotateIcon != null) {
                mRotateIcon.setVisibility(View.GONE);
            }
            Log.e("InteractiveClass", "Show sim");
            if (mChatView != null) {
                mChatView.setX(0);
                Rect rect = new Rect();
                mRootView.getWindowVisibleDisplayFrame(rect);
                int scrollHeight = mScrollView.getHeight();
                int y = 0;
                // The chat view's y is computed from the visible frame's bottom. When the chat's
                // portrait y lies below the scroll viewport, y = bottom − 0.4 × chatHeight +
                // overflow; for example, 1000 − 60 + (1200 − 1100) = 1040. Otherwise y = bottom −
                // 1.5 × chatHeight, so 1000 − 150 − 75 = 775.
                if (mChatViewY > scrollHeight) {
                    y = rect.bottom - (int) (ChatView.getViewHeight() * 0.4) + (int) (mChatViewY - scrollHeight);
                } else {
                    y = rect.bottom - ChatView.getViewHeight() - (int) (ChatView.getViewHeight() * 0.5);
                }
                mChatView.setY(y);
            }

            if (mLegacyChatView != null) {
                Rect rect = new Rect();
                mRootView.getWindowVisibleDisplayFrame(rect);
                // The legacy chat may not extend past the visible bottom minus 40% of 55 dp. It is
                // shortened only when its portrait height is larger than that.
                int maxHeight = rect.bottom - (int) (UnitUtil.dip2px(55) * 0.4);
                if (mLegacyChatListViewHeight > maxHeight) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLegacyChatView.getLayoutParams();
                    layoutParams.height = maxHeight;
                    mLegacyChatView.setLayoutParams(layoutParams);
                }
            }

            if (mChatListView != null) {
                mChatListView.setSelection(mChatListView.getCount() - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMHide(SIMHideEvent event) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (mRotateIcon != null) {
                mRotateIcon.setVisibility(View.VISIBLE);
            }
            Log.e("InteractiveClass", "Hide sim");
            if (mChatView != null) {
                mChatView.setX(0);
                mChatView.setY(mChatViewY);
            }


            if (mLegacyChatView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLegacyChatView.getLayoutParams();
                layoutParams.height = mLegacyChatListViewHeight;
                mLegacyChatView.setLayoutParams(layoutParams);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttachShow(ShowAttachEvent event) {
        if (mScrollView != null) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLiveVideoSize(ChangeLiveVideoSizeEvent event) {
        if (mVideoLiveView != null && mVideoLiveView.mStyle.equals("fullscreen")) {
            Log.e("ijk", "change to small");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            params.width = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
            if (mVideoLiveView.mVideoHeightScale == 0) {
                params.height = (int) (params.width / mVideoLiveView.getVideoAspectRatio());
            } else {
                params.height = (int) (params.width * mVideoLiveView.mVideoHeightScale);
            }
            if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT){
                params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - params.width;
            } else {
                params.rightMargin = 0;
            }
            mVideoLiveView.setLayoutParams(params);
            mVideoLiveView.mStyle = "small";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlaybackVideoSize(ChangePlaybackVideoSizeEvent event) {
        if (mVideoPlaybackView != null && mVideoPlaybackView.mStyle.equals("fullscreen")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            params.width = (int) (ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
            if (mVideoPlaybackView.mVideoHeightScale == 0) {
                params.height = (int) (params.width / mVideoPlaybackView.getVideoAspectRatio());
            } else {
                params.height = (int) (params.width * mVideoPlaybackView.mVideoHeightScale);
            }
            if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT){
                params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - params.width;
            } else {
                params.rightMargin = 0;
            }
            mVideoPlaybackView.setLayoutParams(params);
            mVideoPlaybackView.mStyle = "small";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTitleBar(ShowTitleBarEvent event) {
        if (!mFixedTitle) {
            showTitleView();
        }
    }

    /**
     * The keyboard counts as open when the visible frame ends more than 100 dp above the root's
     * bottom; at density 3 that is more than 300 px.
     */
    private boolean keyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - rect.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Moves a view horizontally over 500 ms. Each frame shifts it with offsetLeftAndRight by the
     * change since the previous frame (preDx holds the last value), so no layout pass runs while
     * it moves. At the end the view is laid out at its final left edge, and the right margin is
     * set to match, so the next layout keeps it there.
     */
    private void slideSurfaceView(final View view, final int fromXDelta, final int toXDelta) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromXDelta, toXDelta);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preDx = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float curValue = (Float) animation.getAnimatedValue();
                view.offsetLeftAndRight(curValue.intValue() - (int) preDx);
                preDx = curValue;
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                int l = 0;

                // A target of 0 or less means the view moved to the left side, so its left edge
                // becomes 0. Otherwise the left edge is screenWidth − viewWidth, which is the
                // right side.
                if (toXDelta <= 0) {
                    l = 0;
                } else {
                    l = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - view.getWidth();
                }

                int t = view.getTop();

                int w = view.getWidth();

                int h = view.getHeight();
                view.clearAnimation();

                view.layout(l, t, l + w, t + h);

                // A left-side view needs a right margin of screenWidth − viewWidth to stay at the
                // left under ALIGN_PARENT_RIGHT; a right-side view needs a margin of 0.
                if (toXDelta <= 1) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - view.getWidth();
                    view.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = 0;
                    view.setLayoutParams(params);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /**
     * Flings a view past a screen edge over 500 ms with an overshoot curve, then fixes it off
     * screen through its right margin and shows the matching side tab. isLive picks between the
     * live and playback tabs.
     */
    private void hideSurfaceView(final View view, final int fromXDelta, final int toXDelta, final boolean isLive) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromXDelta, toXDelta);
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preDx = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float curValue = (Float) animation.getAnimatedValue();
                view.offsetLeftAndRight(curValue.intValue() - (int) preDx);
                preDx = curValue;
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                view.clearAnimation();

                // Moving left: a right margin of screenWidth puts the view's right edge at the
                // parent's left edge, so the whole view is off screen. The left tab takes the
                // video's height, and its width is 20% of that.
                if (toXDelta <= 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivity.this);
                    view.setLayoutParams(params);
                    if (isLive) {
                        params = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
                        params.height = view.getHeight();
                        params.width = (int) (params.height * 0.2);
                        mLeftLiveIcon.setLayoutParams(params);
                        mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
                        mLeftLiveIcon.setVisibility(View.VISIBLE);
                        slideView(mLeftLiveIcon, -params.width, 0);
                    } else {
                        params = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
                        params.height = view.getHeight();
                        params.width = (int) (params.height * 0.2);
                        mLeftPlaybackIcon.setLayoutParams(params);
                        mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBright));
                        mLeftPlaybackIcon.setVisibility(View.VISIBLE);
                        slideView(mLeftPlaybackIcon, -params.width, 0);
                    }

                } else {
                    // Moving right: a right margin of −width pushes the view just past the
                    // parent's right edge. The right tab is revealed the same way, sliding in from
                    // outside the screen.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = 0 - view.getWidth();
                    view.setLayoutParams(params);
                    if (isLive) {
                        params = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
                        params.height = view.getHeight();
                        params.width = (int) (params.height * 0.2);
                        mRightLiveIcon.setLayoutParams(params);
                        mRightLiveIcon.setVisibility(View.VISIBLE);
                        slideView(mRightLiveIcon, params.width, 0);
                    } else {
                        params = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
                        params.height = view.getHeight();
                        params.width = (int) (params.height * 0.2);
                        mRightPlaybackIcon.setLayoutParams(params);
                        mRightPlaybackIcon.setVisibility(View.VISIBLE);
                        slideView(mRightPlaybackIcon, params.width, 0);
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /**
     * Slides a view in from fromXDelta to toXDelta over one second. TranslateAnimation only
     * changes how the view is drawn; its layout position is already final, and clearAnimation at
     * the end drops the transform.
     */
    private void slideView(final View view, final int fromXDelta, final int toXDelta) {
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View view) {
        // Side tabs bring their video back. The left tab sets a right margin of 70% of the screen
        // width (756 on a 1080 px screen), which places a 30%-wide view at the left edge. The
        // right tab sets 0. Rotate and back force an orientation and set the flags that make the
        // sensor listener wait.
        switch (view.getId()) {
            case LEFT_LIVE_ICON_ID:
                mLeftLiveIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                params.rightMargin = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
                mVideoLiveView.setLayoutParams(params);
                break;
            case RIGHT_LIVE_ICON_ID:
                mRightLiveIcon.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
                params.rightMargin = 0;
                mVideoLiveView.setLayoutParams(params);
                break;
            case LEFT_PLAYBACK_ICON_ID:
                mLeftPlaybackIcon.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                params.rightMargin = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivity.this) - ScreenUtil.getScreenWidth(InteractiveClassActivity.this) * 0.3);
                mVideoPlaybackView.setLayoutParams(params);
                break;
            case RIGHT_PLAYBACK_ICON_ID:
                mRightPlaybackIcon.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
                params.rightMargin = 0;
                mVideoPlaybackView.setLayoutParams(params);
                break;
            case ROTATE_ICON_ID:
                mClick = true;
                if (!mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mIsLand = true;
                    mClickLand = false;
                }
                break;
            case BACK_ICON_ID:
                mClick = true;
                if (mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsLand = false;
                    mClickPort = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets the full-screen window flag for landscape.
     */
    private void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the full-screen flag through the window attributes and also clears
     * FLAG_LAYOUT_NO_LIMITS.
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Returns the current counter and then increments it, so ids are unique within this activity.
     * The first one handed out is the initial value of mViewId.
     */
    private int genViewId() {
        return mViewId++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
        } else if (requestCode == 60) {
            Uri tempUri = null;
            if (data != null && data.getData() != null) {
                tempUri = data.getData();
            }
            if (mChatView != null) {
                mChatView.setTempUri(tempUri);
            }
        }

        if (mChatView != null && mChatView.getTempUri() != null) {
            mChatView.sendImageMsg();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePos(TimerMessageEvent event) {
        mCurPos = event.pos;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (mChatView != null) {
                outState.putParcelable("tempuri", mChatView.getTempUri());
            }
            outState.putLong("pos", mCurPos);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mTempUri = savedInstanceState.getParcelable("tempuri");
            mPrePos = savedInstanceState.getLong("pos");
        }

        if (mChatView != null) {
            mChatView.setTempUri(mTempUri);
        }
    }

    @Override
    public void onBackPressed() {
        mClick = true;
        if (mIsLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = false;
            mClickPort = false;
        } else {
            onExit();
            super.onBackPressed();
        }
    }

    private void onExit() {
        // Opens the exit scheme with an empty title, and does nothing when no exit url was
        // configured.
        if (!TextUtils.isEmpty(mOnExitUrl)) {
            Map<String, Object> remoteSchemeInfo = new HashMap<>();
            remoteSchemeInfo.put("title", "");
            SchemeParserManager.showScheme(this, mOnExitUrl, remoteSchemeInfo);
        }
    }

    private void addSendVoiceDialog() {
    }

}
