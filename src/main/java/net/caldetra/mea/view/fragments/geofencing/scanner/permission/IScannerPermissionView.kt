/*
 * Contract between the scanner permission screen's view and its fragment. The fragment sets a
 * listener and then calls initializeView, and the view reports grant-button clicks back through
 * onGrantPermissionsClicked.
 */
package net.caldetra.mea.view.fragments.geofencing.scanner.permission

import android.view.View

interface IScannerPermissionView {

    fun initializeView()
    fun setViewListener(viewListener: IScannerPermissionViewListener?)
    fun getViewListener(): IScannerPermissionViewListener?
    fun setView(view: View?)
    fun getView(): View?
    fun getGrantAccessText(): String?
    fun setGrantAccessText(string: String?)
    fun getDropdown(): View

    interface IScannerPermissionViewListener {
        fun onGrantPermissionsClicked()
    }
}
