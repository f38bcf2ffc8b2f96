/*
 * Shows children as clickable items with name and avatar, and passes the tapped child to the
 * clickListener given by the caller. The adapter keeps the caller's mutable list, and setDate
 * replaces its contents in place before redrawing every item. Each holder looks up its views by id
 * on every bind and always hides the selection icon.
 */
package com.welnoto.ischool.mvp.module.leavemsg

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.extension.inflate
import com.welnoto.ischool.model.NewChildInfo
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.view.CircleImageView
import com.welnoto.ischool.view.IconTextView
import kotlinx.android.extensions.LayoutContainer

class LeaveMsgChildAdapter(private val childList: MutableList<NewChildInfo>,
                           private val clickListener:(NewChildInfo) -> Unit): RecyclerView.Adapter<LeaveMsgChildAdapter.ChildViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        return ChildViewHolder(parent.inflate(R.layout.layout_item_child_new))
    }

    /**
     * The argument must be a different list from childList, because clearing first would also
     * empty it. notifyDataSetChanged redraws all rows, not just the ones that changed.
     */
    fun setDate(child: List<NewChildInfo>){
        childList.clear()
        childList.addAll(child)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return childList.size
    }

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
        holder.bind(childList[position], clickListener)
    }


    class ChildViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
            LayoutContainer{

        fun bind(item: NewChildInfo, childListener:(NewChildInfo) -> Unit){
            containerView.findViewById<TextView>(R.id.child_list_item_name).text = item.username
            GlideUtil.setAvatar(item.avatar, containerView.findViewById<CircleImageView>(R.id.child_list_item_avatar))
            // A new listener is set on each bind, so a recycled row calls back with the child it
            // was last bound to.
            containerView.findViewById<LinearLayout>(R.id.child_List_item_layout).setOnClickListener { childListener(item) }
            val selectIcon = containerView.findViewById<IconTextView>(R.id.select_icon)
            //去掉选中图标
            selectIcon.visibility = View.GONE
        }
    }
}
