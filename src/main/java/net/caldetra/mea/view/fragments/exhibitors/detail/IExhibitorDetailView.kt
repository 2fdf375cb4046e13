/*
 * Defines what an exhibitor detail view must provide: the detail items it shows, a listener that
 * receives clicks as a type string with optional data, and setup with two fragment managers.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail

import android.view.View

import androidx.fragment.app.FragmentManager

import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.BaseExhibitorDetailItem

interface IExhibitorDetailView {

    interface IExhibitorDetailViewListener {
        fun onItemClicked(type: String, data: Any? = null)
    }

    var exhibitorData: List<BaseExhibitorDetailItem<*>>
    var viewListener: IExhibitorDetailViewListener?
    var viewImpl: View?
    var viewInitialized: Boolean
    fun initializeView(fragmentManager: FragmentManager, childFragmentManager: FragmentManager)
    fun notifyDatasetChanged()
}
