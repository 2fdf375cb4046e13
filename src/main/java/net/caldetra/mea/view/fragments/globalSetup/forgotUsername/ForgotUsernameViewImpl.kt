/*
 * Implements the forgot-username screen as a CoordinatorLayout behind IForgotUsernameView.
 * initializeView styles and localizes the children, wires the text watcher and reset click, and
 * leaves the button disabled. Each email edit and each reset click pass the current text to
 * viewListener, which can toggle resetButtonEnabled. showInfo and hideInfo show or clear one
 * message line and its failure colors.
 */
package net.caldetra.mea.view.fragments.globalSetup.forgotUsername

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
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
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

class ForgotUsernameViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr), IForgotUsernameView{
    override var viewListener: IForgotUsernameView.IForgotUsernameViewListener? = null
    /**
     * Declaring the field as true does not run this setter, so the button's look only follows the
     * flag after initializeView assigns false.
     */
    override var resetButtonEnabled: Boolean = true
    set(value) {
        field = value
        if (value) {
            resetButton.isEnabled = true
            resetButton.alpha = 1.0f
        } else {
            resetButton.isEnabled = false
            resetButton.alpha = 0.25f
        }
    }
    private val colors  = MeaColor.getInstance()

    /**
     * These getters call findViewById on every access without caching, so they need the inflated
     * children to be present.
     */
    private val emailLabel: MeaRegularTextView get() = findViewById(R.id.emailLabel)
    private val emailInput: MeaRegularEditText get() = findViewById(R.id.emailInput)
    private val forgotPasswordText: MeaRegularTextView get() = findViewById(R.id.forgotPasswordText)
    private val resetButtonBackground: LinearLayout get() = findViewById(R.id.resetButtonBackground)
    private val resetButton: MeaButton get() = findViewById(R.id.resetButton)
    private val errorText: MeaRegularTextView get() = findViewById(R.id.errorText)
    private val emailMask: LinearLayout get() = findViewById(R.id.emailMask)

    /**
     * Only afterTextChanged forwards anything: each edit sends the whole current text, not the
     * changed range.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            viewListener?.onEmailChanged(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * The manager is used only to build the LinkToWebView movement method for links in the
     * prepared info text.
     */
    override fun initializeView(manager: FragmentManager) {
        this.setBackgroundColor(colors.lighterBackgroundColor)
        emailLabel.text = L.get(LKey.REGISTER_LBL_MAIL)
        emailLabel.setTextColor(colors.lighterFontColor)
        emailInput.hint = L.get(LKey.REGISTER_LBL_PLACEHOLDER_MAIL)
        emailInput.setBackgroundColor(colors.lighterBackgroundColor)
        emailInput.setTextColor(colors.lighterFontColor)
        emailInput.addTextChangedListener(textWatcher)
        forgotPasswordText.text = Utils.prepareContent(L.get(LKey.USER_LBL_USERNAME_FORGOT_INFO))
        forgotPasswordText.setTextColor(colors.lighterFontColor)
        forgotPasswordText.setLinkTextColor(colors.corporateLinkColor)
        forgotPasswordText.setMovementMethod(LinkToWebView(manager))
        resetButtonBackground.setBackgroundColor(colors.lighterBackgroundColor)
        resetButton.text = L.get(LKey.FORGOT_PW_BTN_SEND)
        resetButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // With no listener attached, clicks do nothing; otherwise the raw input text is
                // passed on unchecked.
                if (viewListener != null) {
                    viewListener!!.onResetClicked(emailInput.getText().toString())
                }
            }
        })
        // Assigning false here runs the setter, disabling the button and dimming it to 0.25 alpha
        // until the listener enables it.
        resetButtonEnabled = false
    }

    /**
     * On failure the label and input turn the fail colour as well; only hideInfo restores them, so
     * a later success call leaves them red.
     */
    override fun showInfo(message: String,  isSuccess: Boolean) {
        if (isSuccess) {
            errorText.setTextColor(BaseColors.successColor)
        } else {
            errorText.setTextColor(BaseColors.failColor)
            emailLabel.setTextColor(BaseColors.failColor)
            emailInput.setTextColor(BaseColors.failColor)
        }
        // The first call sets text, bold face and visibility. Later calls only replace the text,
        // and only when it is non-empty, so showInfo("", false) keeps the old message but still
        // recolours.
        if (errorText.visibility != VISIBLE) {
            errorText.text = message
            errorText.typeface = TypeFaces.bold
            errorText.visibility = VISIBLE
            (emailMask.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, net.caldetra.mea.iicagm.R.id.errorText)
        } else {
            if (message.isNotEmpty()) {
                errorText.text = message
            }
        }
    }

    /**
     * This does nothing unless the message is visible. Otherwise it clears and hides the line and
     * returns the label and input to the normal font colour.
     */
    override fun hideInfo() {
        if (errorText.visibility == VISIBLE) {
            errorText.text = ""
            errorText.visibility = GONE
            (emailMask.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.BELOW)
            emailLabel.setTextColor(colors.lighterFontColor)
            emailInput.setTextColor(colors.lighterFontColor)
        }
    }

    companion object
}
