/*
 * Shows each registration entry fetched from the server as a tabbed ViewPager page, lets the user
 * replace the current entry's avatar from the camera or the album, and saves the avatar together
 * with the student and card numbers. readRegInfo fills the static mRegInfos, and initViewPager
 * builds one RegInfoHold per entry plus a tab title from the user name. For the avatar, a click
 * opens a chooser dialog, then a permission request, then a photo launch through PhotoUtil.
 * onActivityResult resolves the picked URI and uploadFile uploads it, stores the returned URL on
 * the current entry and chains into saveToServer. The pager's current index selects the matching
 * element of mRegInfos and mRegInfoViews, so both lists must stay in the same order and size.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.StringHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.IconTextView;
import com.welnoto.ischool.view.SelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IschoolSettingActivity extends ActivityBase {

    private static final String TAG = "IschoolSettingActivity";

    /**
     * tempuri keeps the camera output URI from launch until the result arrives and is put in the
     * saved state so it survives recreation; zoomuri is the URI actually uploaded.
     */
    private Uri tempuri;
    private Uri zoomuri;

    @BindView(R.id.ischool_set_tab)
    TabLayout tabLayout;
    @BindView(R.id.users_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.back)
    IconTextView mBack;
    @BindView(R.id.set_avatar)
    TextView mSetAvatar;

    @BindView(R.id.save)
    TextView mSave;
    /**
     * Tab titles, index-aligned with mRegInfoViews and mRegInfos.
     */
    private List<String> nameList;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ischool_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rxPermissions = new RxPermissions(this);
        // A fresh start fetches the entries from the server. On recreation the pages are rebuilt
        // from the static mRegInfos, which outlives the activity instance. If it is null, the
        // saved list is used, and failing that the entries are fetched again.
        if (savedInstanceState == null) {
            readRegInfo();
        } else {
            tempuri = savedInstanceState.getParcelable("tempuri");
            if (mRegInfos == null) {
                mRegInfos = savedInstanceState.getParcelableArrayList("infos");
            }
            if (mRegInfos == null) {
                readRegInfo();
            }
            initViewPager();
            mViewPager.setCurrentItem(savedInstanceState.getInt("viewIndex"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in init so the same page is shown after recreation.
        outState.putInt("viewIndex",mViewPager.getCurrentItem());
        outState.putParcelableArrayList("infos",mRegInfos);
        outState.putParcelable("tempuri",tempuri);
    }

    @OnClick({R.id.back, R.id.set_avatar,R.id.save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // Null means the fetch has not returned yet; an empty list means there is nothing
                // to save, so the click is dropped silently.
                if (mRegInfos == null) {
                    ToastyUtil.showError("信息读取中，请稍后重试...");
                    return;
                }
                if (mRegInfos.isEmpty()) {
                    return;
                }
                // The loading indicator shown here is stopped only in saveToServer's callbacks,
                // either directly or through onUploadFail.
                showLoading(this);
                saveToServer();
                break;
            case R.id.set_avatar:
                //修改信息
                if (mRegInfos == null) {
                    ToastyUtil.showError("信息读取中，请稍后重试...");
                    return;
                }
                // Only a loaded list is required here, not a non-empty one; with an empty list the
                // upload callback sees current item 0 >= size 0 and reports failure instead of
                // indexing.
                selectPhoto();
                break;
        }
    }

    /**
     * The position of each item added here is the index the switch below dispatches on: 0 opens
     * the camera, 1 the album.
     */
    private void selectPhoto() {
        List<String> items = new ArrayList<String>();
        items.add(getResourceString(R.string.take_videos));
        items.add(getResourceString(R.string.choose_photos));
        showDialog((adapterView, view, which, l) -> {
            switch (which) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    selectFromAlbum();
                    break;
            }
        }, items);
    }

    private void selectFromAlbum() {
        // Album access asks for storage permission first; a denial shows a warning dialog and
        // nothing is launched.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        PhotoUtil.getIconFromPhoto(this);
                    } else {
                        showWarningDialogBase(getString(R.string.permission_storage));
                    }
                });
    }

    private void takePicture() {
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        // The returned URI is kept because the camera result path in
                        // onActivityResult takes its image from tempuri, not from the result
                        // intent.
                        tempuri = PhotoUtil.camera(IschoolSettingActivity.this);
                    } else {
                        showWarningDialogBase(getString(R.string.permission_camera));
                    }
                });
    }

    /**
     * The dialog is always built but only shown while canUpdateUI allows it.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> items) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, items);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 50: camera result, 60: album/crop result
        if (requestCode != 50) {
            if (requestCode == 60) {
                if (data != null) {
                    // On the album path the image URI comes from the result intent.
                    zoomuri = data.getData();
                    uploadFile();
                } else {
                    ToastyUtil.showError("抓取图片失败，请稍后再试！");
                }
            }
        } else {
            // A result code of 0 is RESULT_CANCELED, so a cancelled capture uploads nothing.
            if (resultCode == 0) {
                return;
            }
            zoomuri = tempuri;
            uploadFile();
        }
    }

    private void uploadFile() {
        // Loading is shown before any check, so every failure branch below ends in onUploadFail,
        // which stops it.
        showLoading(IschoolSettingActivity.this);
        if (zoomuri != null) {
            // A URI that cannot be turned into a file path goes to the failure branch.
            String uploadpath = PhotoUtil.getImageUrlFromActivityResult(IschoolSettingActivity.this, zoomuri);
            if (uploadpath != null) {
                File file = new File(uploadpath);
                AppService.getInstance().uploadAttachAsync(file, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult> result) {
                        // The upload counts as failed when there is no data, the file id is empty,
                        // or the current page index is past the end of the list; on success the
                        // URL, not the file id, is stored.
                        if (result.data == null || StringHelper.isNullOrEmpty(result.data.fileId) || mViewPager.getCurrentItem() >= mRegInfos.size()) {
                            onUploadFail(result.resultMsg);
                        } else {
                            // The new URL is written into the shared entry before saving, so
                            // saveToServer sends it; if the save then fails, the entry still holds
                            // the new URL.
                            mRegInfos.get(mViewPager.getCurrentItem()).userAvatar = result.data.url;
                            RegInfoHold regInfoView = mRegInfoViews.get(mViewPager.getCurrentItem());
                            Log.e("item",mViewPager.getCurrentItem()+"");
                            // Upload chains straight into the save, so the loading indicator stays
                            // up until the save callback ends it.
                            saveToServer();
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        onUploadFail(error.error.getMessage());
                    }
                });
            } else {
                onUploadFail("抓取图片失败，请稍后再试！");
            }
        } else {
            onUploadFail("抓取图片失败，请稍后再试！");
        }
    }

    private void saveToServer() {
        // Only the entry on the current page is saved, and the index must be valid in both
        // mRegInfos and mRegInfoViews.
        IschoolRegInfo info = mRegInfos.get(mViewPager.getCurrentItem());
        RegInfoHold regInfoView = mRegInfoViews.get(mViewPager.getCurrentItem());
        // Both numbers are read from the edit fields at save time, so whatever is typed on the
        // current page is sent with the avatar.
        String stuNo = regInfoView.studNo.getText().toString();
        String stuCardNo = regInfoView.studCardNo.getText().toString();
        AppService.getInstance().setIschoolRegisterAvatarAsync(info.userId, info.schoolId, info.userAvatar,stuNo,stuCardNo, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                // A result code of 0 means success, and only then is the page's image reloaded
                // from the saved avatar URL.
                if (result.resultCode == 0) {
                    ToastyUtil.showSuccess("恭喜，操作已成功");
                    GlideUtil.setBigImage(info.userAvatar, regInfoView.avatar);
                    stopLoading();
                } else {
                    onUploadFail(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                onUploadFail(error.error.getMessage());
            }
        });
    }

    /**
     * Shared failure ending: stops loading and shows an error toast with the given message
     * appended.
     */
    private void onUploadFail(String resultMsg) {
        stopLoading();
        ToastyUtil.showError("提交信息失败：" + resultMsg);
    }

    private static File mLastFile;

    private void readRegInfo() {
        AppService.getInstance().getIschoolRegisterAvatarAsync(new AsyncCallbackWrapper<ApiDataResult<List<IschoolRegInfo>>>() {
            @Override
            public void onComplete(ApiDataResult<List<IschoolRegInfo>> result) {
                // The result data is copied into a new list held in the static field, so later
                // instances of this activity see it too.
                mRegInfos = new ArrayList<>(result.data);
                initViewPager();
            }
        });
    }

    /**
     * Static so that it outlives the activity instance; init rebuilds the pages from it after
     * recreation.
     */
    static ArrayList<IschoolRegInfo> mRegInfos;
    /**
     * One holder per entry, in the same order as mRegInfos.
     */
    ArrayList<RegInfoHold> mRegInfoViews;

    private void initViewPager() {
        // While mRegInfos is null the pager is left without an adapter.
        if (mRegInfos != null) {
            mRegInfoViews = new ArrayList<>();
            LayoutInflater inflater = LayoutInflater.from(this);
            nameList = new ArrayList<>();
            for (IschoolRegInfo info : mRegInfos) {
                // Inflated without a parent because instantiateItem adds the view to the pager
                // itself.
                View view = inflater.inflate(R.layout.view_ischool_si, null);
                RegInfoHold regInfoHold = new RegInfoHold();
                regInfoHold.view = view;
                regInfoHold.avatar = view.findViewById(R.id.avatar);
                regInfoHold.studNo = view.findViewById(R.id.stud_no);
                regInfoHold.studCardNo = view.findViewById(R.id.stud_carno);
                GlideUtil.setBigImage(info.userAvatar,regInfoHold.avatar);
                regInfoHold.studNo.setText(info.studNum);
                // The student number field is enabled only when no number is stored; otherwise the
                // layout's own enabled state stands.
                if (TextUtils.isEmpty(info.studNum)) {
                    regInfoHold.studNo.setEnabled(true);
                }
                regInfoHold.studCardNo.setText(info.cardNum);
                // The tab title is the user name up to the first '@', e.g. "li@class2" gives "li";
                // a name with no '@' is used whole.
                String[] s = info.userName.split("@");
                nameList.add(s[0]);
                mRegInfoViews.add(regInfoHold);
            }
            // The adapter serves the prebuilt views: instantiateItem adds a page's view and
            // returns that same view as its key, which isViewFromObject matches by identity.
            PagerAdapter adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return mRegInfoViews.size();
                }

                @Override
                public void destroyItem(View container, int position, Object object) {
                    ((ViewPager) container).removeView(mRegInfoViews.get(position).view);
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    ((ViewPager) container).addView(mRegInfoViews.get(position).view);
                    return mRegInfoViews.get(position).view;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return nameList.get(position);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
            mViewPager.setAdapter(adapter);
            // Tabs are created from the adapter's page titles, so nameList must be filled before
            // this call.
            tabLayout.setupWithViewPager(mViewPager);
        }
    }

    /**
     * Holds the views of one page so saveToServer can read its fields and refresh its avatar.
     */
    public static class RegInfoHold {
        public ImageView avatar;
        public View view;
        public EditText studNo;
        public EditText studName;
        public EditText studCardNo;
    }

    /**
     * Created in init before any click can request a permission.
     */
    RxPermissions rxPermissions;

}
