/*
 * Declares setFilter, through which a caller passes a name query to a contact list.
 */
package com.welnoto.ischool.mvp.module.honor

interface IContactFilter {
    fun setFilter(name: String)
}
