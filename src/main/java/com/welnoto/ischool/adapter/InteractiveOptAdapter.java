/*
 * Lists the options of an interactive question in one of two styles fixed at construction. In
 * STYLE_RADIO the rows act as a single-choice group: tapping a row stores its position in
 * mChoosePos and redraws the list, so only the chosen row shows icon_rightt, and getCurrentPosID
 * reads that option's id back. In STYLE_RADIO_ANSWER the rows show results: each option's text, a
 * right or wrong icon taken from isRight, and a line built from its percentage and count. For any
 * other style value, rows are returned as inflated or recycled without binding.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.interactive.model.InteractiveOption;
import com.welnoto.ischool.interactive.module.InteractiveModule;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.view.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class InteractiveOptAdapter extends BaseAdapter {

    private List<InteractiveOption> mOpts = null;

    private Context mContext = null;

    /**
     * -1 means nothing is chosen yet, in which case getCurrentPosID returns an empty string.
     */
    private int mChoosePos = -1;

    /**
     * Reassigned on every getView call, so it refers only to the row currently being bound.
     */
    private OptItemViewHolder mViewHolder = null;

    private int mStyle;

    public InteractiveOptAdapter(Activity context, List<InteractiveOption> opts,int style) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        this.mOpts = (opts != null ? opts : new ArrayList<InteractiveOption>());
        this.mContext = context;
        this.mStyle = style;
    }

    @Override
    public int getCount() {
        return (mOpts == null ? 0 : mOpts.size());
    }

    @Override
    public Object getItem(int position) {
        return (mOpts == null ? null : mOpts.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayoutId(R.layout.view_opt_item), null);
            mViewHolder = new OptItemViewHolder(convertView);
            convertView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (OptItemViewHolder) convertView.getTag();
        }

        if (mStyle == InteractiveModule.STYLE_RADIO){
            mViewHolder.mTitle.setVisibility(View.VISIBLE);
            mViewHolder.mAnswerLayout.setVisibility(View.GONE);

            // Both branches set the icon because a recycled row may still carry the previous row's
            // state.
            if (mChoosePos != position) {
                mViewHolder.mIcon.setText(mContext.getString(R.string.icon_login03));
                mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.gray4));
            }
            else {
                mViewHolder.mIcon.setText(mContext.getString(R.string.icon_rightt));
                mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.srs_name_text));
            }

            // The listener is set again on every bind so that it captures the current position.
            mViewHolder.mOptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, tapping row 2 sets mChoosePos to 2, and the redraw gives row 2
                    // icon_rightt while the previously chosen row goes back to icon_login03 in
                    // gray4.
                    mChoosePos = position;
                    notifyDataSetChanged();
                }
            });

            mViewHolder.mTitle.setText(mOpts.get(position).val);
        }else if (mStyle == InteractiveModule.STYLE_RADIO_ANSWER){
            mViewHolder.mTitle.setVisibility(View.GONE);
            mViewHolder.mAnswerLayout.setVisibility(View.VISIBLE);
            // Correct options get icon_rightt in srs_name_text, and wrong ones get icon_wrog in
            // red3.
            if (mOpts.get(position).isRight){ // 正确答案
                mViewHolder.mIcon.setText(mContext.getString(R.string.icon_rightt));
                mViewHolder.mIcon.setTextColor(ResourceHelper.getColor(R.color.srs_name_text));
            }else { // 错误答案
                mViewHolder.mIcon.setText(mContext.getString(R.string.icon_wrog));
                mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.red3));
            }
            mViewHolder.mAnswerTitle.setText(mOpts.get(position).val);
            // The percentage and count fill the placeholders of the commit_answer_resule string,
            // in that order.
            mViewHolder.mAnswerResult.setText(ResourceHelper.getString(R.string.commit_answer_resule,mOpts.get(position).percentage,mOpts.get(position).count));
        }

        return convertView;
    }

    public String getCurrentPosID() {
        // The bounds check covers both "nothing chosen" (-1) and a list that has shrunk below the
        // stored position; in either case "" is returned.
        if (mOpts != null && mChoosePos >= 0 && mChoosePos < mOpts.size()) {
            return mOpts.get(mChoosePos).id;
        }
        else {
            return "";
        }
    }

    /**
     * Looks up the six child views once per inflated row. Only one of the two layouts is made
     * visible, depending on the style.
     */
    class OptItemViewHolder {
        public RelativeLayout mOptLayout;
        public IconTextView mIcon;
        public TextView mTitle;
        public RelativeLayout mAnswerLayout;
        public TextView mAnswerTitle;
        public TextView mAnswerResult;
        public OptItemViewHolder(View view) {
            this.mOptLayout = (RelativeLayout)view.findViewById(R.id.opt_layout);
            this.mIcon = (IconTextView)view.findViewById(R.id.opt_icon);
            this.mTitle = (TextView)view.findViewById(R.id.opt_title);
            this.mAnswerLayout = (RelativeLayout)view.findViewById(R.id.opt_answer_layout);
            this.mAnswerTitle = (TextView)view.findViewById(R.id.opt_answer_title);
            this.mAnswerResult = (TextView)view.findViewById(R.id.opt_answer_resule);
        }
    }

}
