/*
 * Contract between ExhibitorsFragment and its view. The fragment sets adapter and viewListener,
 * calls initializeView, then fills the filter with updateFilter on phones or fillFilter on
 * tablets, and hides or shows it around search.
 */
package net.caldetra.mea.view.fragments.exhibitors.overview

import androidx.fragment.app.FragmentManager

import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.model.greenDao.GoodsGroups
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterData
import net.caldetra.mea.view.fragments.exhibitors.overview.adapter.ExhibitorsRecyclerViewAdapter

interface IExhibitorsView {

    fun initializeView(manager: FragmentManager)

    var adapter: ExhibitorsRecyclerViewAdapter?

    var viewListener: IExhibitorsViewListener?

    fun updateFilter(filterDataList: List<ExhibitorsFilterData>)

    fun fillFilter(categories: List<ExhibitorCategory>, goodGroups: List<GoodsGroups>)

    fun hideFilter()

    fun showFilter()

    /**
     * Reports filter button, filter toggle and slider removal back to the fragment.
     */
    interface IExhibitorsViewListener {
        fun onFilterButtonClicked()

        fun onFilterClicked(filterItem: ExhibitorsFilterData)

        fun onItemRemovedFromSlider(filterData: ExhibitorsFilterData)
    }
}
