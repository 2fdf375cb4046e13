/*
 * Contract between the filter fragment and its view. The fragment hands the view a FragmentManager
 * and then the category and goods group lists to show. It gets reset, accept and per-item click
 * events back through viewListener.
 */
package net.caldetra.mea.view.fragments.exhibitors.filter

import androidx.fragment.app.FragmentManager

import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.model.greenDao.GoodsGroups
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterData

interface IExhibitorsFilterView {

    fun initializeView(manager: FragmentManager)
    fun fillFilter(categories: MutableList<out ExhibitorCategory>, goodGroups: MutableList<out GoodsGroups>)
    var viewListener: IExhibitorsFilterViewListener?

    interface IExhibitorsFilterViewListener {
        fun onResetFilterClicked()
        fun onAcceptFilterClicked()
        fun onFilterClicked(filterItem : ExhibitorsFilterData)
    }
}
