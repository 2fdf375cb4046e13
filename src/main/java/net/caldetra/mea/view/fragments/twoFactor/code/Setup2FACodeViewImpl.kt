/*
 * Custom root view of the code screen, inflated from the layout and cast by the fragment.
 * initializeView must run after inflation, once the child views exist. It labels the fields, caps
 * the code at six characters and enables next only at exactly six; clicks on next and on the
 * resend label go to viewListener. The host toggles the error text, the input's error colour and
 * the resend label through the other members.
 */
package net.caldetra.mea.view.fragments.twoFactor.code

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import kotlinx.android.synthetic.main.setup_2fa_code_fragment.view.*

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class Setup2FACodeViewImpl @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr), ISetup2FACodeView  {

    override var viewListener: ISetup2FACodeView.ISetup2FACodeViewListener? = null
    /**
     * Writing the flag forwards it to codeInput, so the input's error colour follows it.
     */
    override var codeErrorShown: Boolean = false
        set(value) {
            field = value
            codeInput.setErrorColor(value)
        }

    private val colors = MeaColor.getInstance()

    companion object {

    }

    // this view is its own root view
    override var viewImpl: View? = null
        get() = this

    override fun initializeView() {
        codeInput.labelText = L.get(LKey.TF_LBL_CODE)
        // LengthFilter blocks input past six characters, so the watcher below sees at most six.
        codeInput.input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        codeInput.input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For example, five characters leave next dimmed at 0.25 and disabled; the sixth
                // enables it at full opacity, and deleting one disables it again.
                if(s.toString().length == 6) {
                    nextButton.alpha = 1f
                    nextButton.isEnabled = true
                } else {
                    nextButton.alpha = .25f
                    nextButton.isEnabled = false

                }


            }

        })

        smsNotReceivedLabel.text = L.get(LKey.TF_LBL_RESEND_CODE)
        smsNotReceivedLabel.setTextColor(colors.corporateLinkColor)
        smsNotReceivedLabel.disableColorChange()
        smsNotReceivedLabel.setOnClickListener { viewListener?.onSmsNotReceivedClicked() }

        codeHint.text = L.get(LKey.TF_LBL_CODE_HINT)
        codeHint.setTextColor(colors.lighterFontColor)

        nextButton.text = L.get(LKey.USER_BTN_FINALIZE)
        nextButton.isEnabled = false
        nextButton.alpha = .25f
        nextButton.setOnClickListener { viewListener?.onNextClicked(codeInput.input.text.toString()) }
    }

    override fun showError(text: String) {
        errorText.text = text
        errorText.setTextColor(context.resources.getColor(R.color.failColor))
        errorText.typeface = TypeFaces.bold
        // Once visible, the error text sits above the input, because the input is anchored BELOW
        // it; hideError removes that rule.
        errorText.visibility = VISIBLE

        (codeInput.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.errorText)
    }

    override fun hideError() {
        // Removing the BELOW rule puts the input back in its place without the error text.
        errorText.visibility = GONE
        (codeInput.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.BELOW)
    }

    override fun disableSmsNotReceived() {
        // An empty listener replaces the one from initializeView, so later taps reach no one, and
        // the grey colour shows the link is off.
        smsNotReceivedLabel.setOnClickListener { }
        smsNotReceivedLabel.setTextColor(colors.separatorColor)
    }
}
