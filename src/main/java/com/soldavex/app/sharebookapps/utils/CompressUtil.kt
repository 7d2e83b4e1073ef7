/*
 * Unpacks a zip archive into a folder, entry by entry, and skips files that already exist unless
 * overwrite is set.
 */
package com.soldavex.app.sharebookapps.utils

import java.io.File
import java.util.zip.ZipFile

object CompressUtil {
    /** Unpacks every entry of the zip under destDir; with overwrite, existing files are replaced. */
    fun decompressZipFile(zipPath: String, destDir: String, overwrite: Boolean) {
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val out = File(destDir, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else if (overwrite || !out.exists()) {
                    // An archive may hold no entries for its directories, so each file creates its
                    // own parent folders first.
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { ins -> out.outputStream().use { ins.copyTo(it) } }
                }
            }
        }
    }
}
