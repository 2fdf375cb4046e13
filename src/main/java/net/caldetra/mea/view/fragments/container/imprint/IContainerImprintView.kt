/*
 * Contract between the imprint container view and whoever drives it. The driver calls
 * initializeView, then one show method to choose the page, and gets user actions back through the
 * nested listener.
 */
package net.caldetra.mea.view.fragments.container.imprint

import androidx.fragment.app.FragmentManager

import net.caldetra.mea.view.fragments.imprint.libraries.parent.Library

interface IContainerImprintView {
    var viewListener: IContainerImprintViewListener?
    var fragmentManager: FragmentManager?

    fun initializeView(manager: FragmentManager)
    fun showImprint()
    fun showTerms()
    fun showPolicy()
    fun showLibraries(librariesList: List<Library>)

    interface IContainerImprintViewListener {
        fun onBackPressed()
        fun onMeaBrandingClicked()
        fun onLibraryClicked(library: Library)
    }
}
