/*
 * First setup step: collects a password typed twice and passes it to ProfileFragment in a new
 * bundle, together with everything already in the arguments. The arguments hold the step's state.
 * A deep link adds the token and address there. A return from the profile screen brings back the
 * password and any error, which then prefill the form.
 */
package net.caldetra.mea.view.fragments.globalSetup.password.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment

/**
 * The first step of the global setup: the user chooses a password (twice), then fills in the
 * profile. What the profile screen hands back (inputs, picture, a password error) is kept in the
 * arguments and handed on again.
 */
class SetupPasswordFragment : MeaFragment() {

    private var name = "password-setup"

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    /** A setup link carries "password-setup/<token>/<e-mail>" of a registration. */
    override fun initDeepLinkParams(query: String): Boolean {
        // Empty pieces are dropped, so "/password-setup/abc/m@x" and "password-setup/abc/m@x" both
        // give three parts, and "abc" and "m@x" are stored under "tokenSetup".
        val parts = query.split("/").filter { it.isNotEmpty() }
        // With fewer than three parts the link is refused and the arguments stay unchanged.
        if (parts.size < 3) return false
        // Existing arguments are kept and extended rather than replaced.
        arguments = (arguments ?: Bundle()).apply { putStringArray("tokenSetup", arrayOf(parts[1], parts[2])) }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_setup_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        val password = view.findViewById<MeaLabeledEditTextView>(R.id.passwordInput)
        val confirm = view.findViewById<MeaLabeledEditTextView>(R.id.passwordConfirmInput)
        val errorText = view.findViewById<MeaRegularTextView>(R.id.errorText)
        val nextButton = view.findViewById<MeaButton>(R.id.nextButton)
        listOf(password, confirm).forEach { it.inputType = MeaLabeledEditTextView.TYPE_PASSWORD }
        password.labelText = L[LKey.LOGIN_LBL_PASSWORD]
        confirm.labelText = L[LKey.LOGIN_LBL_PASSWORD]
        // Both fields get the same stored password, so a returning user passes the match check
        // without retyping.
        password.inputText = args.getString("setupPassword") ?: ""
        confirm.inputText = args.getString("setupPassword") ?: ""
        view.findViewById<MeaRegularTextView>(R.id.passwordInfo).text = L[LKey.USER_LBL_PASSWORD_INFO]
        // A password error handed back by the profile screen is shown at once.
        args.getString("setupErrorPw")?.let {
            errorText.text = it
            errorText.visibility = View.VISIBLE
        }
        nextButton.text = L[LKey.GENERAL_BTN_NEXT]
        nextButton.setOnClickListener {
            val chosen = password.input.text.toString()
            // An empty password, or one that differs from the confirmation, keeps the user here.
            // Both fields are marked and the handler returns before any navigation.
            if (chosen.isEmpty() || chosen != confirm.input.text.toString()) {
                errorText.text = L[LKey.USER_LBL_PASSWORD_INFO]
                errorText.visibility = View.VISIBLE
                password.setErrorColor(true)
                confirm.setErrorColor(true)
                return@setOnClickListener
            }
            // The copy carries every argument, including the setup token. Only the old error is
            // removed, so it does not show again on a later return.
            val bundle = Bundle(args)
            bundle.remove("setupErrorPw")
            bundle.putString("setupPassword", chosen)
            // The profile screen receives its mode as the enum's ordinal.
            bundle.putInt("profileType", ProfileFragment.ProfileType.GlobalSetup.ordinal)
            mViewController.changeFragment(ProfileFragment.newInstance(bundle), false, true)
        }
    }

    override fun onStart() {
        super.onStart()
        setTitle(L[LKey.SETUP_NAV_ITEM_TITLE_ACCOUNT])
        disableMenuButton()
    }
}
