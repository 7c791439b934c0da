/*
 * Hosts MainFragment and passes permission results on to the fragment in R.id.container.
 */
package com.eltevan.report

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.eltevan.report.ui.main.MainFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would throw away the restored instance and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, MainFragment.newInstance())
                .commit()
        }
    }

    /** The fragments ask through this activity, so the answer goes on to the one on top. */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the fragment now in the container hears the result; a replaced one does not.
        supportFragmentManager.findFragmentById(R.id.container)
            ?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
