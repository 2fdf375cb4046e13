package net.caldetra.mea.view.fragments.exhibitors.filter.data

import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.model.greenDao.GoodsGroups
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.exhibitors.filter.ExhibitorsFilterFragment

/**
 * The filter items offered for a scope: favourites, then each category, then each goods group.
 * They equal the items the holder keeps, so a toggle finds them.
 */
object ExhibitorsFilterItems {

    fun favorite() = ExhibitorsFilterData("\ueb3c", "", L.get(LKey.PERSONS_LBL_FAVORITES), ExhibitorsFilterFragment.EType.FAVORITE, null)

    fun build(categories: List<ExhibitorCategory>, goodsGroups: List<GoodsGroups>): List<ExhibitorsFilterData> {
        val items = mutableListOf(favorite())
        categories.mapTo(items) { ExhibitorsFilterData("", it.color ?: "", it.name ?: "", ExhibitorsFilterFragment.EType.CATEGORY, it.id) }
        goodsGroups.mapTo(items) { ExhibitorsFilterData("", "", it.name ?: "", ExhibitorsFilterFragment.EType.GOODSGROUPS, it.id) }
        return items
    }
}
