/*
 * Checks the launch entry with Robolectric: the manifest must resolve exactly one launcher
 * activity, which is SplashActivity with AppTheme, and starting it must show a version label and a
 * dialog.
 */
package com.melretra.ccd

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import com.melretra.ccd.ui.activitys.SplashActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherIntentStartsSplashWithThemeAndLayout() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        assertEquals(SplashActivity::class.java.name, info.name)
        // An activity with no theme of its own reports 0, and then the application theme applies,
        // so that is the value compared.
        assertEquals(R.style.AppTheme, info.themeResource.takeIf { it != 0 } ?: app.applicationInfo.theme)

        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name) as Class<out Activity>
        // setClassName makes the launcher intent explicit for the resolved class, and setup()
        // takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(type, launcher.setClassName(app, info.name)).setup().get()
        assertTrue(activity.findViewById<TextView>(R.id.versionText).text.startsWith("VERSION "))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
