package net.caldetra.mea.view.fragments.exhibitors.filter.data

import net.caldetra.mea.view.fragments.exhibitors.filter.ExhibitorsFilterFragment

/**
 * data class holding the filter data
 */
data class ExhibitorsFilterData(
        val icon: String,
        val color: String,
        val name: String,
        val type: ExhibitorsFilterFragment.EType,
        val id: Long?
)
