/*
 * A home menu entry as the server sends it: list title and link.
 */
package com.eltevan.report.model.response

data class Menu(val title: String, val url: String)
