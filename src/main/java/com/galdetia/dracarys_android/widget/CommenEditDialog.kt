/*
 * Shows a modal dialog with a title, a text field preset from content, and cancel and confirm
 * buttons. Confirming hands non-empty input to listener and closes the dialog, while cancelling
 * just closes it.
 */
package com.galdetia.dracarys_android.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R

class CommenEditDialog(
    var title: String? = "提示",
    var content: String? = "",
    var cancelTxt: String? = "取消",
    var confirmTxt: String? = "确定",
    var listener: ((String) -> Unit)? = null
) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_commen_edit, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null values fall back to empty text.
        requireView().findViewById<TextView>(R.id.tv_dialog_title).text = title ?: ""
        requireView().findViewById<EditText>(R.id.et_content).setText(content ?: "")

        requireView().findViewById<TextView>(R.id.tv_cancel).text = cancelTxt ?: ""
        requireView().findViewById<TextView>(R.id.tv_sure).text = confirmTxt ?: ""


        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val txt = requireView().findViewById<EditText>(R.id.et_content).text.toString()
            // Empty input shows a toast and keeps the dialog open, but whitespace-only input still
            // passes.
            if (txt.isEmpty()) {
                ToastUtils.show("请输入内容")
                return@setOnClickListener
            }
            // With no listener the input is dropped and the dialog still closes.
            listener?.invoke(txt)
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back presses and outside touches no longer dismiss the dialog, so only the two buttons
        // close it.
        isCancelable = false
        dialog!!.window!!.let {
            // 弹窗宽度为屏幕宽度的 80%，高度自适应
            val lpWindow = it.attributes
            // For a 1080 px wide screen this gives 864 px.
            val windowWith = (ScreenUtil.getScreenWidth(requireContext()) * 0.8F).toInt()
            it.attributes = lpWindow
            it.setLayout(windowWith, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background means only the inflated layout's own background
            // shows.
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }


    }
}
