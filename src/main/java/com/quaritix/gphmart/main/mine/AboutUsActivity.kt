/*
 * Shows a static about screen with a toolbar back action and a fixed title, the logo loaded
 * through ImageLoader with a transformation, and a hard-coded version label. Every view is fetched
 * through findV, which caches views in viewCache by id.
 */
package com.quaritix.gphmart.main.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.glide.BillView
import com.quaritix.gphmart.e.BottomNavHelper
import com.quaritix.reslib.utils.ImageLoader
import com.quaritix.reslib.utils.StatusBarUtils
import com.quaritix.reslib.utils.WindowUtils
import org.jetbrains.anko.sdk27.coroutines.onClick

class AboutUsActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setupViews; otherwise the lookups return null and the !! calls
        // below throw.
        setContentView(R.layout.about_us)
        StatusBarUtils.setTranslucent(this)
        WindowUtils.setWindowFlags(window)
        setupViews()
    }

    private fun setupViews() {
        findV<ImageView>(R.id.iv_tool_bar_back)?.onClick {
            finish()
        }
        findV<View>(R.id.v_tool_bar_line)?.visibility = View.VISIBLE
        findV<TextView>(R.id.tv_tool_bar_title)?.text = "关于我们"

        // 10 dp is converted to pixels and truncated; for example, 27.5 becomes 27 at a density of
        // 2.75.
        val px = BottomNavHelper.dpToPx(this, 10f).toInt()
        val transformation = BillView(this, px, BillView.CornerType.ALL)
        val imageView = findV<ImageView>(R.id.iv_launch)!!
        ImageLoader.loadImageResource(baseContext, imageView, R.mipmap.ic_logo, transformation)

        val tvVersion = findV<TextView>(R.id.tv_banben)!!
        tvVersion.text = StringBuffer("v").append("1.0.8").append("版本")
    }

    // Looks a view up by id once and keeps it for later calls.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findV(id: Int): T? {
        // The map is created on the first call.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var found = cache[id]
        // A null entry is looked up again on every call, so an id missing from the layout is never
        // served from the cache.
        if (found == null) {
            found = findViewById<View>(id)
            cache[id] = found
        }
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result as its concrete type.
        return found as T?
    }
}
