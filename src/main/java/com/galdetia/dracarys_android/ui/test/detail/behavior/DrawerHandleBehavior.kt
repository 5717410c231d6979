/*
 * Places a NestedScrollView drawer in a CoordinatorLayout and moves it with vertical nested
 * scrolls that come from the views with ids scroll_handle and drawer_content. onLayoutChild must
 * run first: it caches those views and the arrow ImageView, computes the collapsed top maxY and
 * the expanded top minY, and lays the child out collapsed. onNestedPreScroll then shifts the
 * child's y between the two bounds. When the scroll stops, onStopNestedScroll snaps the child to
 * one bound, swaps the arrow icon and tells the listener true for expanded or false for collapsed.
 */
package com.galdetia.dracarys_android.ui.test.detail.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R

class DrawerHandleBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<NestedScrollView>(context, attrs) {

    //bottomSheet变化图标监听
    private var listener: ((Boolean) -> Unit)? = null
    /**
     * Recorded on ACTION_DOWN and compared against touchSlop on later moves, only for logging.
     */
    var startY = 0
    private val touchSlop: Int
    private var drawer_content: NestedScrollView? = null
    private var iv_arrow: ImageView? = null
    /**
     * A larger y sits lower on screen, so maxY is the collapsed position and minY, half the parent
     * height, is the expanded one.
     */
    private var maxY = 0
    private var minY = 0
    var canChangeArrow = false
    private var panelHeight = 0

    override fun onLayoutChild(
        parent: CoordinatorLayout,
        child: NestedScrollView,
        layoutDirection: Int
    ): Boolean {
        scroll_handle = parent.findViewById(R.id.scroll_handle)
        drawer_content = parent.findViewById(R.id.drawer_content)
        iv_arrow = parent.findViewById(R.id.iv_arrow)
        // For example, a parent of 2000, a child of 300 and dp_50 of 150 give maxY = 1550, while
        // minY = 1000.
        maxY = parent.measuredHeight - child.measuredHeight - parent.context.resources.getDimensionPixelSize(R.dimen.dp_50)
        minY = parent.measuredHeight / 2
        panelHeight = parent.measuredHeight / 2
        // The child spans from maxY down to the parent bottom; later moves change only its y
        // translation.
        child.layout(0, maxY, child.measuredWidth, parent.measuredHeight)
        return true
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: NestedScrollView,
        ev: MotionEvent
    ): Boolean {
        Logger.e("Test", ev.action.toString() + "...")
        // The cached views are used with !!, so this fails if no layout pass has run. Stopping
        // their non-touch nested scroll halts any running fling before a new gesture.
        scroll_handle!!.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        drawer_content!!.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> startY = ev.y.toInt()
            MotionEvent.ACTION_UP -> Logger.e("Test", "action_up...")
            MotionEvent.ACTION_MOVE -> Logger.e(
                "Test",
                "action_move..." + (Math.abs(startY - ev.y) > touchSlop)
            )
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: NestedScrollView,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Only vertical nested scrolls are accepted, so horizontal ones never reach
        // onNestedPreScroll.
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    private var scroll_handle: NestedScrollView? = null

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: NestedScrollView,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Only scrolls whose target is the handle or the content move the drawer; other targets
        // are ignored.
        if (target.id == scroll_handle!!.id || target.id == drawer_content!!.id) {
            canChangeArrow = true
            val contentScrollY = drawer_content!!.scrollY
            var consumeY = dy
            // A positive dy, from dragging up, lowers y and so raises the drawer; y 1500 with dy
            // 100 gives 1400.
            var finalY = (child.y - dy).toInt()
            // At the collapsed bound nothing is consumed and the content is reset to its top.
            if (finalY >= maxY) {
                finalY = maxY
                consumeY = 0
                drawer_content!!.scrollTo(0, 0) //控制滑动距离
            } else if (finalY < minY) {
                finalY = minY
                consumeY = 0
            } else if (contentScrollY != 0) {
                consumeY = 0
            }
            // When the drawer moves, all of dy is reported as consumed, so the target view does
            // not scroll as well.
            consumed[1] = consumeY
            // The drawer moves when the content is at its top or the drag is on the handle. The
            // arrow flips only when y lands exactly on a bound.
            if (contentScrollY == 0 || target.id == scroll_handle!!.id) {
                child.y = finalY.toFloat()
                if (child.y == minY.toFloat()) {
                    iv_arrow?.setImageResource(R.drawable.ic_down_arrow)
                } else if (child.y == maxY.toFloat()) {
                    iv_arrow?.setImageResource(R.drawable.ic_up_arrow)
                }
            }
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: NestedScrollView,
        target: View,
        type: Int
    ) {
        Logger.e("Test", "onStopNestedScroll===$target.....minY==$minY  maxY==$maxY   childY===${child.y}")
        // The snap line is three quarters of the parent height. With a parent of 2000 the line is
        // 1500, so a child stopped at y 1400 expands to minY and one stopped at 1600 collapses to
        // maxY.
        if (child.y <= coordinatorLayout.measuredHeight * 3 / 4) {
            listener?.invoke(true)
            child.y = minY.toFloat()
            iv_arrow?.setImageResource(R.drawable.ic_down_arrow)
        } else {
            listener?.invoke(false)
            child.y = maxY.toFloat()
            iv_arrow?.setImageResource(R.drawable.ic_up_arrow)
        }
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
    }

    fun setListener(_listener: ((Boolean) -> Unit)?) {
        listener = _listener
    }

    init {
        // The system touch slop for this context, used only in the move logging.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }
}
