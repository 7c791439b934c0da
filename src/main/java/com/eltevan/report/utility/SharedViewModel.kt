package com.eltevan.report.utility

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Hands data from one fragment to another through their activity. */
class SharedViewModel : ViewModel() {
    val data = MutableLiveData<Event<String>>()

    fun setData(text: String) {
        data.value = Event(text)
    }
}

/** Content that is to be handled once, though an observer may see it again. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
