/*
 * One-method callback that hands a note string back when a map is closed.
 */
package com.eltevan.report.ui.main

interface OnMapCloseListener {
    fun mapCloseButtonClick(newNote: String)
}
