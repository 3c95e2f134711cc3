/*
 * Checks SplashScreen's start-up. With a network, it opens MainActivity after 4 s and finishes.
 * Back or a recreate during the wait must not start MainActivity twice. Without a network, it
 * shows a dialog whose buttons open the Wi-Fi settings or restart the splash.
 */
package com.valterix.randomoviegenerator.view

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @Test
    fun `with a network the main screen opens after 4 s and the splash finishes`() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Nothing may start before the 4 s delay has run.
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(
            MainActivity::class.java.name,
            shadowOf(splash).nextStartedActivity.component!!.className
        )
        assertTrue(splash.isFinishing)
    }

    @Test
    fun `Back or a turn during the splash opens the main screen no more than once`() {
        // The application's shadow sees starts from every activity, including the recreated one.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(SplashScreen::class.java).setup().get().onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Back during the wait must leave the main screen unstarted.
        assertNull(app.nextStartedActivity)

        Robolectric.buildActivity(SplashScreen::class.java).setup().recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // After a recreate exactly one start must arrive; the second read confirms there is no
        // duplicate.
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun `without a network a dialog offers the Wi-Fi settings or a new start`() {
        for ((button, expected) in listOf(
            DialogInterface.BUTTON_POSITIVE to Settings.ACTION_WIFI_SETTINGS,
            DialogInterface.BUTTON_NEGATIVE to SplashScreen::class.java.name
        )) {
            val connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager::class.java)
            // A null active network makes the app see no connection.
            shadowOf(connectivity).setActiveNetworkInfo(null)
            val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(
                "Please connect to the internet proceed further",
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
            )
            // Five seconds pass with the dialog open, and no activity may start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertNull(shadowOf(splash).nextStartedActivity)

            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val next: Intent = shadowOf(splash).nextStartedActivity
            // The Wi-Fi intent is checked by its action and the restart by its target class.
            assertEquals(expected, next.action ?: next.component!!.className)
            assertTrue(splash.isFinishing)
        }
    }
}
