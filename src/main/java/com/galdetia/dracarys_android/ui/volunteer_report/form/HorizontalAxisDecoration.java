/*
 * Draws a horizontal step axis beneath the children of a RecyclerView: each child gets a bottom
 * gap, and across it onDraw paints a line segment, a node circle and a second segment for that
 * child. setCurIndex only stores which step is current, and the next draw pass uses it: children
 * up to and including that index get the selected text and circle colors, and later ones get the
 * normal colors. Each child must be a LinearLayout whose first child is a TextView. onDraw also
 * sets child gravity and title margins so the first, second, third and last nodes line up with
 * their titles.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetia.dracarys_android.R;

/**
 * Filename: HorizontalAxisDecoration
 */
public class HorizontalAxisDecoration extends RecyclerView.ItemDecoration {

    private Paint axisPaint;
    private Paint cirlePaint;

    /**
     * Pixel height of the gap added below every child. The axis is drawn at half its depth.
     */
    private int offsetBottom;
    private int nodeRaduis;
    private int selAxisColor;
    private int norAxisColor;
    private int selCircleColor;
    private int norCircleColor;
    private int selTxtColor;
    private int norTxtColor;
    private int circleColor;

    private int curIndex = 0;


    public HorizontalAxisDecoration(Context context) {

        offsetBottom = context.getResources().getDimensionPixelSize(R.dimen.dp_30);
        nodeRaduis = context.getResources().getDimensionPixelSize(R.dimen.dp_5);
        norAxisColor = ContextCompat.getColor(context, R.color.color_dddddd);
        selAxisColor = ContextCompat.getColor(context, R.color.color_3c7cfc);
        norCircleColor = ContextCompat.getColor(context, R.color.color_999999);
        circleColor = ContextCompat.getColor(context, R.color.color_999999);
        selCircleColor = ContextCompat.getColor(context, R.color.color_3c7cfc);
        selTxtColor = ContextCompat.getColor(context, R.color.color_3c7cfc);
        norTxtColor = ContextCompat.getColor(context, R.color.color_999999);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cirlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        axisPaint.setColor(norAxisColor);
        cirlePaint.setColor(norAxisColor);

    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = offsetBottom;

    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // For example, with a parent height of 400 and a gap of 60, the axis y is 400 - 30 = 370.
        int axisY = parent.getHeight() - offsetBottom / 2;
        int axisX = 0;
        int startX = 0;
        int cirleX = 0;
        float stopX = 0;

        int childCount = parent.getChildCount();
        int offset = 0;
        for (int i = 0; i < childCount; i++) {
            // These casts throw ClassCastException unless each child is a LinearLayout with a
            // TextView at position 0.
            LinearLayout child = (LinearLayout) parent.getChildAt(i);
            TextView title = (TextView) child.getChildAt(0);
            if (i <= curIndex) {
                title.setTextColor(selTxtColor);
            } else {
                title.setTextColor(norTxtColor);
            }
            startX = child.getLeft();
            // By default axisX is the left edge of a circle centred in the child. With left 200,
            // width 100 and radius 10, axisX is 240 and the circle centre is 250.
            axisX = startX + child.getWidth() / 2 - nodeRaduis;

            //对齐位置
            if (i == 0) {
                // The first title is left-aligned, so its circle sits under the title's centre.
                // offset is how far the title moved from centre: a child 200 wide with an 80-wide
                // title gives 60.
                axisX = title.getWidth() / 2;
                offset = child.getWidth() / 2 - title.getWidth() / 2;
                child.setGravity(Gravity.LEFT);
            } else if (i == 1) {
                // A right margin of offset inside a centred layout shifts the title's centre left
                // by offset/2, so the circle shifts by the same amount.
                axisX = startX + child.getWidth() / 2 - nodeRaduis - offset / 2;
                child.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
                lp.rightMargin = offset;
                title.setLayoutParams(lp);
            } else if (i == 2) {
                // This mirrors the second child: a left margin moves the title and the circle
                // right by offset/2.
                axisX = startX + child.getWidth() / 2 - nodeRaduis + offset / 2;
                child.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
                lp.leftMargin = offset;
                title.setLayoutParams(lp);
            } else if (i == childCount - 1) {
                // The last child is right-aligned, so its circle sits under the title's centre. If
                // the last index is 1 or 2, the earlier branches win.
                axisX = child.getRight() - title.getWidth() / 2 - nodeRaduis;
                child.setGravity(Gravity.RIGHT);
            }

            //绘制第一段
            if (i != 0 && i >= curIndex) {
                cirlePaint.setColor(norCircleColor);
            } else {
                axisPaint.setColor(selAxisColor);
            }
            cirleX = axisX + nodeRaduis;
            c.drawLine(startX, axisY, axisX, axisY, axisPaint);

            //绘制圆圈
            if (i > curIndex) {
                cirlePaint.setColor(norCircleColor);
            } else {
                cirlePaint.setColor(selCircleColor);
            }
            c.drawCircle(cirleX, axisY, nodeRaduis, cirlePaint);


            //绘制第二段
            if (curIndex == childCount - 1) {
                axisPaint.setColor(selAxisColor);
            } else if (i >= curIndex) {
                axisPaint.setColor(norAxisColor);
            }
            stopX = child.getRight();
            c.drawLine(cirleX + nodeRaduis, axisY, stopX, axisY, axisPaint);

        }
    }
}
