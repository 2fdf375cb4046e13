/*
 * Contract for the two-factor phone number screen: the view shows input and errors and hands the
 * entered number to its listener.
 */
package net.caldetra.mea.view.fragments.twoFactor

import android.view.View

interface ISetup2FAView {
    fun initializeView(number: String)

    fun showError(text: String)

    fun hideError()

    var numberErrorShown: Boolean

    var viewListener: ISetup2FAViewListener?

    var viewImpl: View?

    fun getDropdown(): View

    interface ISetup2FAViewListener {
        fun onNextClicked(number: String)
    }
}
