/*
 * Fixes where the React Native bundle lives on the device's shared external storage.
 */
package com.soldavex.app.sharebookapps.utils

import android.os.Environment

object Path {
    /** The unpacked React Native bundle, on external storage. */
    val REACT_NATIVE_BUNDLE_PATH = Environment.getExternalStorageDirectory().absolutePath + "/ShareBookApp/bundle/"
}
