/*
 * Binds contact rows in a RecyclerView, each showing the user's name and avatar, with an
 * initial-letter header above the first row of each group. In select mode each row shows a
 * selection mark set from whether the user's uid is in the shared selectUsers map; otherwise it
 * shows message and phone actions. A tap on the whole row goes to the abstract onSelectClick, so
 * each subclass decides what a selection does and keeps the map in step.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.GlideUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.CircleImageView;
import com.welnoto.ischool.view.IconGradientTextView;

import java.util.List;

public abstract class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder> {
    private Activity mActivity;
    private List<ContactUser> contacts;
    private boolean showSelect;
    /**
     * Keyed by uid and only read here, so whoever changes it must rebind the affected rows for the
     * marks to update.
     */
    private LongSparseArray<User> mSelectUsers;

    public ContactsAdapter(Activity activity, List<ContactUser> contacts, boolean showSelect, LongSparseArray<User> selectUsers) {
        mActivity = activity;
        this.contacts = contacts;
        this.showSelect = showSelect;
        this.mSelectUsers = selectUsers;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_contacts, parent, false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {
        ContactUser contactUser = contacts.get(position);
        // A header shows when this row's initial differs from the previous row's, so the list must
        // be grouped by initial: A, A, B puts headers on rows 0 and 2.
        if (position == 0 || !contacts.get(position - 1).username_initial.equals(contactUser.username_initial)) {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(contactUser.username_initial);
        } else
            holder.tvIndex.setVisibility(View.GONE);
        holder.tvName.setText(contactUser.user.userName);
        GlideUtil.setAvatar(contactUser.user.icon, holder.ivAvatar);
        // Both branches set every view they use, including setSelected(false), because holders are
        // reused across positions.
        if (showSelect) {
            holder.layout.setVisibility(View.GONE);
            holder.tvSelect.setVisibility(View.VISIBLE);
            if (mSelectUsers.get(contactUser.user.uid) != null)
                holder.tvSelect.setSelected(true);
            else
                holder.tvSelect.setSelected(false);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            holder.tvSelect.setVisibility(View.GONE);
            holder.iconMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 未激活的用户不能发起聊天
                    if (!contactUser.user.activated) {
                        ToastyUtil.showWarning(ResourceHelper.getString(R.string.no_activated_tips, false));
                        return;
                    }
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    // The extras open a one-to-one chat: type "0", the user object, the uid as a
                    // string and the name as the title.
                    intent.putExtra("chat_type", "0");
                    intent.putExtra("chat_user", contactUser.user);
                    intent.putExtra("chatid", contactUser.user.uid + "");
                    intent.putExtra("chat_title", contactUser.user.userName);
                    mActivity.startActivity(intent);
                }
            });
            holder.iconPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing or empty mobile number shows a warning instead of starting a call.
                    if (TextUtils.isEmpty(contactUser.user.mobile))
                        ToastyUtil.showWarning(ResourceHelper.getString(R.string.msg_contact_phone_no));
                    else
                        IntentUtil.call(mActivity, contactUser.user.mobile);
                }
            });
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed is the one captured when this row was bound.
                onSelectClick(contactUser.user, position);
            }
        });
    }

    public abstract void onSelectClick(User user, int position);

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (contacts != null)
            return contacts.size();
        else
            return 0;
    }

    class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView tvIndex;
        CircleImageView ivAvatar;
        TextView tvName;
        TextView tvSelect;
        IconGradientTextView iconMsg;
        IconGradientTextView iconPhone;
        RelativeLayout layout;
        LinearLayout itemLayout;

        /**
         * Views are found once per holder and reused on every bind.
         */
        ContactsViewHolder(View itemView) {
            super(itemView);
            tvIndex = itemView.findViewById(com.hkyc.shouxinteacher.ischool.R.id.item_contact_index);
            ivAvatar = itemView.findViewById(com.hkyc.shouxinteacher.ischool.R.id.item_contact_avatar);
            tvName = itemView.findViewById(com.hkyc.shouxinteacher.ischool.R.id.item_contact_name);
            tvSelect = itemView.findViewById(com.hkyc.shouxinteacher.ischool.R.id.item_contact_select);
            iconMsg = itemView.findViewById(R.id.item_contact_msg);
            layout = itemView.findViewById(R.id.item_contact_layout);
            itemLayout = itemView.findViewById(R.id.item_contact_item);
            iconPhone = itemView.findViewById(R.id.item_contact_phone);
        }
    }
}
