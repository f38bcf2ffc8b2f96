package com.welnoto.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.DateTimeUtil;
import com.welnoto.ischool.view.SwipeListView;

import java.io.File;
import java.util.List;

/**
 * Recent conversations shown in a SwipeListView. Each row has a left content part and a right
 * delete part that is revealed by swiping.
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Public, and the delete listener removes items from it directly.
     */
    public List<RecentContact> mRecentContacts;

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private Viewholder viewholder;

    private SwipeListView mSwipeListView;

    /**
     * Width in pixels of the right delete part. It stays 0, a zero-wide delete part, until
     * setRightWidth is called.
     */
    private int mRightWidth = 0;


    /**
     * The width is applied only in getView, so call this before rows are drawn or call
     * notifyDataSetChanged afterwards.
     */
    public void setRightWidth(int rightWidth) {
        mRightWidth = rightWidth;
    }

    public MessageListAdapter(Context context, List<RecentContact> recentContacts, SwipeListView swipeListView) {

        this.mLayoutInflater = LayoutInflater.from(context);
        this.mRecentContacts = recentContacts;
        this.mContext = context;
        this.mSwipeListView = swipeListView;
    }

    public static class Viewholder {
        public RelativeLayout mItemLeft;
        public RelativeLayout mItemRight;
        public ImageView mHeadset;
        public TextView mTalk_name;
        public TextView mTalk_lastmsg;
        public TextView mTalk_lasttime;
        public TextView mNew_msg_count;
    }

    @Override
    public int getCount() {
        if (mRecentContacts == null)
            return 0;
        return mRecentContacts.size();
    }

    @Override
    public RecentContact getItem(int position) {
        if (mRecentContacts != null)
            return mRecentContacts.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int pos) {

        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            viewholder = new Viewholder();
            view = mLayoutInflater.inflate(R.layout.view_messagelist, null);
            viewholder.mItemLeft = (RelativeLayout) view.findViewById(R.id.item_left);
            viewholder.mItemRight = (RelativeLayout) view.findViewById(R.id.item_right);
            viewholder.mHeadset = (ImageView) view.findViewById(R.id.headset);
            viewholder.mTalk_name = (TextView) view.findViewById(R.id.talk_name);
            viewholder.mTalk_lastmsg = (TextView) view.findViewById(R.id.talk_lastmsg);
            viewholder.mTalk_lasttime = (TextView) view.findViewById(R.id.last_time);
            viewholder.mNew_msg_count = (TextView) view.findViewById(R.id.new_msg_count);
            view.setTag(viewholder);
        }
        else {
            viewholder = (Viewholder) view.getTag();
        }

        final RecentContact talk_item = mRecentContacts.get(pos);
        // These params take effect only while item_right's parent is a LinearLayout.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        viewholder.mItemRight.setLayoutParams(lp1);
        viewholder.mItemRight.setOnClickListener(new OnDeletelistenter(talk_item));
        if (talk_item != null) {
            String icon = talk_item.icon;
            // When icon is null no load starts, and the image view keeps what it showed before.
            if (icon != null) {
                // A leading "/" marks a local file path; any other value is loaded as a URL.
                if (icon.startsWith("/")) {
                    Glide.with(mContext).load(new File(icon)).dontAnimate().error(R.drawable.def_user_icon).into(viewholder.mHeadset);
                } else {
                    Glide.with(mContext).load(icon).dontAnimate().error(R.drawable.def_user_icon).into(viewholder.mHeadset);
                }
            }
            viewholder.mTalk_name.setText(talk_item.contactName);
            viewholder.mTalk_lastmsg.setText(Ubb.toSummaryString(talk_item.lastMessage));
            // For contactType 1 the time is divided by 1000 before formatting (123456789000
            // becomes 123456789). Other types pass the raw value, so the two formatters take
            // different units.
            if (talk_item.contactType == 1) {
                viewholder.mTalk_lasttime.setText(DateTimeUtil.getLastServiceMessageDate(talk_item.lastContactedTime / 1000L));
            } else {
                viewholder.mTalk_lasttime.setText(DateTimeUtil.getLastTalkMessageDate(talk_item.lastContactedTime));
            }

            if (talk_item.newMessageCount > 0) {
                viewholder.mNew_msg_count.setVisibility(View.VISIBLE);
                // The badge is capped: 150 shows "99+", 7 shows "7".
                String sum = talk_item.newMessageCount > 99 ? "99+" : "" + talk_item.newMessageCount;
                viewholder.mNew_msg_count.setText(sum);
            }
            else {
                // Hiding the badge keeps a recycled row from showing an old count.
                viewholder.mNew_msg_count.setVisibility(View.GONE);
            }
        }
        return view;
    }

    class OnDeletelistenter implements View.OnClickListener {
        private RecentContact delContact;

        public OnDeletelistenter(RecentContact delContact) {
            this.delContact = delContact;
        }

        @Override
        public void onClick(View v) {
            // The database delete runs asynchronously, and the unread count is refreshed only when
            // it completes. The row is removed from the list below without waiting for it.
            UserDbService.getCurrentUserInstance().deleteRecentContactAsync(
                    delContact.contactType, delContact.contactId,
                    new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void e) {
                            RecentMessageActivity.updateMessageNewCount();
                        }
                    });
            // Closes the open delete part, then drops the contact from the shown list and redraws.
            mSwipeListView.hiddenRight();
            // remove(Object) drops only the first element equal to delContact.
            mRecentContacts.remove(delContact);
            notifyDataSetChanged();
        }
    }

}
