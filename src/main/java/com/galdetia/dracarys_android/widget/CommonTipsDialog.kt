/*
 * Shows a centered confirmation dialog with a title, a message in which one character range is
 * recolored, and confirm and cancel buttons whose taps are reported as true or false to a callback
 * before the dialog closes. The constructor arguments are copied into fields in init. onStart then
 * sizes the window, and onViewCreated binds those fields to the views and wires the clicks. The
 * setter methods return the same instance for chaining.
 */
package com.galdetia.dracarys_android.widget

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R

/**
 * A null argument keeps the field's own default: a null _color keeps color_666666, while a null
 * _submitTxt leaves the button text empty rather than "确认".
 */
class CommonTipsDialog(
    _title: String = "",
    _content: String = "",
    _startPosition:Int?=null,
    _endPosition:Int?=null,
    _color:Int? =null,
    _submitTxt:String?="确认",
    _cancelTxt:String?="取消",
    _submitColor:Int?=R.color.color_3c7cfc,
    _cancelColor:Int?=R.color.color_999999,
): DialogFragment() {
    companion object{
        const val TIPS="tips"
        const val TIPS_TITLE="tips_title"
    }
    var tips: String =""
    var content=""
    var title=""
    var submitTxt=""
    var cancelTxt:String=""
    var color=R.color.color_666666
    var submitColor: Int? = R.color.color_3c7cfc
    var cancelColor: Int? = R.color.color_999999
    var commenDialog=this
    /**
     * The colored range of content is [startPosition, endPosition); with both left at 0 the span
     * covers no characters and the message keeps its layout color.
     */
    var startPosition=0
    var endPosition=0

    init {
        title=_title
        content=_content
        _startPosition?.let{
            startPosition=_startPosition
        }
        _endPosition?.let {
            endPosition=_endPosition
        }
        _color?.let {
            color=it
        }
        _submitTxt?.let {
            submitTxt=_submitTxt
        }
        _cancelTxt?.let {
            cancelTxt=_cancelTxt
        }
        _submitColor?.let {
            submitColor=_submitColor
        }
        _cancelColor?.let {
            cancelColor=_cancelColor
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        commenDialog=this
        // A copy the framework restores has lost its texts and listener, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            attributes = attributes.apply {
                gravity = Gravity.CENTER
            }
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_c10_white))
            // The width is a fixed share of the screen, e.g. 1080 px × 0.74666667 ≈ 806 px, and
            // the height wraps the content.
            setLayout((ScreenUtil.getScreenWidth(requireContext()) * 0.74666667f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
    var tv_content:TextView?=null
    var tv_title:TextView?=null
    var tv_sure: TextView?=null
    var tv_cancel:TextView?=null
    private var listener: ((Boolean)->Unit)?=null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_common_tips,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_content=view.findViewById(R.id.tv_content)
        tv_title=view.findViewById(R.id.tv_title)
        tv_sure = view.findViewById(R.id.tv_sure)
        tv_cancel = view.findViewById(R.id.tv_cancel)

        tv_title?.text =title

        tv_content?.text = content

        tv_sure?.text=submitTxt
        tv_cancel?.text=cancelTxt
        // These are color resource ids resolved here; init only ever stores non-null values into
        // them.
        tv_sure?.setTextColor(ContextCompat.getColor(requireContext(), submitColor!!))
        tv_cancel?.setTextColor(ContextCompat.getColor(requireContext(), cancelColor!!))

        // Here color is a resource id, unlike the ready color int taken by setContentAppointColor.
        val styleChange: ForegroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(requireContext(),color))

        val spannableString: SpannableStringBuilder = SpannableStringBuilder(content)

        //   3. 通过SpannableStringBuilder的setSpan方法设置相关样式
        spannableString.setSpan(styleChange, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // This replaces the plain text set a few lines above.
        tv_content?.text=spannableString
        // The callback runs before dismiss; with no listener set, a tap only closes the dialog.
        tv_sure?.setOnClickListener {
            listener?.invoke(true)
            dismiss()
        }
        tv_cancel?.setOnClickListener {
            listener?.invoke(false)
            dismiss()
        }
    }

    /**
     * Has an effect only after onViewCreated has found tv_content; before that the call does
     * nothing.
     */
    fun setContent_2(content:String):CommonTipsDialog{
        tv_content?.text = content
        return commenDialog
    }
    fun setContentAppointColor(str:String,
                               startPosition:Int,
                               endPosition:Int,
                               color:Int):CommonTipsDialog{

        tv_content?.text=str
        // color is used as a resolved color value, not a resource id; the same range rule as in
        // onViewCreated applies to str.
        val styleChange: ForegroundColorSpan = ForegroundColorSpan(color)
        val spannableString: SpannableStringBuilder = SpannableStringBuilder(str)

        spannableString.setSpan(styleChange, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content?.text=spannableString


        return commenDialog
    }
    /**
     * Receives true from the confirm button and false from the cancel button.
     */
    fun setListener(listener: (Boolean) -> Unit):CommonTipsDialog{
        this.listener=listener
        return this
    }
}
