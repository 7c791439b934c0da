package com.eltevan.report.model.response

/** The server's answer: session only to a login, adText (the company notice) only with the home menu. */
class ApiResponse<T>(
    val success: Boolean,
    val message: String?,
    val data: T?,
    val session: String?,
    val adText: String?,
)
