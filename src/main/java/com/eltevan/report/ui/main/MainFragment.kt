/*
 * Shows the signed-in user's home screen. It reads the stored user id, session id and JSON login
 * data from PreferenceManager, and logs out when the login data can't be parsed. Otherwise it asks
 * HomeViewModel for the menu, and LiveData observers tied to the view lifecycle drive the loading
 * indicator, error snackbars, the menu list and an optional ad block. Tapping a menu row opens its
 * URL in an external app with the user and session appended, and the check-in button opens a
 * dialog that swaps in CheckInFragment. Once the menu arrives it subscribes to push topics, and on
 * Android 13 and later it asks for notification permission.
 */
package com.eltevan.report.ui.main

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.eltevan.report.BaseFragment
import com.eltevan.report.LoginActivity
import com.eltevan.report.MyApplication
import com.eltevan.report.R
import com.eltevan.report.adapter.HomeListAdapter
import com.eltevan.report.model.response.LoginData
import com.eltevan.report.model.response.Menu
import com.eltevan.report.utility.PreferenceManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

class MainFragment : BaseFragment() {

  /**
   * Created on first access and scoped to this fragment, so the observers and the row click
   * listener read the same menuList.
   */
  val homeViewModel: HomeViewModel by lazy {
    ViewModelProvider(this).get(HomeViewModel::class.java)
  }
  /**
   * Matched in onRequestPermissionsResult to pick out the result of the notification permission
   * request.
   */
  private val REQUEST_CODE_POST_NOTIFICATIONS = 1

