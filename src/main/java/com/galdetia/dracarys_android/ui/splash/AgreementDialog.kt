/*
 * Shows a centered, non-cancelable consent dialog whose five clickable texts forward to the
 * IPrivacyAgreement listener passed to the constructor. onStart sizes and styles the window, and
 * onViewCreated wires the texts to the listener. Cancel and confirm dismiss the dialog before
 * calling the listener. The three document links leave the dialog open, so the user returns to it
 * after reading.
 */
package com.galdetia.dracarys_android.ui.splash

import android.os.Bundle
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
 * Description: 隐私协议弹窗
 */
class AgreementDialog(var listener: IPrivacyAgreement? = null) : DialogFragment() {
    override fun onStart() {
        super.onStart()
        // A copy the framework restores has no listener, and the activity shows a new dialog.
        listener ?: return dismiss()
        val dialog = dialog
        dialog?.window?.apply {
            attributes = attributes.apply { gravity = Gravity.CENTER }
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_c10_white))

            // The window size is a fraction of the screen, truncated by toInt. For example, a
            // 1080×2340 screen gives a window 972 px wide and 1638 px tall.
            setLayout(
                (ScreenUtil.getScreenWidth(requireContext()) * 0.9).toInt(),
                (ScreenUtil.getScreenHeight(requireContext()) * 0.7).toInt()
            )
        }
        // Back presses and outside touches cannot close the dialog, so the cancel and confirm
        // texts are the way out.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_agreement, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The dialog is dismissed first, so it is already closing when the listener finishes
            // the activity or moves on to the next screen.
            dismiss()
            listener?.refuse()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
            listener?.confirm()
        }
        requireView().findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            listener?.toAgreement()
        }
        requireView().findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            listener?.toPrivacy()
        }
        requireView().findViewById<TextView>(R.id.tv_permission).setOnClickListener {
            listener?.toPermission()
        }
    }
}
