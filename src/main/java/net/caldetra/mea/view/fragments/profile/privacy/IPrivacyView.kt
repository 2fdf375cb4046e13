/*
 * Contract for the privacy screen: the fragment fills the flags and listener, then calls
 * initializeView, and the view reports taps back through the nested listener.
 */
package net.caldetra.mea.view.fragments.profile.privacy

import androidx.fragment.app.FragmentManager

public interface IPrivacyView {
    var emailFlag: Boolean
    var chatFlag: Boolean
    var visible: Boolean
    var isSpeaker: Boolean
    var isExhibitor: Boolean
    var fromProfile: Boolean
    var viewListener: IPrivacyViewListener?
    fun initializeView(manager: FragmentManager)

    interface IPrivacyViewListener {
        fun onNextClicked(emailFlag: Boolean, chatFlag: Boolean, visible: Boolean)
        fun personalInfoButtonClicked()
    }


}
