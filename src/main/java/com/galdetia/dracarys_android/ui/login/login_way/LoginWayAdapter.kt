/*
 * Shows each login way as an image with a checkbox and keeps one selection in currentLoginWay. A
 * tap on a row calls updateItem, which stores that item and redraws every row. After the redraw, a
 * row is checked only when its loginType equals the selection. Rows are matched by loginType
 * rather than by object identity, so a bean restored from storage still checks the matching list
 * entry.
 */
package com.galdetia.dracarys_android.ui.login.login_way

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean

class LoginWayAdapter : BaseRvAdapter<LoginWayItemBean>() {

    var currentLoginWay:LoginWayItemBean? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = this.getRootView(parent, R.layout.item_login_way)
        return ItemViewHolder(rootView)
    }

    fun updateItem(t:LoginWayItemBean?) {
        // Ignores null and ignores a bean of the type already selected, so tapping the chosen row
        // again causes no full redraw.
        if (t != null && t.loginType != currentLoginWay?.loginType) {
            currentLoginWay = t
            notifyDataSetChanged()
        }
    }


    inner class ItemViewHolder(view:View) : BaseRvViewHolder<LoginWayItemBean>(view) {

        var iv_bg = view.findViewById<ImageView>(R.id.iv_bg)
        var ck_way = view.findViewById<CheckBox>(R.id.ck_way)

        override fun bindData(t: LoginWayItemBean, position: Int) {
            iv_bg.setImageResource(t.icon)
            ck_way.text = t.loginType.title
            // This runs again for every row after notifyDataSetChanged, and that rebind is what
            // unchecks the row chosen before.
            ck_way.isChecked = t.loginType == currentLoginWay?.loginType


            itemView.setOnClickListener {
                updateItem(t)
            }


        }
    }
}
