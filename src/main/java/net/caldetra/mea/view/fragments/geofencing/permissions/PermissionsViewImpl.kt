/*
 * Shows a permissions screen with three rows (mobile data, GPS, push messages). Each row has a
 * label and an activate button, and the button's clicks go to viewListener. After initializeView
 * has styled the child views and wired the clicks, the set...ToActive methods swap a row's button
 * for its icon. Whether each row counts as active is stored only in the visibility of its icon
 * view. checkNextButton reads those three visibilities after every change and enables the next
 * button only when all three icons are visible.
 */
package net.caldetra.mea.view.fragments.geofencing.permissions

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class PermissionsViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        CoordinatorLayout(context, attrs, defStyleAttr), IPermissionsView {

    /**
     * Each click handler calls through this nullable field with a safe call, so a click made
     * before a listener is assigned does nothing.
     */
    override var viewListener: IPermissionsView.IPermissionsViewListener? = null
    override var view: View? = null

    private val colors = MeaColor.getInstance()


    /**
     * Call this only after the child views exist. Otherwise a lookup returns null and the first
     * property access on it throws.
     */
    override fun initializeView() {


        setBackgroundColor(colors.backgroundColor)
        findViewById<MeaRegularTextView>(R.id.permissionsHint).text = "Um die volle Funktionalität nutzen zu können, müssen Sie Ihre mobilen Daten und Ihr GPS aktivieren. Dabei können Gebühren Ihres Mobilfunkdienstleisters anfallen. Weiterhin wird eine Erlaubnis zum Versand von Push-Nachrichten vorausgesetzt, um alle Funktionen vollumfänglich nutzen zu können."

        findViewById<MeaRegularTextView>(R.id.permissionsHint).setTextColor(colors.fontColor)

        findViewById<MeaIcoMoonTextView>(R.id.mobileDataIcon).setTextColor(colors.corporateLinkColor)

        findViewById<MeaRegularTextView>(R.id.mobileDataLabel).text = "Mobile Daten"
        findViewById<MeaRegularTextView>(R.id.mobileDataLabel).setTextColor(colors.corporateLinkColor)

        findViewById<MeaRegularTextView>(R.id.mobileDataActiveButton).text = "Aktivieren"
        findViewById<MeaRegularTextView>(R.id.mobileDataActiveButton).setTextColor(colors.corporateLinkColor)
        findViewById<MeaRegularTextView>(R.id.mobileDataActiveButton).disableColorChange()
        (findViewById<MeaRegularTextView>(R.id.mobileDataActiveButton).background as GradientDrawable).setStroke(Utils.convertDpToPixel(1f).toInt(), colors.corporateLinkColor)
        // Clicking only reports the event to the listener; the row changes to active only when
        // setMobileDataToActive is called.
        findViewById<MeaRegularTextView>(R.id.mobileDataActiveButton).setOnClickListener {
            viewListener?.onMobileDataClicked()
        }
        findViewById<MeaIcoMoonTextView>(R.id.mobileDataActiveIcon).setTextColor(colors.corporateLinkColor)


        findViewById<MeaIcoMoonTextView>(R.id.gpsIcon).setTextColor(colors.corporateLinkColor)

        findViewById<MeaRegularTextView>(R.id.gpsLabel).text = "GPS"
        findViewById<MeaRegularTextView>(R.id.gpsLabel).setTextColor(colors.corporateLinkColor)

        findViewById<MeaRegularTextView>(R.id.gpsActiveButton).text = "Aktivieren"
        findViewById<MeaRegularTextView>(R.id.gpsActiveButton).setTextColor(colors.corporateLinkColor)
        findViewById<MeaRegularTextView>(R.id.gpsActiveButton).disableColorChange()
        (findViewById<MeaRegularTextView>(R.id.gpsActiveButton).background as GradientDrawable).setStroke(Utils.convertDpToPixel(1f).toInt(), colors.corporateLinkColor)
        findViewById<MeaRegularTextView>(R.id.gpsActiveButton).setOnClickListener {
            viewListener?.onGpsClicked()
        }
        findViewById<MeaIcoMoonTextView>(R.id.gpsActiveIcon).setTextColor(colors.corporateLinkColor)


        findViewById<MeaIcoMoonTextView>(R.id.pushIcon).setTextColor(colors.corporateLinkColor)

        findViewById<MeaRegularTextView>(R.id.pushLabel).text = "Push-Nachrichten"
        findViewById<MeaRegularTextView>(R.id.pushLabel).setTextColor(colors.corporateLinkColor)

        findViewById<MeaRegularTextView>(R.id.pushActiveButton).text = "Aktivieren"
        findViewById<MeaRegularTextView>(R.id.pushActiveButton).setTextColor(colors.corporateLinkColor)
        findViewById<MeaRegularTextView>(R.id.pushActiveButton).disableColorChange()
        (findViewById<MeaRegularTextView>(R.id.pushActiveButton).background as GradientDrawable).setStroke(Utils.convertDpToPixel(1f).toInt(), colors.corporateLinkColor)
        findViewById<MeaRegularTextView>(R.id.pushActiveButton).setOnClickListener {
            viewListener?.onPushClicked()
        }
        findViewById<MeaIcoMoonTextView>(R.id.pushActiveIcon).setTextColor(colors.corporateLinkColor)

        // The next button's container is given the same background colour as the screen.
        findViewById<LinearLayout>(R.id.nextButtonBackground).setBackgroundColor(colors.backgroundColor)
        findViewById<MeaButton>(R.id.nextButton).setOnClickListener {
            viewListener?.onNextClicked()
        }
        findViewById<MeaButton>(R.id.nextButton).text = "Weiter"
        // Runs once at setup so the next button starts in the state that matches the icon
        // visibilities from the layout.
        checkNextButton()
    }

    /**
     * Hiding the button with GONE also removes the space it took up. The icon's visibility is the
     * only thing checkNextButton reads for this row.
     */
    override fun setMobileDataToActive() {
        findViewById<MeaRegularTextView>(R.id.mobileDataActiveButton).visibility = View.GONE
        findViewById<MeaIcoMoonTextView>(R.id.mobileDataActiveIcon).visibility = View.VISIBLE
        checkNextButton()
    }

    /**
     * Works the same way as setMobileDataToActive, for the GPS row.
     */
    override fun setGpsToActive() {
        findViewById<MeaRegularTextView>(R.id.gpsActiveButton).visibility = View.GONE
        findViewById<MeaIcoMoonTextView>(R.id.gpsActiveIcon).visibility = View.VISIBLE
        checkNextButton()
    }

    /**
     * Works the same way as setMobileDataToActive, for the push row.
     */
    override fun setPushToActive() {
        findViewById<MeaRegularTextView>(R.id.pushActiveButton).visibility = View.GONE
        findViewById<MeaIcoMoonTextView>(R.id.pushActiveIcon).visibility = View.VISIBLE
        checkNextButton()
    }

    /**
     * The getter looks the view up again each time it is read, so it returns whatever view
     * currently has that id.
     */
    override val dropdown: View
        get() = findViewById<RelativeLayout>(R.id.clickToHideMoreButton)

    // The next button is only usable once mobile data, GPS and push are all active.
    private fun checkNextButton() {
        // Each icon must be exactly VISIBLE, so both INVISIBLE and GONE count as inactive. For
        // example, with GPS and mobile data active but push not, the else branch disables the
        // button and sets alpha 0.25.
        if (findViewById<MeaIcoMoonTextView>(R.id.gpsActiveIcon).visibility == View.VISIBLE && findViewById<MeaIcoMoonTextView>(R.id.mobileDataActiveIcon).visibility == View.VISIBLE && findViewById<MeaIcoMoonTextView>(R.id.pushActiveIcon).visibility == View.VISIBLE) {
            findViewById<MeaButton>(R.id.nextButton).isEnabled = true
            findViewById<MeaButton>(R.id.nextButton).alpha = 1f
        } else {
            findViewById<MeaButton>(R.id.nextButton).isEnabled = false
            findViewById<MeaButton>(R.id.nextButton).alpha = 0.25f
        }
    }

    companion object
}
