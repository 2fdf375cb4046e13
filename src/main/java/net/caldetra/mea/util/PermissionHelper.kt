package net.caldetra.mea.util

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/** Asks for the run-time permissions that a screen needs; the answer goes to the fragment. */
class PermissionHelper {

    /**
     * True when the camera and the external storage may be used already. Otherwise the missing
     * permissions are asked for and the fragment's onRequestPermissionsResult gets the answer.
     */
    fun requestExternalStorageAndCamera(fragment: Fragment): Boolean {
        val missing = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).filter {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        fragment.requestPermissions(missing.toTypedArray(), REQ_CAMERA_AND_STORAGE)
        return false
    }

    companion object {
        const val REQ_CAMERA_AND_STORAGE = 2
    }
}
