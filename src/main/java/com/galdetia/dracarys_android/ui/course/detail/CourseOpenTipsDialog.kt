/*
 * A dialog with one confirm button. onStart sizes the window to three quarters of the screen width
 * over a rounded white background. Tapping the button dismisses the dialog and then runs the
 * listener passed to the constructor.
 */
package com.galdetia.dracarys_android.ui.course.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R

/**
 * Tells that a lesson has not opened yet; listener runs when it is closed.
 */
class CourseOpenTipsDialog(var listener: () -> Unit) : DialogFragment() {

    /**
     * The dialog's window is sized here, in onStart.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_c10_white))
            // Example: a 1080px wide screen gives 1080 × 0.75 = 810px; the height wraps the
            // content.
            setLayout((ScreenUtil.getScreenWidth(requireContext()) * 0.75f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_course_opentips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
            // Runs after dismiss() is called. Closing the dialog any other way does not run the
            // listener.
            listener()
        }
    }
}
