package com.quaritix.gphmart

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quaritix.stub.server.MallApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (README): the host's part only. Starts the API stand-in on 127.0.0.1, points the
 * app's base URL at it, lets Robolectric create BaseApplication and launches the manifest's launcher
 * activity, then prints the texts on the screen (an open dialog's included) and saves target/start/screen.png.
 * Left out of the test run; `mvn -q test -Dtest=AppStart` runs it.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    companion object {
        init {
            System.setProperty("gphmart.baseUrl", MallApiServer.start(0))
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val roots = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        println("Screen: ${activity.javaClass.name}")
        roots.forEach { printTexts(it) }

        val root = roots.first()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        roots.drop(1).forEach { dialog ->
            canvas.save()
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            canvas.drawColor(0x66000000)
            dialog.draw(canvas)
            canvas.restore()
        }
        val out = File("target/start/screen.png")
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${out.absolutePath}")
        MallApiServer.stop()
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
