/*
 * Adapter that shows CategoryItemBean entries for both grids of the category screen. BaseRvAdapter
 * holds the data and click listener, and this class supplies the item layout and the binding of
 * each bean's icon and title.
 */
package com.galdetia.dracarys_android.ui.home.categrory

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CategoryItemBean

class CategoryItemAdapter : BaseRvAdapter<CategoryItemBean>() {

    /**
     * Every position uses the same item_category layout, whatever the view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = getRootView(parent, R.layout.item_category)
        return ItemViewHolder(view)
    }

    class ItemViewHolder : BaseRvViewHolder<CategoryItemBean> {
        var tv_title: TextView
        var iv_icon: ImageView

        constructor(mRootView: View) : super(mRootView) {
            tv_title = mRootView.findViewById(R.id.tv_title)
            iv_icon = mRootView.findViewById(R.id.iv_icon)
        }

        /**
         * The icon is a drawable resource id that is set directly, so it must be a valid resource.
         */
        override fun bindData(bean: CategoryItemBean, position: Int) {
            iv_icon.setImageResource(bean.icon)
            tv_title.text = bean.title
        }
    }
}
