/*
 * Shows one user's profile (avatar, name, signature and gender) and offers three actions: start a
 * chat, open that user's home page, or report the user. init takes the user from the launching
 * Intent if one was passed; otherwise it fetches the user by id through AppService, and both paths
 * end in setData. The user field is filled on either path and gates the click handler, so clicks
 * do nothing until the profile is loaded.
 */
package com.welnoto.ischool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.report.ReportActivity;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.TitleView;

/**
 * 用户详情
 */
public class UserDetailActivity extends ActivityBase {
    @BindView(com.hkyc.shouxinteacher.ischool.R.id.titleBar)
    TitleView titleBar;
    @BindView(R.id.information_detail_image)
    ImageView informationDetailImage;
    @BindView(R.id.information_detail_name)
    TextView informationDetailName;
    @BindView(R.id.information_sex_icon)
    ImageView informationSexIcon;
    @BindView(R.id.information_sex)
    TextView informationSex;
    @BindView(R.id.information_signature)
    TextView informationSignature;
    @BindView(R.id.service_detail_btn)
    TextView serviceDetailBtn;
    @BindView(R.id.layout_my_space)
    LinearLayout layoutMySpace;


    /**
     * Null until the profile arrives from the Intent or from the server; onViewClicked returns
     * early while it is null.
     */
    private User user;
    /**
     * Used only for the fetch in getData; when a full User is passed in, it plays no part.
     */
    private long mUid;

    /**
     * EXTRA_DATA carries a serialized User and EXTRA_DATA_ID a long uid.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_DATA_ID = "EXTRA_DATA_ID";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titleBar.setTitle(R.string.user_detail_title);
        titleBar.setLeftButtonText(getResourceString(R.string.icon_back));
        titleBar.setLeftButtonOnClickListener(view -> finish());

        // With no id extra, it defaults to the logged-in user's uid.
        mUid = getIntent().getLongExtra(EXTRA_DATA_ID, AppService.getInstance().getCurrentUser().uid);
        // A passed User wins over the id: no request is made and the profile is drawn at once.
        user = (User) getIntent().getSerializableExtra(EXTRA_DATA);

        if (user == null) {
            getData();
        } else {
            setData(user);
        }


    }

    /**
     * 获取数据
     */
    private void getData() {
        AppService.getInstance().getUserInfoAsync(mUid, new IAsyncCallback<ApiDataResult<User>>() {

            @Override
            public void onComplete(ApiDataResult<User> result) {
                // A missing body or missing data shows a generic error. resultCode 0 means
                // success; any other code shows the server's message.
                if (result == null || result.data == null) {
                    ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
                } else {
                    if (result.resultCode == 0) {
                        // The field is assigned before drawing so the click actions work from then
                        // on.
                        setData(user = result.data);
                    } else {
                        ToastyUtil.showError(result.resultMsg);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastyUtil.showError(ResourceHelper.getString(R.string.error_prompt));
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData(User user) {
        // A null icon skips loading and leaves the image view as the layout sets it. Otherwise the
        // default avatar shows while loading and on failure, the image is cropped to a circle, and
        // it fades in over 500 ms.
        if (user.icon != null) {
            Glide.with(this)
                    .load(user.icon)
                    .centerCrop()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(500).setCrossFadeEnabled(true).build()))
                    .into(informationDetailImage);
        }

        informationDetailName.setText(user.userName);
        informationSignature.setText(getString(R.string.user_detail_sign, user.signature));

        // Gender 1 is male and 0 is female; any other value leaves the gender text and icon
        // unchanged.
        if (user.gender == 1) {
            informationSex.setText(getString(R.string.gender_male));
            informationSexIcon.setImageResource(R.mipmap.gender_male);
        } else if (user.gender == 0) {
            informationSex.setText(getString(R.string.gender_female));
            informationSexIcon.setImageResource(R.mipmap.gender_female);
        } else {
        }

    }

    @OnClick({R.id.service_detail_btn, R.id.layout_my_space, R.id.report_user})
    public void onViewClicked(View view) {
        if (user == null) return;
        switch (view.getId()) {
            case R.id.service_detail_btn:
                //发消息
                Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
                // The chat screen gets the user both as an object and as a string id built from
                // the uid, with chat type "0" and the user name as its title.
                intent.putExtra("chat_type", "0");
                intent.putExtra("chat_user", user);
                String chatId = "" + user.uid;
                intent.putExtra("chatid", chatId);
                intent.putExtra("chat_title", user.userName);
                startActivity(intent);
                break;
            case R.id.layout_my_space:
                // The home page is opened by uid under the key "EXTRA_DATA_UID".
                Intent myHomeIntent = new Intent(this, MyHomePageActivity.class);
                myHomeIntent.putExtra("EXTRA_DATA_UID", user.uid);
                startActivity(myHomeIntent);
                break;
            case R.id.report_user:
                ReportActivity.Companion.start(this, user.uid);
                break;
        }
    }
}
