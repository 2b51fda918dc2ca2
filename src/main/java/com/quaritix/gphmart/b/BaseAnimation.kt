/*
 * Contract for producing the animators that run on a bound item view.
 */
package com.quaritix.gphmart.b

import android.animation.Animator
import android.view.View

abstract class BaseAnimation {
    abstract fun createAnimators(view: View): Array<Animator>
}
