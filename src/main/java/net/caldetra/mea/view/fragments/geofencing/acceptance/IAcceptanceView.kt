/*
 * Contract that lets the acceptance fragment initialize its view, read the dropdown anchor and
 * receive accept clicks.
 */
package net.caldetra.mea.view.fragments.geofencing.acceptance

import android.view.View

interface IAcceptanceView {
    var view: View?
    var viewListener: IAcceptanceViewListener?

    fun initializeView()
    val dropdown: View

    interface IAcceptanceViewListener {
        fun onAcceptClicked()
    }
}
