/*
 * Blocking HTTP GET helpers over java.net.URL: one reads a body as text, the other streams a body
 * into a file.
 */
package com.soldavex.app.sharebookapps.utils

import java.io.File
import java.net.URL

object NetworkUtil {
    /** GETs the url and returns the body as text; throws when the server can't be reached. */
    fun httpRequest(url: String): String = URL(url).readText()

    /** GETs the url and saves the body to the file, within timeoutMs for connecting and for each read. */
    fun downloadFile(url: String, file: File, timeoutMs: Int) {
        val conn = URL(url).openConnection()
        conn.connectTimeout = timeoutMs
        conn.readTimeout = timeoutMs
        // A read that fails partway leaves the file partly written.
        conn.getInputStream().use { ins -> file.outputStream().use { ins.copyTo(it) } }
    }
}
