/*
 * Holds one guide entry as an image resource id paired with a title.
 */
package com.welnoto.ischool.adapter

data class ChatSettingGuideItem(val imgResId: Int, val title: String)
