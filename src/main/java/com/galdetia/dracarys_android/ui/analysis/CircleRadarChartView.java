/*
 * Draws a circular radar chart: concentric rings, spokes from the innermost ring to the outer one,
 * a title beyond each spoke and a filled polygon whose corners mark each value. setData stores the
 * values and titles, picks the smallest entries to highlight and sets the item and ring counts.
 * onSizeChanged fixes the centre and radius that every drawing step reads. onDraw paints the
 * rings, spokes, titles and region in that order, and paints nothing while the value list is
 * empty. Spokes start at twelve o'clock and go clockwise, because x uses sin and y uses minus cos
 * of angle * i.
 */
package com.galdetia.dracarys_android.ui.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galdetia.commonlib.utils.DensityUtil;
import com.galdetia.dracarys_android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 雷达
 */
public class CircleRadarChartView extends View {
    private Paint polygonPaint;
    private Paint linePaint;
    private TextPaint txtPaint;
    private Paint regionColorPaint;
    private Paint dataCirclePaint;

    private Context context;
    private float radius;
    private int centerX;
    private int centerY;
    /**
     * Default number of spokes until setData or setCount changes it; angle has to be recomputed
     * whenever this changes.
     */
    private int count = 5;                               //雷达图的数量
    private float angle;
    private int layerCount = 4;                          //层数
    private DashPathEffect pathEffect;
    private List<Double> percents = new ArrayList<>();   //具体的占比
    private List<String> titles = new ArrayList<>();     //标题s
    /**
     * Indices of the items drawn in the highlight colour, filled by setData.
     */
    private List<Integer> minPercents = new ArrayList<>();    //最小两项的下标

    public CircleRadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pathEffect = new DashPathEffect(new float[]{8, 8}, 0);
        //一周角度旋转弧度为2*Math.PI，360°
        angle = (float) (2f * Math.PI / count);

        //圆环画笔
        polygonPaint = new Paint();
        polygonPaint.setColor(ContextCompat.getColor(context, R.color.color_e5e5e5));
        polygonPaint.setAntiAlias(true);
        polygonPaint.setStyle(Paint.Style.STROKE);
        polygonPaint.setStrokeWidth(4);

        //线画笔
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#CFDCFF"));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);

        //文字画笔
        txtPaint = new TextPaint();
        txtPaint.setColor(ContextCompat.getColor(context, R.color.color_333333));
        txtPaint.setAntiAlias(true);
        txtPaint.setTextSize(dp2px(16));
        txtPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        //区域内部颜色
        regionColorPaint = new Paint();
        regionColorPaint.setColor(ContextCompat.getColor(context, R.color.color_3696f3));
        regionColorPaint.setStyle(Paint.Style.FILL);
        regionColorPaint.setAntiAlias(true);

