/*
 * fillFilter builds the item list and draws one chip per item. A chip is marked when the holder's
 * pending picks contain its item. A tap reports the item to the listener and then redraws every
 * chip, so the marks follow whatever the listener changed in the holder.
 */
package net.caldetra.mea.view.fragments.exhibitors.filter

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.FragmentManager
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.model.greenDao.GoodsGroups
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterData
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterDataHolder
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterItems
import net.caldetra.mea.view.fragments.exhibitors.filter.data.FilterChip

/**
 * The filter screen: favourites, the categories and the goods groups, one row each, marked while
 * picked (the pending picks in ExhibitorsFilterDataHolder.tempItems).
 */
class ExhibitorsFilterViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr), IExhibitorsFilterView {

    override var viewListener: IExhibitorsFilterView.IExhibitorsFilterViewListener? = null

    private var items: List<ExhibitorsFilterData> = emptyList()

    /**
     * Nothing is set up here; chips appear only after fillFilter.
     */
    override fun initializeView(manager: FragmentManager) {
    }

    override fun fillFilter(categories: MutableList<out ExhibitorCategory>, goodGroups: MutableList<out GoodsGroups>) {
        // Kept so that taps can redraw without the source lists.
        items = ExhibitorsFilterItems.build(categories, goodGroups)
        showItems()
    }

    private fun showItems() {
        val container = findViewById<LinearLayout>(R.id.filterItems)
        container.removeAllViews()
        for (item in items) {
            // Each redraw makes new chips for all items, and a chip's mark depends on contains,
            // which compares the items by equality.
            container.addView(FilterChip.create(context, item, ExhibitorsFilterDataHolder.tempItems.contains(item)) {
                viewListener?.onFilterClicked(it)
                showItems()
            })
        }
    }
}
