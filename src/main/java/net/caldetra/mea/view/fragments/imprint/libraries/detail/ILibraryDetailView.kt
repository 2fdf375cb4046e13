/*
 * Contract letting a fragment fill a library detail view and receive its link and back clicks
 * through a listener.
 */
package net.caldetra.mea.view.fragments.imprint.libraries.detail

import net.caldetra.mea.view.fragments.imprint.libraries.parent.Library

interface ILibraryDetailView {
    var viewListener: ILibraryDetailViewListener?

    fun initializeView(isContainer: Boolean, library: Library)

    interface ILibraryDetailViewListener {
        fun onLinkClicked(link: String)
        fun onBackClicked()
    }
}
