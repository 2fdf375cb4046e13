/*
 * Root view of the camera permission screen. It is inflated as a CoordinatorLayout and driven by
 * ScannerPermissionFragment through IScannerPermissionView. initializeView colors the background
 * and info text from the shared MeaColor instance and fills in the fixed German info and button
 * texts. It also forwards grant-button clicks to whichever listener is set at the moment of the
 * click.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.permission

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class ScannerPermissionViewImpl @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr), IScannerPermissionView {

    private var viewValue: View? = null
    private var viewListener: IScannerPermissionView.IScannerPermissionViewListener? = null
    private var grantAccessText: String? = null
    /**
     * Colors are read from the shared instance each time initializeView runs, not cached per
     * field.
     */
    private val colors = MeaColor.getInstance()

    /**
     * Must run after inflation has added the children, because every id lookup below expects them
     * to be present.
     */
    override fun initializeView() {

        setBackgroundColor(colors.backgroundColor)

        val qrInfo: MeaRegularTextView = findViewById(R.id.qrScannerInfo)
        qrInfo.text = "Zur Suche nach QR Codes benötigt die \nApp Zugriff auf die Kamera Ihres Gerätes."
        findViewById<MeaRegularTextView>(R.id.qrScannerInfo).setTextColor(colors.fontColor)

        val layout: LinearLayout = findViewById(R.id.nextButtonBackground)
        layout.setBackgroundColor(colors.backgroundColor)

        val button: MeaButton = findViewById(R.id.nextButton)
        button.text = "Zugriff erteilen"


        // viewListener is read when the click happens, so a listener set after initializeView is
        // still used. With no listener set, a click does nothing.
        findViewById<MeaButton>(R.id.nextButton).setOnClickListener {
            viewListener?.onGrantPermissionsClicked()
        }

    }

    //region gets & setters
    override fun getViewListener(): IScannerPermissionView.IScannerPermissionViewListener? {
        return viewListener
    }

    override fun setViewListener(viewListener: IScannerPermissionView.IScannerPermissionViewListener?) {
        this.viewListener = viewListener
    }

    override fun setView(view: View?) {
        this.viewValue = view
    }

    override fun getView(): View? {
        return this
    }

    override fun getGrantAccessText(): String? {
        return grantAccessText
    }

    override fun setGrantAccessText(string: String?) {
        this.grantAccessText = string
    }

    /**
     * The dropdown anchor is looked up by id on each call rather than stored.
     */
    override fun getDropdown(): View {
        return findViewById<RelativeLayout>(R.id.clickToHideMoreButton)
    }
    //endregion
}
