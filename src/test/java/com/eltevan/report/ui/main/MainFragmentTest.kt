/*
 * Robolectric tests of the home screen after a real login, matching the list, notice banner,
 * FirebaseMessaging topics and toasts against LupiServer's fixed data.
 */
package com.eltevan.report.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ListView
import com.eltevan.report.MainActivity
import com.eltevan.report.R
import com.eltevan.report.answerPermissions
import com.eltevan.report.logIn
import com.eltevan.report.shown
import com.eltevan.report.texts
import com.eltevan.report.utility.PreferenceManager
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    @Test
    fun menuFromServerIsListedAndOpensWithSession() {
        val main = logIn()
        val listView = main.findViewById<ListView>(R.id.list_view_home)
        // Each row is read through the adapter and must hold exactly one text; mario's company 1
        // has two entries.
        assertEquals(listOf("Ore lavorate", "Ferie"), (0 until listView.count).map { texts(listView.adapter.getView(it, null, listView)).single() })
        // Position 1 is "Ferie", whose url should open in a view intent.
        listView.performItemClick(null, 1, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val session = PreferenceManager.getInstance().getString(PreferenceManager.KEY_SESSION_ID)
        // The stored session and mario's id 7 are appended to the menu url.
        assertEquals("https://reports.example.com/holidays?company=1&userid=7&session=$session", intent.dataString)
    }

    @Test
    fun companyNoticeShowsOnlyWhenThereIsOne() {
        val main = logIn()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_advert).visibility)
        // Company 1 has a notice on the server; anna's company 2 has none, so the null adText
        // hides the banner.
        assertTrue("Office closed on 24 December" in texts(main.findViewById(R.id.ll_advert)))
        assertEquals(View.GONE, logIn("anna", "anna123").findViewById<View>(R.id.ll_advert).visibility)
    }

    @Test
    fun pushTopicsAreSubscribedOnceTheMenuArrives() {
        // FirebaseMessaging keeps topics in one shared set across calls, so start from an empty
        // one.
        FirebaseMessaging.getInstance().topics.clear()
        logIn("anna", "anna123")
        // user_8, company_2 and workgroup_5 carry anna's ids from the server.
        assertEquals(setOf("eeeeee", "user_8", "company_2", "workgroup_5"), FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun badSessionShowsServerError() {
        logIn()
        // Overwriting the session makes the server's check fail on the next home request.
        PreferenceManager.getInstance().saveString(PreferenceManager.KEY_SESSION_ID, "expired")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shown(main, "Session expired, please log in again")
    }

    @Test
    fun deniedNotificationPermissionShowsToast() {
        val main = logIn()
        // The first request after login must be for POST_NOTIFICATIONS alone.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        answerPermissions(main, PackageManager.PERMISSION_DENIED)
        assertEquals(
            "Permission denied, notify the user about the importance of notification permission",
            ShadowToast.getTextOfLatestToast()
        )
    }
}