  companion object {
    fun newInstance() = MainFragment()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    return inflater.inflate(
      R.layout.fragment_main,
      container, false
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // When no user id is stored, "0" is sent with the menu request and appended to every menu URL.
    val userid = PreferenceManager.getInstance().getString("user_id") ?: "0"

    val sessionId = PreferenceManager.getInstance().getString(PreferenceManager.KEY_SESSION_ID) ?: ""

    // Gson returns null for missing or empty JSON, which sends the user back to login before any
    // listener or observer is set up.
    val loginData = Gson().fromJson(PreferenceManager.getInstance().getString("user_data"), LoginData::class.java)
    if(loginData == null) {
      logout()
      return
    }

        view.findViewById<TextView>(R.id.tv_name).text = "Ciao, ${loginData.firstname} ${loginData.lastname} "

    val listView = view.findViewById<ListView>(R.id.list_view_home)


    view.findViewById<View>(R.id.iv_logout).setOnClickListener {
      showLogoutDialog()
    }

    // The tapped position indexes menuList directly, so the adapter must list items in the same
    // order as the LiveData value.
    listView.setOnItemClickListener { _, _, position, _ ->
      val url = homeViewModel.menuList.value?.get(position)?.url
      val title = homeViewModel.menuList.value?.get(position)?.title

      if (url != null) {
        // The URL must already carry a query string because "&" is appended, e.g. "page?id=3" with
        // user "42" and session "abc" becomes "page?id=3&userid=42&session=abc".
        val sendURL = url + "&userid=" + userid + "&session=" + sessionId

        val i = Intent(Intent.ACTION_VIEW, Uri.parse(sendURL))
        try {
          startActivity(i)
        } catch (e: ActivityNotFoundException) {
          Toast.makeText(
            requireContext(),
            "No application can handle this request. Please install a web browser.", Toast.LENGTH_LONG
          ).show()
          e.printStackTrace()
        }
      }
    }

      // The request starts before the observers below are attached; LiveData hands the latest
      // value to each new observer, so an early reply is still shown.
      homeViewModel.getHomeMenu(userid, sessionId)

      view.findViewById<View>(R.id.btn_checkin).setOnClickListener {
          // The dialog layout has its own btn_checkin, which closes the dialog and replaces
          // R.id.container with CheckInFragment under the tag "CheckIn".
          val builder = MaterialAlertDialogBuilder(requireActivity(), android.R.style.Theme_Material_Dialog)
          val dialogView = layoutInflater.inflate(R.layout.checkin_dialog, null)

          builder.setView(dialogView)

          val dialog = builder.create()
          dialog.show()
          dialogView.findViewById<View>(R.id.btn_checkin).setOnClickListener {
              dialog.dismiss()
              doFragmentTransaction(CheckInFragment.newInstance(), R.id.container, "CheckIn")
          }
      }

    homeViewModel.loadingVisibility.observe(viewLifecycleOwner, Observer { isShow: Boolean ->
      if (isShow) view.findViewById<View>(R.id.loading).visibility = View.VISIBLE
      else view.findViewById<View>(R.id.loading).visibility = View.GONE
    })

    homeViewModel.errorMessage.observe(viewLifecycleOwner, Observer { message: String ->
      showSnackBarMessage(
        message,
        false
      )
    })

    // Runs on every menu emission, so the topic subscriptions repeat whenever the list updates,
    // and each time a new adapter replaces the previous one.
    homeViewModel.menuList.observe(viewLifecycleOwner, Observer { menuList: List<Menu> ->
      registerForPush()
      listView.adapter = HomeListAdapter(requireContext(), menuList)
    })
    // hide ad layout on start
    view.findViewById<View>(R.id.ll_advert).visibility = View.GONE
    // The block stays hidden until a non-null text arrives, and a later null leaves it as it was.
    homeViewModel.adText.observe(viewLifecycleOwner) { adText ->
      if (adText != null) {
        // show ad block
        view.findViewById<View>(R.id.ll_advert).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_ad_text).apply { text = adText }
      }
    }

      // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
      // request.
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
          if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)
              != PackageManager.PERMISSION_GRANTED
          ) {
              ActivityCompat.requestPermissions(
                  requireActivity(), arrayOf(
                      Manifest.permission.POST_NOTIFICATIONS
                  ), REQUEST_CODE_POST_NOTIFICATIONS
              )
          }
      }
  }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored; an empty result array, as when the request
        // is interrupted, counts as denied.
        if (requestCode == REQUEST_CODE_POST_NOTIFICATIONS) {
            // Check if permission was granted or denied
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission denied, notify the user about the importance of notification permission
                showToast("Permission denied, notify the user about the importance of notification permission")
            }
        }
    }

  /**
   * The buttons belong to the custom layout, so their listeners are set on the inflated view;
   * logout starts before the dialog is dismissed.
   */
  fun showLogoutDialog() {
    val builder = AlertDialog.Builder(requireActivity())
    val dialogView = layoutInflater.inflate(R.layout.logout_dialog, null)
    builder.setView(dialogView)

    val cancelButton = dialogView.findViewById<Button>(R.id.btn_cancel)
    val logoutButton = dialogView.findViewById<Button>(R.id.btn_logout)

    val dialog = builder.create()
    dialog.show()

    cancelButton.setOnClickListener {
      dialog.dismiss()
    }

    logoutButton.setOnClickListener {
      // Perform logout action
      logout()
      dialog.dismiss()
    }
  }

  /**
   * LoginActivity is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK;
   * CLEAR_TASK removes the existing activities of the task so Back can't return to this screen.
   */
  private fun logout() {
        unRegisterForPush()
      PreferenceManager.getInstance().saveString("user_id", "")
      PreferenceManager.getInstance().saveString(PreferenceManager.KEY_SESSION_ID, "")
      val intent = Intent(MyApplication.getContext(), LoginActivity::class.java)
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
      MyApplication.getContext().startActivity(intent)
  }

    /**
     * Registers for push notifications by subscribing to relevant topics.
     *
     * This function performs the following actions:
     * 1. Fetches the FCM registration token.
     * 2. Subscribes the user to a topic based on their user ID.
     * 3. Subscribes the user to a topic based on their company ID.
     * 4. Subscribes the user to a topic based on their workgroup ID.
     *
     * The function retrieves user data from preferences, converts it to a LoginData object,
     * and uses this data to determine the appropriate topics to subscribe to.
     */
    private fun registerForPush(){
        val loginData = Gson().fromJson(PreferenceManager.getInstance().getString("user_data"), LoginData::class.java)
        // The token fetch and the topic subscriptions run independently, and the token result is
        // only logged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d("FCM", "Token fetched")
            } else {
                // Log an error if the token retrieval failed
                Log.w("FCM", "Fetching FCM registration token failed", task.exception)
            }
        }


        FirebaseMessaging.getInstance().subscribeToTopic("eeeeee").addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d("FCM", "Subscribed to topic user_${loginData.id}")
            } else {
                Log.e("FCM", "Topic subscription failed", task.exception)
            }

        }
        // Topic names come from LoginData fields, e.g. id 7 gives "user_7"; the results of these
        // three subscriptions are not checked.
        FirebaseMessaging.getInstance().subscribeToTopic("user_${loginData.id}").addOnCompleteListener { }
        FirebaseMessaging.getInstance().subscribeToTopic("company_${loginData.company}").addOnCompleteListener { }
        FirebaseMessaging.getInstance().subscribeToTopic("workgroup_${loginData.workgroup}").addOnCompleteListener { }
    }

    /**
     * Called during logout. Reads the stored login data; no topics are unsubscribed.
     */
    private fun unRegisterForPush(){
        val loginData = Gson().fromJson(PreferenceManager.getInstance().getString("user_data"), LoginData::class.java)

    }
}
