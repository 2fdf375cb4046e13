/*
 * Interface between ProfileOverviewFragment and its view: the fragment sets the name, image path
 * and ticket state and then initializes the view, and the listener reports taps on each sub page.
 */
package net.caldetra.mea.view.fragments.profile.overview

import androidx.fragment.app.FragmentManager

interface IProfileOverviewView {

    var userName:String
    var userImagePath: String?
    var userTicketAvailable: Boolean
    var viewListener: IProfileOverviewViewListener?


    interface IProfileOverviewViewListener {
        fun onBadgeClicked()
        fun onProfileClicked()
        fun onTagsClicked()
        fun onCredentialsClicked()
        fun onPrivacyClicked()
        fun onTicketClicked()
    }

    fun initializeView(manager: FragmentManager)

}
