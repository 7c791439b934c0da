/*
 * Shows a camera barcode view and, once camera permission is held, decodes a single code, puts its
 * text into the activity-scoped SharedViewModel and pops the back stack. onResume either starts
 * scanning or asks for camera permission, at most once per fragment instance. A grant reported to
 * onRequestPermissionsResult also starts scanning, and onPause pauses the view. The barcode view
 * is only bound in onViewCreated, so scanning and pausing rely on the view existing.
 */
package com.eltevan.report.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.eltevan.report.BaseFragment
import com.eltevan.report.R
import com.eltevan.report.utility.SharedViewModel
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CompoundBarcodeView

class BarcodeScannerFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): BarcodeScannerFragment {
            val fragment = BarcodeScannerFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Bound in onViewCreated; startScanning and onPause dereference it with !!, so both need the
     * view to exist.
     */
    private var barcodeView: CompoundBarcodeView? = null
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 100
    private var sharedViewModel: SharedViewModel? = null
    /**
     * After one request, later resumes without the permission neither scan nor ask again.
     */
    private var cameraPermissionAsked = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
        // Activity scope gives this fragment and the one that opened it the same instance, so the
        // result reaches that fragment's observer.
        sharedViewModel =
            ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_barcode_scanner, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).text = "Scancione QR Code"
        view.findViewById<View>(R.id.iv_back).setOnClickListener { parentFragmentManager.popBackStack() }
        barcodeView = view.findViewById(R.id.barcode_scanner)
    }

    private fun startScanning() {
        // decodeSingle reports at most one result per call, so every resume registers a fresh
        // callback.
        barcodeView!!.decodeSingle(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult) {
                sharedViewModel?.let {
                    // CheckInFragment observes this data and submits a check-in with the scanned
                    // text.
                    it.setData(result.text)

                }
                // The scanner was added to the activity's manager with addToBackStack, so popping
                // there removes it and shows the fragment beneath.
                activity!!.supportFragmentManager.popBackStack()
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

            }
        })
        // Starts the camera preview and decoding; without it the callback above never fires.
        barcodeView!!.resume()

    }


    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            startScanning()
        } else if (!cameraPermissionAsked) {
            // Once only, as the permission dialog resumes this fragment.
            cameraPermissionAsked = true
            requestCameraPermission()
        }

    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(Manifest.permission.CAMERA),
            CAMERA_PERMISSION_REQUEST_CODE
        )
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, start scanning
                startScanning()
            } else {
                // Permission denied, show message or handle accordingly
                Toast.makeText(requireContext(), "Camera permission is required for scanning", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera while the fragment is in the background; onResume registers a new
        // decode and resumes it.
        barcodeView!!.pause()

    }

}
