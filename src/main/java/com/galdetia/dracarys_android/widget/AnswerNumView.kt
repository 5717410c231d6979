/*
 * Draws a TextView over a filled circle whose colours follow an answer mode. setMode stores the
 * mode and invalidates. onDraw then picks the background and text colours for that mode, paints
 * the circle, and lets the text draw on top. onDrawForeground adds a circle in the selected colour
 * and a centred check bitmap, but only in MODE_SEL_GOU.
 */
package com.galdetia.dracarys_android.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.galdetia.dracarys_android.R

/** 扩展文本框 显示圆形的背景图 */
class AnswerNumView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * These are the mode values passed to setMode. Any value that onDraw does not match falls to
     * the partial colours.
     */
    companion object {

        /** 数字类型*/
        const val MODE_NOR = 1

        /** 选择类型*/
        const val MODE_SEL_SELECT = 2

        /** 对勾*/
        const val MODE_SEL_GOU = 3

        /** 对*/
        const val MODE_YES = 4

        /** 错*/
        const val MODE_NO = 5

        /** 部分错误*/
        const val MODE_PART_YES = 6

    }

    /** 可选 对应的背景颜色*/
    private val norBgColor = R.color.color_f6f6f6
    private val selBgColor = R.color.color_3c7cfc

    /** 可选 对应的文字颜色*/
    private val norTxtColor = R.color.color_333333
    private val selTxtColor = R.color.white

    /** 可选 对应的背景颜色*/
    private val yesBgColor = R.color.color_e9ffed
    private val yesTxtColor = R.color.color_00c947

    /** 可选 对应的背景颜色*/
    private val noBgColor = R.color.color_ffe9eb
    private val noTxtColor = R.color.color_ff3d3d

    private val partNoBgColor = R.color.color_fff3e9
    private val partNoTxtColor = R.color.color_ff821d


    /**
     * Marks only the setMode parameter. It is kept in source alone and lists no allowed values, so
     * nothing checks them.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class AnswerMode

    private var mode: Int = MODE_NOR

    /**
     * One paint is shared by both drawing passes, and each pass sets its colour before drawing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.style = Paint.Style.FILL
        setTextColor(ContextCompat.getColor(context, R.color.color_333333))
    }

    override fun onDraw(canvas: Canvas) {

        // MODE_SEL_GOU and MODE_PART_YES both reach the else branch and get the partial colours
        // here.
        paint.color = when (this.mode) {
            MODE_YES -> {
                ContextCompat.getColor(context, yesBgColor)
            }
            MODE_NO -> {
                ContextCompat.getColor(context, noBgColor)
            }
            MODE_NOR -> {
                ContextCompat.getColor(context, norBgColor)
            }
            MODE_SEL_SELECT->{
                ContextCompat.getColor(context, selBgColor)
            }
            else -> {
                ContextCompat.getColor(context, partNoBgColor)
            }
        }
        // Text colour is reapplied on every draw, so it replaces whatever setMode set.
        setTextColor(
            when (this.mode) {
                MODE_YES -> {
                    ContextCompat.getColor(context, yesTxtColor)
                }
                MODE_NO -> {
                    ContextCompat.getColor(context, noTxtColor)
                }
                MODE_NOR -> {
                    ContextCompat.getColor(context, norTxtColor)
                }
                MODE_SEL_SELECT->{
                    ContextCompat.getColor(context, selTxtColor)
                }
                else -> {
                    ContextCompat.getColor(context, partNoTxtColor)
                }
            }
        )

        // Centre and radius all come from the width. A 40 px wide view gets a circle at (20, 20)
        // with radius 20, which fills the top 40 px whatever the height.
        canvas.drawCircle(
            (measuredWidth / 2).toFloat(),
            (measuredWidth / 2).toFloat(),
            (measuredWidth / 2).toFloat(),
            paint
        )
        // Called after the circle so that the text lands on top of it.
        super.onDraw(canvas)
    }

    override fun onDrawForeground(canvas: Canvas) {
        if(mode != MODE_SEL_GOU){
            return
        }
        paint.color = ContextCompat.getColor(context, selBgColor)

        val selectBmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_gou)
        val width = selectBmp.width
        val height = selectBmp.height

        canvas.drawCircle(
            (measuredWidth / 2).toFloat(),
            (measuredWidth / 2).toFloat(),
            (measuredWidth / 2).toFloat(),
            paint
        )

        // Centres the bitmap: in a 40 by 40 view, a 24 by 24 image goes at (8, 8).
        canvas.drawBitmap(
            selectBmp,
            ((getWidth() - width) / 2).toFloat(),
            ((getHeight() - height) / 2).toFloat(),
            paint
        )

        super.onDrawForeground(canvas)
    }


    fun setMode(@AnswerMode mode: Int) {
        this.mode = mode
        // Sets only a provisional text colour, since onDraw sets the final one per mode after
        // invalidate.
        if (mode == MODE_NOR) {
            setTextColor(ContextCompat.getColor(context, norTxtColor))
        } else {
            setTextColor(ContextCompat.getColor(context, selTxtColor))
        }
        invalidate()
    }
}
