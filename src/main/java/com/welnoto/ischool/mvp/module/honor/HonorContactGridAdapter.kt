/*
 * Shows contacts as a grid of avatar and name cells with a selection mark, and passes each tap to
 * a subclass through onSelectClick. If the contact list is non-empty, each cell is a contact and
 * the mark shows only when its uid is a key of selectedUsers. Otherwise the cells are the
 * selectedUsers entries, all marked. In both modes a uid in disableIds disables the cell. The
 * adapter only reads the selection map, so a caller that changes it must notify the adapter for
 * the marks to update.
 */
package com.welnoto.ischool.mvp.module.honor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView
import com.welnoto.ischool.R
import com.welnoto.ischool.model.ContactUser
import com.welnoto.ischool.model.User
import com.welnoto.ischool.util.GlideUtil
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_honor_grid_contact.*

abstract class HonorContactGridAdapter(
    context: Context,
    private val contacts: List<ContactUser> = emptyList(),
    private val selectedUsers: androidx.collection.LongSparseArray<User>,
    private val disableIds: Set<Long> = emptySet<Long>()
) : RecyclerView.Adapter<HonorContactGridAdapter.ContactsViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder {
        return ContactsViewHolder(inflater.inflate(R.layout.layout_item_honor_grid_contact, parent, false))
    }

    override fun onBindViewHolder(holder: ContactsViewHolder, position: Int) {
        holder.bind(position)
    }

    // Without a contact list, the grid shows the selected users instead
    override fun getItemCount(): Int {
        return if (contacts.isNotEmpty()) contacts.size else selectedUsers.size()
    }

    // The subclass handles the tap here, getting the tapped User and the position captured at bind
    // time.
    abstract fun onSelectClick(user: User, position: Int)

    // Unqualified view names like item_contact_name resolve through containerView.
    inner class ContactsViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(position: Int) {
            if(contacts.isNotEmpty()){
                val user = contacts[position]
                item_contact_name.text = user.user.userName
                GlideUtil.setAvatar(user.user.icon, item_contact_avatar)
                // For example, contact uid 7 with selected keys {3, 7} shows the mark, and uid 5
                // hides it.
                item_contact_select.visibility = if (!selectedUsers.containsKey(user.user.uid)) View.GONE else View.VISIBLE
                item_contact_select.isEnabled = !disableIds.contains(user.user.uid)
                // The row copies the mark's enabled state, so one disableIds check turns off both.
                containerView.isEnabled = item_contact_select.isEnabled
                // A new listener is set on every bind because holders are reused for other
                // positions.
                containerView.setOnClickListener {
                    onSelectClick(user.user, position)
                }
            }else{
                // valueAt follows ascending key order, so position 0 is the smallest selected uid.
                val user = selectedUsers.valueAt(position)
                item_contact_name.text = user.userName
                GlideUtil.setAvatar(user.icon, item_contact_avatar)
                item_contact_select.visibility = View.VISIBLE
                item_contact_select.isEnabled = !disableIds.contains(user.uid)
                containerView.isEnabled = item_contact_select.isEnabled
                containerView.setOnClickListener {
                    onSelectClick(user, position)
                }
            }
        }
    }
}
