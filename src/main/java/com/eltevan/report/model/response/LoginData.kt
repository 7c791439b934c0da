package com.eltevan.report.model.response

data class LoginData(
    val id: String,
    val firstname: String,
    val lastname: String,
    val company: String,
    val workgroup: String,
    /** 1 when the user may check in with a QR code */
    val qrCode: Int,
)
