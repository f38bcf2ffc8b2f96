/*
 * Binds a list of honor groups to RecyclerView rows, each with a name, a checkbox and an arrow.
 * Whether a box is checked is decided by the presence of group.id in selectedGroups. Arrow clicks
 * go to onEditGroup and checkbox clicks go to onSelectClick, both supplied by a subclass, so this
 * adapter never changes the selection itself.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.model.HonorGroup
import com.welnoto.ischool.view.IconTextView
import kotlinx.android.extensions.LayoutContainer

abstract class HonorGroupAdapter(context: Context?, groups: List<HonorGroup>, private val selectedGroups: LongSparseArray<HonorGroup>) : RecyclerView.Adapter<HonorGroupAdapter.GroupViewHolder>() {

    /**
     * Both parameters default to null, so a call with no arguments is allowed. Inside this adapter
     * it is only called with a group.
     */
    abstract fun onEditGroup(group: HonorGroup? = null, name: String? = null)
    abstract fun onSelectClick(group: HonorGroup, position: Int)

    private val groups : List<HonorGroup>
    private val inflater : LayoutInflater

    init {
        this.groups = groups
        this.inflater = LayoutInflater.from(context) as LayoutInflater
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(inflater.inflate(R.layout.layout_item_honor_group, parent, false)!!)
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class GroupViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
        fun bind(position: Int) {
            val group = groups[position]
            containerView!!.findViewById<IconTextView>(R.id.action_arrow).setOnClickListener {
                onEditGroup(group)
            }
            containerView!!.findViewById<TextView>(R.id.item_group_name).text = group.name
            // The check state is reapplied on every bind, so a recycled row shows the current
            // selection.
            containerView!!.findViewById<CheckBox>(R.id.item_group_select).isChecked = selectedGroups.containsKey(group.id)
            // The listener captures the position from bind time, so rows need to be bound again
            // after the list changes.
            containerView!!.findViewById<CheckBox>(R.id.item_group_select).setOnClickListener {
                onSelectClick(group, position)
            }

        }
    }
}
