package com.welnoto.ischool.mvp.module.solsano_home.home.edit.darg

/**
 * The adapter that moves a dragged row from one position to another.
 */
interface OnItemMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
