/*
 * Glide bitmap transformation that rounds corners; Glide uses equals, hashCode and the disk cache
 * key to tell one radius and corner setting from another, so each setting gets its own cached
 * result.
 */
package com.quaritix.gphmart.glide

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide 圆角变换：把图片的 cornerType 角切成 radius 像素的圆角
 */
class BillView(context: Context?, private val radius: Int, private val cornerType: CornerType) : BitmapTransformation() {

    enum class CornerType { ALL }

    /**
     * Every corner is rounded by radius pixels, whatever the target size; TransformationUtils
     * takes the output bitmap from Glide's pool.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key holds both radius and cornerType, so two settings never share a cached file; it
        // must stay in step with equals and hashCode.
        messageDigest.update("com.quaritix.gphmart.glide.BillView($radius,$cornerType)".toByteArray())
    }

    override fun equals(other: Any?) = other is BillView && other.radius == radius && other.cornerType == cornerType

    override fun hashCode() = "com.quaritix.gphmart.glide.BillView($radius,$cornerType)".hashCode()
}
