/*
 * Declares the registration screen's contract: the view holds the email, the two checkbox states
 * and the button state as mutable properties, and reports user input through a nested listener.
 */
package net.caldetra.mea.view.fragments.globalSetup.registration

import androidx.fragment.app.FragmentManager

interface IRegisterView {

    var viewListener: IRegisterViewListener?

    fun initializeView(manager: FragmentManager)

    var registerButtonEnabled: Boolean

    var termsChecked: Boolean
    var policyChecked: Boolean

    fun showInfo(message: String, isSuccess: Boolean)
    fun hideInfo()

    var chosenMail: String

    /**
     * The view reports its inputs through these callbacks; viewListener may be null.
     */
    interface IRegisterViewListener {
        fun onRegisterClicked(chosenMail: String)
        fun onEmailChanged(chosenMail: String)
        fun onTermsCheckedChange(checked: Boolean)
        fun onPolicyCheckedChange(checked: Boolean)
    }
}
