package com.galdetia.commonlib.utils

import android.os.CountDownTimer
import android.widget.TextView

/**
 * The SMS code button's countdown: while running the button is disabled and shows the seconds
 * left; on finish it is enabled again with its label back.
 */
class CountDownTimerUtils(
    private val textView: TextView,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    private val label: CharSequence = textView.text

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = false
        textView.text = "${millisUntilFinished / 1000}s后重新获取"
    }

    override fun onFinish() {
        textView.isEnabled = true
        textView.text = if (label.isNullOrEmpty()) "重新获取" else label
    }
}
