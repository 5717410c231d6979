/*
 * Builds banner pages from BannerBean entries. Holder creation matches the Int-based adapter. Each
 * bind picks one image source from the bean and hands it to Glide.
 */
package com.galdetia.commonlib.widget.banner

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class ImageAdapter3(bannerBeans: MutableList<BannerBean>) : BannerAdapter<BannerBean, ImageAdapter3.ImageHolder>(bannerBeans) {

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view as ImageView
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val imageView: ImageView = ImageView(parent!!.context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        BannerUtils.setBannerRound(imageView, BannerUtils.dp2px(15f).toFloat())
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: BannerBean, position: Int, size: Int) {
        // Keeps this initial value when both resId and url are null, and Glide then receives it as
        // the model.
        var item: Any = ""
        // resId wins when both are set. For example, a bean with a resId and a url loads the
        // resource, and the bean's type plays no part in the choice.
        if (data.resId != null) {
            item = data.resId!!
        } else if (data.url != null) {
            data.url?.let { item = it }
        }

        Glide.with(holder.itemView)
            .load(item)
            .into(holder.imageView)
    }

}
