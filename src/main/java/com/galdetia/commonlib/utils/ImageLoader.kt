package com.galdetia.commonlib.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galdetia.commonlib.R

/** Image loading through Glide. */
object ImageLoader {

    interface LoadResultCallBack {
        fun success(bitmap: Bitmap?)
        fun fail()
    }

    @JvmStatic
    fun setImageResource(url: String?, iv: ImageView) {
        Glide.with(iv).load(url).into(iv)
    }

    /** Loads the picture as a bitmap and hands it to the callback instead of a view. */
    @JvmStatic
    fun setImageResource(url: String?, callBack: LoadResultCallBack) {
        Glide.with(ApplicationHolder.getmApplication()).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callBack.success(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callBack.fail()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /** Rounded corners of radius dp. */
    @JvmStatic
    fun setImageWithCorner(url: String?, iv: ImageView, radius: Float) {
        Glide.with(iv).load(url)
            .transform(CenterCrop(), RoundedCorners(DensityUtil.dp2px(radius).coerceAtLeast(1)))
            .into(iv)
    }

    /** A round avatar, with the default head while loading or when there is none. */
    @JvmStatic
    fun setHeadImageResource(url: String?, iv: ImageView) {
        Glide.with(iv).load(url).placeholder(R.mipmap.default_header).error(R.mipmap.default_header)
            .transform(CircleCrop()).into(iv)
    }

    @JvmStatic
    fun setHeadImageResource(resId: Int, iv: ImageView) {
        Glide.with(iv).load(resId).transform(CircleCrop()).into(iv)
    }

    /** A frame of the video as its cover, corners rounded by radius dp. */
    @JvmStatic
    fun setImageByVideo(videoUrl: String?, iv_cover: ImageView, radius: Int = 0) {
        Glide.with(iv_cover).load(videoUrl)
            .apply(RequestOptions.frameOf(1000000))
            .transform(CenterCrop(), RoundedCorners(DensityUtil.dp2px(radius).coerceAtLeast(1)))
            .into(iv_cover)
    }
}
