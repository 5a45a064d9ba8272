// Stand-in for XXPermissions with the old OnPermission API (not served by any registry): only the members this app calls.
package com.hjq.permissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Checks the permissions and asks the system for the missing ones (through the activity's result
 * registry; an activity without one gets the current state). Granted ones go to
 * [OnPermission.hasPermission], denied ones to [OnPermission.noPermission].
 */
class XXPermissions private constructor(private val activity: Activity) {
    private val permissions = mutableListOf<String>()

    fun permission(permission: String) = apply { permissions.add(permission) }

    fun permission(permissions: Array<String>) = apply { this.permissions.addAll(permissions) }

    fun request(callback: OnPermission) {
        val missing = permissions.filter { !isGranted(it) }
        // An activity that is not a ComponentActivity is never asked for anything here and only
        // gets the current grant state, whereas XXPermissions asks through a fragment it adds to
        // any activity.
        if (missing.isEmpty() || activity !is ComponentActivity) {
            report(callback)
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "XXPermissions#" + nextKey.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions(),
        ) {
            launcher?.unregister()
            report(callback)
        }
        launcher.launch(missing.toTypedArray())
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun report(callback: OnPermission) {
        val (granted, denied) = permissions.partition { isGranted(it) }
        if (granted.isNotEmpty()) callback.hasPermission(granted.toMutableList(), denied.isEmpty())
        if (denied.isNotEmpty()) {
            // Denied with no rationale to show means the user chose "don't ask again".
            callback.noPermission(denied.toMutableList(), denied.any { !activity.shouldShowRequestPermissionRationale(it) })
        }
    }

    companion object {
        private val nextKey = AtomicInteger()

        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)
    }
}
