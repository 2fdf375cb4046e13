/*
 * Custom coordinator layout that runs the forgot-password screen. It styles its child views, sends
 * each username edit and each reset tap to viewListener, and shows or hides a status message.
 * initializeView has to run once after the children are inflated and before the other members are
 * used, because it attaches the text watcher and the click handler and disables the reset button.
 * showInfo and hideInfo switch errorText's visibility and the username mask's BELOW rule together,
 * so the rule is added only while the message is visible.
 */
package net.caldetra.mea.view.fragments.globalSetup.password.forgot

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

class ForgotPasswordViewImpl : CoordinatorLayout, IForgotPasswordView{

    override var viewListener: IForgotPasswordView.IForgotPasswordViewListener? = null

    /**
     * The setter looks up resetButton by id, so it needs the button to be present in the layout.
     * Disabling also dims the button to a quarter of full opacity.
     */
    override var resetButtonEnabled: Boolean = true
    set(enabled) {
        field = enabled

        if(enabled){
            findViewById<MeaButton>(R.id.resetButton).apply {
                isEnabled = true
                alpha = 1f
            }
        }else{
            findViewById<MeaButton>(R.id.resetButton).apply {
                isEnabled = false
                alpha = 0.25f
            }
        }
    }

    private val colors = MeaColor.getInstance()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    /**
     * Ends by setting the reset button to disabled, which overrides the property's default of
     * true.
     */
    override fun initializeView(manager: FragmentManager) {

        // -----  STYLE  ----- //
        setBackgroundColor(colors.lighterBackgroundColor)

        findViewById<MeaRegularTextView>(R.id.usernameLabel).apply {
            text = L.get(LKey.USER_LBL_USERNAME)
        }
        findViewById<MeaRegularTextView>(R.id.usernameLabel).setTextColor(colors.lighterFontColor)

        findViewById<MeaRegularEditText>(R.id.usernameInput).apply {
            hint = L.get(LKey.USER_LBL_USERNAME_PLACEHOLDER)
        }
        findViewById<MeaRegularEditText>(R.id.usernameInput).setBackgroundColor(colors.lighterBackgroundColor)
        findViewById<MeaRegularEditText>(R.id.usernameInput).setTextColor(colors.lighterFontColor)
        // Every edit is reported through textWatcher, including deleting the text down to an empty
        // string.
        findViewById<MeaRegularEditText>(R.id.usernameInput).addTextChangedListener(textWatcher)

        findViewById<MeaRegularTextView>(R.id.forgotPasswordText).apply {
            text = Utils.prepareContent(L.get(LKey.FORGOT_PW_LBL_INFO_MESSAGE))
            setTextColor(colors.lighterFontColor)
            setLinkTextColor(colors.corporateLinkColor)
            movementMethod = LinkToWebView(manager)
        }

        findViewById<LinearLayout>(R.id.resetButtonBackground).setBackgroundColor(colors.lighterBackgroundColor)
        findViewById<MeaButton>(R.id.resetButton).apply {
            text = L.get(LKey.FORGOT_PW_BTN_SEND)
            // The username is read from the input when the button is clicked, not when it was
            // typed, so it may be empty.
            setOnClickListener { viewListener?.onResetClicked(this@ForgotPasswordViewImpl.findViewById<MeaRegularEditText>(R.id.usernameInput).text.toString()) }
        }

        // The button stays disabled until something else sets resetButtonEnabled to true.
        resetButtonEnabled = false
    }

    /**
     * A failure also colours the label and the input red. A success leaves them as they are, and
     * hideInfo restores the theme colours.
     */
    override fun showInfo(message: String, isSuccess: Boolean) {
        if(isSuccess){
            findViewById<MeaRegularTextView>(R.id.errorText).setTextColor(BaseColors.successColor)
        }else{
            findViewById<MeaRegularTextView>(R.id.errorText).setTextColor(BaseColors.failColor)
            findViewById<MeaRegularTextView>(R.id.usernameLabel).setTextColor(BaseColors.failColor)
            findViewById<MeaRegularEditText>(R.id.usernameInput).setTextColor(BaseColors.failColor)
        }

        // On the first show, the message is made bold and visible and the username mask is moved
        // below it. If the message is already visible, only a non-empty message replaces the text,
        // so an empty one keeps the old text but still recolours it.
        if(findViewById<MeaRegularTextView>(R.id.errorText).visibility != View.VISIBLE){
            findViewById<MeaRegularTextView>(R.id.errorText).text = message
            findViewById<MeaRegularTextView>(R.id.errorText).typeface = TypeFaces.bold
            findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.VISIBLE

            val params = (findViewById<LinearLayout>(R.id.usernameMask).layoutParams as RelativeLayout.LayoutParams)
            params.addRule(RelativeLayout.BELOW, net.caldetra.mea.iicagm.R.id.errorText)
        }else if(message.isNotEmpty()){
            findViewById<MeaRegularTextView>(R.id.errorText).text = message
        }
    }

    /**
     * Does nothing if the message is already hidden. Otherwise it reverses showInfo's layout rule
     * and failure colours.
     */
    override fun hideInfo(){
        if(findViewById<MeaRegularTextView>(R.id.errorText).visibility == View.VISIBLE){
            findViewById<MeaRegularTextView>(R.id.errorText).text = ""
            findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.GONE

            val params = (findViewById<LinearLayout>(R.id.usernameMask).layoutParams as RelativeLayout.LayoutParams)
            params.removeRule( RelativeLayout.BELOW )

            findViewById<MeaRegularTextView>(R.id.usernameLabel).setTextColor(colors.lighterFontColor)
            findViewById<MeaRegularEditText>(R.id.usernameInput).setTextColor(colors.lighterFontColor)
        }
    }

    /**
     * Only afterTextChanged does anything. It passes the full current text each time.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            viewListener?.onUsernameChanged(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    companion object
}
