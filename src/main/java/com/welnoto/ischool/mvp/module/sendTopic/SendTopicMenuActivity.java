/*
 * Menu screen that shows five send options in a circular view, plays a spin on entry, and opens
 * the matching send screen when an entry is tapped. Both exit views, and every item tap, close the
 * menu.
 */
package com.welnoto.ischool.mvp.module.sendTopic;

import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ScoreBaseInfoActivity;
import com.welnoto.ischool.activity.SendCircleActivity;
import com.welnoto.ischool.activity.SendHomeworkActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.activity.SendNoticeActivity;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.view.CircleMenuView;

public class SendTopicMenuActivity extends ActivityBase implements CircleMenuView.ItemClickListener {

    // 菜单的圆形显示
    @BindView(R.id.send_topic_menu_circleMenuView)
    CircleMenuView mCircleMenuView;
    @BindView(R.id.send_topic_menu_exit)
    ImageView mMenuExit;

    /**
     * Labels pair with mIconRes by index, and onClickItem matches on this exact text, so renaming
     * a label breaks its navigation.
     */
    String[] names = {"班圈","作业", "荣誉", "通知","成绩"};
    // 图片的资源
    int[] mIconRes = {
            R.mipmap.icon_circle,
            R.mipmap.icon_homework, R.mipmap.icon_rongyu, R.mipmap.icon_notice, R.mipmap.icon_grade};

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_send_topic_menu;
    }

    @Override
    protected boolean translucentStatusBar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The labels and icons are handed over before the listener and the animation start.
        mCircleMenuView.initData(names, mIconRes);
        mCircleMenuView.setItemClickListener(this);
        rotateAnim();
    }

    /**
     * 这里，处理退出的操作
     */
    @OnClick({R.id.send_topic_menu_exit_bg, R.id.send_topic_menu_exit})
    public void onViewClicked() {
        finish();
    }

    /**
     * 这里做跳转的页面
     * @param position
     * @param typeName
     */
    @Override
    public void onClickItem(int position,String typeName) {
        // The destination is chosen by label, not by position; an unmatched label opens nothing
        // but still closes the menu.
        switch (typeName){
            case "作业":
                IntentUtil.newIntent(this, SendHomeworkActivity.class);
                break;
            case "荣誉":
                IntentUtil.newIntent(this, SendHonorActivity.class);
                break;
            case "通知":
                IntentUtil.newIntent(this, SendNoticeActivity.class);
                break;
            case "班圈":
                IntentUtil.newIntent(this, SendCircleActivity.class);
                break;
            case "成绩":
                IntentUtil.newIntent(this, ScoreBaseInfoActivity.class);
                break;
        }
        // The menu closes after every tap, so it is not left under the opened screen.
        finish();
    }

    public void rotateAnim(){
        // One full turn around the view's center over 500 ms, speeding up as it goes; setFillAfter
        // keeps the final state.
        Animation anim = new RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(500);
        mCircleMenuView.startAnimation(anim);
    }
}
