/*
 * Custom layout behind the phone number screen, filled from setup_2fa_fragment through synthetic
 * view accessors. Its host calls initializeView after inflation to set the texts and a starting
 * number; after that, Next clicks go to viewListener. showError and hideError toggle the error
 * text and move the phone field below it or back up.
 */
package net.caldetra.mea.view.fragments.twoFactor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import java.util.Locale

import kotlinx.android.synthetic.main.setup_2fa_fragment.view.*

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.twoFactor.ISetup2FAView.ISetup2FAViewListener

class Setup2FAViewImpl : CoordinatorLayout, ISetup2FAView {
    private val colors = MeaColor.getInstance()
    private var numberErrorShown_ = false

    /**
     * Setting this also recolours phoneNumber, so the flag and the field colour stay in step.
     */
    override var numberErrorShown: Boolean get() = numberErrorShown_
        set(value) {
            numberErrorShown_ = value
            phoneNumber.setErrorColor(value)
        }
    override var viewImpl: View? = null
        get() = this
    override var viewListener: ISetup2FAViewListener? = null

    /**
     * These constructors let the class be inflated from XML, which Setup2FAFragment depends on
     * when it casts the inflated view.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initializeView(number: String) {
        phoneNumber.labelText = L.get(LKey.TF_LBL_PHONE)

        // If no number is given, the region's calling code is prefilled with a trailing space. For
        // region "DE", getCountryCodeForRegion gives 49, so the field shows "+49 ".
        if (number.isNotEmpty()) {
            phoneNumber.inputText = number
        } else {
            // Prefill the international prefix of the device's region
            phoneNumber.inputText = "+${TwoFactorController.phoneUtil.getCountryCodeForRegion(Locale.getDefault().country.uppercase())} "
        }

        phoneHint.setText(L.get(LKey.TF_LBL_PHONE_HINT))
        phoneHint.setTextColor(colors.getLighterFontColor())
        nextButton.setText(L.get(LKey.GENERAL_BTN_NEXT))

        // Passes the raw field text; parsing and validation are left to the listener.
        nextButton.setOnClickListener { viewListener?.onNextClicked(phoneNumber.input.text.toString()) }
    }

    override fun showError(text: String) {
        errorText.setText(text)
        errorText.setTextColor(
                resources.getColor(R.color.failColor)
        )
        errorText.typeface = TypeFaces.bold
        errorText.visibility = View.VISIBLE

        (phoneNumber.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, net.caldetra.mea.iicagm.R.id.errorText)
    }

    override fun hideError() {
        errorText.visibility = View.GONE

        (phoneNumber.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.BELOW)
    }

    override fun getDropdown(): View {
        return clickToHideMoreButton
    }

    companion object
}
