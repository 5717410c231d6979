/*
 * A centered dialog, half the screen wide, that shows a tip text. Both setters return the dialog,
 * so their calls can be chained.
 */
package com.galdetia.commonlib.widget.loading

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galdetia.commonlib.R
import com.galdetia.commonlib.utils.ScreenUtil

class LoadingDialog(context: Context, var msg: String? = "加载中...") : Dialog(context, R.style.theme_dialog) {

    init {
        setContentView(View.inflate(context, R.layout.dialog_loading, null))
        // Touching outside the dialog closes it.
        setCanceledOnTouchOutside(true)
        window?.setGravity(Gravity.CENTER)
        window?.setLayout((ScreenUtil.getScreenWidth(context) * 0.5f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // A null msg from the constructor is shown as given, whereas setTipMsg replaces null with
        // the default text.
        findViewById<TextView>(R.id.tv_tip).text = msg
    }

    fun setTipMsg(content: String?) : LoadingDialog{
        msg = content ?: "加载中..."
        findViewById<TextView>(R.id.tv_tip).text = msg
        return this
    }

    fun setDialogCancelable(cancelable: Boolean) : LoadingDialog{
        setCancelable(cancelable)
        return this
    }
}
