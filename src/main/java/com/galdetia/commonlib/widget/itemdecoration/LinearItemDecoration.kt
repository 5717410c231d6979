/*
 * Adds dp-based spacing around each RecyclerView item. Left and right always get the horizontal
 * space. Vertical space goes either above every item plus below the last, or below every item
 * only.
 */
package com.galdetia.commonlib.widget.itemdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.utils.DensityUtil

/**
 * A null spaceFromTop takes the else branch, the same as false.
 */
class LinearItemDecoration(private val horizontalSpace: Float, private val verticalSpace: Float, private val spaceFromTop : Boolean? = true):
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Without an adapter there is no item count to compare against, so the offsets stay
        // unchanged.
        if (parent.adapter == null) {
            return
        }
        val position = parent.getChildAdapterPosition(view)

        //左右
        outRect.left = DensityUtil.dp2px(horizontalSpace)
        outRect.right = DensityUtil.dp2px(horizontalSpace)

        // For example, with three items and verticalSpace 8, each item gets 8 dp on top and item 2
        // also gets 8 dp below. The gaps between items are then one space, not two.
        if (spaceFromTop == true) {
            outRect.top = DensityUtil.dp2px(verticalSpace)
            if (position == parent.adapter!!.itemCount - 1) {
                outRect.bottom = DensityUtil.dp2px(verticalSpace)
            }
        } else {
            outRect.bottom = DensityUtil.dp2px(verticalSpace)
        }

    }

}
