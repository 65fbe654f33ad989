/*
 * Launches the activity the manifest marks as launcher and lets the main looper run for a second.
 * It then prints the visible text of that activity and of any showing dialogs, and saves all of
 * them drawn into one bitmap as a PNG. The activity is found by an intent query, so the output
 * follows the manifest.
 */
package com.melretra.ccd

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.time.Duration

/**
 * The README's start command, not a test of the suite (its name does not end in Test): starts the
 * stand-in API server and the launcher activity that the manifest names, shows its first screen,
 * prints what is shown and writes a PNG of it to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestServer.state
        setDeviceId()
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless exactly one activity answers the launcher intent, so a manifest
        // with no launcher or with several stops the run here.
        val name = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<out Activity>, launcher.setClassName(app, name))
            .setup().get()
        // Advances the main looper's clock by one second, so work posted with delays of up to one
        // second runs before the windows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val windows = listOf(activity.window.decorView) +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        val texts = mutableListOf<String>()
        windows.forEach { collectTexts(it, texts) }
        println("Shown: $name")
        texts.forEach { println("  $it") }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (window in windows.drop(1)) {
            // Each dialog window is drawn over a translucent black wash and shifted down so its
            // bottom meets the activity's bottom. A 1920-high root with a 600-high dialog gives an
            // offset of 1320.
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.save()
            canvas.translate(0f, (root.height - window.height).toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        val png = File("target/start/screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window written to ${png.absolutePath}")
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // Skips hidden views and all their children, since isShown is false whenever the view or
        // any ancestor is not visible.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
