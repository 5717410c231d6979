/*
 * Shows image URLs in a grid of square cells, where the special item "add" renders an upload icon
 * instead of a loaded image. Each cell's side is the screen width minus 80dp, divided by column,
 * and is set once when the holder is built. In editable mode the delete icon appears on real
 * images but not on the "add" cell. Taps on the image and on the delete icon pass the bound
 * position and url to the callbacks stored by setListener and setDeleteListener.
 */
package com.galdetia.dracarys_android.ui.test.detail.answer

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R

/**
 * The three constructor values are nullable but read with !!, so passing null for any of them
 * throws once it is used.
 */
class ImgAdapter(var editable: Boolean? = false, var column: Int? = 3, var totalSize: Int? = 6) : BaseRvAdapter<String>() {

    private var deleteListener: ((Int, String) -> Unit)? = null
    private var listener: ((Int, String) -> Unit)? = null
    /**
     * Set in onCreateViewHolder before any ItemViewHolder exists, because the holder's init reads
     * it for the screen width.
     */
    lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ItemViewHolder(getRootView(parent, R.layout.item_answer_img))
    }

    override fun getItemCount(): Int {
        // Items past totalSize stay in mData but are never shown; with the default 6 and eight
        // items, only the first six appear.
        return if (mData.size > totalSize!!) totalSize!!
        else mData.size
    }

    fun setListener(listener_: ((Int, String) -> Unit)?) {
        listener = listener_
    }

    fun setDeleteListener(deleteListener_: ((Int, String) -> Unit)?) {
        deleteListener = deleteListener_
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<String>(view) {
        var iv: ImageView = findView(R.id.iv)
        var iv_delte: ImageView = findView(R.id.iv_delte)

        init {
            iv.apply {
                val params: ViewGroup.LayoutParams = layoutParams
                // Example: a 1080px-wide screen, 80dp taken as 240px and 3 columns give (1080 -
                // 240) / 3 = 280px for both width and height.
                params.width = (ScreenUtil.getScreenWidth(this@ImgAdapter.context) - DensityUtil.dp2px(80f)) / column!!
                params.height = params.width
                layoutParams = params
            }
        }

        override fun bindData(url: String, position: Int) {
            if (editable!!) {
                // The delete icon shows only when editable and the url is not "add".
                iv_delte.setViewVisibilityV_G(!TextUtils.equals(url, "add"))
            } else {
                iv_delte.setViewVisibilityV_G(false)
            }
            if (!TextUtils.equals(url, "add"))
                ImageLoader.setImageWithCorner(url, iv, 10f)
            else
                iv.setImageResource(R.drawable.ic_upload)
            // The listeners are read at click time, so callbacks set after binding still fire,
            // while position is the value captured at bind time.
            iv.setOnClickListener { listener?.invoke(position, url) }
            iv_delte.setOnClickListener { deleteListener?.invoke(position, url) }
        }
    }
}
