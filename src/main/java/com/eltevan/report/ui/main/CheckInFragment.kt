/*
 * Lets the user choose check-in (1) or check-out (2), gets one device location and sends a
 * TimbraturePost through CheckinViewModel, optionally with a scanned code. onViewCreated either
 * requests location permission or starts updates, and the first location result stores the
 * coordinates and stops updates. The plain button needs a type and a location, then shows
 * MapDialog for a note and submits. The QR button opens BarcodeScannerFragment, after the dialog
 * if a location exists. The scanned text comes back through SharedViewModel. The view model's
 * loading, error and success LiveData drive the spinner and snackbars.
 */
package com.eltevan.report.ui.main

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.eltevan.report.BaseFragment
import com.eltevan.report.R
import com.eltevan.report.model.post.TimbraturePost
import com.eltevan.report.utility.PreferenceManager
import com.eltevan.report.utility.SharedViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class CheckInFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): CheckInFragment {
            val fragment = CheckInFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationManager: LocationManager? = null
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private val PERMISSION_REQUEST_CODE = 100
    private var longitude: Double? = null
    /**
     * Null until the first location callback; the buttons test only latitude, since both are set
     * together.
     */
    private var latitude: Double? = null
    /**
     * 0 means no type chosen and blocks both buttons; the two rows set 1 or 2, which doCheckIn
     * sends as the string "1" or "2".
     */
    private var checkIn: Int = 0
    /**
     * Filled from the map dialog; cleared before a QR scan without location, so an earlier note is
     * not resent.
     */
    private var note: String? = null
    private var sharedViewModel: SharedViewModel? = null

    private val locationListener: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            showSnackBarMessage("Location loaded", true)
            for (location in locationResult.locations) {
                // Keep the last reported location
                latitude = location.latitude
                longitude = location.longitude
            }
            // Stopping after the first batch makes this a one-shot fix; later movement is not
            // tracked.
            stopLocationUpdate()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_check_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        view.findViewById<TextView>(R.id.tv_title).text = " Timbrature"

        val tvCheckIn = view.findViewById<TextView>(R.id.tv_checkin)
        val tvCheckout = view.findViewById<TextView>(R.id.tv_checkout)

        view.findViewById<View>(R.id.ll_checkin).setOnClickListener {
            tvCheckIn.setTextColor(resources.getColor(R.color.colorRed))
            tvCheckout.setTextColor(resources.getColor(R.color.darkGrey))
            checkIn = 1

        }
        view.findViewById<View>(R.id.ll_checkout).setOnClickListener {
            checkIn = 2
            tvCheckIn.setTextColor(resources.getColor(R.color.darkGrey))
            tvCheckout.setTextColor(resources.getColor(R.color.colorRed))


        }


        locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager?

        // on below line we are checking for permissions
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // on below line we are
            // requesting for permissions.
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), PERMISSION_REQUEST_CODE
            )
        } else {
            // Permission already held, so updates start now; otherwise onRequestPermissionsResult
            // starts them after the user answers.
            getLastLocation()
        }

        // Only a stored value of exactly 1 shows the QR button; any other value hides it.
        val qrCodeCheckInActive = PreferenceManager.getInstance().getInt("qr_code")
        view.findViewById<View>(R.id.btn_checkin_with_qr).visibility = if (qrCodeCheckInActive == 1) View.VISIBLE else View.GONE

        view.findViewById<View>(R.id.btn_checkin).setOnClickListener {
            if (checkIn == 0) {
                showSnackBarMessage("Select timbratura action type", false)
                return@setOnClickListener
            }else if(latitude == null) {
                showToast("Location could not be detected, please check your phone location settings!")
                return@setOnClickListener
            }
            showLocationDialog(false)
        }

        view.findViewById<View>(R.id.btn_checkin_with_qr).setOnClickListener {
            if (checkIn == 0) {
                showSnackBarMessage("Select timbratura action type", false)
                return@setOnClickListener
            }
            // With no location the scan still opens, and doCheckIn's string templates turn the
            // null coordinates into the text "null".
            if(latitude == null) {
                note = null
                openQrScanFragment()
                return@setOnClickListener
            }
            showLocationDialog(true)
        }

        checkinViewModel.loadingVisibility.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                view.findViewById<View>(R.id.loading).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.loading).visibility = View.GONE
            }
        }

        checkinViewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            showSnackBarMessage(errorMessage!!, false)
        }

        checkinViewModel.successMessage.observe(viewLifecycleOwner) { success ->
            showSnackBarMessage(success!!, true)
        }

        view.findViewById<View>(R.id.iv_back).setOnClickListener { parentFragmentManager.popBackStack() }


        sharedViewModel = ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)
        sharedViewModel?.let {
            it.data.observe(viewLifecycleOwner) {
                // Only non-null content from getContentIfNotHandled submits, using the checkIn and
                // note current at that moment.
                val barCode = it.getContentIfNotHandled()
                barCode?.let {
                    doCheckIn(barCode)
                }

            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Either fine or coarse location is enough.
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                getLastLocation()
            } else {
                Toast.makeText(requireContext(), "Location permission denied", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }


    private fun getLastLocation() {
        showSnackBarMessage("Loading current location...", true)
        val locationRequest =
            LocationRequest.create()
        // Asks for updates every 1000 ms, though the callback removes them after the first result.
        locationRequest.interval = 1000
        fusedLocationClient!!.requestLocationUpdates(
            locationRequest,
            locationListener,
            null
        )
    }


    private fun stopLocationUpdate() {
        // Removes exactly the registration made in getLastLocation because the same callback
        // object is passed.
        fusedLocationClient!!.removeLocationUpdates(locationListener)
    }

    private fun showLocationDialog(withBarCode: Boolean) {

        // Both callers check latitude first, and longitude is assigned alongside it, so the !!
        // assertions hold on those paths.
        val dialog: MapDialog =
            MapDialog(requireActivity(), latitude!!, longitude!!)
        dialog.show()
        // Pressing the dialog's close button stores the typed note, then either opens the scanner
        // or submits without a code.
        dialog.mapCloseListener = object : OnMapCloseListener {
            override fun mapCloseButtonClick(newNote: String) {
                note = newNote
                if (withBarCode) {
                    openQrScanFragment()
                } else {
                    doCheckIn(null)
                }
            }
        }

    }

    private fun openQrScanFragment() {
        // The scanner is added over this fragment rather than replacing it, and is put on the back
        // stack, so its popBackStack returns here with the chosen type and coordinates still held.
        requireActivity().supportFragmentManager.beginTransaction().add(
            R.id.container,
            BarcodeScannerFragment.newInstance(),
            "BarcodeScannerFragment"
        ).addToBackStack(
            "BarcodeScannerFragment"
        ).commit()
    }

    private fun doCheckIn(barCode: String?) {
        val userId = PreferenceManager.getInstance().getString("user_id")
        // For example, checkIn 2 and latitude 45.1 give "2" and "45.1".
        val checkInType = "$checkIn"
        val lat = "$latitude"
        val long = "$longitude"
        // The fourth argument is always the literal "1"; barCode is null for the plain button.
        val postObj = TimbraturePost(userId!!, checkInType, lat, long, "1", barCode, note)
        checkinViewModel.doCheckIn(postObj)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends any pending location request so no location callback arrives after the view is
        // gone.
        stopLocationUpdate()
        sharedViewModel = null
    }

    /**
     * Fragment-scoped and created on first access in onViewCreated; it lives as long as this
     * fragment, not its view.
     */
    val checkinViewModel: CheckinViewModel by lazy {
        ViewModelProvider(this)[CheckinViewModel::class.java]
    }

}
