/*
 * Lists contacts in a RecyclerView, each with an avatar, a name and a checkbox, and shows an index
 * letter above the first contact of each initial. Whether a box is checked comes from
 * selectedUsers, keyed by user uid. A click is passed to the subclass through onSelectClick, so
 * any change to the selection is left to the subclass.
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
import com.welnoto.ischool.model.ContactUser
import com.welnoto.ischool.model.User
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.view.CircleImageView
import kotlinx.android.extensions.LayoutContainer

/**
 * Subclasses own the selection logic. This adapter only reads selectedUsers when it binds a row.
 */
abstract class HonorContactAdapter(
    context: Context?,
    contacts: List<ContactUser>,
    private val selectedUsers: LongSparseArray<User>
) :
    RecyclerView.Adapter<HonorContactAdapter.ContactsViewHolder>() {

    private val contacts: List<ContactUser>
    private val inflater: LayoutInflater

    init {
        this.contacts = contacts
        inflater = LayoutInflater.from(context) as LayoutInflater
    }

    abstract fun onSelectClick(user: User, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder {
        return ContactsViewHolder(
            inflater.inflate(
                R.layout.layout_item_honor_contact,
                parent,
                false
            )!!
        )
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactsViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ContactsViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(
            containerView!!
        ), LayoutContainer {

        /**
         * Looks up each view by id on every bind, rather than caching the views in the holder.
         */
        fun bind(position: Int) {
            val data = contacts[position]
            // The index letter is shown only on the first contact of each initial
            if (position == 0 || contacts[position - 1].username_initial != data.username_initial) {
                containerView!!.findViewById<TextView>(R.id.item_contact_index).visibility =
                    View.VISIBLE
                containerView!!.findViewById<TextView>(R.id.item_contact_index).text =
                    data.username_initial
            } else {
                containerView!!.findViewById<TextView>(R.id.item_contact_index).visibility =
                    View.GONE
            }
            containerView!!.findViewById<TextView>(R.id.item_contact_name).text =
                data.user.userName
            GlideUtil.setAvatar(
                data.user.icon,
                containerView!!.findViewById<CircleImageView>(R.id.item_contact_avatar)
            )
            // The check state is reset on each bind, so recycled rows do not keep a stale tick.
            containerView!!.findViewById<CheckBox>(R.id.item_contact_select).isChecked =
                selectedUsers.containsKey(data.user.uid)
            // The listener captures the position from bind time. After the list changes, the row
            // has to be bound again for this position to be correct.
            containerView!!.findViewById<CheckBox>(R.id.item_contact_select).setOnClickListener {
                onSelectClick(data.user, position)
            }
        }
    }
}
