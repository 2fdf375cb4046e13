/*
 * Implements the registration form for RegisterFragment. initializeView labels and colors the
 * parts and attaches the watcher and checkbox listeners; from then on each edit, checkbox change
 * or click is passed to viewListener. The fragment answers through the enabled flag and through
 * showInfo and hideInfo. These color the address parts and move the address block below the result
 * text or back above it. Every view is looked up by id on each access rather than held in a field.
 */
package net.caldetra.mea.view.fragments.globalSetup.registration

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import net.caldetra.mea.R
import net.caldetra.mea.util.BaseColors
import net.caldetra.mea.util.LinkToWebView
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.MeaCheckbox
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/** Registration: an e-mail address, the terms and the privacy policy to accept, and the button. */
class RegisterViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CoordinatorLayout(context, attrs, defStyleAttr), IRegisterView {

    /**
     * Null until the fragment sets it, and events that arrive before then are dropped.
     */
    override var viewListener: IRegisterView.IRegisterViewListener? = null

    private val colors = MeaColor.getInstance()

    private val emailLabel: MeaRegularTextView get() = findViewById(R.id.emailLabel)
    private val emailInput: MeaRegularEditText get() = findViewById(R.id.emailInput)
    private val emailMask: LinearLayout get() = findViewById(R.id.emailMask)
    private val termsCheckbox: MeaCheckbox get() = findViewById(R.id.termsCheckbox)
    private val policyCheckbox: MeaCheckbox get() = findViewById(R.id.policyCheckbox)
    private val registerInfoText: MeaRegularTextView get() = findViewById(R.id.registerInfoText)
    private val registerButton: MeaButton get() = findViewById(R.id.registerButton)
    private val errorText: MeaRegularTextView get() = findViewById(R.id.errorText)

    override var registerButtonEnabled: Boolean
        get() = registerButton.isEnabled
        set(value) {
            registerButton.isEnabled = value
            // A disabled button is drawn at a quarter of full opacity, so the state is visible as
            // well as enforced.
            registerButton.alpha = if (value) 1.0f else 0.25f
        }

    override var termsChecked: Boolean
        get() = termsCheckbox.isChecked
        set(value) {
            // Setting the box fires the checked-change listener attached in initializeView, so the
            // fragment also hears changes made from code.
            termsCheckbox.isChecked = value
        }

    override var policyChecked: Boolean
        get() = policyCheckbox.isChecked
        set(value) {
            policyCheckbox.isChecked = value
        }

    override var chosenMail: String
        get() = emailInput.text.toString()
        set(value) {
            // setText triggers the text watcher, so a value set from code also reaches
            // onEmailChanged.
            emailInput.setText(value)
        }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Each edit reports the whole current text, not just the change.
            viewListener?.onEmailChanged(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    override fun initializeView(manager: FragmentManager) {
        setBackgroundColor(colors.lighterBackgroundColor)
        emailLabel.text = L.get(LKey.REGISTER_LBL_MAIL)
        emailLabel.setTextColor(colors.lighterFontColor)
        emailInput.hint = L.get(LKey.REGISTER_LBL_PLACEHOLDER_MAIL)
        emailInput.setBackgroundColor(colors.lighterBackgroundColor)
        emailInput.setTextColor(colors.lighterFontColor)
        emailInput.addTextChangedListener(textWatcher)

        termsCheckbox.text = L.str(R.string.register_accept_terms)
        termsCheckbox.setTextColor(colors.lighterFontColor)
        termsCheckbox.setOnCheckedChangeListener { _, checked -> viewListener?.onTermsCheckedChange(checked) }
        policyCheckbox.text = L.str(R.string.register_accept_policy)
        policyCheckbox.setTextColor(colors.lighterFontColor)
        policyCheckbox.setOnCheckedChangeListener { _, checked -> viewListener?.onPolicyCheckedChange(checked) }

        registerInfoText.text = Utils.prepareContent(L.str(R.string.register_info))
        registerInfoText.setTextColor(colors.lighterFontColor)
        registerInfoText.setLinkTextColor(colors.corporateLinkColor)
        // Links in the info text are handled by LinkToWebView with the given fragment manager.
        registerInfoText.movementMethod = LinkToWebView(manager)

        registerButton.text = L.get(LKey.LOGIN_BTN_REGISTER)
        registerButton.setOnClickListener { viewListener?.onRegisterClicked(chosenMail) }
        // The button starts disabled; the fragment enables it once the address and both boxes are
        // filled.
        registerButtonEnabled = false
    }

    override fun showInfo(message: String, isSuccess: Boolean) {
        // On success only the message is colored; on failure the label and the input take the
        // failure color too.
        val color = if (isSuccess) BaseColors.successColor else BaseColors.failColor
        errorText.setTextColor(color)
        emailLabel.setTextColor(if (isSuccess) colors.lighterFontColor else color)
        emailInput.setTextColor(if (isSuccess) colors.lighterFontColor else color)
        errorText.text = message
        errorText.typeface = TypeFaces.bold
        // The layout rule is added only when the text first becomes visible, so repeated calls
        // only replace the message.
        if (errorText.visibility != VISIBLE) {
            errorText.visibility = VISIBLE
            (emailMask.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.errorText)
            emailMask.requestLayout()
        }
    }

    override fun hideInfo() {
        // Does nothing when the text is already hidden. Otherwise it removes the BELOW rule, so
        // the address block moves back up, and restores the normal text colors.
        if (errorText.visibility == VISIBLE) {
            errorText.text = ""
            errorText.visibility = GONE
            (emailMask.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.BELOW)
            emailMask.requestLayout()
            emailLabel.setTextColor(colors.lighterFontColor)
            emailInput.setTextColor(colors.lighterFontColor)
        }
    }
}
