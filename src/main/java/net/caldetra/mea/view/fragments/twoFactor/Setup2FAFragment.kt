/*
 * Drives the first step of two-factor setup by collecting a phone number and asking
 * TwoFactorController for a challenge. The inflated Setup2FAViewImpl reports the Next click to
 * viewListener. The listener normalises the number to international format and sends the request;
 * on success it moves to Setup2FACodeFragment with the challenge id. The fromProfile argument
 * decides whether close and back return to the previous screen or replace this one with
 * ConventionOverviewFragment. ui is assigned in onCreateView and used from onViewCreated onward.
 */
package net.caldetra.mea.view.fragments.twoFactor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

import java.util.Locale

import net.caldetra.mea.R
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment
import net.caldetra.mea.view.fragments.twoFactor.ISetup2FAView.ISetup2FAViewListener
import net.caldetra.mea.view.fragments.twoFactor.code.Setup2FACodeFragment

class Setup2FAFragment : MeaFragment(), BackButtonListener {

    private var fromProfile = false
    private var ui: ISetup2FAView? = null
    private var number = ""

    private val viewListener = object : ISetup2FAViewListener {
        override fun onNextClicked(number: String) {

            // Hides the keyboard first, so it does not cover the error text or the next screen.
            val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mActivity.currentFocus?.windowToken, 0)

            // The old error is cleared on every attempt, so a message from a previous try never
            // stays next to a newly valid number.
            try {
                ui?.hideError()
                ui?.numberErrorShown = false
                // The device region only matters for numbers typed without a leading "+" and
                // country code; input that starts with "+49" parses the same under any locale.
                val phone: Phonenumber.PhoneNumber = TwoFactorController.phoneUtil.parse(number, Locale.getDefault().country.uppercase())!!
                val formatted = TwoFactorController.phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)!!
                sendNumberRequest(formatted)

            } catch (e: NumberParseException) {
                // The flag also switches the input field to its error colour.
                ui?.numberErrorShown = true
                ui?.showError(L.str(R.string.tf_number_format_error))
            }

        }
    }

    override fun getName(): String = ""

    override fun setName(mName: String?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the window resize around the soft keyboard rather than having the keyboard cover
        // the input and button.
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // With no arguments, the defaults stay: an empty number, which prefills the region prefix,
        // and fromProfile false.
        arguments?.let {
            number = it.getString(ARG_NUMBER, "")
            fromProfile = it.getBoolean(ARG_FROM_PROFILE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        ui = inflater.inflate(R.layout.setup_2fa_fragment, container, false) as Setup2FAViewImpl
        ui?.viewListener = viewListener

        return ui?.viewImpl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ui?.initializeView(number)
    }

    override fun onStart() {
        super.onStart()

        disableMenuButton()

        setTitle(L.get(LKey.TF_LBL_PHONE_NUMBER_HEADLINE_SHORT))
        setBigTitlebarIconAndDesc(
                R.drawable.twofactor_number_header_icon,
                L.get(LKey.TF_LBL_PHONE_NUMBER_HEADLINE))
        // The view's hidden dropdown anchor is handed over for the title bar's onboarding menu.
        TitlebarMoreButtonHelper.generateDropdownOnboarding(ui?.getDropdown(), this)


        // The close icon uses the same branch as the hardware back button, but with different
        // changeFragment flags.
        enableLeftMultiPurposeButton(R.drawable.close_icon, { _ ->
            if (fromProfile) {
                mActivity.handleBackButton()
            } else {
                mViewController.changeFragment(ConventionOverviewFragment(), false, false)
            }

        })
    }

    override fun onResume() {
        super.onResume()

        // Registered only while resumed and removed in onPause, so a paused fragment never handles
        // back presses.
        mActivity.setBackButtonListener(this)
    }

    override fun onPause() {
        super.onPause()

        mActivity.removeBackButtonListener(this)
    }

    override fun backButtonPressed() {

        if (fromProfile) {
            mActivity.handleBackButton()
        } else {
            // Return to ConventionOverview if the fragment isn't opened from profile
            mViewController.changeFragment(ConventionOverviewFragment(), false, true, true)
        }
    }

    private fun sendNumberRequest(number: String) {

        TwoFactorController.requestChallenge(number, { response ->
            val fragment = Setup2FACodeFragment.newInstance(number, response.challengeId!!, fromProfile)
            mViewController.changeFragment(fragment, false, true)
        },{ _, error, _ ->
            error?.message?.let {
                ui?.showError(it)
            }
        })
    }

    companion object {
        private val TAG = Setup2FAFragment::class.java.simpleName

        /**
         * Bundle keys shared by both newInstance variants and onCreate; renaming one side alone
         * would lose the argument.
         */
        private val ARG_NUMBER = "args.2fa_number"
        private val ARG_FROM_PROFILE = "args.2fa_fromProfiles"

        @JvmStatic
        fun newInstance(): Setup2FAFragment {
            return Setup2FAFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_NUMBER, "")
                    putBoolean(ARG_FROM_PROFILE, false)
                }
            }
        }

        // CHECKSTYLE.OFF: Name
        @JvmStatic
        fun newInstance(number: String = "", fromProfile: Boolean = false): Setup2FAFragment {
            // CHECKSTYLE.ON: Name
            return Setup2FAFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_NUMBER, number)
                    putBoolean(ARG_FROM_PROFILE, fromProfile)
                }
            }
        }
    }
}
