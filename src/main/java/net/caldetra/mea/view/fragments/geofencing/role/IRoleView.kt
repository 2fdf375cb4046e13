/*
 * Contract that lets a fragment drive the role-selection view and learn when its next button is
 * clicked.
 */
package net.caldetra.mea.view.fragments.geofencing.role

import android.view.View

interface IRoleView {
    var roleLabelText: String?

    var viewListener: IRoleViewListener?

    fun initializeView()

    val dropdown: View

    var view: View?

    interface IRoleViewListener {
        fun onNextClicked()
    }
}
