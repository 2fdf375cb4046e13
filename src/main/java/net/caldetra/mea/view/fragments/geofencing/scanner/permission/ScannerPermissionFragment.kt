/*
 * Screen that asks for camera access before QR scanning. onCreateView inflates the layout, casts
 * its root to ScannerPermissionViewImpl and attaches viewListener, and onViewCreated then
 * initializes that view. A button click goes through viewListener to PermissionHelper, and the
 * system's answer arrives in onRequestPermissionsResult. That method either moves on to
 * ScannerCameraFragment or tells the user the request was denied. onStart registers this fragment
 * with the activity for back presses and activity results, and onDestroy removes both
 * registrations.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.permission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.PermissionHelper
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.geofencing.permissions.PermissionsFragment
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraFragment

class ScannerPermissionFragment : MeaFragment(), BackButtonListener {

    private var view: IScannerPermissionView? = null
    private val permissionHelper = PermissionHelper()

    /**
     * Kept as a field so the same listener instance is handed to the view on every onCreateView.
     */
    val viewListener = object : IScannerPermissionView.IScannerPermissionViewListener {

        override fun onGrantPermissionsClicked() {
            permissionHelper.requestCameraPermission(this@ScannerPermissionFragment)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_geofencing_scanner_permission, container, false)
        // The cast only succeeds when the layout's root element is ScannerPermissionViewImpl; any
        // other root throws ClassCastException here.
        this.view = view as ScannerPermissionViewImpl
        this.view?.setViewListener(viewListener)
        return view
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // initializeView looks its children up by id, so it runs only after onCreateView has
        // returned the inflated hierarchy.
        this.view?.initializeView()
    }

    public override fun onStart() {
        super.onStart()
        disableMenuButton()
        setTitle("Scanner")
        setBigTitlebarIconAndDesc(R.drawable.qrcode, "Scannen Sie den vorliegenden\nQR-Code")
        addProgressToBigTitlebar(2, 4)
        // The safe call passes null to the helper if the view was never created.
        TitlebarMoreButtonHelper.generateDropdownOnboarding(view?.getDropdown(), this)
        // Both registrations are undone in onDestroy, so the activity stops routing back presses
        // and results here once the fragment is gone.
        mActivity.setBackButtonListener(this)
        mActivity.setFragmentForCustomActivityResult(this)

        // The title-bar back icon and the hardware back button (backButtonPressed) lead to the
        // same PermissionsFragment transition.
        enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener {
            mViewController.changeFragment(PermissionsFragment.newInstance(), false, true, true)
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult triggered")
        // An empty grantResults array, which occurs when the request is interrupted, falls through
        // to the denial branch. Only the first result is checked.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, "Camera permission is now granted", Toast.LENGTH_SHORT).show()

            // The switch to the camera screen is posted 300 ms later on this thread's looper
            // instead of being made inside the callback.
            Handler().postDelayed({
                mViewController.changeFragment(ScannerCameraFragment.newInstance(), false, false)
            }, 300)
        } else {
            // After a denial, a false rationale flag means the system will no longer show the
            // prompt, for example after "don't ask again". The only remaining route is the app's
            // details page in system settings.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                val builder = AlertDialog.Builder(mActivity)
                builder.setMessage("You need Camera for this app. Please turn on GPS in Settings.")
                        .setTitle("Unable to find current position")
                        .setCancelable(false)
                        .setPositiveButton("Settings") { _, _ ->
                            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // the details screen needs the app's package to resolve
                            intent.data = Uri.fromParts("package", mActivity.packageName, null)
                            startActivity(intent)
                        }
                        .setNegativeButton("Cancel") { _, _ -> }
                builder.create().show()
            } else {
                // A true rationale flag means the user declined once but can still be asked again,
                // so a toast is enough.
                Toast.makeText(mActivity, "Camera permission was not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        mActivity.removeBackButtonListener(this)
        mActivity.setFragmentForCustomActivityResult(null)
        super.onDestroy()
    }

    override fun getName(): String {
        TODO("not implemented")
    }

    override fun setName(mName: String?) {
        TODO("not implemented")
    }

    override fun backButtonPressed() {
        mViewController.changeFragment(PermissionsFragment.newInstance(), false, true, true)
    }

    companion object {
        private val TAG = ScannerPermissionFragment::class.java.simpleName

        /**
         * Builds the fragment with an empty argument bundle; nothing in this class reads the
         * arguments.
         */
        @JvmStatic
        fun newInstance(): ScannerPermissionFragment {
            val args = Bundle()
            val fragment = ScannerPermissionFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
