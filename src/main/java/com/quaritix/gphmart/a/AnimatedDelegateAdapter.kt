/*
 * Delegate adapter that animates an item view the first time a higher position than any before is
 * bound. onBindViewHolder binds through the parent class, then, if enabled and shouldAnimate
 * agrees, starts each animator from the factory (a fade-in by default) with the current duration
 * and interpolator. Because the recorded position only rises, scrolling back shows earlier items
 * without animation. Subclasses can change the rule, the switch and the duration by overriding
 * shouldAnimate, isAnimationEnabled and getDuration.
 */
package com.quaritix.gphmart.a

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import androidx.annotation.LayoutRes
import com.alibaba.android.vlayout.LayoutHelper
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.b.BaseAnimation
import com.quaritix.gphmart.b.FadeInAnimation

/**
 * 提供动画功能的委托通用adapter
 */
open class AnimatedDelegateAdapter(context:Context?, layoutHelper:LayoutHelper,@LayoutRes layoutRes:Int, count:Int, viewType:Int) :
BaseDelegateAdapter(context,layoutHelper,layoutRes,viewType,count){
    /**
     * Starts at -1 so that position 0 animates on its first bind.
     */
    private var lastAnimatedPosition = -1
    /**
     * Milliseconds; 300 unless a subclass overrides getDuration.
     */
    private var duration = 300L
    private var interpolator: Interpolator
    /**
     * Supplies the animators that are run on each newly bound item view.
     */
    private var animationFactory:BaseAnimation
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (isAnimationEnabled) {
            if (shouldAnimate(position)) {
                for (item in animationFactory.createAnimators(holder.itemView)) {
                    item.duration = getDuration()
                    item.interpolator = interpolator
                    item.start()
                }
                // Recorded only after animating; after positions 0 to 5 have run, rebinding 3
                // fails 5 < 3 and stays still.
                lastAnimatedPosition = position
            }
        }
    }

    init {
        interpolator = AccelerateInterpolator()
        animationFactory = FadeInAnimation()
    }

    /**
     * @param position
     * @return whether or not the position qualifies for animations.
     */
    open fun shouldAnimate(position: Int):Boolean {
        return lastAnimatedPosition < position
    }

    open val isAnimationEnabled:Boolean
        get() = true

    open fun getDuration():Long {
        return duration
    }
}
