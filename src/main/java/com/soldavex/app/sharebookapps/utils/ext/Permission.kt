/*
 * Runs an action once a runtime permission is held, and asks the user through a throwaway headless
 * fragment when it is not yet held. The fragment carries the action and removes itself when the
 * answer comes.
 */
package com.soldavex.app.sharebookapps.utils.ext

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build

/** Runs action when the activity holds the permission, at once or once the user grants it; a refusal runs nothing. */
fun requestPermission(activity: Activity, permission: String, action: () -> Unit) {
    if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
        action()
        return
    }
    val fragment = PermissionFragment()
    fragment.action = action
    activity.fragmentManager.beginTransaction().add(fragment, null).commit()
    // The add commits asynchronously, and flushing it attaches the fragment before
    // requestPermissions is called on it.
    activity.fragmentManager.executePendingTransactions()
    fragment.requestPermissions(arrayOf(permission), 1)
}

/** Headless fragment that gets the user's answer for requestPermission. */
class PermissionFragment : Fragment() {
    var action: () -> Unit = {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        fragmentManager.beginTransaction().remove(this).commit()
        // Only the first result is checked, since exactly one permission is asked for.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) action()
    }
}
