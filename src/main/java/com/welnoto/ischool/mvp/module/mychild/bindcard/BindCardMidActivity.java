/*
 * Shows an instruction screen before a photo is taken for card binding. start packs a title, a uid
 * and an integer angle code into the Intent, beforeInit reads them back into fields, and init
 * shows the title and picks the instruction text from the angle code. Pressing the start button
 * hands the same three values on to BindCardTakeActivity, so this screen only relays them.
 */
package com.welnoto.ischool.mvp.module.mychild.bindcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.view.TitleView;

public class BindCardMidActivity extends ActivityBase {

    @BindView(R.id.titleView)
    TitleView mTitleView;
    @BindView(R.id.tv_text)
    TextView mTvText;
    /**
     * Extra keys are prefixed with the full class name so they cannot clash with extras read by
     * other screens.
     */
    private static final String DATA = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_DATA";
    private static final String UID = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_UID";
    private static final String ANGLE = "com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardMidActivity_ANGLE";
    private String title;
    private String uid;
    private int angle;

    public static void start(Context context, String title, String uid, int angle) {
        Intent intent = new Intent(context, BindCardMidActivity.class);
        intent.putExtra(DATA, title);
        intent.putExtra(UID, uid);
        intent.putExtra(ANGLE, angle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        Intent intent = getIntent();
        title = intent.getStringExtra(DATA);
        uid = intent.getStringExtra(UID);
        // A missing angle extra defaults to 0, which matches no case below, so the text view keeps
        // its layout text.
        angle = intent.getIntExtra(ANGLE,0);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The title view's back button finishes this screen.
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setTitle(title);
        // Only codes 13, 3, 1 and 5 select an instruction string; any other value leaves the text
        // unchanged.
        switch (angle){
            case 13:
                mTvText.setText(getResourceString(R.string.bind_card_text_face));
                break;
            case 3:
                mTvText.setText(getResourceString(R.string.bind_card_text_face2));
                break;
            case 1:
                mTvText.setText(getResourceString(R.string.bind_card_text_left));
                break;
            case 5:
                mTvText.setText(getResourceString(R.string.bind_card_text_right));
                break;
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_card_mid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @OnClick(R.id.btn_start)
    public void onViewClicked() {
        // Forwards the values unchanged, so the next screen receives exactly what start was given.
        BindCardTakeActivity.Companion.start(this,title,uid,angle);
    }
}
