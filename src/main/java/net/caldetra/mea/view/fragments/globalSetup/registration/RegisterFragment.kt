/*
 * Drives the registration screen. The inflated RegisterViewImpl reports edits, checkbox changes
 * and the click to the private listener, and every change recomputes whether the register button
 * is enabled. A click sends the typed address to RegisterController, and the answer is shown in
 * the view as a success or failure message.
 */
package net.caldetra.mea.view.fragments.globalSetup.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.model.refac.general.register.UserRegistration
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment

/** Registration with an e-mail address; the backend writes to it to set the password. */
class RegisterFragment : MeaFragment() {

    /**
     * Set in onCreateView. Every use goes through a null-safe call, so calls made before then do
     * nothing.
     */
    private var registerView: IRegisterView? = null
    private var titleName: String? = null

    private val viewListener = object : IRegisterView.IRegisterViewListener {
        override fun onRegisterClicked(chosenMail: String) {
            RegisterController.register(UserRegistration(chosenMail), { response ->
                registerView?.showInfo(response.message ?: "", true)
            }, { _, error, noInternet ->
                registerView?.showInfo(error?.message ?: L.str(if (noInternet) R.string.setup_no_internet else R.string.setup_request_failed), false)
            })
        }

        override fun onEmailChanged(chosenMail: String) {
            // Editing the address clears an earlier result message.
            registerView?.hideInfo()
            updateButton()
        }

        override fun onTermsCheckedChange(checked: Boolean) {
            updateButton()
        }

        override fun onPolicyCheckedChange(checked: Boolean) {
            updateButton()
        }
    }

    private fun updateButton() {
        // The button needs a non-empty address and both boxes checked. The address is not trimmed,
        // so a single space counts as non-empty.
        registerView?.run { registerButtonEnabled = chosenMail.isNotEmpty() && termsChecked && policyChecked }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_register, container, false) as RegisterViewImpl
        registerView = view
        view.viewListener = viewListener
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerView?.initializeView(childFragmentManager)
        // Applies the rule once for the starting state, so an empty form leaves the button
        // disabled.
        updateButton()
    }

    override fun onStart() {
        super.onStart()
        title = L[LKey.LOGIN_BTN_REGISTER]
        disableMenuButton()
        enableBackButton()
    }

    override fun getName(): String? = titleName

    override fun setName(name: String) {
        titleName = name
    }
}
