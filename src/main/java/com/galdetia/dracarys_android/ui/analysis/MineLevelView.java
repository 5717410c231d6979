/*
 * Draws five rounded bars of rising height for the values 0, 25, 50, 75 and 100, and writes each
 * value beneath its bar. setLevel chooses which bar is highlighted and stores the raw level, which
 * onDraw writes above that bar in the highlight colour. Bar widths and heights are worked out from
 * the measured size on every draw.
 */
package com.galdetia.dracarys_android.ui.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galdetia.commonlib.utils.DensityUtil;
import com.galdetia.dracarys_android.R;

/**
 * 我的级别view,根据size判断是什么级别的属性
 */
public class MineLevelView extends View {

    private int[] array = new int[]{0, 25, 50, 75, 100};
    private float level = 0f;
    /**
     * Compared with each bar's int index in onDraw, so only the whole values 0 to 4 match a bar.
     */
    private float levelIndex = 30f;
    private Paint paint, txtPaint;
    private int selColor, norColor;
    private int selTxtColor, norTxtColor;
    private int itemPadding;
    private int txtHeight;

    public MineLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // COMPLEX_UNIT_PX leaves 36 unchanged, so the text is 36 pixels at any density.
        txtPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 36, context.getResources().getDisplayMetrics()));
        txtPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        selColor = ContextCompat.getColor(context, R.color.color_3799f3);
        norColor = ContextCompat.getColor(context, R.color.color_efeff4);

        selTxtColor = ContextCompat.getColor(context, R.color.color_3799f3);
        norTxtColor = ContextCompat.getColor(context, R.color.color_999999);

        itemPadding = DensityUtil.dp2px(40f);
        txtHeight = DensityUtil.dp2px(20f);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Maps the value to a bar index: 0 gives 0, (0,25] gives 1, and so on up to (75,100] gives 4.
     * Values outside 0 to 100 keep the previous index. The starting index of 30 matches no bar, so
     * nothing is highlighted before this is called. The view redraws with the new level.
     */
    public void setLevel(float size) {
        this.level = size;
        if (size == 0) {
            levelIndex = 0;
        } else if (size > 0 && size <= 25) {
            levelIndex = 1;
        } else if (size > 25 && size <= 50) {
            levelIndex = 2;
        } else if (size > 50 && size <= 75) {
            levelIndex = 3;
        } else if (size > 75 && size <= 100) {
            levelIndex = 4;
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Four gaps of itemPadding and five equal bars fill the width: 1080 px with 120 px gaps
        // gives bars of (1080 - 480) / 5 = 120 px, and bar 2 starts at (120 + 120) * 2 = 480.
        int itemWidth = (width - itemPadding * 4) / 5;
        // A band of txtHeight is kept below the bars for the value labels and above them for the
        // level text.
        int itemHeight = height - txtHeight * 2;

        //底部五个矩形柱条
        for (int i = 0; i < array.length; i++) {
            paint.setColor(i == levelIndex ? selColor : norColor);
            RectF rect = new RectF();
            float ratio = array[i] / 100f;
            float itemRealHeight = itemHeight * ratio;
            // At ratio 0, bar 0 would have no height, so it is given an eighth of the full height
            // to stay visible.
            if (i == 0) {
                itemRealHeight = itemHeight / 8f;
            }
            rect.left = (itemWidth + itemPadding) * i;

            if (i == 0) {
                rect.left = 0;
            }
            rect.right = rect.left + itemWidth;
            rect.bottom = height - txtHeight;
            rect.top = rect.bottom - itemRealHeight;
            canvas.drawRoundRect(rect, 5f, 5f, paint);

            txtPaint.setColor(norTxtColor);
            String txt = "" + array[i];
            Rect frame = new Rect();
            txtPaint.getTextBounds(txt, 0, txt.length(), frame);
            // The label baseline sits on the view's bottom edge, inside the band below the bars,
            // and the label is centred on its bar using the measured text width.
            canvas.drawText(txt,
                    (int) (rect.left + (itemWidth / 2 - frame.width() / 2)),
                    height,
                    txtPaint);

            if (i == levelIndex) {
                //绘制当前level
                txtPaint.setColor(selTxtColor);
                Rect levelRect = new Rect();
                // Concatenating a float always shows a decimal part, so a level of 30 is printed
                // as 30.0.
                String levelTxt = "" + level;
                txtPaint.getTextBounds(levelTxt, 0, levelTxt.length(), levelRect);
                // The level text is placed half a text band above the top of the bar and moved up
                // by half of the text's descent taken from its bounds.
                canvas.drawText(levelTxt,
                        (int) (rect.left + (itemWidth / 2 - levelRect.width() / 2)),
                        rect.top - txtHeight / 2 - levelRect.bottom / 2,
                        txtPaint);

            }

        }


    }
}
