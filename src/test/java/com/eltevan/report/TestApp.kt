package com.eltevan.report

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import lupi.LupiServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration

private var server: HttpServer? = null

/** Starts the launcher and logs in against the server stand-in at base_url; waits for the answer. */
fun startLogin(username: String, password: String): LoginActivity {
    val app = RuntimeEnvironment.getApplication()
    if (server == null) server = LupiServer.start(URI(app.getString(R.string.base_url)).port)
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.et_username).setText(username)
    login.findViewById<EditText>(R.id.et_password).setText(password)
    login.findViewById<View>(R.id.btn_login).performClick()
    waitUntil { login.isFinishing || login.findViewById<View>(R.id.loading).visibility == View.GONE }
    return login
}

/** Logs in and opens the home screen that the login starts, once its menu has arrived. */
fun logIn(username: String = "mario", password: String = "mario123"): MainActivity {
    val intent = shadowOf(startLogin(username, password)).nextStartedActivity
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    waitUntil { main.findViewById<ListView>(R.id.list_view_home).adapter != null }
    return main
}

/** Runs the main looper, its clock going with the real one, until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/** Waits until the activity shows the text. */
fun shown(activity: Activity, text: String) = waitUntil { text in texts(activity.window.decorView) }

/** The texts shown below the view, snackbars included. */
fun texts(view: View): List<String> = when (view) {
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    is TextView -> listOf(view.text.toString())
    else -> emptyList()
}

/** Answers the latest permission request as the user would: a result for each permission, or one for all. */
fun answerPermissions(activity: Activity, vararg results: Int) {
    val request = shadowOf(activity).lastRequestedPermission
    val answers = IntArray(request.requestedPermissions.size) { results.getOrElse(it) { results[0] } }
    answers.forEachIndexed { i, answer ->
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(request.requestedPermissions[i])
    }
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers)
}
