/*
 * Shows a QR-only ZXing scanner and reports back through viewListener: back taps, grant-access
 * taps and each decoded Result. The owner calls initializeView first to style the screen. It then
 * calls either prepareCamPermissions, which shows the access request and hides the scanner, or
 * initializeCamera, which hides that request and schedules startCamera. After a decode the owner
 * either resumes scanning with resumeCameraPreview, or calls onScannerError, which shows an error
 * bar and resumes two seconds later. stopCamera cancels a pending start and releases the camera.
 */
package net.caldetra.mea.view.fragments.container.scanner

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ErrorbarController
import net.caldetra.mea.util.BaseColors
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaMediumTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class EventCodeScannerViewImpl @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(mContext, attrs, defStyleAttr), IEventCodeScannerView {

    override var viewListener: IEventCodeScannerView.IEventCodeScannerViewListener? = null

    /**
     * One handler object is shared by startCamera and resumeCameraPreview. Each result is read
     * from viewListener at delivery time, so with no listener set the result is dropped.
     */
    private val resultHandler : ZXingScannerView.ResultHandler = object : ZXingScannerView.ResultHandler {
        override fun handleResult(rawResult: Result) {
            viewListener?.onScannerResult(rawResult)
        }
    }

    /** Starts the camera 300 ms after initializeCamera, unless stopCamera takes it back first. */
    private val startCameraTask = Runnable { startCamera() }
    // Handler() with no arguments needs a Looper on the constructing (main) thread.
    private val cameraStartHandler = Handler()

    override fun initializeView() {
        // -------------- general setup --------------
        setBackgroundColor(Color.WHITE)

        // ------------ QR scanner --------------
        val formats = ArrayList<BarcodeFormat>()
        // Only QR codes are passed to the scanner, so other barcode formats in view are not
        // reported.
        formats.add(BarcodeFormat.QR_CODE)
        findViewById<ZXingScannerView>(R.id.scannerView).setFormats(formats)
        findViewById<ZXingScannerView>(R.id.scannerView).setAutoFocus(true)
        findViewById<ZXingScannerView>(R.id.scannerView).setAspectTolerance(0.5f)

        // --------------- backButton ---------------
        findViewById<ImageView>(R.id.backButton).setColorFilter(BaseColors.meaBlue)

        findViewById<ImageView>(R.id.backButton).setOnClickListener { viewListener?.onBackPressed() }

        findViewById<MeaRegularTextView>(R.id.title).typeface = TypeFaces.bold

        // Strings come from the Controller's current activity resources rather than from mContext.
        findViewById<MeaRegularTextView>(R.id.title).text = Controller.getInstance().currentActivity.resources.getString(R.string.qr_code)

        findViewById<MeaRegularTextView>(R.id.searchingLabel).typeface = TypeFaces.italic
        // MULTIPLY mode darkens the existing background drawable instead of replacing its color.
        findViewById<MeaRegularTextView>(R.id.searchingLabel).background.setColorFilter(Color.parseColor("#99000000"), PorterDuff.Mode.MULTIPLY)

        // The label starts visible; startCamera, stopCamera and the error path toggle it
        // afterwards.
        findViewById<MeaRegularTextView>(R.id.searchingLabel).visibility = View.VISIBLE
        findViewById<MeaRegularTextView>(R.id.searchingLabel).text = Controller.getInstance().currentActivity.resources.getString(R.string.qr_code_searching)
    }

    /**
     * This only changes what is shown; the grant button just forwards the tap to viewListener, and
     * requesting the permission is left to the listener.
     */
    override fun prepareCamPermissions() {
        findViewById<MeaMediumTextView>(R.id.qrscannerinfo).text = Controller.getInstance().currentActivity.resources.getString(R.string.qr_code_request_text)
        findViewById<MeaMediumTextView>(R.id.qrscannerinfo).setVisibility(View.VISIBLE)

        findViewById<MeaButton>(R.id.giveCameraAccessButton).text = Controller.getInstance().currentActivity.resources.getString(R.string.qr_code_grant_access)
        findViewById<MeaButton>(R.id.giveCameraAccessButton).setBackgroundColor(BaseColors.meaBlue)
        findViewById<MeaButton>(R.id.giveCameraAccessButton).setOnClickListener { viewListener?.onGrantAccessClicked() }
        findViewById<MeaButton>(R.id.giveCameraAccessButton).setVisibility(View.VISIBLE)

        findViewById<ImageView>(R.id.qrcodeImage).setVisibility(View.VISIBLE)
        findViewById<ZXingScannerView>(R.id.scannerView)!!.setVisibility(View.GONE)

        findViewById<MeaRegularTextView>(R.id.searchingLabel).visibility = View.GONE
    }

    override fun initializeCamera() {
        findViewById<MeaMediumTextView>(R.id.qrscannerinfo).setVisibility(View.GONE)
        findViewById<MeaButton>(R.id.giveCameraAccessButton).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.qrcodeImage).setVisibility(View.GONE)
        findViewById<RelativeLayout>(R.id.noAccessLayout).setVisibility(View.GONE)

        // startCamera runs 300 ms later on the main looper.
        cameraStartHandler.postDelayed(startCameraTask, 300)
    }

    /**
     * Unlike initializeCamera, this leaves noAccessLayout and the scanner as they are and
     * schedules no camera start.
     */
    override fun hidePermissionInfos() {
        findViewById<ImageView>(R.id.qrcodeImage).visibility = View.GONE
        findViewById<MeaMediumTextView>(R.id.qrscannerinfo).visibility = View.GONE
        findViewById<MeaButton>(R.id.giveCameraAccessButton).visibility = View.GONE
    }

    override fun startCamera() {
        // The scanner's visibility doubles as its started flag. A visible scanner is left alone,
        // so the delayed call from initializeCamera and any direct call start the camera only
        // once. prepareCamPermissions and stopCamera set it GONE again.
        if (findViewById<ZXingScannerView>(R.id.scannerView) != null && findViewById<ZXingScannerView>(R.id.scannerView).visibility != View.VISIBLE) {
            Log.e("TAG", "startCamera")
            // The result handler is attached before the camera starts, so frames decoded right
            // after startCamera already reach the listener.
            findViewById<ZXingScannerView>(R.id.scannerView).setResultHandler(resultHandler)
            findViewById<ZXingScannerView>(R.id.scannerView).visibility = View.VISIBLE
            findViewById<ZXingScannerView>(R.id.scannerView).startCamera()
            findViewById<MeaRegularTextView>(R.id.searchingLabel).visibility = View.VISIBLE
        }
    }

    override fun stopCamera() {
        // A start still pending from initializeCamera would open the camera after this stop.
        cameraStartHandler.removeCallbacks(startCameraTask)
        if (findViewById<ZXingScannerView>(R.id.scannerView) != null) {
            findViewById<ZXingScannerView>(R.id.scannerView).stopCamera()
            // Hidden again, so that a later startCamera (after a pause) starts it anew.
            findViewById<ZXingScannerView>(R.id.scannerView).visibility = View.GONE
            findViewById<MeaRegularTextView>(R.id.searchingLabel).visibility = View.GONE
        }
    }

    /**
     * The same resultHandler is passed again, so scanning continues after a result. This has no
     * visibility check, unlike startCamera.
     */
    override fun resumeCameraPreview() {
        findViewById<ZXingScannerView>(R.id.scannerView).resumeCameraPreview(resultHandler)
    }

    /**
     * Shows the invalid-code error bar, hides the searching label, and two seconds later resumes
     * the preview and shows the label again.
     */
    override fun onScannerError(){

        val ebcon = ErrorbarController.getInstance()
        // While an error bar is already showing, further calls do nothing, so several bad scans in
        // a row schedule only one resume.
        if (!ebcon.isShowing) {
            ebcon.setType(ErrorbarController.eType.error).setText(Controller.getInstance().currentActivity.resources.getString(R.string.qr_code_invalid)).setView(findViewById<MeaRegularTextView>(R.id.errorText)).setAutohide(true).show()
            findViewById<MeaRegularTextView>(R.id.searchingLabel).visibility = View.GONE

            // This runnable is posted on a fresh Handler, not on cameraStartHandler, so
            // stopCamera's removeCallbacks does not cancel it. For example, an error at t = 0
            // resumes the preview at t = 2000 ms, even if stopCamera runs in between.
            val mHandler = Handler()
            mHandler.postDelayed({
                resumeCameraPreview()
                findViewById<MeaRegularTextView>(R.id.searchingLabel).visibility = View.VISIBLE
            }, 2000)
        }
    }

    companion object

}
