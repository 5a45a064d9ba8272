// Stand-in for XXPermissions with the old OnPermission API (not served by any registry): only the members this app calls.
package com.hjq.permissions

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat

/**
 * Checks the permissions and asks the system for the missing ones through a headless fragment;
 * granted ones go to [OnPermission.hasPermission], denied ones to [OnPermission.noPermission].
 */
class XXPermissions private constructor(private val activity: Activity) {
    private val permissions = mutableListOf<String>()

    fun permission(permission: String) = apply { permissions.add(permission) }

    fun permission(permissions: Array<String>) = apply { this.permissions.addAll(permissions) }

    fun request(callback: OnPermission) {
        val missing = permissions.filter { !isGranted(it) }
        if (missing.isEmpty()) {
            callback.hasPermission(permissions.toMutableList(), true)
            return
        }
        val fragment = RequestFragment()
        fragment.onResult = { report(callback) }
        fragment.missing = missing.toTypedArray()
        activity.fragmentManager.beginTransaction().add(fragment, RequestFragment::class.java.name).commitAllowingStateLoss()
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

    /** Asks for [missing] once it is attached, reports and removes itself. */
    class RequestFragment : Fragment() {
        var missing: Array<String> = emptyArray()
        var onResult: (() -> Unit)? = null

        @Deprecated("Framework fragment")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (missing.isEmpty()) fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            else requestPermissions(missing, REQUEST_CODE)
        }

        @Deprecated("Framework fragment")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            onResult?.invoke()
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x5050

        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)
    }
}
