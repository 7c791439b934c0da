/*
 * Sends a timbratura and exposes spinner state, error text and the server's success message as
 * LiveData.
 */
package com.eltevan.report.ui.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eltevan.report.MyApplication
import com.eltevan.report.model.post.TimbraturePost
import com.eltevan.report.network.LupiApi
import com.eltevan.report.network.send
import javax.inject.Inject

class CheckinViewModel : ViewModel() {

    @Inject
    lateinit var lupiApi: LupiApi

    val loadingVisibility = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val successMessage = MutableLiveData<String>()

    init {
        // The class has no injected constructor, so the field is filled here, before any doCheckIn
        // call.
        MyApplication.getComponent().inject(this)
    }

    fun doCheckIn(post: TimbraturePost) {
        loadingVisibility.value = true
        lupiApi.doCheckIn(post).send({ message ->
            loadingVisibility.value = false
            errorMessage.value = message
        }) { response ->
            loadingVisibility.value = false
            // An empty string replaces a missing message, since this LiveData holds non-null
            // strings.
            successMessage.value = response.message ?: ""
        }
    }
}
