/*
 * Shows the account credentials screen, fills it from the stored profile, and turns its button
 * events into account changes, account deletion or a move to two-factor setup. The fragment
 * inflates a CredentialsViewImpl and hands it viewListener. After the view is created, the
 * fragment sets the username, email and SAML flag, then calls initializeView. Save and delete send
 * the current password and any new values through AccountController, and the failure callbacks map
 * status codes and server messages to localized errors shown on the view. Back navigation returns
 * to the profile overview, whether it comes from the top-left button or, while the fragment is
 * resumed, from the device back button.
 */
package net.caldetra.mea.view.fragments.profile.credentials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.controll.refac.user.AccountController
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.general.user.AccountChangeData
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.profile.overview.ProfileOverviewFragment
import net.caldetra.mea.view.fragments.twoFactor.Setup2FAFragment

class CredentialsFragment : MeaFragment(), BackButtonListener {

    companion object {
        private val TAG = CredentialsFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): CredentialsFragment {
            return CredentialsFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    private var view: CredentialsViewImpl? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root is cast with `as`, so inflation throws a ClassCastException unless
        // fragment_credentials has a CredentialsViewImpl as its root.
        view = inflater.inflate(R.layout.fragment_credentials, container, false) as CredentialsViewImpl
        // viewListener is a property initialized when the fragment is constructed, so it already
        // exists here.
        view?.viewListener = this.viewListener
        return view as CredentialsViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        val user = UserPreferences.getProfile()
        view?.username = user!!.username
        view?.email = user?.email
        // A profile with any non-null providerId is treated as a SAML user.
        view?.SAMLUser = user?.providerId != null

        // initializeView is called only after username, email and SAMLUser have been assigned.
        view?.initializeView(fragmentManager!!)
    }

    override fun onStart() {
        super.onStart()
        disableMenuButton()
        // Replaces the menu button with a back arrow that takes the same path as the device back
        // button.
        enableLeftMultiPurposeButton(R.drawable.back_icon, object: View.OnClickListener {
            override fun onClick(p0: View?) {
                backButtonPressed()
            }
        })
        setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_ACCOUNT))
    }

    override fun onResume() {
        super.onResume()
        // Registered on each resume so the device back button goes to the profile overview, like
        // the top-left button.
        mActivity.setBackButtonListener(this)
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so the device back button reaches this fragment
        // only while it is resumed.
        mActivity.removeBackButtonListener(this)
        super.onPause()
    }
    override fun getName(): String {
        TODO("not implemented")
    }

    override fun setName(mName: String?) {
        TODO("not implemented")
    }

    override fun backButtonPressed() {
        mViewController.changeFragment(ProfileOverviewFragment.newInstance(), false, true, true)
    }

    /**
     * Given to the view in onCreateView, it routes the view's two-factor, save and delete buttons
     * to this fragment.
     */
    var viewListener: ICredentialsView.ICredentialsViewListener = object : ICredentialsView.ICredentialsViewListener {

        override fun onTwoFactorClicked() {
            mViewController.changeFragment(Setup2FAFragment.newInstance("", true), true, true)
        }

        override fun onSaveButtonClicked(oldPassword: String?) {
            sendCredentialsRequest(oldPassword!!)
        }

        override fun onDeleteAccClicked(oldPassword: String?) {
            sendDeleteAccountRequest(oldPassword!!)
        }
    }

    private fun sendCredentialsRequest(currentPw: String) {
        // The new values are read from the view when the request is sent, and the new email and
        // username are passed on as they are, possibly null.
        val newPw = view?.newPassword!!
        val newEmail = view?.newEmail
        val newUsername = view?.newUsername

        // an empty password field leaves the password unchanged
        val accountChangeData = AccountChangeData(
                currentPw,
                if (newPw.length == 0) null else newPw,
                newEmail,
                newUsername
        )

        // On success, handleBackButton is called; on failure, the second lambda receives the
        // status code, the error and returnDefaultError.
        AccountController.changeAccountData(
                accountChangeData,
                {
                    handleBackButton()
                }, { errorCode, error, returnDefaultError ->
            val errorMessage = error?.message
            // When returnDefaultError is true, the callback returns without showing any message of
            // its own.
            if (returnDefaultError) {
                return@changeAccountData
            }
            when (errorCode) {
                400 -> {
                    view?.showError(L.get(LKey.ALERT_MSG_BAD_REQUEST))
                }
                // Only the exact message "username already exists" counts as a username conflict;
                // its suggestion replaces "%@" in the alert and is put into the username field.
                // Any other non-null 409 message is shown as an email-exists error.
                409 -> {
                    if (errorMessage != null) {
                        if (errorMessage == "username already exists") {
                            view?.showError(L.get(LKey.USER_ALERT_MSG_USERNAME_TAKEN).replace("%@", error?.suggestion!!))
                            view?.insertUsernameSuggestion(error?.suggestion)
                        } else {
                            view?.showError(L.get(LKey.USER_ALERT_MSG_MAIL_ALREADY_EXISTS))
                        }
                    }
                }
                // The substrings are checked in order and the first match wins; any other message
                // shows the general password rules. A null message here or under 409 shows
                // nothing, and neither does any code besides 400, 409 and 424.
                424 -> {
                    if (errorMessage != null) {
                        if (errorMessage.contains("password already used")) {
                            view?.showError(L.get(LKey.GENERAL_LBL_PW_ALREADY_USED))
                        } else if (errorMessage.contains("not dictionary attack safe")) {
                            view?.showError(L.get(LKey.GENERAL_LBL_PW_NOT_ALLOWED))
                        } else {
                            view?.showError(L.get(LKey.USER_LBL_PASSWORD_INFO))
                        }
                    }
                }
            }
        })
    }

    private fun sendDeleteAccountRequest(currentPw: String) {
        // Only a failure callback is passed. A 409 is reported as failed authentication, and every
        // other code shows nothing.
        AccountController.deleteAccount(
                currentPw,
                {errorCode: Int, _: PError?, returnDefaultError: Boolean ->
                    if (returnDefaultError) {
                        return@deleteAccount
                    }
                    when (errorCode) {
                        409 -> {
                            view?.showError(L.get(LKey.USER_LBL_AUTHENTICATION_FAILED))
                        }
                    }
                })
    }
}
