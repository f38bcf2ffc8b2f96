/*
 * Shows one child's profile. The child id arrives through start() and is read in beforeInit; init
 * asks the presenter for details, and getChildInfoDetailSuccess fills in the avatar, name, payment
 * status, schools and classes. The fields mSchools, mClasses, mCurrentSchool and mCurrentClass are
 * set by that callback and by the switch dialogs, and the menu handlers read them later. The user
 * can change the avatar (camera or album, then crop, each step returning through
 * onActivityResult), rename the child, leave a class after two confirmations, or open the grade,
 * payment and card-binding screens. In the CMHSCHOOL build, the class-exit, grade and payment
 * entries are hidden and card binding is shown.
 */
package com.welnoto.ischool.mvp.module.mychild.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.model.ChildClassModel;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.model.SchoolModel;
import com.welnoto.ischool.mvp.module.mychild.bincard_scan.BindCardScanActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity;
import com.welnoto.ischool.mvp.module.mychild.payrecords.PayRecordsActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyChildInfoActivity extends ActivityBase implements MyChildInfoContract.MyChildInfoView, View.OnClickListener{
    /**
     * Intent extra key for the child id; start() writes it and beforeInit reads it.
     */
    private static final String CHILD_USERID =
            "com.welnoto.ischool.mvp.module.mychild.info.MyChildInfoActivity.CHILD_USERID";

    /**
     * Passed to BindCardScanActivity; the matching case in onActivityResult reads the newly bound
     * card number.
     */
    private static final int REQUEST_BIND_CARD = 1001; // 绑定卡请求值
    /**
     * Bundle keys that keep the camera and crop URIs across activity recreation, which can happen
     * while the camera or crop screen is in front.
     */
    private static final String SAVE_STATE_TEMP_URI = "tempuri";
    private static final String SAVE_STATE_ZOOM_URI = "zoomuri";

    /**
     * The caller must pass a non-zero id; beforeInit finishes the activity when the id is 0.
     */
    public static void start(Context context, long userId){
        Intent intent = new Intent(context, MyChildInfoActivity.class);
        intent.putExtra(CHILD_USERID, userId);
        context.startActivity(intent);
    }

    @BindView(R.id.my_child_info_title) TitleView      mTitleView;           // 标题
    @BindView(R.id.my_child_info_back)  IconTextView   mIconBack;            // 返回按钮
    @BindView(R.id.my_child_info_avatar) CircleImageView mImageAvatar;       // 头像
    @BindView(R.id.my_child_info_name) TextView        mTextName;            // 姓名
    @BindView(R.id.my_child_info_school) IconTextView  mTextSchool;          // 学校
    @BindView(R.id.my_child_info_class) IconTextView   mTextClass;           // 班级
    @BindView(R.id.my_child_info_status_layout) LinearLayout  mLayoutStatus; // 状态
    @BindView(R.id.my_child_info_class_layout)  LinearLayout  mLayoutClass;
    @BindView(R.id.my_child_info_no_class)      TextView      mTextNoClass;
    @BindView(R.id.my_child_info_status)  TextView     mTextStatus;          // 状态
    @BindView(R.id.my_child_info_time) TextView        mTextTime;            // 时间
    @BindView(R.id.my_child_info_header_bg) ImageView  mImageBg;             // 顶部背景
    @BindView(R.id.my_child_info_rename) CompositeButtonView      mMenuRename;   // 重命名
    @BindView(R.id.my_child_info_exit_class) CompositeButtonView  mMenuExitClass;// 退出班级
    @BindView(R.id.my_child_info_look_grade) CompositeButtonView  mMenuLookGrade;// 查看成绩
    @BindView(R.id.my_child_info_look_pay) CompositeButtonView    mMenuLookPayRecords;// 查看缴费记录
    @BindView(R.id.my_child_info_bind_card) CompositeButtonView  mMenuBindCard; // 绑卡

    @BindView(R.id.my_child_info_modify_picture) CircleImageView mModifyPicture; // 修改头像按钮
    /**
     * Opens NewBindCardActivity, passing the child id as a string.
     */
    @BindView(R.id.my_child_info_imaq) CompositeButtonView  mMenuIMAQ;

    private MyChildInfoPresenter mPresenter;
    private long                 userId;
    /**
     * Starts as the first class of the current school; it is null until a school with classes has
     * been loaded, and exitClass reads its name and groupid.
     */
    private ChildClassModel mCurrentClass;
    private List<ChildClassModel> mClasses;             // 所有班级
    /**
     * Stays null until details with at least one school arrive; the bind-card and payment-record
     * handlers check for null before using it.
     */
    private SchoolModel mCurrentSchool;                 // 当前学校
    private List<SchoolModel> mSchools;                 // 所有的学校
    private String mChildName;                          // 孩子姓名

    // 图片
    protected RxPermissions rxPermissions;
    /**
     * Set by PhotoUtil.camera in takePicture; the camera-result case passes it to the crop step.
     */
    private Uri tempuri; // 原图
    /**
     * Set when the crop screen is launched; the crop-result case reads it to find the cropped
     * file.
     */
    private Uri zoomuri; // 裁剪后的图片

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_my_child_info;
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        // getLongExtra falls back to 0, so a missing extra and a null intent both leave userId at
        // 0.
        if(intent != null)
            userId = intent.getLongExtra(CHILD_USERID, 0);
        if(userId == 0) finish();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);
        // Restores the URIs saved in onSaveInstanceState, so a camera or crop result that arrives
        // after recreation still finds its file.
        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable(SAVE_STATE_TEMP_URI);
            zoomuri = savedInstanceState.getParcelable(SAVE_STATE_ZOOM_URI);
        }
        // The status bar is translucent (translucentStatusBar returns true), so the back button is
        // pushed down by the status-bar height to keep it from sitting under the bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIconBack.getLayoutParams();
            params.topMargin = ScreenUtil.getStatusBarHeight(this);
            mIconBack.setLayoutParams(params);
        }
        // 返回键
        mIconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The presenter is created before the first request; the loading dialog shown here is
        // undone through hideLoadDialog on the view contract.
        mPresenter = new MyChildInfoPresenter(this);
        showLoadDialog();                                   // 显示加载框
        mPresenter.getChildInfoDetail(userId);    // 得到详情

        // 根据打包版本决定区分操作.
        if(ProjectVersion.isCMHSCHOOL()){
            mMenuExitClass.setVisibility(View.GONE);        // 隐藏退出班级
            mMenuLookGrade.setVisibility(View.GONE);        // 隐藏查看成绩
            mMenuLookPayRecords.setVisibility(View.GONE);   // 隐藏查看缴费记录
            mMenuBindCard.setVisibility(View.VISIBLE);      // 展示绑定卡
        }
    }

    @OnClick({R.id.my_child_info_bind_card,R.id.my_child_info_avatar, R.id.my_child_info_rename, R.id.my_child_info_look_grade,
            R.id.my_child_info_exit_class, R.id.my_child_info_look_pay, R.id.my_child_info_modify_picture, R.id.my_child_info_imaq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Card binding needs a school. It passes the school id, the child's name and the
            // current card number, and the result updates that number in memory.
            case R.id.my_child_info_bind_card:
                if(mCurrentSchool == null){
                    ToastyUtil.showInfo(ResourceHelper.getString(R.string.bind_card_no_school));
                    return;
                }
                BindCardScanActivity.Companion.start(this, REQUEST_BIND_CARD, userId,
                        mCurrentSchool.schoolId, mChildName, mCurrentSchool.cardNum);
                break;
            case R.id.my_child_info_modify_picture:
            case R.id.my_child_info_avatar:
                selectPhoto();
                break;
            // Request code 2001 must match the case in onActivityResult, which reads the edited
            // value back from the "name" extra.
            case R.id.my_child_info_rename:    // 重命名
                HashMap<String,Object> keyMap = new HashMap<>();
                keyMap.put("name",mChildName);
                keyMap.put("EDIT_NAME_UID",userId);
                IntentUtil.newIntent(this, EditNameActivity.class, keyMap,
                        2001, true);
                break;
            case R.id.my_child_info_exit_class: // 退出班级
                exitClass();
                break;
            case R.id.my_child_info_look_grade: // 查看成绩
                ChildScoreActivity.start(this, userId);
                break;
            case R.id.my_child_info_look_pay:   // 查看缴费记录
                // Without a current school this does nothing and gives no message.
                if(mCurrentSchool != null) PayRecordsActivity.start(this, userId, mCurrentSchool.schoolId);
                break;
            case R.id.my_child_info_imaq:
                // The string concatenation turns the long id into the string this screen expects.
                NewBindCardActivity.Companion.start(this,""+ userId);
                break;
            default:
                break;
        }
    }

    /**
     * The first dialog names the class that will be left; only the positive button of the second
     * dialog, in confirmExitClass, calls the presenter. The negative handlers do nothing
     * themselves.
     */
    private void exitClass() {
        new AlertDialog(this).builder().setTitle("警告")
                .setMsg(getString(R.string.child_info_activity_alert_remove)
                        + "（" + mCurrentClass.fullName + ")")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmExitClass();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }

    private void confirmExitClass(){
        new AlertDialog(this).builder().setTitle("警告").setMsg(getString(R.string.exit_class_confirm))
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads mCurrentClass when the button is tapped, so it leaves whichever
                        // class is selected at that moment.
                        mPresenter.exitClass(mCurrentClass.groupid, userId);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }

    // 更改名字
    private void modifyName() {
        // The dialog takes 80% of the screen width; for example, a 1080 px screen gives 864 px.
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        final EditDialog myDialog = new EditDialog(this);
        myDialog.setTitle("输入姓名");
        myDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        if(myDialog.getWindow() == null) return;
        myDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        myDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = myDialog.getText();

                // Checks run in order: the name must pass isChinese, must not be empty, and must
                // be 2 to 8 characters long. A 9-character name gets the length warning and keeps
                // the dialog open.
                if(!TextUtil.isChinese(name)){
                    ToastyUtil.showWarning(ResourceHelper.getString(
                            R.string.edit_name_activity_toast_chinese_name));
                    return;
                }else if(TextUtils.isEmpty(name)){
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_empty));
                    return;
                }else if(name.length() < 2 || name.length() > 8){
                    ToastyUtil.showWarning(ResourceHelper.getString(R.string.edit_name_error));
                    return;
                }
                // Passing a null file marks this as a name-only change; the avatar path instead
                // passes an empty name together with a file.
                mPresenter.modifyChildInfo(userId, name, null);
                myDialog.dismiss();
            }
        });
        myDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whichever URIs are set, including nulls, so restoring reads them back exactly.
        outState.putParcelable(SAVE_STATE_TEMP_URI, tempuri);
        outState.putParcelable(SAVE_STATE_ZOOM_URI, zoomuri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2001:      // 姓名
                // The rename result is ignored when there is no data or the returned name is
                // empty, so the shown name only changes to a non-empty value.
                if(data == null) return;
                String name = data.getStringExtra("name");
                if(!TextUtils.isEmpty(name)){
                    mTextName.setText(name);
                    mChildName = name;
                }
                break;
            case 60:   // 相册数据
                // The album result needs a content URI; the crop is launched on it, and the URI of
                // its output is kept for the crop case.
                if (data != null && data.getData() != null){
                    zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                }
                break;
            case 50:  // 相机数据
                // A result code of 0 is RESULT_CANCELED, so a cancelled capture does not start a
                // crop; tempuri comes from takePicture or from restored state.
                if(resultCode == 0) return;
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case 70:     // 裁剪数据
                // The upload needs both the saved crop URI and RESULT_OK; if the resolved path is
                // empty, nothing is sent. On success, modifyAvatarSuccess reloads the details.
                if(this.zoomuri != null && resultCode == RESULT_OK){
                    String picPath = PhotoUtil.getImageUrlFromActivityResult(this, this.zoomuri);
                    if (!TextUtils.isEmpty(picPath)) {
                        File file = new File(picPath);
                        mPresenter.modifyChildInfo(userId, "", file);
                    }
                }
                break;

            case REQUEST_BIND_CARD:     // 绑卡
                if(data == null) return;
                // Saving the new number on the current school means the next bind-card launch
                // passes it to the scanner.
                String cardNum = data.getStringExtra("bind_card_scan.card_num");
                if(!TextUtils.isEmpty(cardNum)){
                    mCurrentSchool.cardNum = cardNum;
                }
                break;
            default:
                break;
        }
    }

    // 选择照片
    private void selectPhoto(){
        // The order of the items decides the position checked in the listener: index 0 is the
        // camera, index 1 is the album.
        List<String> items = new ArrayList<>();
        items.add(ResourceHelper.getString(R.string.take_photos));
        items.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0: takePicture();break;
                    case 1: selectFromAlbum();break;
                }
            }
        }, items);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener,
                                        List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        // The dialog is shown only while canUpdateUI allows it, but it is returned either way.
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    // 从相册选择图标
    private void selectFromAlbum(){
        // Storage permission is requested first; if it is refused, an explanation dialog is shown
        // and the album is not opened.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(agree -> {
                    if(agree)
                        PhotoUtil.getIconFromPhoto(this);
                    else
                        showAlertDialog(R.string.permission_storage);
                });
    }

    /*
    * 点击对话框上的拍照按钮
    */
    private void takePicture(){
        // Camera permission is requested first; when it is granted, the URI that PhotoUtil.camera
        // returns is kept so the camera result can be cropped.
        rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(agree -> {
                    if(agree){
                        Log.d("picture", "Thread is:" + Thread.currentThread().getName());
                        tempuri = PhotoUtil.camera(this);
                    }
                    else{
                        showAlertDialog(R.string.permission_camera);
                    }
                });
    }

    private void showAlertDialog(int resource){
        // An information dialog with a single OK button that closes it and does nothing else.
        new AlertDialog(this).builder().setCancelable(true).setTitle("提示").setMsg(getString(resource))
                .setPositiveButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    @Override
    public void showError(String message) {
        ToastyUtil.showError(message);
    }

    @Override
    public void getChildInfoDetailSuccess(ChildInfoDetailModel model) {
        // The same avatar URL is used for both the round avatar and the header background.
        GlideUtil.setAvatar(model.avatar, mImageAvatar);
        GlideUtil.setAvatar(model.avatar, mImageBg);
        mTextName.setText(model.username);
        mChildName = model.username;

        mSchools = model.school;
        // With no schools, the class, status, exit and payment views are hidden and the method
        // returns before a school is chosen.
        if(mSchools == null || mSchools.size() <=0){ // 没有学校
            mTextNoClass.setVisibility(View.VISIBLE);
            mLayoutClass.setVisibility(View.GONE);
            mLayoutStatus.setVisibility(View.GONE);
            mMenuExitClass.setVisibility(View.GONE);
            mMenuLookPayRecords.setVisibility(View.GONE);
            return;
        }

        mLayoutClass.setVisibility(View.VISIBLE);       // 展示班级信息、缴费信息
        mTextNoClass.setVisibility(View.GONE);
        // The first school is selected by default, so every reload (including the one after an
        // avatar change) resets the selection to index 0.
        mCurrentSchool = mSchools.get(0);
        mClasses = mCurrentSchool.classes;

        // 根据打包版本决定是否展示缴费情况
        if(ProjectVersion.isCMHSCHOOL()){
            mLayoutStatus.setVisibility(View.GONE);
        }else {
            mLayoutStatus.setVisibility(View.VISIBLE);
        }

        // Paid schools show the formatted expiry from rechargeEnd; unpaid ones show a dash
        // placeholder instead of a date.
        mTextStatus.setText((mCurrentSchool.isRecharge ? "已缴费" : "未缴费"));
        if(mCurrentSchool.isRecharge){
            mTextTime.setText(TimeUtils.getPayCostTime(mCurrentSchool.rechargeEnd)); // 到期时间
        }else {
            mTextTime.setText("————");
        }
        // 学校
        if(mSchools.size() == 1){
            mTextSchool.setText(mCurrentSchool.schoolName);
        }else {
            String schoolName = mCurrentSchool.schoolName + getString(R.string.icon_arrowBdown);
            mTextSchool.setText(schoolName);// 设置带切换箭头
            mTextSchool.setOnClickListener(this);
        }
        String className;
        // 班级
        if(mClasses == null || mClasses.size() == 0){ // 没有班级
            mTextNoClass.setVisibility(View.VISIBLE);
            mLayoutClass.setVisibility(View.GONE);
            mMenuExitClass.setVisibility(View.GONE);

        }else {     // 有班级信息，选择第一个
            if(ProjectVersion.isCMHSCHOOL()){
                mMenuExitClass.setVisibility(View.GONE);
                mMenuLookPayRecords.setVisibility(View.GONE);
            }else {
                mMenuExitClass.setVisibility(View.VISIBLE);
                mMenuLookPayRecords.setVisibility(View.VISIBLE);
            }
            // The first class is selected; only when there are two or more does the label get the
            // arrow and the tap listener that leads to switchClass.
            mCurrentClass = mClasses.get(0);
            if(mClasses.size() == 1){   // 唯一班级
                className = mClasses.get(0).fullName;
                mTextClass.setText(className);
            }else {
                className = mClasses.get(0).fullName + getString(R.string.icon_arrowBdown);
                mTextClass.setText(className);
                mTextClass.setOnClickListener(this);
            }
        }
    }

    @Override
    public void showLoadDialog() {
        showLoading(this);
    }

    @Override
    public void hideLoadDialog() {
        stopLoading();
    }

    @Override
    public void modifyAvatarSuccess() {
        ToastyUtil.showSuccess("修改头像成功！");
        // Reloads the details to show the new avatar; this also resets the school and class
        // selection to the first entries.
        mPresenter.getChildInfoDetail(userId);
    }

    @Override
    public void modifyChildNameSuccess(String child_name) {
        ToastyUtil.showSuccess("修改名字姓名成功！");
        // The shown name and mChildName are updated together, so later rename and bind-card
        // launches pass the new name.
        mTextName.setText(child_name);
        mChildName = child_name;
    }

    // 切换学校班级
    @Override
    public void onClick(View v) {
        // Only the school and class labels register this listener, so the switch covers both
        // sources.
        switch (v.getId()){
            // 切换学校
            case R.id.my_child_info_school:
                switchSchool();
                break;
            // 切换班级
            case R.id.my_child_info_class:
                switchClass();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a list of all schools at 80% of the screen width, and does not show it if the dialog
     * has no window. Because the adapter is built on mSchools, the tapped index maps straight into
     * that list.
     */
    private void switchSchool(){
        final ListDialog listDialog = new ListDialog(this);
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        if(listDialog.getWindow() == null) return;
        listDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle("孩子的全部学校");
        listDialog.setContentListAdapter(new BaseListAdapter<SchoolModel>(this,
                mSchools, R.layout.layout_item_text) {
            @Override
            public void convert(BaseListViewHolder holder, SchoolModel model, int position) {
                holder.setText(R.id.item_text, model.schoolName);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mCurrentSchool = mSchools.get(i);
                updateSwitchSchoolUI();
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    // 切换学校后更新信息
    private void updateSwitchSchoolUI() {
        // The arrow is always appended because this is only reached from the school dialog, which
        // is only clickable when there are several schools.
        String schoolName = mCurrentSchool.schoolName + getString(R.string.icon_arrowBdown);
        mTextSchool.setText(schoolName);// 设置带切换箭头
        mTextStatus.setText((mCurrentSchool.isRecharge ? "已缴费" : "未缴费"));
        if(mCurrentSchool.isRecharge){
            mTextTime.setText(TimeUtils.getPayCostTime(mCurrentSchool.rechargeEnd)); // 到期时间
        }else {
            mTextTime.setText("————");
        }
        // Switching school also replaces the class list and resets the selection to that school's
        // first class, clearing or setting the class label's listener to match the class count.
        mClasses = mCurrentSchool.classes;
        if(mClasses == null || mClasses.size() <= 0){
            mTextNoClass.setVisibility(View.VISIBLE);
            mLayoutClass.setVisibility(View.GONE);
            if(ProjectVersion.isCMHSCHOOL()){
                mLayoutStatus.setVisibility(View.GONE);
            }else {
                mLayoutStatus.setVisibility(View.VISIBLE);
            }
            mMenuExitClass.setVisibility(View.GONE);

        }else {
            // 之前的学校可能没有班级，重新展示班级信息
            mTextNoClass.setVisibility(View.GONE);
            mLayoutClass.setVisibility(View.VISIBLE);
            if(!ProjectVersion.isCMHSCHOOL()) mMenuExitClass.setVisibility(View.VISIBLE);
            mCurrentClass = mClasses.get(0);
            String className;
            if(mClasses.size() == 1){
                className = mCurrentClass.fullName;        // 只有一个班级，即第一个班级
                mTextClass.setText(className);
                mTextClass.setOnClickListener(null);
            }else {
                className = mCurrentClass.fullName + getString(R.string.icon_arrowBdown);
                mTextClass.setText(className);
                mTextClass.setOnClickListener(this);
            }
        }

    }

    /**
     * Lists every class of the current school; the tapped index selects directly from mClasses,
     * the same list the adapter shows.
     */
    private void switchClass(){
        final ListDialog listDialog = new ListDialog(this);
        int width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        if(listDialog.getWindow() == null) return;
        listDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listDialog.setTitle("孩子的全部班级");
        listDialog.setContentListAdapter(new BaseListAdapter<ChildClassModel>(this,
                mClasses, R.layout.layout_item_text) {
            @Override
            public void convert(BaseListViewHolder holder, ChildClassModel model, int position) {
                holder.setText(R.id.item_text, model.fullName);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mCurrentClass = mClasses.get(i);
                updateSwitchClassUI();
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    // 切换班级后更新信息
    private void updateSwitchClassUI() {
        // Only the class label changes; the arrow stays because this dialog can only be reached
        // when there are two or more classes.
        String classname = mCurrentClass.fullName + getString(R.string.icon_arrowBdown);
        mTextClass.setText(classname);
    }
}
