/*
 * Spaces the children of a horizontal RecyclerView so that five items of width childWidth fill the
 * parent exactly, with itemPadding outside the first and the last item.
 */
package com.galdetia.dracarys_android.ui.analysis;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galdetia.dracarys_android.R;

/**
 * 横向列表，
 * 第一个child左侧、最后一个child右侧留出itemPadding，
 * 其余child的左间距平分剩余宽度
 */
public class HistogramItemdecoration extends RecyclerView.ItemDecoration {

    private int margin;
    private int childWidth;
    private int itemPadding;

    public HistogramItemdecoration(Context context) {
        Log.e("Test", "HistogramItemdecoration......");
        childWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_30);
        margin = context.getResources().getDimensionPixelSize(R.dimen.dp_18);
        itemPadding = context.getResources().getDimensionPixelSize(R.dimen.dp_15);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        //获取view在列表中当前位置
        int currentPosition = parent.getChildAdapterPosition(view);
        if (currentPosition == 0) {
            //第一个
            outRect.left = itemPadding;
        }

        if (currentPosition == parent.getAdapter().getItemCount() - 1) {
            //最后一个
            outRect.right = itemPadding;
        }

        if (currentPosition > 0) {
            // Each item after the first gets on its left an equal share of the width left over
            // after five children and both paddings are taken out. A 400 px parent with 60 px
            // children and 30 px padding gives (400 - 300 - 60) / 4 = 10 px.
            outRect.left = (parent.getMeasuredWidth() - childWidth * 5 - itemPadding * 2) / 4;
        }

    }
}
