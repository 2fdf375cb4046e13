/*
 * Runs the QR scanning screen. onCreateView takes the inflated root as the camera view,
 * onViewCreated sets it up, and onStart configures the title bar and registers with the activity
 * for back presses and results. If camera permission is already granted, onStart also makes the
 * fragment the scanner's result handler and starts the camera after a delay. onStop undoes the
 * handler and camera so each start pairs with a stop, and onDestroy drops the activity
 * registrations. A decoded QR code beeps, vibrates and opens RoleFragment, while both back paths
 * return to PermissionsFragment.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri

import me.dm7.barcodescanner.zxing.ZXingScannerView

import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.geofencing.permissions.PermissionsFragment
import net.caldetra.mea.view.fragments.geofencing.role.RoleFragment

class ScannerCameraFragment : MeaFragment(), ZXingScannerView.ResultHandler, BackButtonListener {
    private val TAG = ScannerCameraFragment::class.java.simpleName

    private var cameraView: IScannerCameraView? = null
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private val startHandler = android.os.Handler()

    /**
     * Has no members; it only fills the view's listener property.
     */
    val viewListener: IScannerCameraView.IScannerCameraViewListener = object : IScannerCameraView.IScannerCameraViewListener {

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_geofencing_scanner, container, false)
        // The layout root must be a ScannerCameraViewImpl; any other root throws
        // ClassCastException here.
        cameraView = view as ScannerCameraViewImpl
        cameraView?.viewListener = viewListener
        return view
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // Runs after onCreateView has set cameraView, so the view's children are already inflated
        // when it configures them.
        cameraView?.initializeView()
    }


    override fun onStart() {
        super.onStart()

        disableMenuButton()
        setTitle("Scanner")
        TitlebarMoreButtonHelper.generateDropdownOnboarding(cameraView?.getDropdown(), this)

        // These registrations last until onDestroy rather than onStop, so they stay in place
        // across stop/start cycles.
        mActivity.setFragmentForCustomActivityResult(this)
        mActivity.setBackButtonListener(this)

        enableLeftMultiPurposeButton(R.drawable.back_icon, {
            mViewController.changeFragment(PermissionsFragment.newInstance(), false, true, true)
        })

        // Without the grant nothing starts here; the camera then starts only from
        // onRequestPermissionsResult.
        val cameraPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            cameraView!!.getScannerView().setResultHandler(this)
            // Posted to this thread's looper and run 300 ms later, not inline; onStop drops it if
            // it has not run yet.
            startHandler.postDelayed({
                cameraView!!.getScannerView().startCamera()
            }, 300)
        }

    }

    override fun onStop() {
        // Clearing the handler before stopping keeps frames from reaching handleResult after
        // stop; onStart sets it again and starts the camera.
        startHandler.removeCallbacksAndMessages(null)
        if (cameraView?.getScannerView() != null) {
            cameraView!!.getScannerView().setResultHandler(null)
            cameraView!!.getScannerView().stopCamera()
        }

        super.onStop()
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



    /**
     * Only grantResults[0] is checked, so the camera must be the first permission in the request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult triggered")

        // If camera is granted
        if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Toast.makeText(mActivity, "Camera permission is now granted", Toast.LENGTH_SHORT).show()

            lockBigTitlebar()

            // Unlike onStart, the camera starts at once, with no delay.
            cameraView!!.getScannerView().setResultHandler(this)
            cameraView!!.getScannerView().startCamera()

        // Camera permission dismissed
        } else if(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
            // Reached on denial when no rationale should be shown, as after the user chose not to
            // be asked again; the dialog can open this app's details page in system settings.
            val builder = AlertDialog.Builder(mActivity)
            builder.setMessage("You need Camera for this app. Please turn on GPS in Settings.")
                .setTitle("Unable to find current position")
                .setCancelable(false)
                .setPositiveButton("Settings") { dialog, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.packageName)))
                }
                .setNegativeButton("Cancel") { _, _ ->
                }
            builder.create().show()

        } else {
            // A denial that still allows a rationale only shows this toast; no new request is
            // made.
            Toast.makeText(mActivity, "Camera permission was not granted", Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Only QR_CODE results act; a result in any other format is ignored.
     */
    override fun handleResult(rawResult: Result?) {
        // Notify by Ringtone
        if (rawResult!!.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
            // The beep, addressed as an android.resource URI by its raw resource id.
            val notification = Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + R.raw.qr_beep)
            RingtoneManager.getRingtone(mActivity.getApplicationContext(), notification).play()

            //Notify by Vibration
            val vibrator = mActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrates for 200 ms.
            vibrator.vibrate(200)


            val code = rawResult.text.trim().toString();
            mViewController.changeFragment(RoleFragment.newInstance(), false, true);

        }

    }

    /**
     * Goes to the same target as the title bar back button set in onStart.
     */
    override fun backButtonPressed() {
        mViewController.changeFragment(PermissionsFragment.newInstance(), false, true, true);
    }


    companion object {

        /**
         * Attaches an empty argument Bundle.
         */
        @JvmStatic
        fun newInstance(): ScannerCameraFragment {
            val fragment = ScannerCameraFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
