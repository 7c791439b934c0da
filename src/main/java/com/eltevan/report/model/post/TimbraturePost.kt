/*
 * Check-in or check-out body; Gson leaves out a null qrcode or note.
 */
package com.eltevan.report.model.post

data class TimbraturePost(
    val userid: String,
    /** 1 check-in, 2 check-out */
    val type: String,
    val latitude: String,
    val longitude: String,
    val source: String,
    val qrcode: String?,
    val note: String?,
)
