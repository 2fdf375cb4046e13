/*
 * The inflated layout is the view, with this fragment as its listener. Each edit clears any shown
 * message, and the reset button is enabled only while the input is not blank. A reset trims the
 * address and requests the user name. The backend's message is then shown as success, or the
 * error's message as failure.
 */
package net.caldetra.mea.view.fragments.globalSetup.forgotUsername

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment

/** Forgotten user name: the backend sends it to the e-mail address given here. */
class ForgotUsernameFragment : MeaFragment(), IForgotUsernameView.IForgotUsernameViewListener {

    private var forgotView: IForgotUsernameView? = null
    /**
     * Null until setName is called, and getName returns it as it is.
     */
    private var titleName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_forgot_username, container, false) as ForgotUsernameViewImpl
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
        title = L[LKey.LOGIN_BTN_FORGOT_USERNAME]
        disableMenuButton()
        enableBackButton()
    }

    override fun onEmailChanged(mail: String) {
        forgotView?.hideInfo()
        // Empty or whitespace-only text leaves the button disabled.
        forgotView?.resetButtonEnabled = mail.isNotBlank()
    }

    override fun onResetClicked(chosenMail: String) {
        ForgotUsernameController.requestUsername(chosenMail.trim(), { response ->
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
