/*
 * Shows a centered dialog that reports a failed order and cannot be cancelled. It offers two
 * exits. The back-to-list text runs tolistener, and the close icon runs the optional
 * closeListener. Each exit then dismisses the dialog. The window is styled in onStart, once the
 * dialog exists, and the layout is inflated and wired in the view callbacks.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R

class OrderFailDialog(
    var tolistener: () -> Unit = {},
    var closeListener: (() -> Unit)? = null
) : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // Back presses and outside touches are ignored, so the dialog can only close through one
        // of the two buttons below.
        isCancelable = false
        dialog?.let {
            val window = it.window
            window?.let { w ->
                val attributes = w.attributes
                attributes.gravity = Gravity.CENTER
                w.attributes = attributes
                w.setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.bg_c10_white
                    )
                )
                // The width is a fixed fraction of the screen width, for example 1080 px gives
                // (1080 × 0.74666667) = 806 px. The height follows the content.
                w.setLayout(
                    (ScreenUtil.getScreenWidth(requireContext()) *  0.74666667f).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_order_fail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_back_list).setOnClickListener {
            tolistener()
            dismiss()
        }

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // When no closeListener was given, tapping the icon only dismisses the dialog.
            closeListener?.invoke()
            dismiss()
        }
    }
}
