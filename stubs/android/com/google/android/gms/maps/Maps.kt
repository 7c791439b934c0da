// Stand-in for the Maps of Google Play services, a host app and renderer that these machines lack:
// the map view shows the marker's title and position as plain text.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(GoogleMap(this))
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class GoogleMap(private val view: MapView) {
    fun addMarker(options: MarkerOptions) {
        view.text = "${options.title}: ${options.position?.latitude}, ${options.position?.longitude}"
    }

    fun moveCamera(update: CameraUpdate) {}
}

class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
