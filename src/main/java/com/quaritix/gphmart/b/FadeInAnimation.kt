/*
 * Fades a view from startAlpha, 0 by default, to fully opaque with one alpha ObjectAnimator; the
 * caller sets the duration and interpolator.
 */
package com.quaritix.gphmart.b

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

class FadeInAnimation(private var startAlpha: Float = 0f) : BaseAnimation() {
    override fun createAnimators(view: View): Array<Animator> {
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f)
        return arrayOf(alphaAnim)
    }
}
