/*
 * Runs the home screen of the school app. On start it sets up crash reporting, face liveness,
 * analytics and one vendor push channel, sizes the status bar, drawer and banner, then loads the
 * selected class, the user's profile, a horizontal strip of recent chats and a list of menu cards.
 * HomePresenter does the loading and reports back through the HomeContract.View methods here.
 * mGroupId picks which class's menus onRefresh loads, and mMenuModels holds the last menus so
 * unread-uid results can mark red dots on them. Changing the avatar runs through selectPhoto, the
 * camera or album, onActivityResult, a crop step and then the presenter upload, which ends in
 * setUserAvatarSuccess.
 */
package com.welnoto.ischool.mvp.module.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hkyc.shouxinteacher.ischool.R;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.push.HmsMessaging;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.push.PushClient;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.welnoto.ischool.App;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.ChatPermissionActivity;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.base.RecyclerViewDivider;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.WrapContentLinearLayoutManager;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.membermanage.MemberManageActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity;
import com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity;
import com.welnoto.ischool.mvp.module.mychild.list.MyChildListActivity;
import com.welnoto.ischool.receiver.HWMessageService;
import com.welnoto.ischool.receiver.HonorPushService;
import com.welnoto.ischool.receiver.MIPushReceiver;
import com.welnoto.ischool.receiver.OppoCompatiblePushService;
import com.welnoto.ischool.receiver.VivoPushReceiver;
import com.welnoto.ischool.util.AndroidWorkaround;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.HomeItemTitleView;
import com.welnoto.ischool.view.HomeNavMenuView;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.ListEmptyView;
import com.welnoto.ischool.view.PrivacyDialog;
import com.welnoto.ischool.view.SelectDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends ActivityBase implements OnRefreshListener, HomeContract.View {
    /**
     * Request code used when opening UserInfoActivity; when it returns, onActivityResult reloads
     * the profile views through setUserInfo.
     */
    public static final int REQUEST_USER_INFO = 123;

    /**
     * Banner height as a fraction of screen width; a 1080 px wide screen gives a 432 px tall
     * banner.
     */
    private static final double BANNER_RATIO = 0.4;
    /**
     * Bundle key under which an ArrayList copy of groups is saved and later read back in init.
     */
    private static final String SAVE_STATE_GROUPS = "groups";
    /**
     * Bundle key for the saved camera output uri.
     */
    private static final String SAVE_STATE_TEMP_URI = "tempuri";
    /**
     * Bundle key for the saved crop output uri.
     */
    private static final String SAVE_STATE_ZOOM_URI = "zoomuri";
    private static final String TAG = "HomeActivity";
    /**
     * Broadcast action that LogoutReceiver listens for; receiving it finishes this activity.
     */
    public static final String LOGOUT_ACTION = "com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION";

    @BindView(R.id.statusbar)
    LinearLayout mLayoutStatusBar;
    @BindView(R.id.bottom_bar)
    TextView mBottomText;
    @BindView(R.id.banner)
    Banner mBanner;
    @BindView(R.id.msg_title)
    HomeItemTitleView mMsgTitle;
    @BindView(com.welnoto.ischool.R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(com.welnoto.ischool.R.id.nav_iv_avatar_bg)
    AppCompatImageView mNavIvAvatarBg;
    @BindView(com.welnoto.ischool.R.id.nav_iv_avatar)
    CircleImageView mNavIvAvatar; //侧拉页中的头像
    @BindView(com.welnoto.ischool.R.id.nav_tv_name)
    TextView mNavTvName; //侧拉页中的用户姓名
    @BindView(com.welnoto.ischool.R.id.nav_tv_sign)
    TextView mNavTvSign; //用户签名
    @BindView(com.welnoto.ischool.R.id.nav_menu_member_manage)
    HomeNavMenuView mMenuMemberManage;
    @BindView(com.welnoto.ischool.R.id.nav_menu_my_child)
    HomeNavMenuView mMenuMyChild;
    @BindView(com.welnoto.ischool.R.id.nav_menu_image_capture)
    HomeNavMenuView mMenuImageCapture;
    @BindView(com.welnoto.ischool.R.id.tv_title)
    TextView mTvTitle; //切换班级时显示在中央的文本
    @BindView(com.welnoto.ischool.R.id.nav_btn_scanner)
    LinearLayout mLayoutScanner; //侧拉页中的扫描按钮
    @BindView(com.welnoto.ischool.R.id.line)
    View mLineView;
    @BindView(com.welnoto.ischool.R.id.iv_avatar)
    CircleImageView mIvAvatar; //中部头像
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.emptyView)
    ListEmptyView mEmptyView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(com.welnoto.ischool.R.id.recyclerView_msg)
    RecyclerView mRecyclerViewMsg;
    @BindView(com.welnoto.ischool.R.id.titleView)
    RelativeLayout mTitleView;
    @BindView(com.welnoto.ischool.R.id.navigationView)
    RelativeLayout mNavLayout;
    @BindView(com.welnoto.ischool.R.id.tv_iconText)
    IconTextView mTvIcon;
    @BindView(com.welnoto.ischool.R.id.tv_msg_empty)
    TextView mTvMsgEmpty;
    /**
     * Menu card adapter; it only gets data through setUnreadMessageUids, which sends the full
     * mMenuModels, and through setNoMenu, which sends null.
     */
    private HomeCategoryAdapter mAdapter;
    /**
     * Created in beforeInit and set to null in onDestroy; the receivers, the refresh listener and
     * the click handlers all call it.
     */
    private HomePresenter mPresenter;
    /**
     * Created in init; takePicture and selectFromAlbum use it to ask for the camera and storage
     * permissions.
     */
    protected RxPermissions rxPermissions;

    /**
     * Output uri returned by PhotoUtil.camera. The photo result case crops it, and it is kept in
     * the saved state so it is still known if the activity is recreated before the camera returns.
     */
    private Uri tempuri;
    /**
     * Output uri of the crop step; the crop result case reads the final image from it before
     * uploading.
     */
    private Uri zoomuri;

    /**
     * Written to and read back from the saved instance state bundle.
     */
    private List<Group> groups = new ArrayList<Group>();
    /**
     * Classes delivered by setGroupList, filled in place. It backs the class switch dialog, and
     * while it is empty a tap on the title only shows a warning.
     */
    private List<Group> mGroupsList;
    private LoginUser loginUser;
    /**
     * Id of the class whose menus onRefresh loads; 0 when no class is selected, as set by
     * setNoClassData.
     */
    private long mGroupId = 0;
    /**
     * Backing list of mMsgAdapter. setNewMessage refills it in place so the adapter keeps the same
     * list object.
     */
    private List<RecentContact> mMsgList = new ArrayList<>();
    /**
     * Registered for the UpdateMainPage push event; each event reloads the recent-chat strip and
     * the unread menu uids.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.getNewMessage();
            mPresenter.getUnreadMessageUids();
        }
    };
    /**
     * Last menu data from setMenuData, kept so setUnreadMessageUids can set showRed on each item
     * before handing the list to the adapter.
     */
    private List<NewMenuModel> mMenuModels = new ArrayList<>();
    private LogoutReceiver mLogoutReceiver;
    private BaseRecyclerAdapter<RecentContact> mMsgAdapter;
    /**
     * Children of the parent account, filled by setChildInfoList; its size decides what the
     * my-child drawer entry opens.
     */
    private List<NewChildInfo> mNewChildInfoList;
    /**
     * Starts crash reporting and tags reports with the last login name, but only when that name is
     * not empty.
     */
    private void initBugly(){
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext());
        String name = AppConfig.getInstance().getLastLoginUserName();
        if (!TextUtils.isEmpty(name)) {
            CrashReport.setUserId(name);
        }
    }

    /**
     * Registers the face SDK licence, then reads its config, turns on a random order of liveness
     * actions and sets cropFaceValue to 800 before writing the config back.
     */
    private void initBaiduFaceLiving(){
        //百度活体样例验证授权信息注册：
        FaceSDKManager.getInstance().initialize(this, "YOUR_BAIDU_FACE_LICENSE_ID",
                "idl-license.face-android");
        //设置活检方法
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        faceConfig.setLivenessRandom(true);
        faceConfig.cropFaceValue = 800;

        FaceSDKManager.getInstance().setFaceConfig(faceConfig);
    }

    /**
     * Starts analytics and signs the profile in with the current user's uid as a string. A null
     * current user would throw here, and the catch in init would swallow the exception.
     */
    private void initUMeng(){
        UMConfigure.init(App.getAppContext(), "YOUR_UMENG_APP_KEY", "ischool", 1, "");
        // id为后台用户id
        MobclickAgent.onProfileSignIn("" + AppService.getInstance().getCurrentUser().uid);

        // Pages are collected automatically, so no manual page start or end calls are needed.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initPushService() throws Exception {
        // OPPO推送服务
        HeytapPushManager.init(getApplicationContext(), false);

        // Channels are picked in a fixed order: EMUI uses HMS, Honor uses Honor push, vivo uses the vivo client, a device
        // passing the Heytap check uses Heytap, and all others fall back to Mi push. The 5-second
        // timer in init tests the same chain, so both places must change together.
        if (OSUtil.isEmUi()) {
            // On HMS only auto init is enabled here; the token is read later, by the delayed timer
            // in init.
            HmsMessaging.getInstance(getApplicationContext()).setAutoInitEnabled(true);
        } else if (OSUtil.isHonor()) {
            // Honor push is started here; its token is set later by HonorPushService from the
            // timer in init.
            HonorPushClient.getInstance().init(getApplicationContext(), true);
        } else if (OSUtil.isVivo()){
            // The vivo client is only initialised here; push is turned on, and the token set, in
            // the timer in init.
            PushClient.getInstance(getApplicationContext()).initialize();
        } else if(HeytapPushManager.isSupportPush()){
            //注册接口
            //"AppKey","AppSecret"
            HeytapPushManager.register(getApplicationContext(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new ICallBackResultService() {
                @Override
                public void onRegister(int i, String s) {
                    // Only registration is logged, with the id and state code; the other Heytap
                    // callbacks do nothing.
                    Log.w("OppoPushService", "Register id:" + s + "(state:" + i + ")");
                }

                @Override
                public void onUnRegister(int i) {
                }

                @Override
                public void onGetPushStatus(int i, int i1) {

                }

                @Override
                public void onGetNotificationStatus(int i, int i1) {

                }

                @Override
                public void onSetPushTime(int i, String s) {

                }
            });
        } else {
            // Fallback channel: after registering, a logger is installed so the Mi push SDK's
            // messages go to Logcat under the IMPushLogger tag.
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");

            LoggerInterface newLogger = new LoggerInterface() {
                private String TAG = "IMPushLogger";
                @Override
                public void setTag(String s) {
                }

                @Override
                public void log(String s) {
                    Log.d(TAG, s);
                }

                @Override
                public void log(String s, Throwable throwable) {
                    Log.e(TAG, s + " error message: " + throwable.getMessage());
                }
            };
            // Installs the logger built above; setTag is ignored, so every line uses the fixed
            // tag.
            Logger.setLogger(this, newLogger);
        }
    }

    /**
     * Saves both photo uris and the groups, so an avatar change in progress and the class list can
     * be restored in init after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVE_STATE_TEMP_URI, tempuri);
        outState.putParcelable(SAVE_STATE_ZOOM_URI, zoomuri);
        // Copying into an ArrayList gives putSerializable a Serializable list whatever List type
        // groups holds.
        outState.putSerializable(SAVE_STATE_GROUPS, new ArrayList<>(groups));
    }

    /**
     * Creates the child and group lists and the presenter, which init and the View callbacks use,
     * then subscribes the presenter.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        mNewChildInfoList = new ArrayList<>();
        mGroupsList = new ArrayList<>();
        mPresenter = new HomePresenter(this);
        mPresenter.subscribe();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The four SDK set-ups share one try block, so an exception in any one skips all later
        // ones, while init still goes on to build the UI.
        try {
            initPushService();

            initBugly();

            initBaiduFaceLiving();

            initUMeng();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Bound to this activity so permission requests can be made from the photo actions.
        rxPermissions = new RxPermissions(HomeActivity.this);
        // 状态栏高度
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up the spacer view takes the real status bar height, because
            // translucentStatusBar returns true.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLayoutStatusBar.getLayoutParams();
            layoutParams.height = ScreenUtil.getStatusBarHeight(this);
            mLayoutStatusBar.setLayoutParams(layoutParams);
        }

        // 开启推送服务
        NettyPushService.start(this);
        // Sets the runtime main-initialised flag the first time; once set it is left as it is.
        if (!RuntimeConfig.getInstance().getMainInited()) {
            RuntimeConfig.getInstance().setMainInited(true);
        }
        // After recreation these values replace the defaults, so the photo result cases in
        // onActivityResult can still find tempuri and zoomuri.
        if (savedInstanceState != null) {
            groups = (List<Group>) savedInstanceState.getSerializable(SAVE_STATE_GROUPS);
            tempuri = savedInstanceState.getParcelable(SAVE_STATE_TEMP_URI);
            zoomuri = savedInstanceState.getParcelable(SAVE_STATE_ZOOM_URI);
        }
        // 适配Android虚拟导航栏
        if (AndroidWorkaround.checkDeviceHasNavigationBar(HomeActivity.this)) {
            // Applied only when the device has an on-screen navigation bar, so the content area
            // can be adjusted for it.
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
        }

        //隐藏扫一扫功能
        if (ProjectVersion.isCMHSCHOOL()){
            // CMHSCHOOL builds hide the scanner entry in the drawer.
            mLayoutScanner.setVisibility(View.GONE);
        }
        // Drawer width must be set before the drawer is first opened; see updateNavWidth for the
        // numbers.
        updateNavWidth();
        checkVersionFunc();

        // Pull to refresh, and every autoRefresh call, lead to onRefresh, which loads menus for
        // mGroupId and the recent chats.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshHeader(new PhoenixHeader(this));
        mRefreshLayout.setPrimaryColorsId(com.welnoto.ischool.R.color.blue);

        mAdapter = new HomeCategoryAdapter(this);
        // A wrap-content layout manager with a 10 dp divider in divider_color between the menu
        // cards.
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 0,
                ScreenUtil.dip2px(this, 10.0F), ResourceHelper.getColor(com.welnoto.ischool.R.color.divider_color)));
        mRecyclerView.setAdapter(mAdapter);

        //设置图片加载器
        mBanner.setImageLoader(new BannerGlideImageLoader());
        // Banner height is screen width times BANNER_RATIO, cut to an int; for example 720 px wide
        // gives 288 px.
        int bannerHeight = (int) (ScreenUtil.getScreenWidth(this) * BANNER_RATIO);
        ViewGroup.LayoutParams params = mBanner.getLayoutParams();
        params.height = bannerHeight;
        mBanner.setLayoutParams(params);

        //设置当前班级信息
        setGroupInfo();
        //设置用户信息侧拉页和中部
        setUserInfo();
        //自定义New message View
        initNewMsgView();
        //注册消息接收器
        registerReceiver();
        //注册登出广播接收器
        registerLogoutReceiver();
        //获取儿童信息列表
        if (ProjectVersion.isParent()) {
            // Only the parent build loads children. The result arrives in setChildInfoList, and
            // the my-child drawer entry reads that list.
            mPresenter.getChildInfoListAsync(1);
        }

        //延迟5秒获取推送厂商的通道标识
        Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    //设置华为推送厂商的请求标识
                    if (OSUtil.isEmUi()) {
                        // Runs on the main thread 5 seconds after init. Each branch asks the
                        // matching vendor service or receiver to set the push token for its
                        // channel.
                        HWMessageService.Companion.setToken();
                    } else if (OSUtil.isHonor()) {
                        HonorPushService.Companion.setToken();
                    } else if(OSUtil.isVivo()){
                        // For vivo the token is set only in the turnOnPush callback, after push
                        // has been switched on.
                        PushClient.getInstance(App.getAppContext()).turnOnPush(state -> VivoPushReceiver.setToken());
                    } else if (HeytapPushManager.isSupportPush()){
                        OppoCompatiblePushService.setToken();
                    } else {
                        //设置小米的推送厂商的请求标识
                        MIPushReceiver.setToken();
                    }
                });

        // Three cases: a set display flag always shows the dialog. An empty app-level version, as
        // on first run, saves the network version as the user's device version, network version
        // and app version with no dialog. Otherwise the dialog shows only when the device version
        // differs from the network version, so device "2" and network "3" show it.
        String devicePrivacyVersion = UserConfig.getCurrentUserInstance().getDevicePrivacyVersion();
        String networkPrivacyVersion = UserConfig.getCurrentUserInstance().getNetworkPrivacyVersion();
        String privacyVersion = AppConfig.getInstance().getPrivacyVersion();
        if(AppConfig.getInstance().getPrivacyDisplay()){
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            privacyDialog.show();
        }else if(privacyVersion.isEmpty()){
            // The device version is also set to the network version, so the comparison in the last
            // branch matches on later launches until the network version changes.
            UserConfig.getCurrentUserInstance().setDevicePrivacyVersion(networkPrivacyVersion);
            UserConfig.getCurrentUserInstance().setNetworkPrivacyVersion(networkPrivacyVersion);
            UserConfig.getCurrentUserInstance().save();
            AppConfig.getInstance().setPrivacyVersion(networkPrivacyVersion);
        } else {
            if(!devicePrivacyVersion.equals(networkPrivacyVersion)){
                PrivacyDialog privacyDialog = new PrivacyDialog(this);
                privacyDialog.show();
            }
        }
        // Shown after the privacy check; this can stack a second dialog on the privacy dialog.
        showWhiteListTip();
    }

    /**
     * Shows the chat permission hint at most once. The flag is cleared and saved right after the
     * dialog appears, so it will not show again whichever button is pressed.
     */
    private void showWhiteListTip(){
        if(AppConfig.getInstance().getShowWhiteListTip()) {
            AlertDialog alertDialog = new AlertDialog(this).builder();
            alertDialog.setTitle(getString(com.welnoto.ischool.R.string.home_dialog_show_title))
                    .setMsg(getString(com.welnoto.ischool.R.string.home_dialog_show_message));
            // Cancel only shows a long toast; confirm opens ChatPermissionActivity.
            alertDialog.setNegativeButton("", v -> {
                ToastyUtil.showNormalLong(getString(com.welnoto.ischool.R.string.home_dialog_cancel_tip));
            }).setPositiveButton("", v -> {
                startActivity(new Intent(this, ChatPermissionActivity.class));
            }).show();
            AppConfig.getInstance().setShowWhiteListTip(false);
            AppConfig.getInstance().save();

        }
    }

    /**
     * The receiver's listener finishes this activity on LOGOUT_ACTION; unregisterReceiver removes
     * it in onDestroy.
     */
    private void registerLogoutReceiver() {
        mLogoutReceiver = new LogoutReceiver();
        mLogoutReceiver.setLogoutListener(() -> finish());
        BroadcastUtil.registerReceiver(mLogoutReceiver, new IntentFilter(LOGOUT_ACTION));
    }

    /**
     * Builds the recent-chat strip. The title icon and scrolling to the end both open
     * RecentMessageActivity, and tapping a contact opens its chat and marks its messages read.
     */
    private void initNewMsgView() {
        mMsgTitle.setIconTextClickListener(v -> startActivity(new Intent(this, RecentMessageActivity.class)));
        mMsgAdapter = new BaseRecyclerAdapter<RecentContact>(this, mMsgList, com.welnoto.ischool.R.layout.layout_item_new_message) {
            @Override
            public void convert(BaseRecyclerHolder holder, RecentContact item, int position, boolean isScrolling) {
                holder.setAvatarByUrl(com.welnoto.ischool.R.id.headset, item.icon);
                holder.setText(com.welnoto.ischool.R.id.name, item.contactName);
                // The badge shows counts above zero and caps them at "99+", so 150 shows "99+" and
                // 7 shows "7". A count of 0 hides it with INVISIBLE, which keeps its space in the
                // layout.
                if (item.newMessageCount > 0) {
                    holder.setViewVisible(com.welnoto.ischool.R.id.new_msg_count, View.VISIBLE);
                    holder.setText(com.welnoto.ischool.R.id.new_msg_count, item.newMessageCount > 99 ? "99+" : "" + item.newMessageCount);
                } else {
                    holder.setViewVisible(com.welnoto.ischool.R.id.new_msg_count, View.INVISIBLE);
                }
            }
        };
        mRecyclerViewMsg.setAdapter(mMsgAdapter);
        mRecyclerViewMsg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip opens the full message list when scrolling stops at its right end. It only
        // checks when the list can scroll at all, so a list that fits on screen never triggers it.
        mRecyclerViewMsg.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean canScrollForward = mRecyclerViewMsg.canScrollHorizontally(1);
                boolean canScrollBackward = mRecyclerViewMsg.canScrollHorizontally(-1);
                // Without this check, canScrollHorizontally(1) would be false for a short list,
                // and any scroll state change would open the page.
                if (canScrollForward || canScrollBackward) {
                    // 滑到末尾时打开最近消息页面
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !mRecyclerViewMsg.canScrollHorizontally(1)) {
                        startActivity(new Intent(HomeActivity.this, RecentMessageActivity.class));
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mMsgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, final int position) {
                // contactType 1 opens ServiceListActivity with a User built from the contact. If
                // contactId is not a valid long, the NumberFormatException is caught and nothing
                // opens. Every other type opens ChatActivity with the id, title and type as a
                // string.
                if (mMsgList.get(position).contactType == 1) {
                    try {
                        Intent intent = new Intent(HomeActivity.this, ServiceListActivity.class);
                        User serviceUser = new User();
                        serviceUser.userName = mMsgList.get(position).contactName;
                        serviceUser.uid = Long.parseLong(mMsgList.get(position).contactId);
                        serviceUser.icon = mMsgList.get(position).icon;
                        intent.putExtra("data", serviceUser);
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(HomeActivity.this, ChatActivity.class);
                    intent.putExtra("chatid", mMsgList.get(position).contactId);
                    intent.putExtra("chat_title", mMsgList.get(position).contactName);
                    intent.putExtra("chat_type", "" + mMsgList.get(position).contactType);
                    startActivity(intent);
                }

                // After opening, looks up the contact's unread message ids, passing its
                // newMessageCount. A non-empty result is sent as one ReadMessage through the push
                // service; null or empty sends nothing.
                UserDbService.getCurrentUserInstance().getUnreadIdsSimpleAsync(mMsgList.get(position).contactType,
                        mMsgList.get(position).contactId, mMsgList.get(position).newMessageCount, new AsyncCallbackWrapper<List<Long>>() {
                            @Override
                            public void onComplete(List<Long> list) {
                                if (list == null || list.size() == 0) {
                                    return;
                                }
                                ReadMessage msg = new ReadMessage();
                                // The boxed List<Long> is copied into the long[] that ReadMessage
                                // carries.
                                msg.id = new long[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    msg.id[i] = list.get(i);
                                }
                                NettyPushService.send(HomeActivity.this, msg);
                            }
                        });
                // Resets the stored unread count to 0 with no callback. The strip itself changes
                // when getNewMessage runs again, for example in onResume on return from the chat.
                UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(mMsgList.get(position).contactType,
                        mMsgList.get(position).contactId, 0, null);
            }
        });
    }

    /**
     * Copies the current user into the drawer and the central avatar. A null user leaves every
     * view unchanged, and an empty name keeps the layout's text. An empty signature shows a
     * default prompt, and a non-empty icon is loaded into all three image views.
     */
    private void setUserInfo() {
        loginUser = AppService.getInstance().getCurrentUser();
        if (loginUser == null) {
            return;
        }
        if (!TextUtils.isEmpty(loginUser.userName)) {
            mNavTvName.setText(loginUser.userName);
        }
        if (!TextUtils.isEmpty(loginUser.signature)) {
            mNavTvSign.setText(loginUser.signature);
        } else {
            mNavTvSign.setText("说点什么吧...");
        }
        if (!TextUtils.isEmpty(loginUser.icon)) {
            GlideUtil.setAvatar(loginUser.icon, mIvAvatar);
            GlideUtil.setAvatar(loginUser.icon, mNavIvAvatar);
            GlideUtil.setAvatar(loginUser.icon, mNavIvAvatarBg);
        }
    }

    /**
     * The parent build shows only the my-child entry; every other build shows member management
     * and image capture instead.
     */
    private void checkVersionFunc() {
        if (ProjectVersion.isParent()) {
            //家长版本
            mMenuMyChild.setVisibility(View.VISIBLE);
            mMenuMemberManage.setVisibility(View.GONE);
            mMenuImageCapture.setVisibility(View.GONE);
        } else {
            //老师版本
            mMenuMyChild.setVisibility(View.GONE);
            mMenuMemberManage.setVisibility(View.VISIBLE);
            mMenuImageCapture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no stored class it only asks the presenter for the group list with true, leaving the
     * title and mGroupId as they are. Otherwise it shows the stored class, sets mGroupId, starts a
     * refresh that loads that class's menus and reloads the group list with false.
     */
    private void setGroupInfo() {
        Group selectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        if (selectedGroup == null) {
            Log.e(TAG, "setGroupInfo: 开始获取组列表！");
            mPresenter.getGroupsList(true);
            return;
        }
        mTvTitle.setText(selectedGroup.nickName);
        mGroupId = selectedGroup.gid;
        mRefreshLayout.autoRefresh();
        mPresenter.getGroupsList(false);
    }

    /**
     * Drawer width is 8/15 of the display width, divided first: 1080 gives 1080 / 15 = 72, times 8
     * = 576 px, and 1081 also gives 576.
     */
    private void updateNavWidth() {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams layoutParams = mNavLayout.getLayoutParams();
        int navWidth = (width / 15 * 8);
        layoutParams.width = navWidth;
        mNavLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected int getContentViewLayoutID() {
        return com.welnoto.ischool.R.layout.activity_home;
    }

    @Override
    protected boolean translucentStatusBar() {
        // Content draws under the status bar; init makes up for this by sizing the statusbar
        // spacer.
        return true;
    }


    @OnClick({R.id.iv_avatar, R.id.layout_title, R.id.nav_iv_avatar_bg, R.id.nav_iv_avatar,
            R.id.nav_menu_personal_info, R.id.nav_menu_personal_space, R.id.nav_btn_scanner,
            R.id.nav_btn_setting, R.id.nav_menu_my_child, R.id.nav_menu_member_manage,
            R.id.nav_menu_image_capture})
    public void onViewClicked(View view) {
        // Items in the drawer close the drawer only after their action starts; the avatar
        // background closes it directly.
        switch (view.getId()) {
            case com.welnoto.ischool.R.id.iv_avatar:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case com.welnoto.ischool.R.id.layout_title:
                // Switching class needs the group list from setGroupList; before it arrives, or
                // when it is empty, only a warning shows.
                if (mGroupsList == null || mGroupsList.size() == 0) {
                    ToastyUtil.showWarning("您未加入任何班级，请先加入班级或创建班级！");
                } else {
                    switchClass();
                }
                break;
            case com.welnoto.ischool.R.id.nav_iv_avatar_bg:
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case com.welnoto.ischool.R.id.nav_iv_avatar:
                selectPhoto();
                break;
            case com.welnoto.ischool.R.id.nav_menu_personal_info:
                IntentUtil.newIntentForResult(this, UserInfoActivity.class, REQUEST_USER_INFO);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case com.welnoto.ischool.R.id.nav_menu_personal_space:
                IntentUtil.newIntent(this, MyHomePageActivity.class);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case com.welnoto.ischool.R.id.nav_btn_scanner:
                IntentUtil.newIntent(this, ScanQRCodeActivity.class);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case com.welnoto.ischool.R.id.nav_btn_setting:
                IntentUtil.newIntent(this, SettingActivity.class);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case com.welnoto.ischool.R.id.nav_menu_my_child:
                // No children shows a toast. Exactly one opens that child's info page with its
                // uid. Two or more open the child list.
                if (mNewChildInfoList.size() == 0) {
                    ToastyUtil.showInfo("当前用户没有孩子信息！");
                } else if (mNewChildInfoList.size() == 1) {
                    MyChildInfoActivity.start(this, mNewChildInfoList.get(0).uid);
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    IntentUtil.newIntent(this, MyChildListActivity.class);
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                break;
            case com.welnoto.ischool.R.id.nav_menu_member_manage:
                final Group selectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
                // Member management opens only when the selected class has memberType 1, which the
                // error text ties to being the head teacher; no selected class gives the same
                // error.
                if (selectedGroup == null || selectedGroup.memberType != 1) {
                    ToastyUtil.showError("您不是当前班级的班主任，请选择班级后重试！");
                } else {
                    IntentUtil.newIntent(this, MemberManageActivity.class);
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                break;
            case com.welnoto.ischool.R.id.nav_menu_image_capture:
                // Passes the current user's uid as a string.
                NewBindCardActivity.Companion.start(this, "" + AppService.getInstance().getCurrentUser().uid);
                break;
            default:
                break;
        }
    }

    /**
     * Dialog indexes follow the order items were added: 0 takes a photo, 1 picks from the album.
     */
    private void selectPhoto() {
        List<String> items = new ArrayList<>();
        items.add(ResourceHelper.getString(com.welnoto.ischool.R.string.take_photos));
        items.add(ResourceHelper.getString(com.welnoto.ischool.R.string.choose_photos));
        showDialog((adapterView, view, i, id) -> {
            switch (i) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    selectFromAlbum();
                    break;
            }
        }, items);
    }


    /**
     * Used when a permission is denied: a cancelable notice whose single button only closes it.
     */
    private void showAlertDialog(int strId) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(getString(strId))
                .setPositiveButton("好的", v -> {

                }).show();
    }

    private void selectFromAlbum() {
        // The album needs storage permission; when it is denied, only the explanation dialog
        // appears.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> {
            if (aBoolean) {
                PhotoUtil.getIconFromPhoto(HomeActivity.this);
            } else {
                showAlertDialog(com.welnoto.ischool.R.string.permission_storage);
            }
        });
    }

    private void takePicture() {
        rxPermissions.request(Manifest.permission.CAMERA).
                subscribe(aBoolean -> {
                    if (aBoolean) {
                        Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                        // The uri is kept so the photo result case can pass it to the crop step; a
                        // denied camera permission leaves tempuri as it was.
                        tempuri = PhotoUtil.camera(HomeActivity.this);
                    } else {
                        showAlertDialog(com.welnoto.ischool.R.string.permission_camera);
                    }
                });
    }

    /**
     * Public, so it can show a plain cancelable warning with any message.
     */
    public void showWarningDialog(String msg) {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("提示")
                .setMsg(msg)
                .setPositiveButton("好的", v -> {

                }).show();
    }

    private void showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, com.welnoto.ischool.R.style.transparentFrameWindowStyle,
                listener, list);
        // The dialog shows only while canUpdateUI reports the activity can take UI changes;
        // otherwise the selection is dropped.
        if (canUpdateUI()) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Avatar flow: an album pick (60) or a photo (50) starts a crop that writes to zoomuri.
        // The crop result (70) uploads the file behind zoomuri. REQUEST_USER_INFO reloads the
        // profile views.
        switch (requestCode) {
            case 60: // 相册选图
                // A missing intent or data uri, for example when the pick is cancelled, does not
                // start the crop step.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    zoomuri = PhotoUtil.startPhotoZoom(this, uri);
                }
                break;
            case 50: // 拍照
                // 0 is Activity.RESULT_CANCELED, so a cancelled camera does not crop tempuri.
                if (resultCode == 0) {

                    break;
                }
                zoomuri = PhotoUtil.startPhotoZoom(HomeActivity.this, tempuri);
                break;
            case 70: // 裁剪
                // The upload runs only for a successful crop with a known output uri; the
                // presenter reports back through setUserAvatarSuccess or showError.
                if (zoomuri != null && resultCode == RESULT_OK) {
                    String imageUrl = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    mPresenter.setUserAvatarAsync(new File(imageUrl));
                }
                break;
            case REQUEST_USER_INFO:
                setUserInfo();
                break;
            default:
                break;
        }
    }


    /**
     * Lists the classes in a dialog 80% of screen width wide, so 1080 px gives 864 px. A choice
     * goes to presenter.saveGroup and closes the dialog.
     */
    private void switchClass() {
        if (mGroupsList.size() == 0) {
            ToastyUtil.showWarning(ResourceHelper.getString(com.welnoto.ischool.R.string.prompt_1));
            return;
        }
        final ListDialog listDialog = new ListDialog(this);
        LogUtils.i("UserFragment", ScreenUtil.getScreenWidth(this) / 2);
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        Window win = listDialog.getWindow();
        // With no window, the dialog cannot be sized and is not shown.
        if (win == null) {
            return;
        }
        win.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle("我的全部班级");
        listDialog.setContentListAdapter(new BaseListAdapter<Group>(HomeActivity.this, mGroupsList,
                com.welnoto.ischool.R.layout.layout_item_school_list) {
            @Override
            public void convert(BaseListViewHolder holder, Group item, int position) {
                holder.setText(com.welnoto.ischool.R.id.textView1, item.nickName);
                holder.setText(com.welnoto.ischool.R.id.textView2, item.school);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = (Group) parent.getAdapter().getItem(position);
                mPresenter.saveGroup(group);
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // mGroupId is 0 when no class is chosen; it is still sent, so the presenter decides what
        // menus that means.
        mPresenter.getMenuListAsync(mGroupId);
        //拉取一次消息数据
        mPresenter.getNewMessage();
    }

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
    }

    @Override
    public void hideSwipeLoading() {
        // Ends the pull-to-refresh animation that onRefresh or autoRefresh started.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public void setChildInfoList(List<NewChildInfo> childInfoList) {
        // Filled in place, so the drawer's my-child branch always reads the latest list.
        mNewChildInfoList.clear();
        mNewChildInfoList.addAll(childInfoList);
    }

    @Override
    public void setGroupList(List<Group> groupList) {
        // Filled in place, so the class switch dialog and the title tap check see the same list
        // object.
        mGroupsList.clear();
        mGroupsList.addAll(groupList);
    }

    @Override
    public void updateClassUI(Group group) {
        // A new class updates the title and mGroupId, then autoRefresh calls onRefresh to load
        // that class's menus.
        mTvTitle.setText(group.nickName);
        mGroupId = group.gid;
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void setUserAvatarSuccess(ApiDataResult<SetAvatarResult> result) {
        // Stores the new icon on loginUser and shows it in all three image views; the drawer
        // background uses setAvatarBg. It is saved to the user database only when a database
        // instance exists.
        loginUser.icon = result.data.avatar;
        GlideUtil.setAvatar(result.data.avatar, mIvAvatar);
        GlideUtil.setAvatar(result.data.avatar, mNavIvAvatar);
        GlideUtil.setAvatarBg(result.data.avatar, mNavIvAvatarBg);
        ToastyUtil.showSuccess(ResourceHelper.getString(com.welnoto.ischool.R.string.modification_toast));
        if (UserDbService.getCurrentUserInstance() != null) {
            UserDbService.getCurrentUserInstance().updateUserIconAsync(loginUser.uid, loginUser.icon, null);
        }
    }

    @Override
    public void setNewMessage(List<RecentContact> recentContactList) {
        // Refilled in place and followed by notifyDataSetChanged; an empty list shows the "no
        // messages" text instead.
        mMsgList.clear();
        mMsgList.addAll(recentContactList);
        mMsgAdapter.notifyDataSetChanged();
        Log.i(TAG, "Message list size: " + mMsgList.size());
        if (mMsgList.size() == 0) {
            mTvMsgEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvMsgEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUnreadMessageUids(List<Long> uids) {
        // Every item is set on each call: red when its uid is in the unread list, cleared
        // otherwise. With uids [5], item 5 is red and item 7 is not. The whole menu then goes to
        // the adapter.
        for (NewMenuModel newMenuModel : mMenuModels) {
            for (NewMenuModel.NewMenuItem newMenuList : newMenuModel.list) {
                if (uids.contains(newMenuList.uid)) {
                    newMenuList.showRed = true;
                    continue;
                }
                newMenuList.showRed = false;
            }
        }
        mAdapter.setData(mMenuModels);
    }

    @Override
    public void setNoMenu() {
        // Clears the saved menus too, so a later unread-uid result cannot bring old items back.
        mMenuModels.clear();
        mAdapter.setData(null);
    }

    @Override
    public void setMenuData(List<NewMenuModel> menuModelList) {
        // The adapter does not get the menus here. getUnreadMessageUids leads to
        // setUnreadMessageUids, which flags the items and passes mMenuModels to the adapter.
        mMenuModels.clear();
        mMenuModels.addAll(menuModelList);
        mEmptyView.setEmptyView(ListEmptyView.Status.GONE);
        mPresenter.getUnreadMessageUids();
        mBottomText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBannerData(final List<NewAdModel> data) {
        mBanner.setVisibility(View.VISIBLE);
        mLineView.setVisibility(View.VISIBLE);
        List<String> images = new ArrayList<>();
        // At most the first five ads are shown (indexes 0 to 4); with 8 ads, ads 5 to 7 are left
        // out.
        for (int i = 0; i < data.size() && i <= 4; i++) {
            images.add(data.get(i).image);
        }
        mBanner.setImages(images);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int pos) {
                // pos indexes into the full ad list, which matches the first five shown images. An
                // ad with an empty url does nothing when tapped.
                if (!data.get(pos).url.isEmpty()) {
                    Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                    intent.putExtra("title", data.get(pos).title);
                    intent.putExtra("url", data.get(pos).url);
                    startActivity(intent);
                }
            }
        });
        mBanner.start();
    }

    @Override
    public void hideBanner() {
        mBanner.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
    }

    @Override
    public void setNoClassData() {
        // Without a class, mGroupId goes back to 0 and a refresh still runs, so menus load for id
        // 0.
        mTvTitle.setText("无班级");
        mTvIcon.setVisibility(View.GONE);
        mGroupId = 0;
        mRefreshLayout.autoRefresh();
    }

    private void registerReceiver() {
        // Listens for the push event that asks the home page to update; mMessageReceiver handles
        // it.
        BroadcastUtil.registerReceiver(mMessageReceiver, new IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateMainPage"));
    }

    private void unregisterReceiver() {
        // Both receivers are removed and their fields set to null, so this must run only once,
        // from onDestroy.
        BroadcastUtil.unregisterReceiver(mMessageReceiver);
        BroadcastUtil.unregisterReceiver(mLogoutReceiver);
        mMessageReceiver = null;
        mLogoutReceiver = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen, for example after a chat, reloads the message strip and the
        // unread dots.
        mPresenter.getNewMessage();
        mPresenter.getUnreadMessageUids();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner auto-plays only between onStart and onStop.
        mBanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is unsubscribed and set to null before the receivers are removed.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter = null;
        }
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back calls exitProgram instead of the default back handling.
        exitProgram();
    }
}
