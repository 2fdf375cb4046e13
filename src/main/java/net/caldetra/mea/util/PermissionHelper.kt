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

    /**
     * True when the fine location may be used already. Otherwise it is asked for and the
     * fragment's onRequestPermissionsResult gets the answer.
     */
    fun requestLocationPermission(fragment: Fragment): Boolean = request(fragment, Manifest.permission.ACCESS_FINE_LOCATION, REQ_LOCATION)

    /** Asks for the camera unless it may be used already; the fragment gets the answer. */
    fun requestCameraPermission(fragment: Fragment): Boolean = request(fragment, Manifest.permission.CAMERA, REQ_CAMERA)

    private fun request(fragment: Fragment, permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) return true
        fragment.requestPermissions(arrayOf(permission), requestCode)
        return false
    }

    companion object {
        const val REQ_CAMERA_AND_STORAGE = 2
        const val REQ_LOCATION = 3
        const val REQ_CAMERA = 4
        const val REQ_ENABLE_LOCATION = 5
    }
}
