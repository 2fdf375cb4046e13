/*
 * Defines the contract between the forgot-username screen and its controller: button state and
 * message display go inward, while email edits and reset clicks come back through the listener.
 */
package net.caldetra.mea.view.fragments.globalSetup.forgotUsername

import androidx.fragment.app.FragmentManager

interface IForgotUsernameView {

    var resetButtonEnabled: Boolean

    fun initializeView(manager: FragmentManager)

    fun showInfo(message: String, isSuccess: Boolean)
    fun hideInfo()

    var viewListener: IForgotUsernameViewListener?

    interface IForgotUsernameViewListener {
        fun onEmailChanged(mail: String)
        fun onResetClicked(chosenMail: String)
    }
}
