/*
 * The inflated layout is itself the scanner view. It is kept through its interface and given this
 * fragment as its listener. On resume the camera starts if the permission is granted; otherwise
 * the view prepares a permission prompt. The camera stops on pause. The trimmed text of a scan is
 * looked up as an instance code: success enters that instance, and failure lets the view show a
 * scan error.
 */
package net.caldetra.mea.view.fragments.container.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.zxing.Result
import net.caldetra.mea.R
import net.caldetra.mea.controll.InstanceController
import net.caldetra.mea.controll.refac.MarketController
import net.caldetra.mea.util.PermissionHelper

/** The container's QR scanner: a scanned event code enters its event as a typed one does. */
class EventCodeScannerFragment : Fragment(), IEventCodeScannerView.IEventCodeScannerViewListener {

    /**
     * Null before onCreateView; every use below is null-safe.
     */
    private var view: IEventCodeScannerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.event_code_scanner_fragment, container, false) as EventCodeScannerViewImpl
        view?.viewListener = this
        return view as EventCodeScannerViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        view?.initializeView()
    }

    override fun onResume() {
        super.onResume()
        // Checked on each resume, so a permission granted in the system settings while the screen
        // was paused is picked up.
        val granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (granted) view?.initializeCamera() else view?.prepareCamPermissions()
    }

    override fun onPause() {
        view?.stopCamera()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first result is read. A denial, or an empty result from a cancelled request,
        // leaves the camera off.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) view?.initializeCamera()
    }

    override fun onBackPressed() {
        requireActivity().onBackPressed()
    }

    override fun onGrantAccessClicked() {
        // When requestCameraPermission returns false, the camera is left for
        // onRequestPermissionsResult to start.
        if (PermissionHelper().requestCameraPermission(this)) view?.initializeCamera()
    }

    override fun onScannerResult(rawResult: Result) {
        MarketController.fetchInstanceByCode(rawResult.text.trim(),
                { instance -> InstanceController.get().enterInstance(instance.id) },
                { _, _, _ -> view?.onScannerError() })
    }

    companion object {
        @JvmStatic
        fun newInstance(): EventCodeScannerFragment = EventCodeScannerFragment()
    }
}
