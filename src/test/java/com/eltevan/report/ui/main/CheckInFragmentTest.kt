/*
 * Robolectric tests that log in, open the check-in screen from the home dialog and drive it with
 * simulated permissions, locations and QR results. FusedLocationProviderClient here listens on the
 * GPS provider, so shadow LocationManager fixes reach the screen, and MapView renders the marker
 * as text the tests read. Each case ends on the message LupiServer returns or on the timbratura it
 * recorded.
 */
package com.eltevan.report.ui.main

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle.State.RESUMED
import androidx.lifecycle.Lifecycle.State.STARTED
import com.eltevan.report.MainActivity
import com.eltevan.report.R
import com.eltevan.report.answerPermissions
import com.eltevan.report.logIn
import com.eltevan.report.shown
import com.eltevan.report.texts
import com.eltevan.report.waitUntil
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.android.R as ZxingR
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.CompoundBarcodeView
import lupi.LupiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CheckInFragmentTest {

    /** Opens the check-in screen, allows only approximate location and, if asked, delivers one. */
    private fun openCheckIn(main: MainActivity, withLocation: Boolean = true) {
        main.findViewById<View>(R.id.btn_checkin).performClick()
        // The dialog reuses the id btn_checkin, so it must be looked up in the dialog, not the
        // activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_checkin).performClick()
        // The fragment transaction is asynchronous, so wait until the CheckIn fragment is resumed
        // before answering its permission request.
        waitUntil { main.supportFragmentManager.findFragmentByTag("CheckIn")?.isResumed == true }
        // Denies the first requested permission and grants the second, which answerPermissions
        // also grants in the shadow app.
        answerPermissions(main, PERMISSION_DENIED, PERMISSION_GRANTED)
        if (withLocation) {
            // These coordinates come back as text in the map dialog and in the server's reply:
            // 45.07, 7.68.
            val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.07; longitude = 7.68 }
            // FusedLocationProviderClient listens on the GPS provider, so this simulated fix
            // reaches the screen.
            shadowOf(main.getSystemService(LocationManager::class.java)).simulateLocation(location)
            shown(main, "Location loaded")
        }
    }

    /** Presses the button, checks the map dialog that it opens, writes the note and presses its button. */
    private fun closeMapWithNote(main: MainActivity, button: Int, note: String) {
        main.findViewById<View>(button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // MapView's addMarker writes "title: lat, lng" into the view's text, which is how this
        // line appears.
        assertTrue("My Location: 45.07, 7.68" in texts(dialog.window!!.decorView))
        dialog.findViewById<EditText>(R.id.et_note).setText(note)
        // Closing the dialog submits, or, for the QR button, opens the scanner first.
        dialog.findViewById<View>(R.id.btn_checkinout).performClick()
    }

    /**
     * Only a resumed scanner counts, so one that is removed or paused reads as absent.
     */
    private fun scanner(main: MainActivity) =
        main.supportFragmentManager.findFragmentByTag("BarcodeScannerFragment")?.takeIf { it.isResumed }

    @Test
    fun checkInWithMapSendsTimbraturaWithNote() {
        val main = logIn()
        openCheckIn(main)
        main.findViewById<View>(R.id.ll_checkin).performClick()
        assertEquals(main.getColor(R.color.colorRed), main.findViewById<TextView>(R.id.tv_checkin).currentTextColor)
        closeMapWithNote(main, R.id.btn_checkin, "Cantiere nord")
        shown(main, "Check-in of Mario Rossi recorded at 45.07, 7.68, note: Cantiere nord")
        // No qrcode key is expected: Gson omits a null field, and the server records only fields
        // it finds.
        val expected = mapOf("userid" to "7", "type" to "1", "latitude" to "45.07", "longitude" to "7.68",
            "source" to "1", "note" to "Cantiere nord")
        assertEquals(expected, LupiServer.timbrature.last())
    }

    @Test
    fun checkInNeedsActionAndLocation() {
        val main = logIn()
        openCheckIn(main, withLocation = false)
        // Pressing before choosing an action is refused with a message.
        main.findViewById<View>(R.id.btn_checkin).performClick()
        shown(main, "Select timbratura action type")
        main.findViewById<View>(R.id.ll_checkin).performClick()
        // With an action but no location fix, the send is refused with a toast.
        main.findViewById<View>(R.id.btn_checkin).performClick()
        assertEquals("Location could not be detected, please check your phone location settings!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun qrButtonOnlyForQrUsers() {
        // anna's record on the server has qrCode 0, so the QR button stays hidden.
        val main = logIn("anna", "anna123")
        openCheckIn(main, withLocation = false)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_checkin_with_qr).visibility)
    }

    @Test
    fun checkOutWithQrCodeSendsScannedCode() {
        val main = logIn()
        openCheckIn(main)
        main.findViewById<View>(R.id.ll_checkout).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_checkin_with_qr).visibility)
        closeMapWithNote(main, R.id.btn_checkin_with_qr, "Ingresso B")
        waitUntil { scanner(main) != null }
        // The scanner then asks for the camera; granting it lets the barcode view run.
        answerPermissions(main, PERMISSION_GRANTED)
        val view = scanner(main)!!.requireView().findViewById<CompoundBarcodeView>(R.id.barcode_scanner).barcodeView
        // resultHandler is private, so reflection fetches it to post decode results as the decoder
        // would.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(view) as Handler
        repeat(2) { // two frames with the code
            handler.obtainMessage(ZxingR.id.zxing_decode_succeeded, BarcodeResult(Result("BADGE-42", null, null, BarcodeFormat.QR_CODE), null)).sendToTarget()
        }
        shown(main, "Check-out of Mario Rossi recorded at 45.07, 7.68 with QR code BADGE-42, note: Ingresso B")
        // After the scan the scanner fragment is gone and check-in is on top again.
        assertEquals(null, scanner(main))
        assertTrue(main.supportFragmentManager.findFragmentByTag("CheckIn")!!.isResumed)
    }

    @Test
    fun deniedCameraShowsToastAndBackLeavesScanner() {
        val main = logIn()
        openCheckIn(main, withLocation = false)
        main.findViewById<View>(R.id.ll_checkin).performClick()
        main.findViewById<View>(R.id.btn_checkin_with_qr).performClick()
        waitUntil { scanner(main) != null }
        val fragment = scanner(main)!!
        val request = shadowOf(main).lastRequestedPermission
        answerPermissions(main, PERMISSION_DENIED)
        assertEquals("Camera permission is required for scanning", ShadowToast.getTextOfLatestToast())
        for (state in listOf(STARTED, RESUMED)) // as the permission dialog does
            main.supportFragmentManager.beginTransaction().setMaxLifecycle(fragment, state).commitNow()
        // assertSame shows the request is unchanged, so coming back after a denial asks no second
        // time.
        assertSame(request, shadowOf(main).lastRequestedPermission)
        fragment.requireView().findViewById<View>(R.id.iv_back).performClick()
        // The back arrow pops the scanner, so it is no longer found as resumed.
        waitUntil { scanner(main) == null }
    }
}
