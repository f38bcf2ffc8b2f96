/*
 * Shows an editable grid of app shortcuts as one flat list: a favourites group at the top and then
 * the other groups, each group being a header row followed by its items. setData builds the
 * groups, and updateHeaderPositions turns the group sizes into header positions. Every position
 * lookup (view type, binding, moves) maps a flat position back to a group and an index through
 * those header positions. Tapping an item's button moves it between the favourites and its home
 * group, while a bitmap copy of the view slides to the destination as the data change is notified.
 * Editable favourites can also be dragged through the ItemTouchHelper, and onItemMove reorders
 * them.
 */
package com.welnoto.ischool.mvp.module.solsano_home.home.edit

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.MotionEventCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.welnoto.ischool.R
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.module.solsano_home.home.edit.darg.OnItemMoveListener
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.util.ResourceHelper
import com.welnoto.ischool.view.IconTextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.extensions.LayoutContainer

/**
 * The helper is used only to start drags on favourite items, from a long press or a held touch.
 */
class AppAdapter(private val context: Context, private val helper: ItemTouchHelper) :
    RecyclerView.Adapter<ViewHolder>(), OnItemMoveListener {

    private val inflater by lazy { LayoutInflater.from(context) }
    private var appItemClickListener: (View, Int) -> Unit = { _, _ -> }
    /**
     * Groups as displayed: index 0 is the favourites group, and the others have their favourite
     * items removed. Its list sizes drive headerPositions and getItemCount, so
     * updateHeaderPositions must run after any list change and before the matching notify call.
     */
    private var groups = mutableListOf<NewMenuModel>()
    /**
     * Flat position of each group's header, one entry per group. Example: favourites with 3 items,
     * then groups with 5 and 2 items, give [0, 4, 10].
     */
    private val headerPositions = mutableListOf<Int>()
    /**
     * Copies of every group's list, taken before the favourites are removed, so they record each
     * app's home group; index i here lines up with groups[i].
     */
    private val rawGroups = mutableListOf<NewMenuModel>()
    /**
     * Time of the last ACTION_DOWN on an editable favourite, shared by all holders; it is reset to
     * 0 on up or cancel.
     */
    private var startTime = 0L
    /**
     * Resolved once, on first access, to the list object of the favourites group; later reads
     * return that same list, and every favourite move mutates it in place.
     */
    val favorApps by lazy {
        groups.first().list
    }

    /**
     * Modifies the caller's models: the first one becomes the favourites group in place and gets
     * the favourites title, and favourite ids are removed from the lists of the others. Empty data
     * leaves no groups and a count of 0.
     */
    fun setData(data: List<NewMenuModel>) {
        groups.clear()
        rawGroups.clear()
        if (data.isNotEmpty()) {
            data.forEach { model ->
                val newMenuModel = NewMenuModel().apply {
                    title = model.title
                    order = model.order
                    isFold = model.isFold
                    list = mutableListOf()
                    list.addAll(model.list)
                }
                rawGroups.add(newMenuModel)
            }
            groups.add(data.first())
            groups.first().title = ResourceHelper.getString(R.string.app_favor_title)
            // favorApps is first read inside this loop, after the favourites group is added, so it
            // resolves to that group's list.
            data.takeLast(data.size - 1).forEach { model ->
                model.list.removeAll { favor ->
                    favorApps.any { it.id == favor.id }
                }
                groups.add(model)
            }
        }
        updateHeaderPositions()
        notifyDataSetChanged()
    }

    /**
     * Each header sits after the previous header plus that group's items; the last group adds
     * nothing after it, so it is dropped. With no groups the result is still [0].
     */
    private fun updateHeaderPositions() {
        headerPositions.clear()
        headerPositions.add(0)
        groups.dropLast(1).forEach { model ->
            headerPositions.add(headerPositions.last() + model.list.size + 1)
        }
    }

    /**
     * Returns the flat position of the first item slot in the last non-favourite group whose
     * original list holds the item's id. Example: headers [0, 4, 10] with the app in group 1 give
     * 5. If no group holds it, mode stays 0 and the result is 1, the first favourite slot.
     */
    private fun getTargetViewPosition(item: NewMenuModel.NewMenuItem): Int {
        var mode = 0
        var index = 0
        rawGroups.takeLast(rawGroups.size - 1).forEach { itemRy ->
            index++
            if (itemRy.list.indexOfFirst { it.id == item.id } != -1) {
                mode = index
            }
        }
        return if (mode < headerPositions.size) {
            headerPositions[mode] + 1
        } else {
            0
        }
    }

    /**
     * The group is the one whose header is the last at or below the position, and the index counts
     * from the slot after that header. Example: headers [0, 4, 10] and position 6 give group 1,
     * index 1; position 11 gives group 2, index 0. A header position would give index -1, so
     * callers pass item positions only.
     */
    private fun getMenuItem(position: Int): NewMenuModel.NewMenuItem {
        val index = headerPositions.indexOfFirst {
            it > position
        }
        val finalIndex = if (index != -1) {
            index - 1
        } else {
            headerPositions.size - 1
        }
        val itemIndex = position - headerPositions[finalIndex] - 1
        return groups[finalIndex].list[itemIndex]
    }

    /**
     * Moves a favourite to the front of every non-favourite group whose original list holds it.
     * The favourites header is at 0, so the adapter position minus 1 is the favourite index, and
     * positions past the favourites are ignored.
     */
    private fun moveToOther(holder: ItemViewHolder, targetPosition: Int) {
        val currentPosition = holder.adapterPosition
        val index = currentPosition - 1
        if (index > favorApps.size - 1) return
        val item = favorApps[index]
        favorApps.remove(item)
        var itemIndex = 0
        rawGroups.takeLast(rawGroups.size - 1).forEach { itemRy ->
            itemIndex++
            val model = itemRy.list.firstOrNull {
                it.id == item.id
            }
            model?.run {
                groups[itemIndex].list.add(0, item)
            }
        }
        updateHeaderPositions()
        // targetPosition was computed before the removal, so the slot it names has moved up by
        // one. Example: headers [0, 4, 10] and the favourite at 2 going to group 1 give target 5;
        // afterwards the headers are [0, 3, 9] and the item sits at 4.
        notifyItemMoved(currentPosition, targetPosition - 1)
    }

    /**
     * Appends a non-favourite item to the favourites after duration milliseconds on the main
     * thread, so the sliding copy can play before the data change moves the real view; a duration
     * of 0 applies it at once.
     */
    private fun moveToFavor(holder: ItemViewHolder, duration: Long = ANIM_DURATION) {
        val currentPosition = holder.adapterPosition
        if (currentPosition == -1) {
            return
        }
        val index = headerPositions.indexOfFirst {
            it > currentPosition
        }
        val finalIndex = if (index != -1) {
            index - 1
        } else {
            headerPositions.size - 1
        }
        val itemIndex = currentPosition - headerPositions[finalIndex] - 1
        val item = groups[finalIndex].list[itemIndex]
        Observable.timer(duration, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The item was read when the tap happened, but its group and position are looked
                // up again here, since other moves may have shifted them; if it is no longer in
                // any non-favourite group, nothing changes.
                val groupIndex = (1 until groups.size).firstOrNull { groups[it].list.contains(item) }
                    ?: return@subscribe
                val fromIndex = groups[groupIndex].list.indexOf(item)
                val fromPosition = headerPositions[groupIndex] + fromIndex + 1
                groups[groupIndex].list.removeAt(fromIndex)
                favorApps.add(item)
                updateHeaderPositions()
                // The new favourite lands right after the header at 0, so its position equals the
                // new favourite count. Example: 3 favourites become 4, and the item is moved to
                // position 4.
                notifyItemMoved(fromPosition, favorApps.size - 1 + 1)
            }
    }

    /**
     * Slides a snapshot of currView by the offset from its left and top to (dstX, dstY) while the
     * real view is hidden. When the slide ends, the snapshot is removed and the view is shown
     * again if it is still INVISIBLE.
     */
    private fun startAnimation(
        recyclerView: RecyclerView,
        currView: View,
        dstX: Int,
        dstY: Int
    ) {
        // The snapshot goes into the RecyclerView's parent, so the list's layout manager does not
        // lay it out or recycle it.
        val container = recyclerView.parent as ViewGroup
        val mirrorView = addMirrorView(container, recyclerView, currView)
        val animator = getTranslateAnimator(dstX - currView.left, dstY - currView.top)
        currView.visibility = View.INVISIBLE
        mirrorView.startAnimation(animator)
        animator.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation?) {
                container.removeView(mirrorView)
                if (currView.visibility == View.INVISIBLE) {
                    currView.visibility = View.VISIBLE
                }
            }

            override fun onAnimationStart(animation: Animation?) {}
        })
    }

    /**
     * Copies the view's drawing cache into a bitmap shown by a new ImageView of the bitmap's size.
     * The copy is placed with margins at the view's screen x and at its screen y minus the
     * RecyclerView's screen y. The cache is rebuilt first and switched off once the bitmap is
     * taken.
     */
    private fun addMirrorView(
        parent: ViewGroup,
        recyclerView: RecyclerView,
        view: View
    ): ImageView {
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = true
        val mirrorView = ImageView(recyclerView.context)
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        mirrorView.setImageBitmap(bitmap)
        view.isDrawingCacheEnabled = false
        val locations = IntArray(2)
        view.getLocationOnScreen(locations)
        val rvLoc = IntArray(2)
        recyclerView.getLocationOnScreen(rvLoc)
        val width = bitmap.width
        val height = bitmap.height
        val params = FrameLayout.LayoutParams(width, height)
        params.setMargins(locations[0], locations[1] - rvLoc[1], 0, 0)
        parent.addView(mirrorView, params)
        return mirrorView
    }

    /**
     * Moves from 0 to the given absolute offsets over ANIM_DURATION; fillAfter keeps the copy at
     * the end point until onAnimationEnd removes it.
     */
    private fun getTranslateAnimator(deltaX: Int, deltaY: Int): TranslateAnimation {
        val translateAnimation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.ABSOLUTE, deltaX.toFloat(),
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.ABSOLUTE, deltaY.toFloat()
        )
        translateAnimation.duration = ANIM_DURATION
        translateAnimation.fillAfter = true
        return translateAnimation
    }

    /**
     * Example with 3 favourites and headers [0, 4, 10]: position 0 is the favourites header, 1 to
     * 3 are favourite apps, 4 and 10 are other headers, and the rest are other apps.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> TYPE_FAVOR_HEADER
            COUNT_PRE_FAVOR_HEADER <= position && favorApps.size >= position -> TYPE_FAVOR_APP
            headerPositions.contains(position) -> TYPE_OTHER_HEADER
            else -> TYPE_OTHER_APP
        }
    }

    /**
     * Both header types use the same layout; TitleViewHolder.bind tells them apart by view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_OTHER_APP -> {
                val view = inflater.inflate(R.layout.item_app_item, parent, false)
                ItemViewHolder(view).apply {
                    // Tapping the add button of a non-favourite item works out where the new
                    // favourite slot will appear, animates a copy there and appends the item
                    // through moveToFavor. If the last favourite view is not laid out, the move
                    // happens at once with no animation.
                    setOnMoveOutListener {
                        val currentPosition = adapterPosition
                        if (currentPosition == -1) return@setOnMoveOutListener
                        if (parent is RecyclerView) {
                            //当前被点击的view
                            val currView = parent.layoutManager?.findViewByPosition(currentPosition)
                            //最后一个view
                            val lastView = parent.layoutManager
                                ?.findViewByPosition(favorApps.size - 1 + 1)
                            //是否已渲染最后一个view
                            val rendered = parent.indexOfChild(lastView) >= 0
                            // lastView is the last favourite, at position favorApps.size;
                            // targetPosition is the slot after it, which currently holds the first
                            // other header.
                            if (rendered) {
                                var dstX = lastView?.left ?: 0
                                var dstY = lastView?.top ?: 0
                                val targetPosition = favorApps.size + 1
                                //grid span
                                val manager = parent.layoutManager as GridLayoutManager
                                val spanCount = manager.spanCount
                                //判断favor的最后一个item的index判断是否占满一行
                                val index = (targetPosition - 1) % spanCount
                                // index is the column the new favourite will take. Example: span 4
                                // with 8 favourites gives 0, so it starts a new row where the next
                                // header is now; 6 favourites give 2, to the right of the last
                                // favourite.
                                when (index) {
                                    0 -> {
                                        //占满，以后一个header的位置作为开始动画的xy
                                        parent.layoutManager?.findViewByPosition(targetPosition)?.apply {
                                            dstX = left
                                            dstY = top
                                        }
                                    }
                                    else -> {
                                        //没占满, 以favor的最后一个item的右边作为开始动画的x,y
                                        dstX += lastView?.width ?: 0
                                        // y is adjusted only when the list is scrolled to its end.
                                        // otherAppsIndex is the item count of the last group; if
                                        // that count fills its rows exactly, the distance the
                                        // first row is scrolled above the top padding is added,
                                        // otherwise one row height is added.
                                        if (manager.findLastVisibleItemPosition() == itemCount - 1) {
                                            //判断adapter中最后一个Item的index判断是否占满一行
                                            val otherAppsIndex =
                                                itemCount - headerPositions.last() - 1
                                            if (otherAppsIndex % spanCount == 0) {
                                                //判断RV的第一个完全可见view是否仍然可见
                                                val firstRealItemPosition =
                                                    manager.findFirstVisibleItemPosition()
                                                val firstCompletelyVisibleItemPosition =
                                                    manager.findFirstCompletelyVisibleItemPosition()
                                                if (firstRealItemPosition == 0
                                                    && firstCompletelyVisibleItemPosition != 0
                                                ) {
                                                    //计算第一个view超出RV顶部的距离，并加到y上
                                                    val gap = parent.getChildAt(0).top * -1 - parent.paddingTop
                                                    dstY += gap
                                                }
                                            } else {
                                                dstY += lastView?.height ?: 0
                                            }
                                        }
                                    }
                                }
                                // Same lookup as getMenuItem: itemIndex is the tapped item's index
                                // within its own group.
                                val index0 = headerPositions.indexOfFirst {
                                    it > currentPosition
                                }
                                val finalIndex = if (index0 != -1) {
                                    index0 - 1
                                } else {
                                    headerPositions.size - 1
                                }
                                val itemIndex = currentPosition - headerPositions[finalIndex] - 1
                                // The default delay is used only when the tapped item is the last
                                // visible one, is not first in its row, and the favourites row is
                                // not full; every other case moves at once with delay 0.
                                if (currentPosition == manager.findLastVisibleItemPosition()
                                    && itemIndex % spanCount != 0 && index != 0
                                ) {
                                    moveToFavor(this)
                                } else {
                                    moveToFavor(this, 0)
                                }

                                currView?.let {
                                    startAnimation(parent, currView, dstX, dstY)
                                }
                            } else {
                                moveToFavor(this, 0)
                            }
                        }
                    }
                }
            }
            TYPE_FAVOR_APP -> {
                val view = inflater.inflate(R.layout.item_app_item, parent, false)
                ItemViewHolder(view).apply {
                    // Tapping the remove button of an editable favourite sends it back to its home
                    // group through moveToOther. A copy is animated to the first slot of that
                    // group when that slot's view is laid out. Taps on non-editable favourites are
                    // ignored.
                    setOnMoveOutListener {
                        val currentPosition = adapterPosition
                        if (currentPosition == -1) return@setOnMoveOutListener
                        val index = currentPosition - 1
                        val item = favorApps[index]
                        if (!item.canEdit) {
                            return@setOnMoveOutListener
                        }
                        if (parent is RecyclerView) {
                            //目标view的位置
                            val targetPosition = getTargetViewPosition(item)
                            val targetView = parent.layoutManager?.findViewByPosition(targetPosition)
                            //当前被点击的view
                            val currView = parent.layoutManager?.findViewByPosition(currentPosition)
                            //是否已渲染目标view
                            val rendered = parent.indexOfChild(targetView) >= 0
                            if (rendered) {
                                var dstX = 0
                                var dstY = 0
                                val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
                                // Column of the last favourite. When it is 0, the last favourite
                                // row holds one item, the removal takes that row away, and the
                                // destination is read from the view just before the target slot.
                                // Example: span 4 with 5 favourites gives 0; 6 favourites give 1.
                                val favorAppLastIndex = (favorApps.size - 1) % spanCount
                                if (favorAppLastIndex == 0) {
                                    //如果目前的计算是占满一行了，需要新增一行，故去最后一个view的前一个view的坐标值
                                    parent.layoutManager?.findViewByPosition(targetPosition - 1)?.apply {
                                        dstX = left
                                        dstY = top
                                    }
                                } else {
                                    if (targetView == null) {
                                        parent.layoutManager?.findViewByPosition(targetPosition - 1)?.apply {
                                            dstX = left
                                            dstY = bottom
                                        }
                                    } else {
                                        dstX = targetView.left
                                        dstY = targetView.top
                                    }
                                }
                                // Unlike moveToFavor, the data change is applied right away, and
                                // only the snapshot carries the animation.
                                moveToOther(this, targetPosition)
                                currView?.let {
                                    startAnimation(parent, currView, dstX, dstY)
                                }
                            } else {
                                moveToOther(this, targetPosition)
                            }
                        }
                    }
                    // Long-pressing an editable favourite starts a drag; the long click is
                    // consumed for every favourite, including non-editable ones.
                    setOnLongClickListener {
                        val currentPosition = adapterPosition
                        if (currentPosition == -1) return@setOnLongClickListener true
                        val item = favorApps[currentPosition - 1]
                        if (item.canEdit) {
                            helper.startDrag(this)
                        }
                        true
                    }
                    // A move more than SPACE_TIME ms after the press also starts a drag. Returning
                    // false leaves the event to the click and long-click handling.
                    setOnTouchListener { _, event ->
                        val currentPosition = adapterPosition
                        if (currentPosition == -1) return@setOnTouchListener false
                        val item = favorApps[currentPosition - 1]
                        if (item.canEdit) {
                            when (MotionEventCompat.getActionMasked(event)) {
                                MotionEvent.ACTION_DOWN -> {
                                    startTime = System.currentTimeMillis()
                                }
                                MotionEvent.ACTION_MOVE -> {
                                    val duration = System.currentTimeMillis() - startTime
                                    if (duration > SPACE_TIME) {
                                        helper.startDrag(this)
                                    }
                                }
                                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                    startTime = 0L
                                }
                            }
                        }
                        false
                    }
                }
            }
            TYPE_OTHER_HEADER -> {
                val view = inflater.inflate(R.layout.item_app_header, parent, false)
                TitleViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_app_header, parent, false)
                TitleViewHolder(view)
            }
        }
    }

    /**
     * One header row per group plus its items; for headers [0, 4, 10] with 2 items in the last
     * group, the count is 13.
     */
    override fun getItemCount(): Int {
        return groups.fold(
            0
        ) { acc, itemEntity -> acc + itemEntity.list.size + 1 }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_FAVOR_HEADER, TYPE_OTHER_HEADER -> {
                if (holder is TitleViewHolder) {
                    // The header's index in headerPositions is its group index; isFirst marks
                    // group 1, the first group after the favourites.
                    val index = headerPositions.indexOf(position)
                    if (index != -1 && index < groups.size) {
                        holder.bind(groups[index].title, index == 1)
                    }
                }
            }
            TYPE_FAVOR_APP, TYPE_OTHER_APP -> {
                if (holder is ItemViewHolder) {
                    val item = getMenuItem(position)
                    holder.bind(item.icon, item.title, item.canEdit)
                }
            }
        }
    }

    /**
     * Both positions must be favourite slots (1 to favorApps.size), since subtracting the header
     * turns them into favourite indices. A drop onto a non-editable favourite is refused, so those
     * favourites stay in place.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val startPos = fromPosition - 1
        val startItem = favorApps[startPos]
        val targetPos = toPosition - 1
        if (favorApps[targetPos].canEdit) {
            favorApps.removeAt(startPos)
            favorApps.add(targetPos, startItem)
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    /**
     * The tip shows only on the favourites header, and the divider only when isFirst is set; both
     * are set on every bind because holders are reused.
     */
    class TitleViewHolder(override val containerView: View) :
        ViewHolder(containerView), LayoutContainer {
        fun bind(
            title: String,
            isFirst: Boolean = false
        ) {
            containerView.findViewById<TextView>(R.id.app_title).text = title
            when (itemViewType) {
                TYPE_FAVOR_HEADER -> {
                    containerView.findViewById<TextView>(R.id.app_tip).visibility = View.VISIBLE
                }
                else -> {
                    containerView.findViewById<TextView>(R.id.app_tip).visibility = View.GONE
                }
            }
            if (isFirst) {
                containerView.findViewById<LinearLayout>(R.id.first_divider).visibility =
                    View.VISIBLE
            } else {
                containerView.findViewById<LinearLayout>(R.id.first_divider).visibility = View.GONE
            }
        }
    }

    class ItemViewHolder(override val containerView: View) :
        ViewHolder(containerView), LayoutContainer {
        /**
         * Favourites get the close icon on a red background and other apps get the add icon on
         * blue. Non-editable items hide the button with INVISIBLE, which keeps its space, and show
         * the mask instead.
         */
        fun bind(
            icon: String,
            name: String,
            edit: Boolean
        ) {
            GlideUtil.setRawImage(icon, containerView.findViewById(R.id.app_icon))
            containerView.findViewById<TextView>(R.id.app_name).text = name
            when (itemViewType) {
                TYPE_FAVOR_APP -> {
                    containerView.findViewById<IconTextView>(R.id.app_op).text =
                        ResourceHelper.getString(R.string.icon_close)
                    containerView.findViewById<IconTextView>(R.id.app_op)
                        .setBackgroundResource(R.drawable.btn_red_app)
                }
                TYPE_OTHER_APP -> {
                    containerView.findViewById<IconTextView>(R.id.app_op).text =
                        ResourceHelper.getString(R.string.icon_add1)
                    containerView.findViewById<IconTextView>(R.id.app_op)
                        .setBackgroundResource(R.drawable.btn_blue_app)
                }
            }
            if (edit) {
                containerView.findViewById<IconTextView>(R.id.app_op).visibility = View.VISIBLE
                containerView.findViewById<View>(R.id.app_mask).visibility = View.GONE
            } else {
                containerView.findViewById<IconTextView>(R.id.app_op).visibility = View.INVISIBLE
                containerView.findViewById<View>(R.id.app_mask).visibility = View.VISIBLE
            }
        }

        /**
         * The click listener goes on the button area only, so only taps there move the item; the
         * long-press and touch listeners go on the whole item area.
         */
        fun setOnMoveOutListener(listener: (View) -> Unit) {
            containerView.findViewById<RelativeLayout>(R.id.app_op_area).setOnClickListener(listener)
        }

        fun setOnLongClickListener(listener: (View) -> Boolean) {
            containerView.findViewById<RelativeLayout>(R.id.item_area).setOnLongClickListener(listener)
        }

        fun setOnTouchListener(listener: (View, MotionEvent) -> Boolean) {
            containerView.findViewById<RelativeLayout>(R.id.item_area).setOnTouchListener(listener)
        }
    }

    companion object {

        // 默认的动画时间
        private const val ANIM_DURATION = 360L
        // 期望长按多久之后就能拖拽了
        private const val SPACE_TIME = 100

        /**
         * Rows before the first favourite item: the favourites header at position 0.
         */
        private const val COUNT_PRE_FAVOR_HEADER = 1

        /**
         * View types; the favourites header is always at position 0.
         */
        const val TYPE_FAVOR_HEADER = 0
        const val TYPE_FAVOR_APP = 1
        const val TYPE_OTHER_HEADER = 2
        const val TYPE_OTHER_APP = 3
    }
}
