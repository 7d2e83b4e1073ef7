/*
 * RNVersion mirrors the bundle's JSON `version` file, such as {"versionCode":2}.
 */
package com.soldavex.app.sharebookapps

import android.app.Application

class MainApplication : Application() {
    /** The `version` file of the React Native bundle, as the hot-update server serves it too. */
    class RNVersion {
        var versionCode: Int = 0
    }
}
