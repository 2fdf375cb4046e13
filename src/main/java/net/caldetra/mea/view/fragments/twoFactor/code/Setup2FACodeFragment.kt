/*
 * Runs the step where the user enters the SMS code that confirms a phone number for two-factor
 * sign-in. onCreate reads the number and challenge id from the arguments. onCreateView inflates
 * the code view and registers as its listener. A click on next sends the typed code with the
 * challenge id to TwoFactorController. Success either returns to the profile or fetches
 * conventions and enters one, while failure shows an error on the view; the resend link sends at
 * most one resend per fragment instance.
 */
package net.caldetra.mea.view.fragments.twoFactor.code

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import net.caldetra.mea.R
import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.EnterConventionHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment
import net.caldetra.mea.view.fragments.twoFactor.Setup2FAFragment
import net.caldetra.mea.view.fragments.twoFactor.TwoFactorController

class Setup2FACodeFragment : MeaFragment(), BackButtonListener {

    companion object {
        private val TAG = Setup2FACodeFragment::class.java.simpleName
        /**
         * These are the argument keys; onCreate reads them back under the same names, so both
         * factories write all three.
         */
        private const val ARG_NUMBER = "args.2fa_number"
        private const val ARG_CHALLENGE_ID = "args.2fa_challengeId"
        private const val ARG_FROM_PROFILE = "args.2fa_fromProfile"

        @JvmStatic
        fun newInstance(): Setup2FACodeFragment {
            return Setup2FACodeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_NUMBER, "")
                    putString(ARG_CHALLENGE_ID, "")
                    putBoolean(ARG_FROM_PROFILE, false)
                }
            }
        }

        @JvmStatic
        fun newInstance(number: String, challengeId: String, fromProfile: Boolean = false): Setup2FACodeFragment {
            return Setup2FACodeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_NUMBER, number)
                    putString(ARG_CHALLENGE_ID, challengeId)
                    putBoolean(ARG_FROM_PROFILE, fromProfile)
                }
            }
        }
    }

    /**
     * This is set in onCreateView and is null before that, so the safe calls below do nothing if a
     * callback fires without a view.
     */
    private var ui : ISetup2FACodeView? = null
    private var number  = ""
    private var challengeId = ""
    /**
     * This guards sendCodeAgainRequest so that only the first resend request goes out.
     */
    private var alreadyResend = false
    private var fromProfile = false

    private val viewListener = object: ISetup2FACodeView.ISetup2FACodeViewListener {
        override fun onSmsNotReceivedClicked() {
            // Clearing codeErrorShown also resets the input's error colour, because the view's
            // setter forwards the flag.
            ui?.hideError()
            ui?.codeErrorShown = false
            sendCodeAgainRequest(challengeId)
        }

        override fun onNextClicked(code: String) {
            // The old message is hidden before the request, so a failure reply shows it afresh
            // rather than leaving a stale one.
            Utils.hideKeyboard(mActivity)
            ui?.hideError()
            sendSecretRequest(code)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            number = it.getString(ARG_NUMBER, "")
            challengeId = it.getString(ARG_CHALLENGE_ID, "")
            fromProfile = it.getBoolean(ARG_FROM_PROFILE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.setup_2fa_code_fragment, container, false)
        // The layout's root must be Setup2FACodeViewImpl or this cast throws; the same object
        // serves as both ui and the returned view.
        val view2fa : Setup2FACodeViewImpl = view as Setup2FACodeViewImpl
        ui = view2fa
        view2fa.viewListener = viewListener
        return view2fa.viewImpl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ui?.initializeView()
    }


    override fun onResume() {
        super.onResume()
        // The listener is registered on every resume and removed again in onPause, so the two
        // calls stay paired.
        mActivity.setBackButtonListener(this)
        disableMenuButton()
        // Logged-in users get a back arrow to the number screen; otherwise a close icon leads to
        // the splash screen.
        if(UserManager.isLoggedIn()){
            enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener {
                mViewController.changeFragment(Setup2FAFragment.newInstance(number, fromProfile), false, true, true)
            })
        }else {
            enableLeftMultiPurposeButton(R.drawable.close_icon, View.OnClickListener {
                mViewController.changeFragment(SplashScreenFragment.newInstance(), false, false);
            });
        }
        setTitle(L.get(LKey.TF_LBL_CODE_HEADLINE_SHORT))

        // The localized headline holds a %@ placeholder, which is filled with the phone number
        // taken from the arguments.
        val headlineWithPhoneNumber = L.get(LKey.TF_LBL_CODE_HEADLINE).replace("%@", number)
        setBigTitlebarIconAndDesc(R.drawable.twofactor_code_header_icon, headlineWithPhoneNumber)
        TitlebarMoreButtonHelper.generateDropdownOnboarding(
            requireView().findViewById<RelativeLayout>(R.id.clickToHideMoreButton),
            this
        )
    }

    override fun onPause() {
        mActivity.removeBackButtonListener(this)
        super.onPause()
    }

    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String?) {
    }

    override fun backButtonPressed() {
        mViewController.changeFragment(Setup2FAFragment.newInstance(number, fromProfile), false, true, true)
    }

    private fun sendSecretRequest(secret : String) {

        // Success (the number is now in the profile) goes back to the profile when opened from
        // there, else on into the convention; any failure, whatever its code, shows the same
        // message and colours the input as an error.
        TwoFactorController.redeemChallenge(challengeId, secret, {
            if (fromProfile) {
                // This screen replaced the number screen outside the back stack, so popping alone
                // would leave it over the profile.
                parentFragmentManager.beginTransaction().remove(this).commit()
                mActivity.handleBackButton()
            } else {
                // Conventions are fetched first, and the convention is entered only in the
                // callback, after the fetch returns.
                ConventionController.fetchConventions { EnterConventionHelper.enterConvention() }
            }
        }, { errorCode, error, handled ->
            ui?.showError(L.get(LKey.TF_LBL_CODE_ERROR))
            // The flag stays set until a resend click clears it; a new click on next hides the
            // message but keeps the flag.
            ui?.codeErrorShown = true
        })
    }

    private fun sendCodeAgainRequest(challengeId: String) {
        // the code can only be resent once
        if(!alreadyResend) {
            alreadyResend = true
            // The view also swaps in an empty click listener, so later taps on the label no longer
            // reach this method.
            ui?.disableSmsNotReceived()
            TwoFactorController.resendChallenge(challengeId)
        }
    }
}
