/*
 * A custom form row that reads its type, title, flags, value, description, hint and default from
 * XML attributes and inflates one shared layout. It shows only the widget that matches the type.
 * Input, select, time and date rows fill one text view with the description and hint, and send
 * clicks to the listener set through setClickListener. Single-select rows build one radio button
 * per comma-separated description entry. value and desc hold the row's current data, and
 * setDisplay replaces them for text-based rows. The listener is read at click time, so it can be
 * set after construction.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.make_paper

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R

class MakePagerItem(ctx: Context, attributeSet: AttributeSet) : FrameLayout(ctx, attributeSet) {
    private var TYPE_INPUT = 0
    private val TYPE_SELECT = 1
    private val TYPE_TIME_SELECT = 2
    private val TYPE_SINGLE_SELECT = 3
    private val TYPE_DATE_SELECT = 4

    /**
     * Fixed for the view's lifetime and defaults to the input type when the attribute is absent;
     * setDisplay uses it to ignore single-select rows.
     */
    private val itemType: Int
    private var tv_content: TextView? = null
    private var rg_single_select: RadioGroup? = null

    var value: String? = null
    var desc: String? = null
    private var hint: String? = null
    private var defaultValue:String? = null

    /**
     * Receives the clicked view's measured width along with the view itself; stays null until
     * setClickListener is called.
     */
    private var listener : ((view_width: Int, view: View)->Unit)?=null

    init {
        val ta = ctx.obtainStyledAttributes(attributeSet, R.styleable.PagerItem)
        itemType = ta.getInt(R.styleable.PagerItem_paper_uperType, TYPE_INPUT)
        val required = ta.getBoolean(R.styleable.PagerItem_paper_required, false)
        val enabled = ta.getBoolean(R.styleable.PagerItem_paper_enable, true)
        val title = ta.getString(R.styleable.PagerItem_paper_title)
        this.value = ta.getString(R.styleable.PagerItem_paper_value)
        this.desc = ta.getString(R.styleable.PagerItem_paper_description)
        hint = ta.getString(R.styleable.PagerItem_paper_hint)
        defaultValue = ta.getString(R.styleable.PagerItem_paper_default_value)

        val view = LayoutInflater.from(ctx).inflate(R.layout.view_pager_item, this, true)

        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        // A required row is titled "*Title", and the span over index 0 to 1 colours only the
        // asterisk.
        if (required) {
            val itemTitle = "*$title"
            val textSpan = ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_ff3d3d))
            val sp = SpannableStringBuilder(itemTitle)
            sp.setSpan(textSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvTitle.text = sp
        } else {
            tvTitle.text = title
        }

        if (itemType == TYPE_INPUT || itemType == TYPE_SELECT
            || itemType == TYPE_TIME_SELECT || itemType == TYPE_DATE_SELECT
        ) {
            // The layout holds a separate view per type, so exactly one is picked here and made
            // visible; the rest keep their layout visibility.
            val tvContent: TextView? = if (itemType == TYPE_INPUT)
                view.findViewById(R.id.et_input)
            else if (itemType == TYPE_SELECT)
                view.findViewById(R.id.tv_select)
            else if (itemType == TYPE_TIME_SELECT)
                view.findViewById(R.id.tv_time_select)
            else if (itemType == TYPE_DATE_SELECT)
                view.findViewById(R.id.tv_date_select)
            else null
            this.tv_content = tvContent

            tvContent?.let {
                it.hint = hint
                it.text = desc

                it.visibility = View.VISIBLE
                it.isEnabled = enabled

                it.setOnClickListener {
                    Logger.e("Test","view_width..."+it.measuredWidth)
                    // If no listener has been set yet, the click does nothing beyond logging.
                    listener?.invoke(it.measuredWidth,it)

                }
            }
        } else if (itemType == TYPE_SINGLE_SELECT) {
            rg_single_select = view.findViewById(R.id.rg_single_select)
            rg_single_select!!.visibility = View.VISIBLE
            // Single-select rows need desc as the comma-separated option list, so "A,B,C" yields
            // three buttons.
            val datas = desc!!.split(",")
            for (i in datas.indices) {
                // defaultValue must be an integer string: "2" with "A,B,C" checks C, and no
                // default checks the first button.
                val defaultVal = defaultValue?.toInt()?:0
                val rb = RadioButton(ctx)
                // Using the index as the id makes the group's checked id equal the option's
                // position.
                rb.id = i
                rb.textSize = 14f
                rb.setTextColor(ContextCompat.getColor(ctx, R.color.color_333333))
                rb.setButtonDrawable(R.drawable.bg_rb_circle)
                rb.isChecked = defaultVal==i
                rb.text = datas[i]
                rg_single_select!!.addView(rb)
            }
            rg_single_select!!.isEnabled = enabled
        }

        // Recycled only after every attribute has been read; the array cannot be used afterwards.
        ta.recycle()
    }

    fun setClickListener(listener: ((view_width: Int, view: View)->Unit)){
            this.listener = listener
    }

    /**
     * Single-select rows ignore this call, and null arguments are stored and shown as empty
     * strings.
     */
    fun setDisplay(value: String?, desc: String?) {
        if (itemType == TYPE_INPUT || itemType == TYPE_SELECT
            || itemType == TYPE_TIME_SELECT || itemType == TYPE_DATE_SELECT
        ) {
            tv_content?.text = desc ?: ""
            this.desc = desc ?: ""
            this.value = value ?: ""
        }
    }
}
