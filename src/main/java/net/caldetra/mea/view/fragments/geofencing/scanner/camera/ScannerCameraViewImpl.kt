/*
 * Serves as the scanner screen's root layout. initializeView sets the background, limits the ZXing
 * view to QR codes with autofocus and an aspect tolerance of 0.5, and styles the searching label
 * with italic type, a darkened background and localized text. It reaches children through the
 * synthetic accessors, so it must run after inflation. The scanner and dropdown views are looked
 * up by id on every call rather than cached.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.camera

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.google.zxing.BarcodeFormat

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.fragment_geofencing_scanner.view.*

import me.dm7.barcodescanner.zxing.ZXingScannerView

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

class ScannerCameraViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), IScannerCameraView {

    private var innerView : View? = null
    private val colors = MeaColor.getInstance()

    override var viewListener: IScannerCameraView.IScannerCameraViewListener? = null

    // Always reports this layout itself; a set value is only stored
    override var view: View?
        get() = this
        set(value) {
            innerView = value
        }

    override fun initializeView() {
        this.setBackgroundColor(colors.backgroundColor)

        var myBarCodeList : MutableList<BarcodeFormat> = ArrayList<BarcodeFormat>()
        // With QR_CODE as the only entry, other barcode formats are not decoded.
        myBarCodeList.add(BarcodeFormat.QR_CODE)

        scannerView.setFormats(myBarCodeList)
        scannerView.setAutoFocus(true)
        scannerView.setAspectTolerance(0.5f)

        searchingLabel.setTypeface(TypeFaces.italic)
        // MULTIPLY with a translucent dark color darkens the existing background drawable instead
        // of replacing it.
        searchingLabel.background.setColorFilter(Color.parseColor("#99000000"), PorterDuff.Mode.MULTIPLY)
        searchingLabel.text = L.get(LKey.SCANNER_LBL_SEARCHING)
    }

    override fun getDropdown(): View {
        return findViewById<RelativeLayout>(R.id.clickToHideMoreButton)
    }

    override fun getScannerView(): ZXingScannerView{
        return findViewById(R.id.scannerView)
    }

    companion object
}
