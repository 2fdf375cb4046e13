/*
 * Contract between the imprint details view and its host: the host sets a listener, then
 * initializes the view with a page ID.
 */
package net.caldetra.mea.view.fragments.imprint.details

import androidx.fragment.app.FragmentManager

interface IImprintDetailsView {

    var viewListener: IImprintDetailsViewListener?

    fun initializeView(fragmentManager: FragmentManager, pageId: Int)

    interface IImprintDetailsViewListener {
        fun onMeaBrandingClicked()
    }
}
