/*
 * The fragment fills the badge view through this contract: it sets the values, then calls
 * initializeView to render them.
 */
package net.caldetra.mea.view.fragments.profile.badge

import androidx.fragment.app.FragmentManager

interface IBadgeView {

    var viewListener: IBadgeViewListener?
    var userImage: String?
    var userName: String?
    var personId: String?
    var primaryFieldValue: String?
    var secondaryFieldValue: String?

    fun initializeView(manager: FragmentManager)

    interface IBadgeViewListener {}
}
