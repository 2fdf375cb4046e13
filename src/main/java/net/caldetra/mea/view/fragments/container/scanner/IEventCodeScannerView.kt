/*
 * Defines the calls the owner uses to drive the scanner view, and the listener through which the
 * view reports taps and decoded codes back.
 */
package net.caldetra.mea.view.fragments.container.scanner

import com.google.zxing.Result

interface IEventCodeScannerView {

    var viewListener: IEventCodeScannerViewListener?

    fun initializeView()
    fun prepareCamPermissions()
    fun initializeCamera()
    fun startCamera()
    fun stopCamera()
    fun hidePermissionInfos()
    fun resumeCameraPreview()
    fun onScannerError()

    interface IEventCodeScannerViewListener {
        fun onBackPressed()
        fun onScannerResult(rawResult: Result)
        fun onGrantAccessClicked()
    }

}
