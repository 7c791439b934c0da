/*
 * Shows a dialog with a Google map centred on the given coordinates and a note field. The confirm
 * button dismisses the dialog and hands the note text to mapCloseListener. The dialog forwards
 * lifecycle calls to the MapView itself: onCreate calls its onCreate and onResume, and onStop
 * calls onPause and onDestroy. getMapAsync later calls onMapReady, which adds a marker and moves
 * the camera.
 */
package com.eltevan.report.ui.main

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText

import androidx.fragment.app.FragmentActivity

import com.eltevan.report.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapDialog(
    private val context: FragmentActivity,
    private val latitude: Double,
    private val longitude: Double,
) : Dialog(context), OnMapReadyCallback {
    /**
     * When null, the typed note is dropped on close.
     */
    var mapCloseListener: OnMapCloseListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_map)

        val mapView = findViewById<MapView>(R.id.mapView)

        val editText=findViewById<EditText>(R.id.et_note)
        findViewById<View>(R.id.btn_checkinout).setOnClickListener {
            dismiss()
            mapCloseListener?.mapCloseButtonClick(editText.text.toString())
        }

        // Restores map state saved under "mapState"; with no saved state the MapView receives
        // null.
        mapView?.onCreate(savedInstanceState?.getBundle("mapState"))
        mapView?.onResume()
        mapView?.getMapAsync(this)
    }

    override fun onStop() {
        super.onStop()
        findViewById<MapView>(R.id.mapView)?.run { onPause(); onDestroy() }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Initialize the map with the provided latitude and longitude
        val location = LatLng(latitude, longitude)
        googleMap.addMarker(MarkerOptions().position(location).title("My Location"))
        // Moves the camera at once, without animation, to zoom level 15 on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
    }
}
