/*
 * Sets the contract between ContainerFragment and its view: the fragment drives the view through
 * these members, and the view reports user actions back through IContainerViewListener.
 */
package net.caldetra.mea.view.fragments.container

interface IContainerView {
    var viewListener: IContainerViewListener?

    fun initializeView()

    fun setFilterConstraint(constraint: String)

    fun notifyDataSetChanged()

    var isRefreshing: Boolean

    interface IContainerViewListener {
        fun onEventCodeClicked()

        fun onScannerClicked()

        /**
         * Returns whether a refresh was started in response to the swipe.
         */
        fun onSwipeRefresh(): Boolean

        fun onMoreItemClicked(pageId: Int)

        fun onSearchQueryChanged(text: String)
    }
}