        //数据点
        dataCirclePaint = new Paint();
        dataCirclePaint.setStyle(Paint.Style.STROKE);
        dataCirclePaint.setStrokeWidth(3);
        dataCirclePaint.setColor(Color.parseColor("#3696F3"));
    }

    /**
     * Percents are fractions from 0 to 1, in the same order and with the same size as titles. At
     * most two items are highlighted, more only on ties.
     */
    public void setData(List<Double> dataList, List<String> titles) {
        // The caller's lists are kept as they are, not copied, so later changes to them appear on
        // the next redraw.
        this.percents = dataList;
        this.titles = titles;

        List<Double> datas = new ArrayList<Double>();
        datas.addAll(dataList);
        // Sorts a copy so dataList keeps its order; the threshold is the second-smallest value, or
        // the only value when the list has one item.
        Collections.sort(datas);
        for (int i = 0; i < dataList.size(); i++) {
            // Every item at or below the threshold is highlighted: for 0.3, 0.1, 0.5, 0.1 the
            // sorted copy is 0.1, 0.1, 0.3, 0.5, the threshold is 0.1, and indices 1 and 3 are
            // added. An empty list never reaches this line.
            if (dataList.get(i) <= datas.get(Math.min(1, datas.size() - 1))) {
                minPercents.add(i);
            }
        }

        // count, angle and layerCount follow the number of titles.
        count = titles.size();
        angle = (float) (2f * Math.PI / count);
        layerCount = titles.size();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (percents != null && percents.size() > 0) {
            drawPolygon(canvas);
            drawLines(canvas);
            drawText(canvas);
            drawRegion(canvas);
        }

    }

    /**
     * dp转px
     */
    public int dp2px(float dpVal) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * 绘制同心圆
     *
     * @param canvas
     */
    private void drawPolygon(Canvas canvas) {
        //计算每层逐渐变大的半径
        float r = radius / layerCount;
        // Rings sit at equal steps of radius / layerCount, so a radius of 150 with five layers
        // gives radii 30, 60, 90, 120 and 150. Only the outermost ring is solid, thicker and in
        // its own colour; the inner rings are dashed.
        for (int i = 1; i <= layerCount; i++) {
            Path path = new Path();
            float curR = r * i;
            polygonPaint.setPathEffect(i == layerCount ? null : pathEffect);
            polygonPaint.setColor(ContextCompat.getColor(context, i == layerCount ? R.color.color_cfe6ff : R.color.color_e5e5e5));
            polygonPaint.setStrokeWidth(dp2px(i == layerCount ? 4 : 1.5f));
            path.addCircle(centerX, centerY, curR, Path.Direction.CW);
            canvas.drawPath(path, polygonPaint);
        }

    }

    /**
     * 从最内圈到最外圈画出每个方向的连线
     * 有几项，画几条
     *
     * @param canvas
     */
    private void drawLines(Canvas canvas) {
        // Spokes start at the innermost ring rather than at the centre, which matches the zero
        // point that drawRegion uses.
        float r = radius / layerCount;
        for (int i = 0; i < count; i++) {
            float startX = centerX + (float) (r * Math.sin(angle * i));
            float startY = centerY - (float) (r * Math.cos(angle * i));
            float endX = centerX + (float) (radius * Math.sin(angle * i));
            float endY = centerY - (float) (radius * Math.cos(angle * i));

            canvas.drawLine(startX, startY, endX, endY, linePaint);
        }
    }

    public void setCount(int count) {
        this.count = count;
        // drawText and drawRegion index titles and percents up to count, so count must not exceed
        // the sizes of those lists.
        angle = (float) (2f * Math.PI / count);
        invalidate();
    }

    /**
     * 几个圈
     *
     * @param layerCount
     */
    public void setLayerCount(int layerCount) {
        this.layerCount = layerCount;
        invalidate();
    }

    private void drawText(Canvas canvas) {
        Log.e("Test","titles..." + titles.size());
        // Each title is placed 12 px beyond the outer ring and laid out according to the quarter
        // of the circle its spoke points into; with five items the angles are 0°, 72°, 144°, 216°
        // and 288°, one for each case below.
        for (int i = 0; i < count; i++) {
            int color = minPercents.contains(i) ? R.color.color_3696f3 : R.color.color_333333;
            txtPaint.setColor(ContextCompat.getColor(context, color));

            float x = centerX + (float) ((radius+12) * Math.sin(angle * i));
            float y = centerY - (float) ((radius+12) * Math.cos(angle * i));
            if (angle * i == 0) {
                //距离上面
                txtPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(titles.get(i),x,y - 18,txtPaint);
                // Alignment is set back to LEFT because the StaticLayout cases below draw with the
                // same paint.
                txtPaint.setTextAlign(Paint.Align.LEFT);
            }else if (angle * i > 0 && angle * i < Math.PI/2) {
                //距离右上
                String txt = titles.get(i);
                // Upper right-hand titles wrap to the space between the ring and the view's right
                // edge, and are lifted by half the radius.
                int width = (int) (getWidth() / 2 - radius);
                canvas.save();
                StaticLayout layout = new StaticLayout(txt, txtPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.translate(x, y - radius / 2);
                layout.draw(canvas);
                canvas.restore();
            }else if (angle*i >= Math.PI/2 && angle*i < Math.PI) {
                //距离右下
                String txt = titles.get(i);
                // Lower titles wrap to the radius less 15 dp and hang down from the spoke end.
                int width = (int) (radius - DensityUtil.dp2px(15));
                canvas.save();
                StaticLayout layout = new StaticLayout(txt, txtPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.translate(x, y);
                layout.draw(canvas);
                canvas.restore();
            }else if (angle*i >= Math.PI && angle*i < Math.PI*3/2) {
                //距离左下
                String txt = titles.get(i);
                int width = (int) (radius - DensityUtil.dp2px(15));
                canvas.save();
                StaticLayout layout = new StaticLayout(txt, txtPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                // Left-hand titles are shifted left by their full wrap width, so the wrap box ends
                // at the spoke end.
                canvas.translate(x - width, y);
                layout.draw(canvas);
                canvas.restore();
            }else if (angle*i >= Math.PI*3/2 && angle*i < Math.PI*2) {
                //距离左上
                String txt = titles.get(i);
                int width = (int) (getWidth() / 2 - radius);
                canvas.save();
                StaticLayout layout = new StaticLayout(txt, txtPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.translate(x - width, y - radius / 2);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void drawRegion(Canvas canvas) {
        Path path = new Path();
        float r = radius / layerCount;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                float x = centerX;
                // A value p sits at r + (radius - r) * p along its spoke, so 0 lands on the
                // innermost ring and 1 on the outer ring. With radius 150 and five layers, r = 30
                // and p = 0.5 puts the point 90 px from the centre. The first item uses the same
                // formula, with sin 0 = 0 and cos 0 = 1.
                float y = (float) (centerY - r - (radius-r)*percents.get(i));
                path.moveTo(x, y);
            } else {
                float x = centerX + (float) ((r + (radius-r)*percents.get(i)) * Math.sin(angle * i));
                float y = centerY - (float) ((r + (radius-r)*percents.get(i)) * Math.cos(angle * i));
                path.lineTo(x, y);
            }
        }
        // With the FILL style the open path is closed implicitly when filled, which joins the last
        // corner back to the first.
        canvas.drawPath(path, regionColorPaint);
        path.close(); //闭合路径
        //绘制小圆点
        for (int i = 0; i < count; i++) {
            float x;
            float y;
            if (i == 0) {
                x = centerX;
                y = (float) (centerY - r - (radius-r)*percents.get(i));
            } else {
                x = centerX + (float) ((r + (radius-r)*percents.get(i)) * Math.sin(angle * i));
                y =  centerY - (float) ((r + (radius-r)*percents.get(i)) * Math.cos(angle * i));
            }
            // Highlighted items get a solid 6 px dot and the others get an outline.
            dataCirclePaint.setStyle(minPercents.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, 6, dataCirclePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Below, the integer halving happens before the 0.6 factor is applied: a 400 by 301 view
        // gives 301 / 2 = 150 and a radius of 90, which leaves 40% of the half-size for the
        // titles.
        super.onSizeChanged(w, h, oldw, oldh);
        //半径
        radius = Math.min(h, w) / 2 * 0.6f;
        centerX = w / 2;
        centerY = h / 2;
    }
}
