// Stand-in for Anko's fragment intent helper (org.jetbrains.anko.support.v4.startActivity), here for androidx Fragment; not the real library.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

/** Starts T with the pairs as intent extras, through the host activity's startActivity. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
