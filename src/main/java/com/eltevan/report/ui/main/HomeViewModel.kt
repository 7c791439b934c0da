/*
 * Loads a user's home menu and exposes it, the company notice, the spinner state and any error as
 * LiveData.
 */
package com.eltevan.report.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eltevan.report.MyApplication
import com.eltevan.report.model.response.Menu
import com.eltevan.report.network.LupiApi
import com.eltevan.report.network.send
import javax.inject.Inject

class HomeViewModel : ViewModel() {

    @Inject
    lateinit var lupiApi: LupiApi

    val menuList = MutableLiveData<List<Menu>>()
    val loadingVisibility = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val adText = MutableLiveData<String?>()

    init {
        MyApplication.getComponent().inject(this)
    }

    fun getHomeMenu(userid: String, sessionId: String) {
        // setValue requires the main thread, so getHomeMenu must be called from it.
        loadingVisibility.value = true
        lupiApi.getHomeMenu(userid, sessionId).send({ message ->
            loadingVisibility.value = false
            errorMessage.value = message
        }) { response ->
            loadingVisibility.value = false
            // A null adText, meaning no notice, is posted as well.
            adText.value = response.adText
            // A success with no data posts an empty list rather than null.
            menuList.value = response.data ?: emptyList()
        }
    }
}
