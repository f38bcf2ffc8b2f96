/*
 * Shows the signed-in user's profile and lets them change the avatar, signature, name, gender,
 * phone and password. init restores the camera and crop Uris saved by onSaveInstanceState and
 * loads the current LoginUser. onResume then repaints every row from that user through updateUI.
 * Row clicks reach onClick, which either opens an editing activity whose result comes back to
 * onActivityResult, or shows a dialog that calls AppService directly and updates loginUser and the
 * row on success. Changing the avatar runs selectPhoto, then a permission request, the camera or
 * album, a crop step and finally an upload whose success is applied in scuess.
 */
package com.welnoto.ischool.activity;

import android.Manifest.permission;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.mvp.module.password.CheckPasswordActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TextUtil;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.CompositeButtonView;
import com.welnoto.ischool.view.EditDialog;
import com.welnoto.ischool.view.ListDialog;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps loginUser as the in-memory copy that the edit handlers change; each dialog-driven change
 * is written to it only after the server reports success.
 */
public class UserInfoActivity extends ActivityBase{

    /**
     * The views below are assigned by UserInfoActivity_ViewBinding, so they are null until binding
     * runs and again after unbind.
     */
    @BindView(R.id.btn_user_avatar)
    LinearLayout btnUserAvatar;
    @BindView(R.id.btn_user_sign)
    CompositeButtonView btnUserSign;
    @BindView(R.id.btn_user_name)
    CompositeButtonView btnUserName;
    @BindView(R.id.btn_user_gender)
    CompositeButtonView btnUserGender;
    @BindView(R.id.btn_user_phone)
    CompositeButtonView btnUserPhone;
    @BindView(R.id.btn_user_password)
    CompositeButtonView btnUserPassword;
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.iv_userinfo_avatar)
    ImageView ivUserinfoAvatar;


    /**
     * Fetched from AppService in init and fetched again in updateUI if still null; accepted edits
     * are written into it so later repaints show them.
     */
    private LoginUser loginUser;

    /**
     * When true, the title bar's back button reports FRAGMENT_REFRESH_RESULT_CODE to the caller
     * before finishing.
     */
    private boolean needUpdate;
    /**
     * Holds the avatar path returned by the last successful upload; it stays empty until scuess
     * runs.
     */
    private String mNewIconUrl = "";

    /**
     * Uri returned by PhotoUtil.startPhotoZoom; the crop result is read from it, so it must
     * survive until that result arrives.
     */
    private Uri zoomuri;
    /**
     * Uri returned by PhotoUtil.camera for the photo being taken; the camera result passes it on
     * to the crop step.
     */
    private Uri tempuri;
    /**
     * Bundle keys for the two Uris, shared by onSaveInstanceState and init.
     */
    private static final String SAVE_STATE_TEMP_URI = "tempuri";
    private static final String SAVE_STATE_ZOOM_URI = "zoomuri";

    /**
     * Created in init and used by selectFromAlbum and takePicture to ask for runtime permissions
     * before the gallery or camera is opened.
     */
    protected RxPermissions rxPermissions;
    private static final int                        REQUECT_CODE_SDCARD   = 2;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created before any click can be handled, because both permission requests in the photo
        // flow go through it.
        rxPermissions = new RxPermissions(this);
        // On recreation the photo flow may still be in progress, so the Uris saved in
        // onSaveInstanceState are put back where onActivityResult can find them.
        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable(SAVE_STATE_TEMP_URI);
            zoomuri = savedInstanceState.getParcelable(SAVE_STATE_ZOOM_URI);
        }
        titleBar.setTitle(R.string.user_info);

        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh is reported only when needUpdate is set; otherwise the caller gets the
                // default result.
                if (needUpdate) {
                    setResult(FRAGMENT_REFRESH_RESULT_CODE);
                }
                finish();
            }
        });

        loginUser = AppService.getInstance().getCurrentUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repainting on every resume picks up changes made while another screen was on top, such
        // as an editor activity.
        updateUI();
    }

    /**
     * Fills each row from loginUser. An empty name leaves the row's current text, while an empty
     * or null signature shows the prompt string instead.
     */
    private void updateUI() {
        if (loginUser == null) {
            loginUser = AppService.getInstance().getCurrentUser();
        }

        if (!TextUtils.isEmpty(loginUser.userName)) {
            btnUserName.setContentText(loginUser.userName);
        }
        if (!TextUtils.isEmpty(loginUser.signature)) {
            btnUserSign.setContentText(loginUser.signature);
        }

        if (loginUser.signature != null && !loginUser.signature.isEmpty()) {
            this.btnUserSign.setContentText(loginUser.signature);
        } else {
            this.btnUserSign.setContentText(ResourceHelper.getString(R.string.activity_personal_info_say_something));
        }

        // The number is masked only when TextUtil.isMobile accepts it. For an 11-digit value such
        // as 13800001234, the first length-8 characters and the last four are kept, giving
        // 138****1234. Other values are shown unchanged, and null shows as empty.
        String mobile=loginUser.mobile;

        if (!TextUtils.isEmpty(mobile)) {
            if (TextUtil.isMobile(mobile)) {
                //替换手机号中间几位数字为*
                mobile = mobile.substring(0, mobile.length() - 8) + "****" +
                        mobile.substring(mobile.length() - 4, mobile.length());
            }

        }
        btnUserPhone.setContentText(mobile == null ? "" : mobile);

        // Gender codes 1, 0 and -1 map to male, female and secret; any other value leaves the
        // row's text as it was.
        if(loginUser.gender==1){
            btnUserGender.setContentText(getString(R.string.gender_male));
        }else if(loginUser.gender==0){
            btnUserGender.setContentText(getString(R.string.gender_female));
        }else if(loginUser.gender==-1){
            btnUserGender.setContentText(getString(R.string.gender_secret));
        }
        // A null icon leaves the image view alone. Otherwise Glide loads the URL built by
        // AttachHelper, shows default_avatar while loading or on failure, crops the image to a
        // circle and fades it in over 500 ms.
        if(loginUser.icon!=null){
            Glide.with(this).load(AttachHelper.getMmlogoUrl( loginUser.icon))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .circleCrop()
                    .transition(
                            DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(500)
                                    .setCrossFadeEnabled(true).build()))
                    .into(ivUserinfoAvatar);
        }

    }

    @OnClick({R.id.btn_user_avatar, R.id.btn_user_gender, R.id.btn_user_name,
            R.id.btn_user_phone, R.id.btn_user_password, R.id.btn_user_sign})
    public void onClick(View view) {
        // Each branch that passes extras replaces params with a fresh map, so only the one key it
        // sets reaches IntentUtil.
        HashMap<String, Object> params = new HashMap<>();
        switch (view.getId()) {
            case R.id.btn_user_avatar:
                selectPhoto();
                break;
            case R.id.btn_user_sign://个性签名
                params = new HashMap<>();
                params.put("Signature", loginUser.signature);
                // The results of the signature, name and phone editors come back to
                // onActivityResult under their own request codes.
                IntentUtil.newIntent(this, EditSignActivity.class, params, EDIT_INFO_ACTIVITY_REQUEST_CODE, true);
                break;
            case R.id.btn_user_name:
                params = new HashMap<>();
                params.put("name", loginUser.userName);
                IntentUtil.newIntent(this, EditNameActivity.class, params, EDIT_INFO_ACTIVITY_REQUEST_CODE1, true);
                break;
            case R.id.btn_user_gender:
                // List order matters: showListDialog sends position minus one, so secret, female
                // and male become -1, 0 and 1, the same codes updateUI reads.
                final List<String> contentList1 = new ArrayList<>();
                contentList1.add(getString(R.string.gender_secret));
                contentList1.add(getString(R.string.gender_female));
                contentList1.add(getString(R.string.gender_male));

                showListDialog("性别", contentList1, btnUserGender);
                break;
            case R.id.btn_user_phone:
                // Under the CMHSCHOOL project version the phone row is read-only, and onClick
                // returns without opening the editor.
                if (ProjectVersion.isCMHSCHOOL()) {
                    return;
                }
                params = new HashMap<>();
                params.put("phone", loginUser.mobile);
                IntentUtil.newIntent(this, EditMobileActivity.class, params, EDIT_INFO_ACTIVITY_REQUEST_CODE3, true);
                break;
            case R.id.btn_user_password:

                CheckPasswordActivity.Companion.start(this);
                break;
        }
    }

    /**
     * Shows a list dialog at 80% of screen width and saves the picked entry through AppService.
     * Although the title and list are parameters, the click handler always calls setGenderAsync,
     * so it serves the gender row.
     */
    public void showListDialog(String contentTV, final List<String> contentList,
                               final CompositeButtonView choose) {

        final ListDialog listDialog = new ListDialog(this);
        // For a 1080-pixel-wide screen this gives (int)(1080 * 0.8) = 864 pixels.
        int dialogWidth=(int) (ScreenUtil.getScreenWidth(this) * 0.8);
        listDialog.getWindow().setLayout(dialogWidth,LayoutParams.WRAP_CONTENT);
        listDialog.setTitle(contentTV);
        listDialog.setContentListAdapter(new BaseListAdapter<String>(this, contentList, R.layout.layout_item_list) {
            @Override
            public void convert(BaseListViewHolder helper, String item, int position) {
                helper.setText(com.hkyc.shouxinteacher.ischool.R.id.textView, item);
            }
        });
        listDialog.setListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // position - 1 turns list indexes 0, 1 and 2 into gender codes -1, 0 and 1.
                // loginUser and the row change only after the server returns resultCode 0.
                AppService.getInstance().setGenderAsync(position-1,
                        new AsyncCallbackWrapper<ApiResult>() {
                            @Override
                            public void onComplete(ApiResult result) {

                                if (result.resultCode == 0) {
                                    choose.setContentText(contentList.get(position));
                                    loginUser.gender=position - 1;
                                    listDialog.dismiss();
                                    ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));
                                } else {
                                    // On failure the dialog still closes and the server's message
                                    // is shown, leaving the row and loginUser unchanged.
                                    listDialog.dismiss();
                                    ToastyUtil.showError(result.resultMsg);
                                }


                            }
                        });
            }
        });
        listDialog.show();
    }

    /**
     * Request codes for the signature, name and phone editors, matched in onActivityResult.
     * FRAGMENT_REFRESH_RESULT_CODE is the result sent to the caller when needUpdate is set.
     */
    private static final int EDIT_INFO_ACTIVITY_REQUEST_CODE = 2000;
    private static final int EDIT_INFO_ACTIVITY_REQUEST_CODE1 = 2001;
    private static final int EDIT_INFO_ACTIVITY_REQUEST_CODE3 = 90;
    private static final int FRAGMENT_REFRESH_RESULT_CODE = 123;

    /**
     * Edits the real name in a text dialog and saves it with setRealNameAsync. The row and
     * loginUser.userName change only when resultCode is 0, and the dialog closes on success, on
     * server failure and on error alike.
     */
    public void showEditDialog(String contentTV, final CompositeButtonView editText) {
        View.OnClickListener positiveListener;
        View.OnClickListener negativeListener;

        int dialogWidth=(int) (ScreenUtil.getScreenWidth(this) * 0.8);

        final EditDialog myDialog = new EditDialog(this);
        myDialog.setTitle(contentTV);
        myDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        myDialog.getWindow().setLayout(dialogWidth,LayoutParams.WRAP_CONTENT);
        //普通点击事件
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = myDialog.getText();

                // The input must pass TextUtil.isChinese and be 2 to 8 characters long. The first
                // check that fails shows its toast and returns, keeping the dialog open for
                // another try.
                if(!TextUtil.isChinese(name)){
                    Toast.makeText(UserInfoActivity.this,getResources().getString(R.string.edit_name_activity_toast_chinese_name),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if(name.length()<2||name.length()>8){
                    Toast.makeText(UserInfoActivity.this,getResources().getString(R.string.edit_name_activity_toast_name_length),
                            Toast.LENGTH_SHORT).show();
                    return;
                }


                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.edit_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.length() < 2 || name.length() > 8) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.edit_name_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                AppService.getInstance().setRealNameAsync(name, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        // stopLoading runs on every outcome, so the loading state ends whether or
                        // not the call succeeded.
                        stopLoading();
                        if (result.resultCode == 0) {
                            btnUserName.setContentText(name);
                            loginUser.userName=name;
                            myDialog.dismiss();
                        } else {

                            ToastyUtil.showError(result.resultMsg);
                            myDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        stopLoading();
                        Toasty.error(UserInfoActivity.this, getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true).show();
                        myDialog.dismiss();
                    }
                });
            }
        };
        //取消按钮监听事件处理
        negativeListener = v -> myDialog.dismiss();


        myDialog.setOnPositiveListener(positiveListener);
        myDialog.setOnNegativeListener(negativeListener);
        myDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both photo Uris are saved so that a recreated activity can finish the camera or crop
        // step; init reads them back.
        outState.putParcelable(SAVE_STATE_TEMP_URI, tempuri);
        outState.putParcelable(SAVE_STATE_ZOOM_URI, zoomuri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photo results form a chain. A picked image, or the camera output in tempuri, goes to
        // PhotoUtil.startPhotoZoom, whose Uri is kept in zoomuri; the later crop result is read
        // from zoomuri and uploaded.
        switch (requestCode) {
            case 60://相册选图
                if (data != null && data.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                }
                break;
            case 50://拍照
                // A resultCode of 0 is Activity.RESULT_CANCELED, so a dismissed camera leaves
                // tempuri unused and starts no crop.
                if (resultCode == 0) {
                    return;
                }
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case 70://裁剪
                // The upload runs only for RESULT_OK with a known zoomuri; a null or empty path
                // from PhotoUtil ends the flow without a message.
                if (zoomuri != null && resultCode == RESULT_OK) {
                    String path = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);

                    if (path == null || path.isEmpty() || TextUtils.isEmpty(path)) {
                        return;
                    }

                    // setIconAsync uploads the file. A null result or a nonzero resultCode shows
                    // an error; otherwise scuess applies the returned avatar.
                    AppService.getInstance().setIconAsync(new File(path), new IAsyncCallback<ApiDataResult<SetAvatarResult>>() {
                        @Override
                        public void onError(ErrorInfo info) {
                            ToastyUtil.showError(ResourceHelper.getString(R.string.modification_error));
                        }

                        @Override
                        public void onComplete(ApiDataResult<SetAvatarResult> result) {
                            if (result == null || result.resultCode != 0) {
                                ToastyUtil.showError(result == null ? ResourceHelper.getString(R.string.modification_error) : result.resultMsg);
                                return;
                            }
                            if (result.data != null && result.data.userTaskAward != null) {
                                scuess(result);
                            } else {
                                scuess(result);
                            }

                        }
                    });

                }

                break;
            case EDIT_INFO_ACTIVITY_REQUEST_CODE:
                // With no returned intent the row keeps its text; an empty signature in the intent
                // shows the placeholder prompt.
                if (data != null) {
                    String str = data.getStringExtra("Signature");
                    if (!TextUtils.isEmpty(str)) {
                        btnUserSign.setContentText(str);
                    } else {
                        btnUserSign.setContentText("写点什么吧...");
                    }

                }
                break;
            case EDIT_INFO_ACTIVITY_REQUEST_CODE1:
                if (data != null) {
                    final String name = data.getStringExtra("name");
                    // An empty name is ignored, leaving the row as it was.
                    if (!TextUtils.isEmpty(name)) {
                        btnUserName.setContentText(name);
                    }
                }
                break;
            case EDIT_INFO_ACTIVITY_REQUEST_CODE3://绑定手机成功后重新赋值手机号
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        // The unmasked number is stored in loginUser and saved to AppConfig as the
                        // last login user name, while only the row shows the masked form.
                        loginUser.mobile = phone;
                        if (TextUtil.isMobile(phone)) {
                            //替换手机号中间几位数字为*
                            phone = phone.substring(0, phone.length() - 8) + "****" +
                                    phone.substring(phone.length() - 4, phone.length());
                        }
                        btnUserPhone.setContentText(phone);

                        AppConfig.getInstance().setLastLoginUserName(loginUser.mobile);
                        AppConfig.getInstance().save();
                    } else {

                        Toasty.error(this, ResourceHelper.getString(R.string.bind_moblie_toast4), Toast.LENGTH_SHORT, true).show();
                    }

                }

                break;
        }
    }

    /**
     * Offers two choices in a SelectDialog: position 0 opens the camera and position 1 the album,
     * each behind its own permission request.
     */
    private void selectPhoto() {
        List<String> itemList = new ArrayList<>();
        itemList.add(ResourceHelper.getString(R.string.take_photos));
        itemList.add(ResourceHelper.getString(R.string.choose_photos));
        showDialog((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    selectFromAlbum();
                    break;
            }

        }, itemList);

    }

    /**
     * 打开相册
     */
    private void selectFromAlbum() {
        // The album opens only after WRITE_EXTERNAL_STORAGE is granted; a denial shows a warning
        // dialog instead.
        rxPermissions.request(permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                PhotoUtil.getIconFromPhoto(this);
            } else {
                showWarningDialog(R.string.permission_storage);
            }
        });
    }

    /**
     * 打开相机
     */
    private void takePicture() {

        // tempuri is set only when the camera permission is granted, and it is the Uri the camera
        // result later hands to the crop step.
        rxPermissions.request(permission.CAMERA).subscribe(granted -> {
            if (granted) {
                tempuri = PhotoUtil.camera(this);
            } else {
                showWarningDialog(R.string.permission_camera);
            }
        });
    }

    /**
     * Shows a cancelable alert with the given string resource; its button only closes the alert.
     */
    public void showWarningDialog(int content) {
        new AlertDialog(this)
                .builder().setCancelable(true).setTitle("提示")
                .setMsg(getString(content)).setPositiveButton("好的", v -> {
                }).show();
    }

    /**
     * The dialog is shown only when canUpdateUI() allows it, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Applies a successful avatar upload. The returned path is stored in mNewIconUrl and
     * loginUser.icon, and the image reloads with the same Glide options as updateUI. The stored
     * user record is updated only when UserDbService has a current-user instance.
     */
    private void scuess(ApiDataResult<SetAvatarResult> result) {
        mNewIconUrl = result.data.avatar;
        String url = result.data.avatar;
        loginUser.icon = url;

        Glide.with(this).load(AttachHelper.getMmlogoUrl(result.data.avatar))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .circleCrop()
                .transition(
                        DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(500)
                                .setCrossFadeEnabled(true).build()))
                .into(ivUserinfoAvatar);

        ToastyUtil.showSuccess(ResourceHelper.getString(R.string.modification_toast));

        if (UserDbService.getCurrentUserInstance() != null) {
            UserDbService.getCurrentUserInstance()
                    .updateUserIconAsync(loginUser.uid, loginUser.icon,null);
        }

    }
}
