/*
 * Shows the login form and sends the entered name and password to LoginController. The success
 * callback hands over to SplashScreenController, and the failure callback fills the error line.
 * One TextWatcher on both inputs keeps the login button enabled only while the name has non-blank
 * text and the password is non-empty. The watcher runs only on edits, so the button is also
 * disabled explicitly once the watcher is attached. Two links open the screens for a forgotten
 * user name or password.
 */
package net.caldetra.mea.view.fragments.globalSetup.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.globalSetup.forgotUsername.ForgotUsernameFragment
import net.caldetra.mea.view.fragments.globalSetup.password.forgot.ForgotPasswordFragment
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenController

/** The login screen: user name, password and the choice to stay logged in. */
class LoginFragment : MeaFragment() {

    private var name = "login"

    override fun getName() = name

    /**
     * A null name is stored as the empty string, so getName never returns null.
     */
    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val username = view.findViewById<MeaLabeledEditTextView>(R.id.usernameInput)
        val password = view.findViewById<MeaLabeledEditTextView>(R.id.passwordInput)
        val stayLogged = view.findViewById<CheckBox>(R.id.stayLogged)
        val loginButton = view.findViewById<MeaButton>(R.id.loginButton)
        val errorText = view.findViewById<MeaRegularTextView>(R.id.errorText)

        username.labelText = L[LKey.USER_LBL_USERNAME]
        username.inputHint = L[LKey.USER_LBL_USERNAME_PLACEHOLDER]
        password.labelText = L[LKey.LOGIN_LBL_PASSWORD]
        password.inputType = MeaLabeledEditTextView.TYPE_PASSWORD
        stayLogged.text = L[LKey.LOGIN_LBL_STAY_LOGGED]
        // Staying logged in is offered as the default choice.
        stayLogged.isChecked = true
        loginButton.text = L[LKey.LOGIN_BTN_LOGIN]

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The name is checked with isNotBlank but the password with isNotEmpty, so a
                // password of only spaces still enables the button. The name is trimmed only when
                // it is sent.
                loginButton.isEnabled = username.input.text.toString().isNotBlank() && password.input.text.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        username.input.addTextChangedListener(watcher)
        password.input.addTextChangedListener(watcher)
        loginButton.isEnabled = false

        loginButton.setOnClickListener {
            // Any error from an earlier attempt is hidden before the new request goes out.
            errorText.visibility = View.GONE
            LoginController.login(username.input.text.toString().trim(), password.input.text.toString(), stayLogged.isChecked, {
                // The answer can arrive after the fragment was removed, and the isAdded check
                // keeps the redirect from running then.
                if (isAdded) SplashScreenController.redirectIfLoggedIn()
            }, { code, error, noInternet ->
                errorText.text = when {
                    noInternet -> L[LKey.ALERT_MSG_BAD_REQUEST]
                    code == 401 -> L[LKey.USER_LBL_AUTHENTICATION_FAILED]
                    else -> error?.message ?: L[LKey.ALERT_MSG_BAD_REQUEST]
                }
                errorText.visibility = View.VISIBLE
            })
        }
        view.findViewById<MeaRegularTextView>(R.id.forgotUsername).apply {
            text = L[LKey.LOGIN_BTN_FORGOT_USERNAME]
            setOnClickListener { mViewController.changeFragment(ForgotUsernameFragment(), true, true) }
        }
        view.findViewById<MeaRegularTextView>(R.id.forgotPassword).apply {
            text = L[LKey.LOGIN_BTN_FORGOT_PASSWORD]
            setOnClickListener { mViewController.changeFragment(ForgotPasswordFragment(), true, true) }
        }
    }

    override fun onStart() {
        super.onStart()
        setTitle(L[LKey.LOGIN_LBL_TITLE])
        enableBackButton()
        // The screen is reported to the tracker as "login" each time the fragment starts.
        mPiwikTracker.trackScreenView("login", null, mActivity.applicationContext)
    }
}
