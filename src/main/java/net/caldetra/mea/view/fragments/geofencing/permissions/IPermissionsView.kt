package net.caldetra.mea.view.fragments.geofencing.permissions

import android.view.View

/**
 * Contract between the permissions layout and its fragment. Items can only be marked active; there
 * is no call to reset one.
 */
interface IPermissionsView {

    var view: View?
    var viewListener: IPermissionsViewListener?

    val dropdown: View

    /**
     * initialize view variables.
     */
    fun initializeView()

    /**
     * set mobile data layout to active.
     */
    fun setMobileDataToActive()

    /**
     * set gps layout to active
     */
    fun setGpsToActive()

    /**
     * set push layout to active
     */
    fun setPushToActive()


    /**
     * Raised on user taps. The fragment opens settings, requests permissions or navigates in
     * response.
     */
    interface IPermissionsViewListener {

        fun onMobileDataClicked()

        fun onGpsClicked()

        fun onPushClicked()

        fun onNextClicked()
    }

}
