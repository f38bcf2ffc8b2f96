/*
 * Builds an interactive class screen from server data: on the first window focus it fetches the
 * course identifiers, then a list of metadata entries. genModuleHeight turns each laid-out entry
 * into a pixel height, and createModule builds a module for every recognised entry, stacking views
 * one below another inside a RelativeLayout that sits in a scroll view. Up to two video views,
 * live and playback, can float as small corner windows. They can be flung between the left and
 * right edges, tucked off-screen behind edge tabs, or tapped to full width. Rotation, from the
 * sensor listener or the rotate and back icons, swaps between a stacked portrait layout and a
 * full-screen landscape layout that hides chat-like modules. EventBus events from the modules
 * drive keyboard repositioning of the chat views, the title snackbar, shrinking a full-width video
 * and restoring a saved position.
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
import android.view.Window;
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
import com.welnoto.ischool.interactive.module.P2PCourseInfo;
import com.welnoto.ischool.interactive.module.P2PModule;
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
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.SoftInputMethodUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Serves as the voice-recording popup callback for ChatView. Its single onTouch handles both the
 * root layout and the two video views, and its single onClick handles the four edge tabs and the
 * rotate and back icons, telling them apart by view id.
 */
public class InteractiveClassActivityForTV extends ActivityBase implements
        ChatView.SendVoiceListenter, View.OnTouchListener, View.OnClickListener {

    /**
     * Container that receives every module view, video tab and rotate or back icon. Portrait
     * layout sets this activity as its touch listener; landscape layout clears it.
     */
    @BindView(R.id.root_view)
    RelativeLayout mRootView;
    /**
     * Scroll view around the stacked modules; the chat list and legacy chat touch listeners switch
     * its touch interception off and on.
     */
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.scroll_view)
    ScrollView mScrollView;

    /**
     * Highest metadata version this screen accepts. A type 1 entry whose version is greater shows
     * a low-version toast, finishes the activity and stops building modules.
     */
    private static final int CREATOR_VERSION = 201608;
    /**
     * First id returned by genViewId. Generated ids count up from here and stay above the fixed
     * icon and video ids declared below, so they never collide with them.
     */
    private static final int VIEW_ID_BEGIN = 0x7F00020;

    /**
     * Title and share settings copied from the type 1 metadata entry. The title is shown by
     * showTitleView, and the share flag decides whether its forward button is visible.
     */
    private String mTitle;
    private boolean mShare_enable;
    private String mShare_title;
    private String mShare_image;
    private String mShare_content;
    private String mShare_url;
    private int mShare_ciclr_type;

    private TextView mLabel;
    private ImageView mIcon;
    private ImageView mVoice;
    private LinearLayout mVoice_layout;
    /**
     * Set when a live video (4096) or live audio (16384) entry is built; only then does
     * createModule resend an image URI saved across recreation.
     */
    private boolean mHasLiveModule = false;
    /**
     * Guards the network loading so it starts on the first focus gain only, even though focus is
     * regained many times.
     */
    private boolean mInited = false;

    /**
     * Metadata list as returned by the server; its order decides the stacking order and the order
     * of mModuleHeights.
     */
    private List<Metadata> mMetadatas;

    /**
     * Direct references to the modules that the layout and event code must reach. Each stays null
     * when the metadata has no entry of that type, and every use checks for null.
     */
    private SlideView mSlideView = null;
    private LegacySlideView mLegacySlideView = null;
    private ChatListView mChatListView = null;
    private ChatView mChatView = null;
    private LegacyChatView mLegacyChatView = null;
    private VideoLiveView2 mVideoLiveView = null;
    private VideoPlayBackView2 mVideoPlaybackView = null;
    private InteractiveModule mInteractiveModule = null;
    private WebviewModule mWebviewModule = null;
    private RedpackModule mRedpackModule = null;
    /**
     * Every created module, visual or not, in metadata order. Rotation walks it to hide or show
     * the chat-like views, and onDestroy calls destroyModule on each one.
     */
    private List<Module> mModuleList = new ArrayList<Module>();
    /**
     * One height per laid-out metadata entry, in metadata order. genModuleHeight fills it, and
     * createModule reads it with a running index. Both methods must give a slot to exactly the
     * same types, or every later view would get the wrong height.
     */
    private List<Integer> mModuleHeights = new ArrayList<Integer>();
    private IconTextView mLeftLiveIcon = null;
    private IconTextView mRightLiveIcon = null;
    private IconTextView mLeftPlaybackIcon = null;
    private IconTextView mRightPlaybackIcon = null;
    private IconTextView mRotateIcon = null;
    private IconTextView mBackIcon = null;
    /**
     * Value read from metadata. The code treats -1 as portrait only: no rotate icon and no sensor
     * listener. Any other value is a fraction of the screen width used as the rotate icon's top
     * margin.
     */
    private double mRotateButtonY;
    /**
     * Portrait heights of the two slide views, kept so setPortrait can restore them after
     * landscape stretched the slides to the full screen.
     */
    private int mSlideViewHeight = 0;
    private int mLegacySlideViewHeight = 0;
    /**
     * Height of the window content area, measured on each focus gain. genModuleHeight gives the
     * fill entry whatever this height leaves over.
     */
    private int mParentHeight = 0;
    /**
     * Height the legacy chat view returns to when the keyboard hides. It becomes the computed fill
     * height when that view was the "*" entry.
     */
    private int mLegacyChatListViewHeight = 0;
    private boolean mIsLegacyChatListAutoHeight = false;
    /**
     * Id of the most recently stacked view. Zero means nothing is stacked yet, so the next view
     * aligns to the parent top instead of BELOW.
     */
    private int mCurrentViewId = 0;
    /**
     * When true, ShowTitleBarEvent is ignored and no title snackbar appears.
     */
    private boolean mFixedTitle;
    /**
     * Scheme opened by onExit when the user leaves the screen; empty means nothing is opened.
     */
    private String mOnExitUrl;

    /**
     * Fixed ids that let onClick switch on the tab and icon views, and let the tabs align to a
     * video view's bottom by id.
     */
    private final int LEFT_LIVE_ICON_ID = 0x7F00010;
    private final int RIGHT_LIVE_ICON_ID = 0x7F00011;
    private final int LEFT_PLAYBACK_ICON_ID = 0x7F00012;
    private final int RIGHT_PLAYBACK_ICON_ID = 0x7F00013;
    private final int ROTATE_ICON_ID = 0x7F00014;
    private final int BACK_ICON_ID = 0x7F00015;
    private int mVideoLiveViewId = 0x7F00016;
    private int mVideoPlaybackViewId = 0x7F00017;
    private int mViewId = VIEW_ID_BEGIN;
    /**
     * Anchor ids recorded when each view was stacked. Landscape clears the BELOW and ALIGN_BOTTOM
     * rules, and setPortrait puts them back from these fields. Zero means the view had no anchor
     * and was aligned to the parent top.
     */
    private int mVideoLiveBelowID = 0;
    private int mVideoPlaybackBelowID = 0;
    private int mVideoLiveBottomID = 0;
    private int mVideoPlaybackBottomID = 0;
    private int mSlideBelowID = 0;
    private int mLegacySlideBelowID = 0;
    /**
     * Resting vertical offset of ChatView inside the stack, computed by genModuleHeight. onSIMHide
     * moves ChatView back here when the keyboard closes.
     */
    private float mChatViewY = 0;

    /**
     * Voice recording dialog, created lazily by the popup callbacks and dropped by hidePopup.
     */
    private SendVoiceDialog mSendVoiceDialog = null;

    /**
     * mMasterUUID starts as the intent's uuid argument and is replaced by the server's value.
     * mUUID and mSlaveUUID come from the same reply, are passed to the metadata request, and are
     * sent again on exit.
     */
    private String mUUID;
    private String mMasterUUID;
    private String mSlaveUUID;

    /**
     * A fling counts only when the horizontal travel is more than 20 px. Any nonzero horizontal
     * speed passes the velocity check against 0.
     */
    private int verticalMinDistance = 20;// 最少滑动距离
    private int minVelocity = 0;// 最少移动速度

    /**
     * Orientation state shared by startListener, onClick and onBackPressed. mIsLand tracks the
     * current orientation. mClick marks that the last change came from a button. mClickLand and
     * mClickPort become false when a button forced landscape or portrait, so the sensor does not
     * undo that choice until the device is turned to match it.
     */
    private OrientationEventListener mOrientationListener;
    private boolean mIsLand = false;
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;
    private GestureDetector mLiveGestureDetector;
    private GestureDetector mPlaybackGestureDetector;
    /**
     * Which edge each small video sits at. Both start on the right, because the video views are
     * built with ALIGN_PARENT_RIGHT and a zero right margin.
     */
    private final static int VIDEO_VIEW_POS_LEFT = 0;
    private final static int VIDEO_VIEW_POS_RIGHT = 1;
    private int mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
    private int mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;

    private VideoLiveController mLiveVideoController;
    private VideoPlayBackController mPlaybackVideoController;

    /**
     * Gestures on the live video view, fed from onTouch through mLiveGestureDetector. A tap can
     * enlarge the small window, and a fling moves it between edges or tucks it away.
     */
    private GestureDetector.OnGestureListener mVideoLiveGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Enlarging happens only when the metadata allowed style changes; the controls toggle
            // below either way.
            if (mVideoLiveView.mCanChangeStyle) {
                if (mVideoLiveView.mStyle.equals("small")) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mVideoLiveView.getLayoutParams();
                    // Landscape fills the screen height. Portrait derives the height from the
                    // screen width: width / aspect ratio when no height scale is set, otherwise
                    // width * scale. Example: 1080 px wide at 16:9 gives 607 px, and a scale of
                    // 0.75 gives 810 px.
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        lp.height = ScreenUtil.getScreenHeight(InteractiveClassActivityForTV.this);
                    } else {
                        if (mVideoLiveView.mVideoHeightScale == 0) {
                            lp.height = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) / mVideoLiveView.getVideoAspectRatio());
                        } else {
                            lp.height = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * mVideoLiveView.mVideoHeightScale);
                        }
                    }
                    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    // A zero right margin also clears any offset from an earlier slide to the left
                    // edge, because the full-width view anchors at the right.
                    lp.rightMargin = 0;
                    mVideoLiveView.setLayoutParams(lp);

                    mVideoLiveView.mStyle = "fullscreen";
                } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                }
            }
            // Runs on every tap, so a tap on a full-width video only shows or hides its controls.
            mVideoLiveView.toggleMediaControlsVisibility();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                float arg3) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Flings act only on the small window; a full-width video ignores them.
            if (mVideoLiveView.mStyle.equals("small")) {

                //e1 开始位置
                //e2 结束位置
                //验证是左还是右
                if (e1.getX() - e2.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    // A leftward fling from the right edge slides the window across by screen
                    // width minus window width. Example: 1080 and 324 give -756 px. A leftward
                    // fling from the left edge tucks it off-screen instead. mVideoLiveViewPos
                    // changes before the animation starts.
                    if (mVideoLiveViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoLiveView, 0, -(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - mVideoLiveView.getWidth()));
                    } else {
                        // Passing true makes hideSurfaceView show the live tabs rather than the
                        // playback ones.
                        hideSurfaceView(mVideoLiveView, 0, -mVideoLiveView.getWidth(), true);
                    }

                } else if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    // Mirror of the leftward case: from the left edge the window slides back to
                    // the right edge, and from the right edge it is tucked off-screen to the
                    // right.
                    if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoLiveViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoLiveView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - mVideoLiveView.getWidth());
                    } else {
                        hideSurfaceView(mVideoLiveView, 0, mVideoLiveView.getWidth(), true);
                    }

                }
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    /**
     * Same gesture handling as the live listener, applied to the playback view and its own
     * position field. It passes false to hideSurfaceView so the playback tabs appear.
     */
    private GestureDetector.OnGestureListener mVideoPlaybackGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Enlarges a small playback window only when style changes are allowed. Landscape uses
            // the screen height, and portrait uses width / aspect ratio or width * scale.
            if (mVideoPlaybackView.mCanChangeStyle) {
                if (mVideoPlaybackView.mStyle.equals("small")) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mVideoPlaybackView.getLayoutParams();
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        lp.height = ScreenUtil.getScreenHeight(InteractiveClassActivityForTV.this);
                    } else {
                        if (mVideoPlaybackView.mVideoHeightScale == 0) {
                            lp.height = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) / mVideoPlaybackView.getVideoAspectRatio());
                        } else {
                            lp.height = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * mVideoPlaybackView.mVideoHeightScale);
                        }
                    }
                    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lp.rightMargin = 0;
                    mVideoPlaybackView.setLayoutParams(lp);

                    mVideoPlaybackView.mStyle = "fullscreen";
                } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                }
            }
            // Every tap toggles the playback controls, whatever the style.
            mVideoPlaybackView.toggleMediaControlsVisibility();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                float arg3) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only the small playback window moves. Leftward travel over 20 px goes right edge to
            // left edge, or left edge to hidden. Rightward travel does the reverse.
            if (mVideoPlaybackView.mStyle.equals("small")) {

                //e1 开始位置
                //e2 结束位置
                //验证是左还是右
                if (e1.getX() - e2.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_RIGHT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_LEFT;
                        slideSurfaceView(mVideoPlaybackView, 0, -(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - mVideoPlaybackView.getWidth()));
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, -mVideoPlaybackView.getWidth(), false);
                    }

                } else if (e2.getX() - e1.getX() > verticalMinDistance
                        && Math.abs(velocityX) > minVelocity) {
                    if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                        mVideoPlaybackViewPos = VIDEO_VIEW_POS_RIGHT;
                        slideSurfaceView(mVideoPlaybackView, 0, ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - mVideoPlaybackView.getWidth());
                    } else {
                        hideSurfaceView(mVideoPlaybackView, 0, mVideoPlaybackView.getWidth(), false);
                    }

                }
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    /**
     * The ijkplayer native libraries must be loaded before any video view is created. The
     * profiling started here is ended in onDestroy.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_interactive_class;
    }

    private Uri mTempUri = null;
    private long mPrePos = -1;
    private long mCurPos = -1;

    /**
     * Recovers the pending image URI and the playback position saved by onSaveInstanceState, then
     * reads the course uuid from the intent. Module building does not start here; it waits for the
     * first window focus.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTempUri = savedInstanceState.getParcelable("tempuri");
            mPrePos = savedInstanceState.getLong("pos");
        }

        CommandArgument commandArguments = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        // With no command argument or an empty uuid, the activity is asked to finish.
        if (commandArguments != null) {
            mMasterUUID = commandArguments.getArg("uuid", "");
        }
        if (TextUtils.isEmpty(mMasterUUID)) {
            finish();
        }

        // One detector per video view, so each keeps its own gesture state. onTouch chooses
        // between them by the touched view's class.
        mLiveGestureDetector = new GestureDetector(this, mVideoLiveGestureListener);
        mLiveGestureDetector.setIsLongpressEnabled(true);

        mPlaybackGestureDetector = new GestureDetector(this, mVideoPlaybackGestureListener);
        mPlaybackGestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * Rebuilds the layout for the new orientation. The keyboard is closed first, so its show/hide
     * handling does not act on the old layout. mIsLand is updated to match the orientation
     * actually applied.
     */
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
     * Turns the portrait stack into a full-screen landscape layout. It hides chat, detail, advert,
     * audio playback and title modules, stretches each slide view to the screen, pins the video
     * views to the bottom, notifies the interactive and red-pack modules, swaps the rotate icon
     * for the back icon and makes the window full screen.
     */
    private void setLandscapeLayout() {
        for (Module module : mModuleList) {
            if ((module instanceof ChatListView) || (module instanceof ChatView) || (module instanceof DetailView)
                    || (module instanceof LegacyChatView)
                    || (module instanceof AdvView) || (module instanceof AudioPlayBackView) || (module instanceof TitleBarView)) {
                ((View) module).setVisibility(View.GONE);
            }
        }
        // The slide loses its BELOW anchor and moves to the top. mLegacySlideBelowID keeps the
        // anchor so setPortrait can restore it.
        if (mLegacySlideView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            lp.height = ScreenUtil.getScreenHeight(this);
            lp.width = ScreenUtil.getScreenWidth(this);
            if (mLegacySlideBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mLegacySlideView.setLayoutParams(lp);
            // 有不能切换样式的视频时，幻灯片盖在最上层
            if (mVideoLiveView == null || mVideoLiveView.canChange()) {
                if (mVideoPlaybackView != null && !mVideoPlaybackView.canChange()) {
                    mLegacySlideView.bringToFront();
                    mLegacySlideView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent arg1) {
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
                    public boolean onTouch(View v, MotionEvent arg1) {
                        return true;
                    }
                });
                if (mBackIcon != null) {
                    mBackIcon.bringToFront();
                }
            }
        }
        // Same treatment as the legacy slide, using the slide view's own anchor id.
        if (mSlideView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            lp.height = ScreenUtil.getScreenHeight(this);
            lp.width = ScreenUtil.getScreenWidth(this);
            if (mSlideBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            mSlideView.setLayoutParams(lp);
            if (mVideoLiveView == null || mVideoLiveView.canChange()) {
                if (mVideoPlaybackView != null && !mVideoPlaybackView.canChange()) {
                    mSlideView.bringToFront();
                    mSlideView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent arg1) {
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
                    public boolean onTouch(View v, MotionEvent arg1) {
                        return true;
                    }
                });
                if (mBackIcon != null) {
                    mBackIcon.bringToFront();
                }
            }
        }
        // Pinned to the parent bottom with the portrait anchors cleared. A small window takes 30%
        // of the screen width, with height from the aspect ratio or scale. Full-width fills the
        // whole screen. Example: 1920 wide gives a 576 px small window, 324 px tall at 16:9.
        if (mVideoLiveView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.BELOW, 0);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            if (mVideoLiveView.mStyle.equals("small")) {
                lp.width = (int) (screenWidth * 0.3);
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoLiveView.mVideoHeightScale);
                }
            } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                lp.width = screenWidth;
                lp.height = ScreenUtil.getScreenHeight(this);
            }
            // A zero margin means the window rests at the right edge and needs no change.
            // Otherwise the margin is recomputed from the new screen width, by the side the window
            // is on and whether that side's tab is showing.
            if (lp.rightMargin != 0) {
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = 0 - lp.width;
                    } else {
                        lp.rightMargin = screenWidth - lp.width;
                    }
                } else {
                    if (mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = screenWidth;
                    } else {
                        lp.rightMargin = 0;
                    }
                }
            }
            mVideoLiveView.setLayoutParams(lp);

            // The edge tabs follow the video to the bottom. They match its height and are one
            // fifth as wide. Example: a 324 px tall video gives tabs 64 px wide.
            RelativeLayout.LayoutParams layoutLeft = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            layoutLeft.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutLeft.height = lp.height;
            layoutLeft.width = (int) (layoutLeft.height * 0.2);
            mLeftLiveIcon.setLayoutParams(layoutLeft);

            RelativeLayout.LayoutParams layoutRight = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            layoutRight.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutRight.height = lp.height;
            layoutRight.width = (int) (layoutRight.height * 0.2);
            mRightLiveIcon.setLayoutParams(layoutRight);
        }
        // Playback view gets the same landscape sizing, margin recalculation and tab placement as
        // the live view.
        if (mVideoPlaybackView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.BELOW, 0);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            if (mVideoPlaybackView.mStyle.equals("small")) {
                lp.width = (int) (screenWidth * 0.3);
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoPlaybackView.mVideoHeightScale);
                }
            } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                lp.width = screenWidth;
                lp.height = ScreenUtil.getScreenHeight(this);
            }
            if (lp.rightMargin != 0) {
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = 0 - lp.width;
                    } else {
                        lp.rightMargin = screenWidth - lp.width;
                    }
                } else {
                    if (mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = screenWidth;
                    } else {
                        lp.rightMargin = 0;
                    }
                }
            }
            mVideoPlaybackView.setLayoutParams(lp);

            RelativeLayout.LayoutParams layoutLeft = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            layoutLeft.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutLeft.height = lp.height;
            layoutLeft.width = (int) (layoutLeft.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(layoutLeft);

            RelativeLayout.LayoutParams layoutRight = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            layoutRight.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutRight.height = lp.height;
            layoutRight.width = (int) (layoutRight.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(layoutRight);
        }
        if (mInteractiveModule != null) {
            mInteractiveModule.onScreenLandspace();
        }
        if (mRedpackModule != null) {
            mRedpackModule.onScreenLandspace();
        }
        // Without the root listener, touches near the top no longer post ShowTitleBarEvent while
        // in landscape.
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
     * Reverses setLandscapeLayout. It shows the chat-like modules, returns the slides to their
     * saved heights and anchors, restacks the videos under their recorded anchors, notifies the
     * modules, swaps the back icon for the rotate icon and leaves full screen.
     */
    private void setPortrait() {
        for (Module module : mModuleList) {
            if ((module instanceof ChatListView) || (module instanceof ChatView) || (module instanceof DetailView)
                    || (module instanceof LegacyChatView)
                    || (module instanceof AdvView) || (module instanceof AudioPlayBackView) || (module instanceof TitleBarView)) {
                ((View) module).setVisibility(View.VISIBLE);
            }
        }
        // The slide gets back its measured portrait height and the BELOW rule from stacking time.
        // The touch-swallowing listener set in landscape is removed.
        if (mLegacySlideView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLegacySlideView.getLayoutParams();
            lp.height = mLegacySlideViewHeight;
            lp.width = ScreenUtil.getScreenWidth(this);
            if (mLegacySlideBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, mLegacySlideBelowID);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            mLegacySlideView.setLayoutParams(lp);
            mLegacySlideView.setOnTouchListener(null);
        }
        if (mSlideView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
            lp.height = mSlideViewHeight;
            lp.width = ScreenUtil.getScreenWidth(this);
            if (mSlideBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, mSlideBelowID);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
            mSlideView.setLayoutParams(lp);
            mSlideView.setOnTouchListener(null);
        }
        // The recorded anchor decides placement. BELOW was used for a video that cannot change
        // style, and ALIGN_BOTTOM for one overlaying the previous view. With neither, it goes at
        // the top. Full-width uses the screen width with aspect-derived height, not the full
        // screen height.
        if (mVideoLiveView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoLiveView.getLayoutParams();
            if (mVideoLiveBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, mVideoLiveBelowID);
            } else if (mVideoLiveBottomID != 0) {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveBottomID);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            if (mVideoLiveView.mStyle.equals("small")) {
                lp.width = (int) (screenWidth * 0.3);
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoLiveView.mVideoHeightScale);
                }
            } else if (mVideoLiveView.mStyle.equals("fullscreen")) {
                lp.width = screenWidth;
                if (mVideoLiveView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoLiveView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoLiveView.mVideoHeightScale);
                }
            }
            // As in landscape, a non-zero right margin is recomputed for the current screen width,
            // keeping the side and tucked state.
            if (lp.rightMargin != 0) {
                if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftLiveIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = 0 - lp.width;
                    } else {
                        lp.rightMargin = screenWidth - lp.width;
                    }
                } else {
                    if (mRightLiveIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = screenWidth;
                    } else {
                        lp.rightMargin = 0;
                    }
                }
            }
            mVideoLiveView.setLayoutParams(lp);

            // The tabs go back to aligning with the video's bottom edge by its fixed id, and are
            // resized to its new height.
            RelativeLayout.LayoutParams layoutLeft = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
            layoutLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutLeft.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            layoutLeft.height = lp.height;
            layoutLeft.width = (int) (layoutLeft.height * 0.2);
            mLeftLiveIcon.setLayoutParams(layoutLeft);

            RelativeLayout.LayoutParams layoutRight = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
            layoutRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutRight.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
            layoutRight.height = lp.height;
            layoutRight.width = (int) (layoutRight.height * 0.2);
            mRightLiveIcon.setLayoutParams(layoutRight);
        }
        // Playback view gets the same portrait restacking, sizing and tab alignment as the live
        // view.
        if (mVideoPlaybackView != null) {
            int screenWidth = ScreenUtil.getScreenWidth(this);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoPlaybackView.getLayoutParams();
            if (mVideoPlaybackBelowID != 0) {
                lp.addRule(RelativeLayout.BELOW, mVideoPlaybackBelowID);
            } else if (mVideoPlaybackBottomID != 0) {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackBottomID);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            if (mVideoPlaybackView.mStyle.equals("small")) {
                lp.width = (int) (screenWidth * 0.3);
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoPlaybackView.mVideoHeightScale);
                }
            } else if (mVideoPlaybackView.mStyle.equals("fullscreen")) {
                lp.width = screenWidth;
                if (mVideoPlaybackView.mVideoHeightScale == 0) {
                    lp.height = (int) (lp.width / mVideoPlaybackView.getVideoAspectRatio());
                } else {
                    lp.height = (int) (lp.width * mVideoPlaybackView.mVideoHeightScale);
                }
            }
            if (lp.rightMargin != 0) {
                if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT) {
                    if (mLeftPlaybackIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = 0 - lp.width;
                    } else {
                        lp.rightMargin = screenWidth - lp.width;
                    }
                } else {
                    if (mRightPlaybackIcon.getVisibility() == View.VISIBLE) {
                        lp.rightMargin = screenWidth;
                    } else {
                        lp.rightMargin = 0;
                    }
                }
            }
            mVideoPlaybackView.setLayoutParams(lp);

            RelativeLayout.LayoutParams layoutLeft = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
            layoutLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutLeft.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            layoutLeft.height = lp.height;
            layoutLeft.width = (int) (layoutLeft.height * 0.2);
            mLeftPlaybackIcon.setLayoutParams(layoutLeft);

            RelativeLayout.LayoutParams layoutRight = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
            layoutRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutRight.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
            layoutRight.height = lp.height;
            layoutRight.width = (int) (layoutRight.height * 0.2);
            mRightPlaybackIcon.setLayoutParams(layoutRight);
        }
        if (mInteractiveModule != null) {
            mInteractiveModule.onScreenPortrait();
        }
        if (mRedpackModule != null) {
            mRedpackModule.onScreenPortrait();
        }
        // Restores the root touch listener, so a press in the top fifth of the screen shows the
        // title again.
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
     * First network step. A non-zero result code shows the server message and finishes the
     * activity, and missing data shows a fixed failure toast and finishes. On success it stores
     * the three ids and chains straight to getMetadata. A transport error only shows the toast,
     * leaving the activity open with no modules.
     */
    private void getP2PInfo() {
        AppService.getInstance().getP2pMasterAsync(mMasterUUID, new AsyncCallbackWrapper<ApiDataResult<P2PCourseInfo>>() {
            @Override
            public void onComplete(ApiDataResult<P2PCourseInfo> result) {
                if (result.resultCode != 0) {
                    Toast.makeText(InteractiveClassActivityForTV.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (result.data == null) {
                    Toast.makeText(InteractiveClassActivityForTV.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // The reply replaces the intent's uuid. getMetadata and exitCourseAsync then use
                // the slave uuid and id set here.
                mMasterUUID = result.data.master_uuid;
                mSlaveUUID = result.data.slave_uuid;
                mUUID = result.data.id;
                getMetadata();
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                Toast.makeText(InteractiveClassActivityForTV.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second network step. It needs mUUID and mSlaveUUID from getP2PInfo. An error code, null data
     * or an empty list finishes the activity. Otherwise the lists are replaced with fresh ones
     * before createModule, so heights from an earlier run cannot shift the index.
     */
    private void getMetadata() {
        AppService.getInstance().getInteractiveMetadataAsync(mUUID, mSlaveUUID, new AsyncCallbackWrapper<ApiDataResult<List<Metadata>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Metadata>> result) {
                super.onComplete(result);
                if (result.resultCode != 0) {
                    Toast.makeText(InteractiveClassActivityForTV.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (result.data == null || result.data.size() == 0) {
                    Toast.makeText(InteractiveClassActivityForTV.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                mMetadatas = result.data;

                mModuleList = new ArrayList<Module>();
                mModuleHeights = new ArrayList<Integer>();
                createModule();
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                Toast.makeText(InteractiveClassActivityForTV.this, "获取学堂信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * mParentHeight is measured on every focus gain. The first gain also starts loading, so the
     * content height is known before genModuleHeight needs it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mParentHeight = getAreaHeight(this);
            if (mInited == false) {
                getP2PInfo();
                mInited = true;
            }
        }
    }

    /**
     * Height of the window's content view, read from its drawing rectangle.
     */
    private int getAreaHeight(Activity activity) {
        Rect outRect = new Rect();
        activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT)
                .getDrawingRect(outRect);
        return outRect.height();
    }

    /**
     * Computes every height first, then walks the metadata in order, building each recognised
     * type. index points at the next height slot and advances only for types that genModuleHeight
     * gave a slot. Each stacked view aligns BELOW the previous one, or to the top if it is first,
     * then takes a new id and becomes the previous view. Types without a view only initialise and
     * join mModuleList.
     */
    private void createModule() {
        genModuleHeight();

        int index = 0;
        for (Metadata metadata : mMetadatas) {

            // Type 1 carries screen settings rather than a view. Returning on a too-new version
            // stops building before any later entry is processed.
            if (1L == metadata.type) {
                if (metadata.version > CREATOR_VERSION) {
                    Toast.makeText(InteractiveClassActivityForTV.this, getString(R.string.interactive_class_low_version), Toast.LENGTH_LONG).show();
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
                //如果值为-1就说明只能竖屏观看
                if (mRotateButtonY == -1) {
                    if (mOrientationListener != null) {
                        mOrientationListener.disable();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (2L == metadata.type) {
                // Monitor view: full width, stacked height, black background with green centred
                // scrolling text.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                MonitorView view = new MonitorView(this);
                view.setLayoutParams(lp);
                view.setBackgroundColor(getResources().getColor(R.color.black));
                view.setTextColor(getResources().getColor(R.color.green1));
                view.setTextSize(14.0f);
                view.setGravity(Gravity.CENTER);
                view.setMovementMethod(ScrollingMovementMethod.getInstance());
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
            }

            else if (4L == metadata.type) {
                PlatformModule module = new PlatformModule();
                module.initModule(InteractiveClassActivityForTV.this, metadata);
                mModuleList.add(module);
            } else if (8L == metadata.type) {
                ReplayModule module = new ReplayModule();
                module.initModule(InteractiveClassActivityForTV.this, metadata);
                mModuleList.add(module);
            } else if (16L == metadata.type) {
                SysMsgModule module = new SysMsgModule();
                module.initModule(InteractiveClassActivityForTV.this, metadata);
                mModuleList.add(module);
            }

            else if (32L == metadata.type) {
                // Slide view stretched to its slot with FIT_XY. Its anchor is recorded in
                // mSlideBelowID for rotation.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mSlideBelowID = mCurrentViewId;
                }
                SlideView view = new SlideView(this);
                view.setLayoutParams(lp);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                mSlideView = view;
            } else if (64L == metadata.type) {
                // Legacy slide, centred at screen width. The same slot is read twice: for the
                // layout height here and for setViewHeight below, where index finally advances.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this),
                        mModuleHeights.get(index));
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                    mLegacySlideBelowID = mCurrentViewId;
                }
                LegacySlideView view = new LegacySlideView(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                view.setViewHeight(mModuleHeights.get(index++));
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                mLegacySlideView = view;
            } else if (128L == metadata.type) {
                // Chat list with padding and no divider or selector. Its touch listener is
                // attached after it joins the stack.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                ChatListView view = new ChatListView(this);
                view.setLayoutParams(lp);
                view.setCacheColorHint(0);
                view.setSelector(R.color.transparent);
                view.setDivider(null);
                view.setScrollContainer(true);
                view.setPadding(0, UnitUtil.dip2px(10), 0, UnitUtil.dip2px(10));
                view.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
                // Every touch closes the attachment panel and hides both video controllers. While
                // the finger is down or moving, the scroll view is told not to intercept, so the
                // list scrolls itself; ACTION_UP hands scrolling back. Returning false lets the
                // list still handle the event.
                view.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent event) {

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

                mChatListView = view;


            } else if (256L == metadata.type) {
                // ChatView takes its height slot but ignores it and wraps its content.
                // genModuleHeight also uses that slot to work out mChatViewY.
                index++;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                ChatView view = new ChatView(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                view.setSendVoiceListenter(this);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                mChatView = view;

                // Pans the window rather than resizing it when the keyboard opens. If a legacy
                // chat entry comes later, its setSoftInputMode call replaces this mode.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                mChatView.setScrollView(mScrollView);
            } else if (512L == metadata.type) {
                // Detail view stacked full width at its slot height.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                DetailView view = new DetailView(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
            } else if (1024L == metadata.type) {
                // Legacy chat stacked at its slot height. It sets its own soft input mode and gets
                // the same scroll-interception and controller-hiding touch handling as the chat
                // list, without closing the attachment panel.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                LegacyChatView view = new LegacyChatView(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);

                mLegacyChatView = view;

                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                mLegacyChatView.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0, MotionEvent event) {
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
                // Advert image stacked full width and stretched with FIT_XY.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                AdvView view = new AdvView(this);
                view.setLayoutParams(lp);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
            } else if (8192L == metadata.type) {
                // Playback video width: 30% of the screen for "small", the full screen for
                // "fullscreen", and 0 for any other style. A zero slot height becomes width *
                // videoHeightScale. Example: small on 1080 px gives 324, and a scale of 0.75 gives
                // 243.
                int width = 0;
                if (metadata.style.equals("small")) {
                    width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    width = ScreenUtil.getScreenWidth(this);
                }
                if (mModuleHeights.get(index) == 0) {
                    mModuleHeights.set(index, (int) (width * metadata.videoHeightScale));
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                        mModuleHeights.get(index++));
                // Anchored to the right edge. A video that can change style is bottom-aligned with
                // the previous view, overlaying it; one that cannot sits below it. The anchor id
                // is recorded for setPortrait either way.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    if (metadata.canChangeStyle) {
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
                        mVideoPlaybackBottomID = mCurrentViewId;
                    } else {
                        lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                        mVideoPlaybackBelowID = mCurrentViewId;
                    }
                }
                VideoPlayBackView2 view = new VideoPlayBackView2(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                view.setOnTouchListener(this);
                view.setLongClickable(true);

                // Uses the fixed playback id instead of genViewId, so the tabs and setPortrait can
                // refer to it. The next stacked view goes below the video.
                view.setId(mVideoPlaybackViewId);
                mCurrentViewId = mVideoPlaybackViewId;
                mPlaybackVideoController = new VideoPlayBackController(this);
                view.setMediaController(mPlaybackVideoController);
                mPlaybackVideoController.setAnchorView(view);
                mRootView.addView(view);
                mModuleList.add(view);

                mVideoPlaybackView = view;

                view.setBackgroundColor(getResources().getColor(R.color.transparent));

                //添加左边的手势
                RelativeLayout.LayoutParams leftLiveLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                leftLiveLp.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
                leftLiveLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLeftPlaybackIcon = new IconTextView(this);
                mLeftPlaybackIcon.setLayoutParams(leftLiveLp);
                mLeftPlaybackIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftPlaybackIcon.setGravity(Gravity.CENTER);
                mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBright));
                mLeftPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftPlaybackIcon.setTextSize(22.0f);
                mLeftPlaybackIcon.setVisibility(View.GONE);
                mLeftPlaybackIcon.setId(LEFT_PLAYBACK_ICON_ID);

                //添加右边的手势
                RelativeLayout.LayoutParams RightLiveLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                RightLiveLp.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoPlaybackViewId);
                RightLiveLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRightPlaybackIcon = new IconTextView(this);
                mRightPlaybackIcon.setLayoutParams(RightLiveLp);
                mRightPlaybackIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightPlaybackIcon.setGravity(Gravity.CENTER);
                mRightPlaybackIcon.setText(getString(R.string.icon_arrowBleft));
                mRightPlaybackIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightPlaybackIcon.setTextSize(22.0f);
                mRightPlaybackIcon.setVisibility(View.GONE);
                mRightPlaybackIcon.setId(RIGHT_PLAYBACK_ICON_ID);

                mRootView.addView(mLeftPlaybackIcon);
                mRootView.addView(mRightPlaybackIcon);
                mLeftPlaybackIcon.setOnClickListener(this);
                mRightPlaybackIcon.setOnClickListener(this);
            } else if (4096L == metadata.type) {
                // Live video: same width, height, anchoring and tab set-up as playback, using the
                // live id, controller and fields.
                mHasLiveModule = true;
                int width = 0;
                if (metadata.style.equals("small")) {
                    width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (metadata.style.equals("fullscreen")) {
                    width = ScreenUtil.getScreenWidth(this);
                }
                if (mModuleHeights.get(index) == 0) {
                    mModuleHeights.set(index, (int) (width * metadata.videoHeightScale));
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    if (metadata.canChangeStyle) {
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, mCurrentViewId);
                        mVideoLiveBottomID = mCurrentViewId;
                    } else {
                        lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                        mVideoLiveBelowID = mCurrentViewId;
                    }
                }
                VideoLiveView2 view = new VideoLiveView2(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                view.setOnTouchListener(this);
                view.setLongClickable(true);

                view.setId(mVideoLiveViewId);
                mCurrentViewId = mVideoLiveViewId;
                mLiveVideoController = new VideoLiveController(this);
                view.setMediaController(mLiveVideoController);
                mLiveVideoController.setAnchorView(view);
                mRootView.addView(view);
                mModuleList.add(view);

                mVideoLiveView = view;

                view.setBackgroundColor(getResources().getColor(R.color.transparent));

                //添加左边的手势
                RelativeLayout.LayoutParams leftLiveLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                leftLiveLp.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
                leftLiveLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mLeftLiveIcon = new IconTextView(this);
                mLeftLiveIcon.setLayoutParams(leftLiveLp);
                mLeftLiveIcon.setBackgroundResource(R.drawable.video_hide_left);
                mLeftLiveIcon.setGravity(Gravity.CENTER);
                mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
                mLeftLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mLeftLiveIcon.setTextSize(22.0f);
                mLeftLiveIcon.setVisibility(View.GONE);
                mLeftLiveIcon.setId(LEFT_LIVE_ICON_ID);

                //添加右边的手势
                RelativeLayout.LayoutParams RightLiveLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                RightLiveLp.addRule(RelativeLayout.ALIGN_BOTTOM, mVideoLiveViewId);
                RightLiveLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRightLiveIcon = new IconTextView(this);
                mRightLiveIcon.setLayoutParams(RightLiveLp);
                mRightLiveIcon.setBackgroundResource(R.drawable.video_hide_right);
                mRightLiveIcon.setGravity(Gravity.CENTER);
                mRightLiveIcon.setText(getString(R.string.icon_arrowBleft));
                mRightLiveIcon.setTextColor(getResources().getColor(R.color.white1));
                mRightLiveIcon.setTextSize(22.0f);
                mRightLiveIcon.setVisibility(View.GONE);
                mRightLiveIcon.setId(RIGHT_LIVE_ICON_ID);

                mRootView.addView(mLeftLiveIcon);
                mRootView.addView(mRightLiveIcon);
                mLeftLiveIcon.setOnClickListener(this);
                mRightLiveIcon.setOnClickListener(this);
            } else if (16384L == metadata.type) {
                // Live audio takes a slot but ignores it. It is 1 px tall with no id and no
                // stacking rule, so RelativeLayout places it at the top-left, and the next view
                // still stacks below the previous one.
                mHasLiveModule = true;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        1);
                index++;
                AudioLiveView2 view = new AudioLiveView2(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mRootView.addView(view);
                mModuleList.add(view);
            } else if (32768L == metadata.type) {
                // Audio playback stacked full width at its slot height.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                AudioPlayBackView view = new AudioPlayBackView(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
            } else if (65536L == metadata.type) {
                // Interactive, web view and red-pack modules create no view but keep references.
                // Rotation notifies the interactive and red-pack modules, and onResume calls
                // onFinish on the web view module.
                InteractiveModule module = new InteractiveModule();
                module.initModule(InteractiveClassActivityForTV.this, metadata);
                mModuleList.add(module);
                mInteractiveModule = module;
            } else if (131072L == metadata.type) {
                WebviewModule module = new WebviewModule();
                module.initModule(InteractiveClassActivityForTV.this, metadata);
                mModuleList.add(module);
                mWebviewModule = module;
            }

            else if (262144L == metadata.type) {
                // Title bar stacked full width; it is hidden in landscape along with the chat-like
                // modules.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mModuleHeights.get(index++));
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (mCurrentViewId == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    lp.addRule(RelativeLayout.BELOW, mCurrentViewId);
                }
                TitleBarView view = new TitleBarView(this);
                view.setLayoutParams(lp);
                view.initModule(InteractiveClassActivityForTV.this, metadata);
                mCurrentViewId = genViewId();
                view.setId(mCurrentViewId);
                mRootView.addView(view);
                mModuleList.add(view);
            }

            else if (524288L == metadata.type) {
                P2PModule module = new P2PModule();
                module.initModule(InteractiveClassActivityForTV.this, metadata);
                mModuleList.add(module);
            }

            else if (1048576L == metadata.type) {
                RedpackModule module = new RedpackModule();
                module.initModule(InteractiveClassActivityForTV.this, metadata);
                mModuleList.add(module);
                mRedpackModule = module;
            }

        }

        // Rotate and back icons exist only when rotation is allowed. The rotate icon sits
        // top-right with a top margin of mRotateButtonY * screen width, for example 0.45 * 1080 =
        // 486 px. The back icon sits top-left and stays hidden until landscape.
        if (mRotateButtonY != -1) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = UnitUtil.dip2px(14);
            lp.topMargin = (int) (mRotateButtonY * ScreenUtil.getScreenWidth(this));
            mRotateIcon = new IconTextView(this);
            mRotateIcon.setLayoutParams(lp);
            mRotateIcon.setGravity(Gravity.CENTER);
            mRotateIcon.setText(getString(R.string.icon_zoomin));
            mRotateIcon.setTextColor(getResources().getColor(R.color.srs_text));
            mRotateIcon.setTextSize(26.0f);
            mRotateIcon.setId(ROTATE_ICON_ID);
            mRotateIcon.setOnClickListener(this);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = UnitUtil.dip2px(14);
            lp.topMargin = UnitUtil.dip2px(12);
            mBackIcon = new IconTextView(this);
            mBackIcon.setLayoutParams(lp);
            mBackIcon.setGravity(Gravity.CENTER);
            mBackIcon.setText(getString(R.string.icon_arrowBleft));
            mBackIcon.setTextColor(getResources().getColor(R.color.black));
            mBackIcon.setTextSize(22.0f);
            mBackIcon.setId(BACK_ICON_ID);
            mBackIcon.setVisibility(View.GONE);
            mBackIcon.setOnClickListener(this);

            mRootView.addView(mRotateIcon);
            mRootView.addView(mBackIcon);
        }

        // Lets a press near the top of the screen post ShowTitleBarEvent through onTouch.
        mRootView.setOnTouchListener(this);

        // Runs on every layout pass, so the keyboard check and its event post repeat often; the
        // show and hide handlers must cope with being called repeatedly. When the keyboard is
        // shown, ChatView also takes focus.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean keyboardShown = keyboardShown(mRootView.getRootView());
                if (keyboardShown) {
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

        // A touch anywhere in the scroll view closes the attachment panel and hides both video
        // controllers. Returning false keeps normal scrolling.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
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

        //开始消息
        EventBus.getDefault().post(new StartMessageEvent(-1, 1, 0, 0));

        // mPrePos is -1 unless a position came from saved state; the event is posted only to
        // resume there.
        if (mPrePos != -1) {
            EventBus.getDefault().post(new RestorePositionEvent(mPrePos));
        }

        // A URI saved before recreation is resent as an image at the saved position, only when a
        // live module exists. It is cleared so it goes out once.
        if (mHasLiveModule == true) {
            if (mTempUri != null) {
                if (mChatView != null) {
                    mChatView.setTempUri(mTempUri);
                    mChatView.sendImageMsg(mPrePos);
                }
                mTempUri = null;
            }
        }
        // Cleared so a second build cannot restore the position again.
        mPrePos = -1;
    }

    /**
     * Lets a module ask for the pending restored image to be sent at the position it supplies.
     * Clearing mTempUri afterwards makes the send one-shot, shared with the path in createModule.
     */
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

    /**
     * Tears down every module, ends the native profiling started in beforeInit, and reports
     * leaving the course with the ids from getP2PInfo. The exit callback's result is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mModuleList != null) {
            for (Module module : mModuleList) {
                module.destroyModule();
            }
        }
        IjkMediaPlayer.native_profileEnd();
        AppService.getInstance().exitCourseAsync(mUUID, mSlaveUUID, new AsyncCallbackWrapper<>());
    }

    /**
     * Height text from metadata: any "*" means MATCH_PARENT (the fill entry), any "@" means
     * WRAP_CONTENT (the module's own default height). Anything else is parsed as a fraction of the
     * screen width, for example "0.5625" on 1080 px gives 607. Text that is not a number makes
     * Double.parseDouble throw NumberFormatException, which is not caught here.
     */
    private int getViewHeight(String height, int defaultHeight) {
        if (height.contains("*")) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (height.contains("@")) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            double d = Double.parseDouble(height);
            return (int) (d * ScreenUtil.getScreenWidth(this));
        }
    }

    /**
     * Sums the fixed heights and gives the "*" entry what mParentHeight leaves over. Example:
     * parent 1800, slide "0.5625" (607), chat list "*", chat view "0.15" (162). The fixed total is
     * 769, so the list gets 1031. ChatView's offset starts at 607 and, since the fill came before
     * it, grows to 1638. If several entries use "*", only the last gets the remainder; earlier
     * ones keep -1. The remainder is not clamped, so it goes negative when the fixed heights
     * exceed the parent.
     */
    private void genModuleHeight() {
        boolean chatview_after_fill = false; // chatview 是否在全屏区域的下面
        int fillIndex = -1; // 占满屏区域的位置
        int parentTotalHeight = 0; // 屏幕高度累加值
        for (int i = 0; i < mMetadatas.size(); i++) {
            Metadata module = mMetadatas.get(i);
            int height = getViewHeight(module.height, -1);
            if (2L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        // "@" is resolved to the module class's default height and counted in the
                        // total like any fixed height.
                        height = MonitorView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (32L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = SlideView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                mSlideViewHeight = height;
            } else if (64L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = LegacySlideView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                mLegacySlideViewHeight = height;
            } else if (128L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = ChatListView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (256L == module.type) {
                if (fillIndex != -1) {
                    chatview_after_fill = true;
                }
                // Offset before adding ChatView's own height, so it marks ChatView's top edge. It
                // excludes a fill above it, which is added at the end.
                mChatViewY = parentTotalHeight;
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = ChatView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (512L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = DetailView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (1024L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                    // Remembers that the legacy chat is the fill entry, so its keyboard-restore
                    // height becomes the computed remainder.
                    mIsLegacyChatListAutoHeight = true;
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = LegacyChatView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
                mLegacyChatListViewHeight = height;
            } else if (2048L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = AdvView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            }  else if (4096L == module.type) {
                int width = 0;
                if (module.style.equals("small")) {
                    width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (module.style.equals("fullscreen")) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                height = getViewHeight(module.height, width);
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = VideoLiveView2.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));

            } else if (8192L == module.type) {
                int width = 0;
                if (module.style.equals("small")) {
                    width = (int) (ScreenUtil.getScreenWidth(this) * 0.3);
                } else if (module.style.equals("fullscreen")) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                height = getViewHeight(module.height, width);
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = VideoPlayBackView2.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (16384L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = AudioLiveView2.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (32768L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = AudioPlayBackView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            } else if (262144L == module.type) {
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    fillIndex = mModuleHeights.size();
                } else {
                    if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        height = TitleBarView.getViewHeight();
                    }
                    parentTotalHeight += height;
                }
                mModuleHeights.add(new Integer(height));
            }
        }

        if (fillIndex != -1) {
            int fillHeight = mParentHeight - parentTotalHeight;
            mModuleHeights.set(fillIndex, fillHeight);
            if (mIsLegacyChatListAutoHeight) {
                mLegacyChatListViewHeight = fillHeight;
            }

            if (chatview_after_fill) {
                mChatViewY += fillHeight;
            }
        }
    }

    /**
     * Subscribers are registered only while resumed, matching the unregister in onPause. The
     * sensor listener restarts here unless the metadata locked portrait.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebviewModule != null) {
            mWebviewModule.onFinish();
        }
        EventBus.getDefault().register(this);

        if (mRotateButtonY != -1) {
            startListener();
        }
    }

    /**
     * Stops event delivery and sensor callbacks while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * Stops the shared audio player if it is still playing when the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayerUtil mediaPlayerUtil = MediaPlayerUtil.getInstance();
        if (mediaPlayerUtil != null && mediaPlayerUtil.isPlaying()) {
            mediaPlayerUtil.stop();
        }
    }

    /**
     * Each popup callback creates and shows the dialog on first use, then switches it to the
     * requested state.
     */
    @Override
    public void showWantToCancelPopup() {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.showWantToCancelPopup();
        } else {
            mSendVoiceDialog = new SendVoiceDialog(
                    InteractiveClassActivityForTV.this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showWantToCancelPopup();
        }
    }

    @Override
    public void showRecordingPopup() {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.showRecordingPopup();
        } else {
            mSendVoiceDialog = new SendVoiceDialog(
                    InteractiveClassActivityForTV.this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showRecordingPopup();
        }
    }

    /**
     * Dismisses the dialog and drops it, so the next recording callback creates a new one.
     */
    @Override
    public void hidePopup() {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        } else {
            mSendVoiceDialog = new SendVoiceDialog(
                    InteractiveClassActivityForTV.this);
            mSendVoiceDialog.dismiss();
            mSendVoiceDialog = null;
        }
    }

    @Override
    public void updateVoiceLevel(int level) {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.updateVoiceLevel(level);
        } else {
            mSendVoiceDialog = new SendVoiceDialog(
                    InteractiveClassActivityForTV.this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.updateVoiceLevel(level);
        }
    }

    @Override
    public void showTooShortPopup() {
        if (mSendVoiceDialog != null) {
            mSendVoiceDialog.showTooShortPopup();
        } else {
            mSendVoiceDialog = new SendVoiceDialog(
                    InteractiveClassActivityForTV.this);
            mSendVoiceDialog.show();
            mSendVoiceDialog.showTooShortPopup();
        }
    }

    /**
     * The root RelativeLayout posts ShowTitleBarEvent for a press that starts in the top fifth of
     * the screen, for example rawY below 384 on a 1920 px screen. It returns false so the touch
     * continues. Touches from other views go to the live detector for VideoLiveView2 and to the
     * playback detector otherwise.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view instanceof RelativeLayout) {
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (event.getRawY() >= 0) && (event.getRawY() < ScreenUtil.getScreenHeight(this) / 5)) {
                EventBus.getDefault().post(new ShowTitleBarEvent());
            }
            return false;
        } else {
            if (view instanceof VideoLiveView2)
                return mLiveGestureDetector.onTouchEvent(event);
            else
                return mPlaybackGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Created once and re-enabled on each resume. Readings of 0-30 or from 330 count as portrait;
     * 50-130 or 230-310 count as landscape, with 230-310 requesting LANDSCAPE and 50-130
     * REVERSE_LANDSCAPE. Readings in the gaps change nothing, and neither does -1, which the
     * listener reports when the angle cannot be determined. After a button forced landscape
     * (mClickLand false), upright readings are ignored until the device is actually turned. That
     * landscape reading sets mClickLand, clears mClick and returns control to the sensor. Forced
     * portrait works the same way through mClickPort.
     */
    private final void startListener() {
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int rotation) {
                    if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                        if (mClick) {
                            if (mIsLand && !mClickLand) return;
                            else {
                                mClickPort = true;
                                mClick = false;
                                mIsLand = false;
                            }
                        } else if (mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsLand = false;
                            mClick = false;
                        }
                    } else if (((rotation >= 230) && (rotation <= 310)) || ((rotation >= 50) && (rotation <= 130))) {
                        if (mClick) {
                            if (mIsLand || mClickPort) {
                                mClickLand = true;
                                mClick = false;
                                mIsLand = true;
                            } else return;
                        } else if (!mIsLand) {
                            if ((rotation >= 230) && (rotation <= 310)) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                }
            };
        }
        mOrientationListener.enable();
    }

    private void addSendVoiceDialog() {
    }

    /**
     * Shows the title in a top snackbar with a transparent background and one ellipsised line. If
     * the snackbar view is a LinearLayout, a back button is inserted first and a forward button
     * appended (index -1 adds at the end). The back button runs onExit and finishes. The forward
     * button is INVISIBLE rather than GONE when sharing is off, so it keeps its space. Its 28
     * margins are raw pixels.
     */
    private void showTitleView() {
        TSnackbar snackbar = TSnackbar.make(mRootView, mTitle, TSnackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white1));
        textView.setTextSize(19.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        if (view instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) view;
            Button blank = new Button(this);
            LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25), UnitUtil.dip2px(25));
            leftLayoutParams.gravity = Gravity.START | Gravity.CENTER;
            leftLayoutParams.leftMargin = 28;
            blank.setLayoutParams(leftLayoutParams);
            blank.setBackgroundResource(R.drawable.back_icon);

            blank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onExit();
                    InteractiveClassActivityForTV.this.finish();
                }
            });
            layout.addView(blank, 0);

            Button blank1 = new Button(this);
            LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(UnitUtil.dip2px(25), UnitUtil.dip2px(25));
            rightLayoutParams.gravity = Gravity.END | Gravity.CENTER;
            rightLayoutParams.rightMargin = 28;
            blank1.setLayoutParams(rightLayoutParams);
            blank1.setBackgroundResource(R.drawable.forward_icon);
            if (mShare_enable) {
                blank1.setVisibility(View.VISIBLE);
            } else {
                blank1.setVisibility(View.INVISIBLE);
            }
            layout.addView(blank1, -1);
        }

        snackbar.show();
    }

    /**
     * Keyboard shown, portrait only. Player controls and the rotate icon are hidden, and ChatView
     * is moved to sit above the keyboard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMShow(SIMShowEvent event) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //隐藏播放器的控制栏
            if (mVideoPlaybackView != null) {
                mVideoPlaybackView.hideContorller();
            }

            if (mVideoLiveView != null) {
                mVideoLiveView.hideContorller();
            }

            if (mRotateIcon != null) {
                mRotateIcon.setVisibility(View.GONE);
            }

            Log.e("Walker","Show sim");
            if (mChatView != null) {
                mChatView.setX(0);
                Rect viewRect = new Rect();
                mRootView.getWindowVisibleDisplayFrame(viewRect);
                int sh = mScrollView.getHeight();
                int y = 0;

                // If ChatView rests below the scroll view's height, it is placed so 40% of it
                // hides under the visible bottom, plus how far past the scroll height it rests.
                // Example: bottom 1100, view height 150, offset 1638, scroll height 1500 gives
                // 1100 - 60 + 138 = 1178. Otherwise it sits its own height plus half again above
                // the bottom: 1100 - 150 - 75 = 875.
                if (mChatViewY > sh) {
                    int disappear = (int) (ChatView.getViewHeight() * 0.4);//有60%显示
                    int VisiableScroll = (int) (mChatViewY - sh);//在可视范围内滑动的距离
                    y = viewRect.bottom - disappear + VisiableScroll;
                } else {
                    //全部显示在键盘上
                    int viewHeight = ChatView.getViewHeight();
                    int keyboard = (int)(viewHeight * 0.5);
                    y = viewRect.bottom - viewHeight - keyboard;
                }

                mChatView.setY(y);
            }

            // The legacy chat shrinks only when taller than the visible bottom minus 40% of 55 dp.
            // Example: density 3 gives 66 px, so with bottom 1100 the cap is 1034.
            if (mLegacyChatView != null) {
                Rect viewRect = new Rect();
                mRootView.getWindowVisibleDisplayFrame(viewRect);
                int keyboard = (int)(UnitUtil.dip2px(55) * 0.4);
                int finalHeight = viewRect.bottom - keyboard;

                if (mLegacyChatListViewHeight > finalHeight) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLegacyChatView.getLayoutParams();
                    lp.height = finalHeight;
                    mLegacyChatView.setLayoutParams(lp);
                }
            }

            // Jumps the chat list to its last item.
            if (mChatListView != null) {
                mChatListView.setSelection(mChatListView.getCount() - 1);
            }
        }
    }

    /**
     * Keyboard hidden, portrait only. The rotate icon returns, ChatView goes back to its resting
     * offset, and the legacy chat gets back its saved height.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSIMHide(SIMHideEvent event) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mRotateIcon != null) {
                mRotateIcon.setVisibility(View.VISIBLE);
            }

            Log.e("Walker","Hide sim");
            if (mChatView != null) {
                mChatView.setX(0);
                mChatView.setY(mChatViewY);
            }

            if (mLegacyChatView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLegacyChatView.getLayoutParams();
                lp.height = mLegacyChatListViewHeight;
                mLegacyChatView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Scrolls to the bottom after 500 ms. The handler is created on the main thread, where this
     * subscriber runs, so the delayed scroll also runs there.
     */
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

    /**
     * Shrinks a full-width live video back to the small window on its current side. Example: 1080
     * px gives width 324, and on the left side rightMargin becomes 756.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLiveVideoSize(ChangeLiveVideoSizeEvent event) {
        if (mVideoLiveView != null && mVideoLiveView.mStyle.equals("fullscreen")) {
            Log.e("ijk", "change to small");
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mVideoLiveView.getLayoutParams();
            lp.width = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * 0.3);
            if (mVideoLiveView.mVideoHeightScale == 0)
                lp.height = (int)(lp.width / mVideoLiveView.getVideoAspectRatio());
            else
                lp.height = (int)(lp.width * mVideoLiveView.mVideoHeightScale);
            if (mVideoLiveViewPos == VIDEO_VIEW_POS_LEFT)
                lp.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - lp.width;
            else
                lp.rightMargin = 0;
            mVideoLiveView.setLayoutParams(lp);

            mVideoLiveView.mStyle = "small";
        }
    }

    /**
     * Same shrink for the playback video, using its own side field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlaybackVideoSize(ChangePlaybackVideoSizeEvent event) {
        if (mVideoPlaybackView != null && mVideoPlaybackView.mStyle.equals("fullscreen")) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mVideoPlaybackView.getLayoutParams();
            lp.width = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * 0.3);
            if (mVideoPlaybackView.mVideoHeightScale == 0)
                lp.height = (int)(lp.width / mVideoPlaybackView.getVideoAspectRatio());
            else
                lp.height = (int)(lp.width * mVideoPlaybackView.mVideoHeightScale);
            if (mVideoPlaybackViewPos == VIDEO_VIEW_POS_LEFT)
                lp.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - lp.width;
            else
                lp.rightMargin = 0;
            mVideoPlaybackView.setLayoutParams(lp);

            mVideoPlaybackView.mStyle = "small";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTitleBar(ShowTitleBarEvent event) {
        if (mFixedTitle == false) {
            showTitleView();
        }
    }

    /**
     * Treats the keyboard as shown when the root's bottom is more than 100 dp below the visible
     * frame's bottom. Example: density 3 gives 300 px, so a root bottom of 1920 against a frame
     * bottom of 1100 counts.
     */
    private boolean keyboardShown(View rootView) {
        int defaultKeyboardHeightDP = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        boolean isShown = heightDiff > dm.density * defaultKeyboardHeightDP;
        return isShown;
    }

    /**
     * Moves the view linearly over 500 ms. Each frame offsets it by the change since the last
     * frame, which moves it without a layout pass. At the end it is laid out flush with the left
     * edge (endDx <= 0) or the right edge. Its right margin is then set to match, so the next
     * layout keeps it there: screen width minus view width on the left, 0 on the right.
     */
    private void slideSurfaceView(final View view, int startDx, final int endDx) {
        ValueAnimator animator = ValueAnimator.ofFloat(startDx, endDx);
        animator.setInterpolator(new LinearInterpolator());    // 设置插值器
        animator.setDuration(500); // 执行时间
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preDx = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float dx = (Float) animation.getAnimatedValue();

                view.offsetLeftAndRight(dx.intValue() - (int) preDx);
                preDx = dx;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int left = 0;
                if (endDx <= 0) {
                    left = 0;
                } else {
                    left = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - view.getWidth();
                }
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                view.clearAnimation();
                view.layout(left, top, left + width, top + height);
                if (endDx <= 1) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - view.getWidth();
                    view.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = 0;
                    view.setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Pushes the view past an edge with an overshoot, then parks it there through its right
     * margin. Leftward uses the screen width, putting its right edge at 0. Rightward uses minus
     * its width, putting its left edge at the screen width. The matching tab is then sized to the
     * video's height, one fifth as wide, shown, and slid in from outside. isLive chooses the live
     * or playback tabs.
     */
    private void hideSurfaceView(final View view, int startDx, final int endDx, final boolean isLive) {
        ValueAnimator animator = ValueAnimator.ofFloat(startDx, endDx);
        animator.setInterpolator(new OvershootInterpolator());    // 设置插值器
        animator.setDuration(500); // 执行时间
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float preDx = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float dx = (Float) animation.getAnimatedValue();

                view.offsetLeftAndRight(dx.intValue() - (int) preDx);
                preDx = dx;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                if (endDx <= 0) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this);
                    view.setLayoutParams(lp);

                    if (isLive) {
                        RelativeLayout.LayoutParams layoutLeft = (RelativeLayout.LayoutParams) mLeftLiveIcon.getLayoutParams();
                        layoutLeft.height = view.getHeight();
                        layoutLeft.width = (int) (layoutLeft.height * 0.2);
                        mLeftLiveIcon.setLayoutParams(layoutLeft);
                        mLeftLiveIcon.setText(getString(R.string.icon_arrowBright));
                        mLeftLiveIcon.setVisibility(View.VISIBLE);
                        slideView(mLeftLiveIcon, -layoutLeft.width, 0);
                    } else {
                        RelativeLayout.LayoutParams layoutLeft = (RelativeLayout.LayoutParams) mLeftPlaybackIcon.getLayoutParams();
                        layoutLeft.height = view.getHeight();
                        layoutLeft.width = (int) (layoutLeft.height * 0.2);
                        mLeftPlaybackIcon.setLayoutParams(layoutLeft);
                        mLeftPlaybackIcon.setText(getString(R.string.icon_arrowBright));
                        mLeftPlaybackIcon.setVisibility(View.VISIBLE);
                        slideView(mLeftPlaybackIcon, -layoutLeft.width, 0);
                    }
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    lp.rightMargin = 0 - view.getWidth();
                    view.setLayoutParams(lp);

                    if (isLive) {
                        RelativeLayout.LayoutParams layoutRight = (RelativeLayout.LayoutParams) mRightLiveIcon.getLayoutParams();
                        layoutRight.height = view.getHeight();
                        layoutRight.width = (int) (layoutRight.height * 0.2);
                        mRightLiveIcon.setLayoutParams(layoutRight);
                        mRightLiveIcon.setVisibility(View.VISIBLE);
                        slideView(mRightLiveIcon, layoutRight.width, 0);
                    } else {
                        RelativeLayout.LayoutParams layoutRight = (RelativeLayout.LayoutParams) mRightPlaybackIcon.getLayoutParams();
                        layoutRight.height = view.getHeight();
                        layoutRight.width = (int) (layoutRight.height * 0.2);
                        mRightPlaybackIcon.setLayoutParams(layoutRight);
                        mRightPlaybackIcon.setVisibility(View.VISIBLE);
                        slideView(mRightPlaybackIcon, layoutRight.width, 0);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Plays a 1 s horizontal slide from startDx to endDx. Example: a 64 px left tab starts at -64
     * and arrives at 0. The animation is cleared at the end so the view stays where its layout
     * puts it.
     */
    private void slideView(final View view, int startDx, int endDx) {
        TranslateAnimation ta = new TranslateAnimation(startDx, endDx, 0, 0);
        ta.setInterpolator(new LinearInterpolator());
        ta.setDuration(1000);
        ta.setAnimationListener(new Animation.AnimationListener() {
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
        view.startAnimation(ta);
    }

    /**
     * Tab taps hide the tab and bring the tucked video back to its side. Left uses a right margin
     * of screen width minus 30% of it, for example 1080 - 324 = 756, and right uses 0. The rotate
     * and back icons force landscape or portrait and set mClick with the matching flag, so the
     * sensor listener keeps that choice until the device is turned to match.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case LEFT_LIVE_ICON_ID:
                mLeftLiveIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mVideoLiveView.getLayoutParams();
                lp.rightMargin  = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * 0.3);
                mVideoLiveView.setLayoutParams(lp);
                break;
            case RIGHT_LIVE_ICON_ID:
                mRightLiveIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)mVideoLiveView.getLayoutParams();
                lp1.rightMargin  = 0;
                mVideoLiveView.setLayoutParams(lp1);
                break;
            case LEFT_PLAYBACK_ICON_ID:
                mLeftPlaybackIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)mVideoPlaybackView.getLayoutParams();
                lp2.rightMargin  = (int)(ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) - ScreenUtil.getScreenWidth(InteractiveClassActivityForTV.this) * 0.3);
                mVideoPlaybackView.setLayoutParams(lp2);
                break;
            case RIGHT_PLAYBACK_ICON_ID:
                mRightPlaybackIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)mVideoPlaybackView.getLayoutParams();
                lp3.rightMargin  = 0;
                mVideoPlaybackView.setLayoutParams(lp3);
                break;
            case ROTATE_ICON_ID:
                mClick = true;
                if (mIsLand == false) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mIsLand = true;
                    mClickLand = false;
                }
                break;
            case BACK_ICON_ID:
                mClick = true;
                if (mIsLand == true) {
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
     * Hides the status bar for landscape.
     */
    private void fullScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the full-screen flag and layout-no-limits for portrait.
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow()
                .getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Post-increment: the first call returns VIEW_ID_BEGIN, and each later call returns one more.
     */
    private int genViewId()
    {
        return mViewId++;
    }

    /**
     * Request codes matched in onActivityResult for the gallery and camera results.
     */
    private static final int CAMERA_REQUEST_CODE = 50;
    private static final int GALLERY_REQUEST_CODE = 60;

    /**
     * A gallery result stores its URI in ChatView, and a missing one stores null. A cancelled
     * camera result returns without sending. A camera result that is not cancelled reads no URI
     * from the intent; whatever ChatView already holds is sent. Every path that reaches the end,
     * including unknown request codes, sends ChatView's current URI if it has one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        switch (requestCode) {
            case GALLERY_REQUEST_CODE:
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (mChatView != null) {
                    mChatView.setTempUri(uri);
                }
                break;
            case CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                break;
            default:
                break;
        }
        if (mChatView != null) {
            if (mChatView.getTempUri() != null) {
                mChatView.sendImageMsg();
            }
        }
    }

    /**
     * Latest position from timer events, saved in onSaveInstanceState so a recreated activity can
     * restore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePos(TimerMessageEvent event) {
        mCurPos = event.pos;
    }

    /**
     * Saves ChatView's pending image URI and the last timer position before the default state
     * saving.
     */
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

    /**
     * On a recreated activity this runs before the modules are built, so mChatView is still null.
     * The values then wait in the fields for createModule to use.
     */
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

    /**
     * In landscape, back returns to portrait and marks it button-forced, leaving the screen open.
     * In portrait, it opens the exit scheme and then performs the default back action.
     */
    @Override
    public void onBackPressed() {
        mClick = true;
        if (mIsLand == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = false;
            mClickPort = false;
        } else {
            onExit();
            super.onBackPressed();
        }
    }

    /**
     * Opens the exit scheme from metadata with an empty title; an empty or unset URL opens
     * nothing.
     */
    private void onExit() {
        if (!TextUtils.isEmpty(mOnExitUrl)) {
            Map<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("title", "");
            SchemeParserManager.showScheme(this, mOnExitUrl, bundle);
        }
    }
}
