/*
 * Holds filter selections in a singleton shared across fragments: tempItems is the pending edit,
 * and assigning activeItems calls filterListener.
 */
package net.caldetra.mea.view.fragments.exhibitors.filter.data

import java.util.ArrayList

object ExhibitorsFilterDataHolder {
    var tempItems: MutableList<ExhibitorsFilterData> = mutableListOf()
    var activeItems: MutableList<ExhibitorsFilterData> = ArrayList()
        set(value) {
            field = value
            filterListener?.onFilterChanged()
        }
    var filterListener: IFilter? = null

    interface IFilter{
        fun onFilterChanged()
    }
}
