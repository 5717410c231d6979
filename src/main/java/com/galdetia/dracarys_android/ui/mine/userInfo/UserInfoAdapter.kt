/*
 * Renders each profile row from a UserInfoItemBean and writes edits straight back into that bean.
 * INPUT rows make the value field editable and attach a text watcher that copies every change into
 * bean.value. SELECT rows make the field non-focusable, show a right arrow and pass taps to the
 * setListener callback with the row position and bean. Because views are recycled, each bind
 * resets focusability, the click handler and the watcher, so a view keeps nothing from the row it
 * showed before.
 */
package com.galdetia.dracarys_android.ui.mine.userInfo

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ItemType
import com.galdetia.dracarys_android.bean.UserInfoItemBean

class UserInfoAdapter : BaseRvAdapter<UserInfoItemBean>() {

    /**
     * While this is null, taps on SELECT rows do nothing.
     */
    private var listener: ((pos: Int, bean: UserInfoItemBean) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = getRootView(parent, R.layout.item_user_info)
        return ItemViewHolder(rootView)
    }

    fun setListener(_listener: ((pos: Int, bean: UserInfoItemBean) -> Unit)?) {
        listener = _listener
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<UserInfoItemBean>(view) {

        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        var tv_require = view.findViewById<TextView>(R.id.tv_require)
        var et_value = view.findViewById<TextView>(R.id.et_value)
        /**
         * This holds the watcher added on the last INPUT bind so that the next bind can remove it.
         * It stays set after a SELECT bind, where removing it again changes nothing.
         */
        var watcher: TextWatcher? = null

        override fun bindData(bean: UserInfoItemBean, position: Int) {
            // The watcher of this view's last bind goes first, so the text below and later edits
            // reach only this bean.
            et_value.removeTextChangedListener(watcher)
            // bean.require must be non-null here, or binding throws.
            tv_require.setViewVisibilityV_G(bean.require!!)

            tv_title.text = bean.title ?: ""
            et_value.text = bean.value ?: ""

            et_value.hint = bean.hint ?: ""
            when (bean.type) {
                ItemType.INPUT -> {
                    // A view last bound as a SELECT row takes typing again and drops its picker.
                    et_value.isCursorVisible = true
                    et_value.isFocusable = true
                    et_value.isFocusableInTouchMode = true
                    et_value.setOnClickListener(null)
                    watcher = object : TextWatcher{
                        override fun afterTextChanged(s: Editable?) {
                            Logger.e("Test","value...."+s)

                            // Because the bean itself is changed, the activity's submit sees typed
                            // text without any separate save step.
                            bean.value=s.toString()
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                    }
                    et_value.addTextChangedListener(watcher)
                }
                ItemType.SELECT -> {
                    et_value.isCursorVisible = false
                    et_value.isFocusable = false
                    et_value.isFocusableInTouchMode = false
                    et_value.setOnClickListener {
                        // The position is taken at bind time, and the activity uses it for
                        // notifyItemChanged after a pick.
                        listener?.invoke(position, bean)
                    }
                }
            }


            // SELECT rows get a right arrow as the end drawable, with 5dp padding. Every other
            // type gets no drawable, so a recycled view loses an arrow left from an earlier row.
            et_value.setCompoundDrawablesWithIntrinsicBounds(0, 0, when (bean.type) {
                ItemType.SELECT -> {
                    et_value.compoundDrawablePadding = DensityUtil.dp2px(5f)
                    R.drawable.ic_right_arrow
                }
               else -> {
                   0
                }
            }, 0)

        }

    }
}
