/*
 * Draws the horizontal guide lines and right-aligned value labels of a chart's Y axis for the
 * fixed values 0, 25, 50, 75 and 100. The constructor prepares the paints and text metrics once,
 * and onDraw spreads the values over the measured height, keeping a band of txtHeight free at the
 * top and at the bottom.
 */
package com.galdetia.dracarys_android.ui.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galdetia.commonlib.utils.DensityUtil;
import com.galdetia.dracarys_android.R;

/**
 * Y轴
 */
public class AxisView extends View {

    private int[] yAxisArray = new int[]{0, 25, 50, 75, 100};     //Y轴显示数字
    private int lineYAxisMargin = 16;                           //Y轴距离左侧边距
    private int txtHeight;                                      //数字的边距
    private int yAxisTxtMaxWidth;                               //Y轴数字占用的位置
    private int yAxisTxtHeight;                                 //y轴数字高度
    private int yAxisTxtBaseLine;                               //y轴数字baseline
    private String yAxisTxt;
    private TextPaint txtPaint;
    private Paint linePaint;
    private DashPathEffect pathEffect;
    private int yAxisStart;                                     //Y轴起始位
    private Paint.FontMetrics yxAxisMetrics;
    private Path path;

    public AxisView(Context context, AttributeSet attrs) {
        super(context, attrs);

        txtHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        yAxisStart = txtHeight;

        path = new Path();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#CCCCCC"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dp2px(0.5F));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        pathEffect = new DashPathEffect(new float[]{5, 5}, 0);
        linePaint.setPathEffect(pathEffect);

        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(Color.parseColor("#A6000000"));
        txtPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        yxAxisMetrics = txtPaint.getFontMetrics();
        yAxisTxtMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_18);
        yAxisTxtHeight = (int) (yxAxisMetrics.bottom - yxAxisMetrics.top);
        // Offset from a label's vertical centre to its baseline, so adding it to a y position
        // centres the text on that line.
        yAxisTxtBaseLine = (int) (yAxisTxtHeight / 2 - yxAxisMetrics.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < yAxisArray.length; i++) {
            path.reset();
            // Every line is dashed except the last one, for value 100, which ends up at the
            // bottom.
            linePaint.setPathEffect(i < (yAxisArray.length - 1) ? pathEffect : null);

            // Lines move down from the top as the value grows: with a measured height of 200 px
            // and txtHeight 20, value 25 gives 0.25 * 160 + 20 = 60.
            int lineY = (int) (((yAxisArray[i] / 100f) * (getMeasuredHeight() - txtHeight * 2)))
                    + yAxisStart;
            path.moveTo(yAxisTxtMaxWidth + lineYAxisMargin, lineY);
            path.lineTo(getMeasuredWidth(), lineY);
            path.close();
            canvas.drawPath(path, linePaint);

            // Labels run the other way, so 0 sits at the bottom; in the same example label 25
            // lands at 0.75 * 160 + 20 = 140, the y of the line drawn for 75, and because the
            // values are symmetric every label still sits on a line.
            int yPosition = (int) (((1 - (yAxisArray[i] / 100f)) * (getMeasuredHeight() - txtHeight * 2)))
                    + yAxisStart;
            yAxisTxt = String.valueOf(yAxisArray[i]);
            // Subtracting the measured text width right-aligns every label at yAxisTxtMaxWidth,
            // which is left of where the lines begin (that width plus lineYAxisMargin).
            canvas.drawText(yAxisTxt,
                    yAxisTxtMaxWidth - txtPaint.measureText(yAxisTxt),
                    yPosition + yAxisTxtBaseLine, txtPaint);
        }
    }
}
