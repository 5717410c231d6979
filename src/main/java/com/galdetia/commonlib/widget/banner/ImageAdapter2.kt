/*
 * Shows a list of drawable resource ids as banner pages. Each page is a full-size, center-cropped
 * ImageView with rounded corners, and Glide fills it from the id at bind time.
 */
package com.galdetia.commonlib.widget.banner

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class ImageAdapter2(imageUrls: MutableList<Int>) : BannerAdapter<Int, ImageAdapter2.ImageHolder>(imageUrls) {

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view as ImageView
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // A null parent throws here, because the context is taken from it.
        val imageView: ImageView = ImageView(parent!!.context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The corner radius is 15 dp converted to pixels for the current screen density.
        BannerUtils.setBannerRound(imageView, BannerUtils.dp2px(15f).toFloat())
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: Int, position: Int, size: Int) {
        // Glide is bound to the item view, so the load follows that view's lifecycle.
        Glide.with(holder.itemView)
            .load(data)
            .into(holder.imageView)
    }

}
