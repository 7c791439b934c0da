/*
 * Login screen that sends the typed credentials to the server, toasts the server's message on
 * failure, and on success saves the user to preferences and opens MainActivity.
 */
package com.eltevan.report

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.eltevan.report.network.LupiApi
import com.eltevan.report.network.send
import com.eltevan.report.utility.PreferenceManager
import com.google.gson.Gson
import javax.inject.Inject

class LoginActivity : AppCompatActivity() {

    @Inject
    lateinit var lupiApi: LupiApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Must come before any click, since lupiApi is lateinit and only this injection sets it.
        MyApplication.getComponent().inject(this)
        val loading = findViewById<View>(R.id.loading)

        findViewById<View>(R.id.btn_login).setOnClickListener {
            loading.visibility = View.VISIBLE
            lupiApi.login(
                findViewById<EditText>(R.id.et_username).text.toString(),
                findViewById<EditText>(R.id.et_password).text.toString()
            ).send({ message ->
                loading.visibility = View.GONE
                // Only failure hides the spinner; on success the activity finishes instead.
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }) { response ->
                val loginData = response.data!!
                // Reached only for a success answer; data and session are read with !!, so an
                // answer lacking either throws a NullPointerException here.
                val preferences = PreferenceManager.getInstance()
                preferences.saveString("user_id", loginData.id)
                preferences.saveString(PreferenceManager.KEY_SESSION_ID, response.session!!)
                preferences.saveString("user_data", Gson().toJson(loginData))
                preferences.saveInt("qr_code", loginData.qrCode)
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing takes login off the back stack.
                finish()
            }
        }
    }
}
