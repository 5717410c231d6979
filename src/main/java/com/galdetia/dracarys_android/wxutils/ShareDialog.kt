/*
 * Bottom-anchored dialog showing a three-column grid of share channels that acts on the tapped
 * one. Callers configure it through chained setters for type, channel list, title, description and
 * url, then call display. Those values are read only when a cell is tapped, so the setters need to
 * run before that. A tap on a WeChat channel goes to WxManager.shareHtml with a circle flag,
 * copy-link puts the url on the clipboard, and every tap dismisses the dialog.
 */
package com.galdetia.dracarys_android.wxutils

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.widget.toast.ToastUtil
import com.galdetia.dracarys_android.R

/**
 *
 * 分享
 */

class ShareDialog(context: Context) : Dialog(context, R.style.theme_dialog) {
    private var shareType: ShareType? = null
    private var title: String = ""
    private var desc: String = ""
    private var url: String = ""
    /**
     * Default list shown when setShareChaneel is never called: the two WeChat channels, without
     * copy-link.
     */
    private var shareChannel: ArrayList<ShareChannel> = arrayListOf(ShareChannel.TYPE_WX, ShareChannel.TYPE_WX_CIRCLE)
    private lateinit var adapter: ShareAdapter

    init {
        setContentView(View.inflate(context, R.layout.dialog_share, null))
        setCanceledOnTouchOutside(true)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.style_dialog_top_bottom)
        //设置窗口宽高
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adapter = ShareAdapter()
        adapter.setmData(shareChannel)
        // Each tap runs its action first and then dismisses, so the dialog closes even when the
        // action sends nothing.
        adapter.setOnItemClickListener { view, item, position ->
            when (item) {
                ShareChannel.TYPE_WX -> {
                    shareByWx(false)
                }

                ShareChannel.TYPE_WX_CIRCLE -> {
                    shareByWx(true)
                }
                ShareChannel.TYPE_COPY_LINK -> {
                    copyUrl()
                }
                else -> {
                }
            }
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this.dismiss()
        }
    }

    fun setShareType(type: ShareType): ShareDialog {
        this.shareType = type
        return this
    }

    /**
     * 分享渠道
     */
    fun setShareChaneel(channel: ArrayList<ShareChannel>): ShareDialog {
        this.shareChannel = channel
        // The adapter was attached in init, so replacing its data refreshes the visible grid.
        adapter.replaceAllData(channel)
        return this
    }


    fun setData(_title: String, _desc: String, _url: String): ShareDialog {
        this.title = _title
        this.desc = _desc
        this.url = _url
        return this
    }

    fun copyUrl() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label is only the clip's description; the pasted text is the url given to setData.
        val clip = ClipData.newPlainText("simple text", url)
        clipboard.setPrimaryClip(clip)
        ToastUtil.showBlack(context, "链接已复制")
    }

    /**
     * 分享微信
     */
    fun shareByWx(isWxCircle: Boolean) {
        when (shareType) {
            ShareType.URL -> {
                url?.let {
                    // isWxCircle is true for TYPE_WX_CIRCLE and false for TYPE_WX, as passed by
                    // the click listener.
                    WxManager.getInstance().shareHtml(it, title, desc, isWxCircle)
                }
            }
            else -> {
            }
        }
    }


    fun display() {
        show()
    }


}
