/*
 * Glide wrappers that load a URL or a drawable resource into an ImageView, optionally applying a
 * bitmap transformation or a full RequestOptions. Every method returns silently when the context
 * is null; otherwise a null check on the last argument chooses between a plain load and a
 * configured one.
 */
package com.quaritix.reslib.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

object ImageLoader {

    fun loadImage(context: Context?, iv: ImageView, url: String, mTransformation: Transformation<Bitmap>?) {
        if (context == null) return

        if (mTransformation == null) {
            Glide.with(context).load(url).into(iv)
        } else {
            //设置Glide加载图片的渐变动画
            val factory = DrawableCrossFadeFactory.Builder(300)
                .setCrossFadeEnabled(true).build()
            // Only the URL path with a transformation adds the 300 ms cross-fade; the resource
            // path applies its transformation without one.
            Glide
                .with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(mTransformation))
                .transition(DrawableTransitionOptions.with(factory))
                .into(iv)
        }
    }

    fun loadImageResource(context: Context?, iv: ImageView, resId: Int, mTransformation: Transformation<Bitmap>?) {
        if (context == null) return

        if (mTransformation == null) {
            Glide.with(context).load(resId).into(iv)
        } else {
            Glide.with(context).load(resId)
                .apply(RequestOptions.bitmapTransform(mTransformation)).into(iv)
        }
    }

    fun loadImageWithOptions(context: Context?, iv: ImageView, url: String, mOptions: RequestOptions?) {
        if (context == null) return

        if (mOptions == null) {
            Glide.with(context).load(url).into(iv)
        } else {
            // The given options are applied exactly as passed, with no cross-fade added.
            Glide.with(context).load(url).apply(mOptions).into(iv)
        }
    }
}
