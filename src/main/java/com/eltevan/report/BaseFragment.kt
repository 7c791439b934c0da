/*
 * Base for fragments, with shared helpers: a long snackbar tinted green for success or red for
 * failure, a long toast, and a fragment replace that goes on the back stack.
 */
package com.eltevan.report

import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

open class BaseFragment : Fragment() {

    fun showSnackBarMessage(message: String, isSuccess: Boolean) {
        // Before onCreateView or after the view is destroyed, view is null and the message is
        // silently dropped.
        val view = view ?: return
        val color = if (isSuccess) R.color.colorGreen else R.color.colorRed
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(ContextCompat.getColor(requireContext(), color))
            .show()
    }

    fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    fun doFragmentTransaction(fragment: Fragment, containerId: Int, tag: String) {
        parentFragmentManager.beginTransaction()
            .replace(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }
}
