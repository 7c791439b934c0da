package com.eltevan.report.ui.main

interface OnMapCloseListener {
    fun mapCloseButtonClick(note: String)
}
