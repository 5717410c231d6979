/*
 * Shows a centered confirmation dialog that copies the filled-in form values into labelled text
 * fields and runs an optional callback when the user confirms. The item list and the callback
 * arrive through the constructor. onStart sizes and styles the window, onCreateView inflates the
 * layout, and onViewCreated binds the values and both buttons.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.FormItemBean
import com.galdetia.dracarys_android.bean.FormItemId

import java.util.ArrayList

/**
 *  志愿填报信息确认
 */
class AspirationConfirmDialog(var list:ArrayList<FormItemBean> = ArrayList(),var listener:(() -> Unit)? = null): DialogFragment(){
    /**
     * Window settings are applied here because the dialog's window exists by this point. The width
     * is 0.74666667 of the screen width, so a 1080 px screen gives 806 px, and the height wraps
     * the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.let {
                    // The attributes are read, changed and then assigned back, because the window
                    // only applies the new gravity when the attributes are reassigned.
                    window -> val wlp = window.attributes
                    wlp.gravity = Gravity.CENTER
                    window.attributes = wlp
                    window.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_c10_white))
                    window.setLayout((ScreenUtil.getScreenWidth(requireContext()) * 0.74666667f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_aspiration_confirm,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each item goes to its TextView by formId, and items with any other id are ignored. If
        // two items share an id, the later item's desc is the one that stays shown.
        list?.forEach {item ->
            when(item.formId){
                FormItemId.DISTRICT -> requireView().findViewById<TextView>(R.id.tv_district).setText(item.desc)
                FormItemId.REALNAME -> requireView().findViewById<TextView>(R.id.tv_realname).setText(item.desc)
                FormItemId.MOBILE -> requireView().findViewById<TextView>(R.id.tv_mobile).setText(item.desc)
                FormItemId.SCHOOL -> requireView().findViewById<TextView>(R.id.tv_school).setText(item.desc)
                FormItemId.WX -> requireView().findViewById<TextView>(R.id.tv_wx).setText(item.desc)
                else -> {}
            }
        }
        // Confirm runs the callback first and then dismisses the dialog, while cancel only
        // dismisses it.
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            listener?.invoke()
            this.dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this.dismiss()
        }
    }
}
