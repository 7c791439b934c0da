/*
 * Robolectric tests that click through login, home and logout against the local LupiServer,
 * checking toasts, stored preferences and the next activity started.
 */
package com.eltevan.report

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.eltevan.report.ui.main.MainFragment
import com.eltevan.report.utility.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun launcherLogsInAndOpensHome() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // The manifest must name LoginActivity as the launcher.
        assertEquals(LoginActivity::class.java.name, launcher?.component?.className)
        val main = logIn()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is MainFragment)
        // The trailing space is expected exactly as the home screen builds the greeting.
        assertEquals("Ciao, Mario Rossi ", main.findViewById<TextView>(R.id.tv_name).text)
    }

    @Test
    fun wrongPasswordStaysWithServerMessage() {
        // A rejected login leaves the activity open; startLogin returns once the spinner is
        // hidden.
        assertFalse(startLogin("mario", "wrong").isFinishing)
        // The text is the server's own message, passed on through the onError of send.
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeWithoutLoginDataOpensLogin() {
        // No login runs in this test, so preferences are empty and the home screen should start
        // LoginActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(main.application).nextStartedActivity.component?.className)
    }

    @Test
    fun logoutClearsIdsAndOpensLogin() {
        val main = logIn()
        main.findViewById<View>(R.id.iv_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_logout).performClick()
        val intent = shadowOf(main.application).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The test expects empty strings, not null, so logout must overwrite the ids rather than
        // remove them.
        assertEquals("", PreferenceManager.getInstance().getString("user_id"))
        assertEquals("", PreferenceManager.getInstance().getString(PreferenceManager.KEY_SESSION_ID))
    }
}
