package net.caldetra.mea.view.fragments.imprint.parent

import androidx.fragment.app.FragmentManager

interface IImprintView {
    /**
     * Setting this selects the tab at that pager position; it only works after initializeView has
     * run.
     */
    var tabSelection: Int
    fun initializeView(manager: FragmentManager, navigationTabs: List<Int>)

    interface IImprintViewListener {
        // pageId is the pager position, not the tab id from the navigation list.
        fun onPageSelected(pageId: Int, pageTitle: String)
    }

    /**
     * Set the callback that is notified when the current page changes
     */
    var viewListener : IImprintViewListener?
}
