/*
 * Shows a school's home screen. On start it sets up the views, fills them with default images and
 * attaches the tile click handlers, then fetches the school list in the background. A successful
 * result stores the list, rebuilds the names for the picker and calls updateUI, which fills the
 * name, logo, motto, banner and up to six navigation tiles for the school at mChooseIndex.
 * mSchools and mChooseIndex are shared by updateUI, the six click handlers and changeSchool.
 * Choosing a school in the picker only changes mChooseIndex and redraws.
 */
package com.welnoto.ischool.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolActivity extends ActivityBase {

    @BindView(R.id.mTitleBar)
    TitleView mTitleView = null;

    @BindView(R.id.school_name_text)
    TextView mSchoolNameText;

    @BindView(R.id.school_icon)
    CircleImageView mSchoolIcon;

    @BindView(R.id.school_motto)
    TextView mSchoolMotto = null;

    @BindView(R.id.school_banner)
    ImageView mSchoolBanner = null;

    @BindView(R.id.item1)
    RelativeLayout mItem1RL = null;

    @BindView(R.id.item2)
    RelativeLayout mItem2RL = null;

    @BindView(R.id.item3)
    RelativeLayout mItem3RL = null;

    @BindView(R.id.item4)
    RelativeLayout mItem4RL = null;

    @BindView(R.id.item5)
    RelativeLayout mItem5RL = null;

    @BindView(R.id.item6)
    RelativeLayout mItem6RL = null;

    @BindView(R.id.news_text)
    TextView mSchoolNewsText = null;

    @BindView(R.id.dynamic_text)
    TextView mSchoolDynamicText = null;

    @BindView(R.id.course_text)
    TextView mSchoolCourseText = null;

    @BindView(R.id.culture_text)
    TextView mSchoolCultureText = null;

    @BindView(R.id.class_text)
    TextView mSchoolClassText = null;

    @BindView(R.id.introduction_text)
    TextView mSchoolIntroductionText = null;

    @BindView(R.id.imgbtn_news)
    ImageView mSchoolNews = null;

    @BindView(R.id.imgbtn_dynamic)
    ImageView mSchoolDynamic = null;

    @BindView(R.id.imgbtn_course)
    ImageView mSchoolCourse = null;

    @BindView(R.id.imgbtn_culture)
    ImageView mSchoolCulture = null;

    @BindView(R.id.imgbtn_class)
    ImageView mSchoolClass = null;

    @BindView(R.id.imgbtn_introduction)
    ImageView mSchoolIntroduction = null;

    /**
     * Null until the first successful fetch that returns a non-empty list, so every reader checks
     * it for null before use.
     */
    private List<School> mSchools = null;
    /**
     * Position in mSchools of the school on screen. It is reset to 0 on each successful fetch and
     * otherwise set from the picker, so it always matches a position in mSchoolNames.
     */
    private int mChooseIndex = 0;
    /**
     * School names in the same order as mSchools, so a row picked in the dialog maps straight to
     * an index. The list stays empty until data arrives, which gives an empty picker.
     */
    private List<String> mSchoolNames = new ArrayList<>();


    /**
     * Asks the base class for a translucent status bar, which is why initView pushes the title bar
     * down by the status bar height.
     */
    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_school_info;
    }

    /**
     * Views get default images and listeners before the request starts, so taps made before data
     * arrives reach the guards and do nothing.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        getSchoolInfo();
    }

    private void initView() {

        // 在Android5.0及以上是透明状态栏，需要改title的边距
        if (Build.VERSION.SDK_INT >= 21) {
            // The cast assumes the title view's parent is a RelativeLayout. The top margin equals
            // the status bar height so the title is not drawn under the status bar.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    mTitleView.getLayoutParams();
            params.topMargin = ScreenUtil.getStatusBarHeight(this);
            mTitleView.setLayoutParams(params);
        }

        // These drawables only show until updateUI replaces them with loaded images, and they stay
        // if loading fails.
        Glide.with(this).load(R.drawable.school_default_bg).into(mSchoolBanner);

        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolIcon);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolNews);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolDynamic);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolCourse);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolCulture);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolClass);
        Glide.with(this).load(R.drawable.xiaohui166).into(mSchoolIntroduction);

        setTitle();
        setListener();
    }

    private void setTitle() {
        mTitleView.setLeftButtonAsFinish(this);
        // A transparent title color hides the title text over the banner while keeping the back
        // button that finishes the activity.
        mTitleView.setTitleColor(getResourceColor(R.color.transparent));
        mTitleView.showBottomLine(false);
    }

    private void setListener() {
        // The six handlers differ only in the navigation index: tile n, for n from 0 to 5, opens
        // entry n of the current school's navigations.
        mSchoolNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard needs a loaded list, an index in range, more than n navigations and a
                // non-null entry n. For example, with three navigations only the first three tiles
                // respond, and every tap before the fetch ends is ignored.
                if (mSchools != null &&
                        mSchools.size() > mChooseIndex &&
                        mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 0 &&
                        mSchools.get(mChooseIndex).navigations.get(0) != null) {
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(0);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", navigation.name);
                    // The navigation's name goes along as "title" next to its uri, and
                    // SchemeParserManager decides what screen to open.
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });
        mSchoolDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null &&
                        mSchools.size() > mChooseIndex &&
                        mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 1 &&
                        mSchools.get(mChooseIndex).navigations.get(1) != null) {
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(1);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });
        mSchoolCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null &&
                        mSchools.size() > mChooseIndex &&
                        mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 2 &&
                        mSchools.get(mChooseIndex).navigations.get(2) != null) {
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(2);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });
        mSchoolCulture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null &&
                        mSchools.size() > mChooseIndex &&
                        mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 3 &&
                        mSchools.get(mChooseIndex).navigations.get(3) != null) {
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(3);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });
        mSchoolClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null &&
                        mSchools.size() > mChooseIndex &&
                        mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 4 &&
                        mSchools.get(mChooseIndex).navigations.get(4) != null) {
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(4);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });
        mSchoolIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSchools != null &&
                        mSchools.size() > mChooseIndex &&
                        mSchools.get(mChooseIndex).navigations != null &&
                        mSchools.get(mChooseIndex).navigations.size() > 5 &&
                        mSchools.get(mChooseIndex).navigations.get(5) != null) {
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(5);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", navigation.name);
                    SchemeParserManager.showScheme(SchoolActivity.this, navigation.uri, params);
                }
            }
        });
    }

    private void getSchoolInfo() {
        // The loading indicator is shown here, and stopLoading is the first step in onComplete, so
        // it clears on both error and success.
        showLoading(this);
        AppService.getInstance().getSchoolListAsync(new AsyncCallbackWrapper<ApiDataResult<List<School>>>() {
            @Override
            public void onComplete(ApiDataResult<List<School>> result) {
                stopLoading();
                // A non-zero resultCode is treated as failure. Its message is toasted, the stored
                // state is left as it was, and the return skips super.onComplete.
                if (result.resultCode != 0) {
                    Toast.makeText(SchoolActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null or empty list leaves the earlier schools, selection and screen unchanged,
                // with no redraw.
                if (result.data != null && result.data.size() > 0) {
                    mSchools = result.data;
                    // The index is reset because the new list may be shorter than the old
                    // selection.
                    mChooseIndex = 0;
                    mSchoolNames.clear();
                    for (int i = 0; i < mSchools.size(); i++) {
                        mSchoolNames.add(mSchools.get(i).name);
                    }
                    updateUI();
                }
                // Reached only for a zero resultCode, whether or not the list was empty.
                super.onComplete(result);
            }
        });
    }

    /**
     * All six tiles are hidden first, then only those backed by a non-null navigation are shown
     * again. INVISIBLE rather than GONE keeps each tile's space, so the other tiles do not shift.
     */
    private void updateUI() {
        mItem1RL.setVisibility(View.INVISIBLE);
        mItem2RL.setVisibility(View.INVISIBLE);
        mItem3RL.setVisibility(View.INVISIBLE);
        mItem4RL.setVisibility(View.INVISIBLE);
        mItem5RL.setVisibility(View.INVISIBLE);
        mItem6RL.setVisibility(View.INVISIBLE);

        if (mSchools != null && mSchools.size() > mChooseIndex) {
            String schoolName = mSchools.get(mChooseIndex).name;
            // Names longer than six characters are cut. For example, a nine-character name shows
            // as its first six characters followed by "...".
            if (schoolName.length() > 6) {
                schoolName = schoolName.substring(0, 6) + "...";
            }
            mSchoolNameText.setText(schoolName);

            // The logo URL comes from AttachHelper.getMmlogoUrl applied to the school's avatar. If
            // loading fails, the default badge drawable is shown.
            Glide.with(this).load(AttachHelper.getMmlogoUrl(mSchools.get(mChooseIndex).avatar)).error(R.drawable.xiaohui166).into(mSchoolIcon);
            mSchoolMotto.setText(mSchools.get(mChooseIndex).sign);

            // The banner value is loaded as given, without the helper, and falls back to the
            // default background on error.
            Glide.with(this).load(mSchools.get(mChooseIndex).banner).error(R.drawable.school_default_bg).into(mSchoolBanner);

            if (mSchools.get(mChooseIndex).navigations != null) {
                for (int i = 0; i < mSchools.get(mChooseIndex).navigations.size(); i++) {
                    School.Navigation navigation = mSchools.get(mChooseIndex).navigations.get(i);
                    // A null entry leaves its tile hidden but still takes its index, so later
                    // entries keep their tile positions.
                    if (navigation == null) {
                        continue;
                    }
                    // Position i fills tile i+1 with its name and icon. Entries past index 5 hit
                    // the default case and are not shown.
                    switch (i) {
                        case 0:
                            mItem1RL.setVisibility(View.VISIBLE);
                            mSchoolNewsText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).
                                    error(R.drawable.xiaohui166).into(mSchoolNews);
                            break;
                        case 1:
                            mItem2RL.setVisibility(View.VISIBLE);
                            mSchoolDynamicText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).
                                    error(R.drawable.xiaohui166).into(mSchoolDynamic);
                            break;
                        case 2:
                            mItem3RL.setVisibility(View.VISIBLE);
                            mSchoolCourseText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).
                                    error(R.drawable.xiaohui166).into(mSchoolCourse);
                            break;
                        case 3:
                            mItem4RL.setVisibility(View.VISIBLE);
                            mSchoolCultureText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).
                                    error(R.drawable.xiaohui166).into(mSchoolCulture);
                            break;
                        case 4:
                            mItem5RL.setVisibility(View.VISIBLE);
                            mSchoolClassText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).
                                    error(R.drawable.xiaohui166).into(mSchoolClass);
                            break;
                        case 5:
                            mItem6RL.setVisibility(View.VISIBLE);
                            mSchoolIntroductionText.setText(navigation.name);
                            Glide.with(this).load(AttachHelper.getMmlogoUrl(navigation.avatar)).
                                    error(R.drawable.xiaohui166).into(mSchoolIntroduction);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Bound to both the name text and the arrow next to it. The dialog lists mSchoolNames, and the
     * chosen row index becomes mChooseIndex because the two lists share one order.
     */
    @OnClick({R.id.school_name_text, R.id.school_name_arrow})
    public void changeSchool() {
        new MaterialDialog.Builder(this)
                .items(mSchoolNames)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mChooseIndex = which;
                        updateUI();
                    }
                })
                .show();
    }
}
