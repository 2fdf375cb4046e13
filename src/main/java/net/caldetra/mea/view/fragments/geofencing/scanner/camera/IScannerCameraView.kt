/*
 * Contract the scanner fragment uses on its root layout: the layout is set up once, then hands out
 * its dropdown and ZXing scanner views.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.camera

import android.view.View

import me.dm7.barcodescanner.zxing.ZXingScannerView

interface IScannerCameraView {

    var view: View?

    var viewListener: IScannerCameraViewListener?

    fun initializeView()

    fun getDropdown(): View

    fun getScannerView(): ZXingScannerView


    interface IScannerCameraViewListener {

    }
}
