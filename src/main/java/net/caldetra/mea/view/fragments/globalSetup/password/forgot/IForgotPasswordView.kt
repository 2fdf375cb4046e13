/*
 * Contract between the forgot-password view and its controller: the view reports username edits
 * and reset taps through the listener, and the controller toggles the reset button and the info
 * message.
 */
package net.caldetra.mea.view.fragments.globalSetup.password.forgot

import androidx.fragment.app.FragmentManager

interface IForgotPasswordView{

    interface IForgotPasswordViewListener {
        fun onResetClicked(chosenUsername: String)

        fun onUsernameChanged(username: String)
    }

    var viewListener: IForgotPasswordViewListener?
    var resetButtonEnabled: Boolean

    fun initializeView(manager: FragmentManager)
    fun showInfo(message: String, isSuccess: Boolean)
    fun hideInfo()
}
