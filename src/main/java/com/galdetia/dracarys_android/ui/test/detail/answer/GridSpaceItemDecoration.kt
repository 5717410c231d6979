package com.galdetia.dracarys_android.ui.test.detail.answer

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.utils.DensityUtil

/**
 * Spacing of a grid: rowSpace between rows and columnSpace between columns, in pixels (the Float
 * constructor takes dp). The outer edges get none, and every cell keeps the same width.
 */
open class GridSpaceItemDecoration(private val rowSpace: Int, private val columnSpace: Int) :
    RecyclerView.ItemDecoration() {

    constructor(rowSpace: Float, columnSpace: Float) : this(DensityUtil.dp2px(rowSpace), DensityUtil.dp2px(columnSpace))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        outRect.left = column * columnSpace / spanCount
        outRect.right = columnSpace - (column + 1) * columnSpace / spanCount
        outRect.top = if (position >= spanCount) rowSpace else 0
    }
}
