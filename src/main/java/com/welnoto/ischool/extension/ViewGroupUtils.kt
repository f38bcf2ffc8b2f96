/*
 * Adds ViewGroup helpers for inflating layouts into the group, listing direct children, listing
 * nested leaf views and indexing children; the JvmName lets Java callers use them as
 * ViewGroupUtils.
 */
@file:JvmName("ViewGroupUtils")

package com.welnoto.ischool.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

//inflating
@JvmOverloads
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    // The group is passed as parent so the layout params are resolved, but by default the view is
    // not attached.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

/**
 * Recurses into nested groups and keeps only non-group views, so a group with no children adds
 * nothing.
 */
val ViewGroup.views: List<View>
    get() = children.flatMap { if (it is ViewGroup) it.views else listOf(it) }

operator fun ViewGroup.get(pos: Int): View = getChildAt(pos)
