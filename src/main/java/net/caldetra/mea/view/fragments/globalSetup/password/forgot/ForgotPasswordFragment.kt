/*
 * Lets the user ask for a password reset. The inflated ForgotPasswordViewImpl reports edits and
 * clicks to this fragment, which enables the button and sends the trimmed name through
 * ForgotPasswordController. The outcome is written back into the view as a success or failure
 * message.
 */
package net.caldetra.mea.view.fragments.globalSetup.password.forgot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment

/** Forgotten password: the backend sends a link for a new one to the user's e-mail address. */
class ForgotPasswordFragment : MeaFragment(), IForgotPasswordView.IForgotPasswordViewListener {

    private var forgotView: IForgotPasswordView? = null
    private var titleName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a ForgotPasswordViewImpl; any other root makes this cast throw.
        val view = inflater.inflate(R.layout.fragment_forgot_password, container, false) as ForgotPasswordViewImpl
        forgotView = view
        view.viewListener = this
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        forgotView?.initializeView(childFragmentManager)
    }

    override fun onStart() {
        super.onStart()
        title = L[LKey.LOGIN_BTN_FORGOT_PASSWORD]
        disableMenuButton()
        enableBackButton()
    }

    override fun onUsernameChanged(username: String) {
        // Editing the name clears an earlier result, and the button is enabled only for non-blank
        // text.
        forgotView?.hideInfo()
        forgotView?.resetButtonEnabled = username.isNotBlank()
    }

    override fun onResetClicked(chosenUsername: String) {
        // A success with no message shows an empty success text. A failure prefers the backend's
        // message, and otherwise shows a no-connection or request-failed string.
        ForgotPasswordController.requestReset(chosenUsername.trim(), { response ->
            forgotView?.showInfo(response.message ?: "", true)
        }, { _, error, noInternet ->
            forgotView?.showInfo(error?.message ?: L.str(if (noInternet) R.string.setup_no_internet else R.string.setup_request_failed), false)
        })
    }

    override fun getName(): String? = titleName

    override fun setName(name: String) {
        titleName = name
    }
}
