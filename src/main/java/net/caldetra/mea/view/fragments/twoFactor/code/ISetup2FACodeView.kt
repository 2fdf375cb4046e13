/*
 * Contract between the two-factor code screen and its host: the view reports clicks through the
 * listener, and the host drives the error and resend state.
 */
package net.caldetra.mea.view.fragments.twoFactor.code

import android.view.View

interface ISetup2FACodeView {

    interface ISetup2FACodeViewListener {
        fun onNextClicked(code: String)
        fun onSmsNotReceivedClicked()
    }

    fun initializeView()
    fun showError(text: String)
    fun hideError()
    fun disableSmsNotReceived()

    var viewListener: ISetup2FACodeViewListener?
    var viewImpl: View?
    var codeErrorShown: Boolean
}
