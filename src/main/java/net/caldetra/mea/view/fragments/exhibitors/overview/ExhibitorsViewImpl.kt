/*
 * Two ways of filling the same slider layout. updateFilter draws the given active items as
 * selected chips next to the filter button. fillFilter hides the button and draws every item of
 * the scope, marked when the holder's active items contain it. Both report a tap to the listener
 * and then redraw all chips. Assigning adapter also installs it on the RecyclerView, whose layout
 * manager initializeView sets. hideFilter and showFilter toggle the filterBar view.
 */
package net.caldetra.mea.view.fragments.exhibitors.overview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.model.greenDao.GoodsGroups
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterData
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterDataHolder
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterItems
import net.caldetra.mea.view.fragments.exhibitors.overview.adapter.ExhibitorsRecyclerViewAdapter
import net.caldetra.mea.view.fragments.exhibitors.filter.data.FilterChip

/**
 * The exhibitor list with its filter bar above it: on phones the active filter items as a slider
 * (a tap removes one) and the button that opens the filter screen; on tablets every item of the
 * scope inline (a tap toggles it).
 */
class ExhibitorsViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IExhibitorsView {

    override var viewListener: IExhibitorsView.IExhibitorsViewListener? = null

    /**
     * The setter forwards the value to the RecyclerView, so the list changes as soon as an adapter
     * is assigned.
     */
    override var adapter: ExhibitorsRecyclerViewAdapter? = null
        set(value) {
            field = value
            findViewById<RecyclerView>(R.id.exhibitorsList).adapter = value
        }

    /**
     * Null until fillFilter runs; showInline draws nothing while it is null.
     */
    private var inlineItems: List<ExhibitorsFilterData>? = null

    override fun initializeView(manager: FragmentManager) {
        // The RecyclerView lays out no items without a layout manager.
        findViewById<RecyclerView>(R.id.exhibitorsList).layoutManager = LinearLayoutManager(context)
        val button = findViewById<MeaButton>(R.id.filterButton)
        button.text = L.get(LKey.SCHEDULE_LBL_FILTER)
        button.setOnClickListener { viewListener?.onFilterButtonClicked() }
    }

    override fun updateFilter(filterDataList: List<ExhibitorsFilterData>) {
        val slider = findViewById<LinearLayout>(R.id.filterSlider)
        slider.removeAllViews()
        // toList copies the input, so the loop is unaffected when the listener changes the list it
        // was given, such as the holder's active items.
        for (item in filterDataList.toList()) {
            // After a removal the slider is redrawn from the holder's active items, not from the
            // list passed in.
            slider.addView(FilterChip.create(context, item, true) { viewListener?.onItemRemovedFromSlider(it); updateFilter(ExhibitorsFilterDataHolder.activeItems) })
        }
    }

    override fun fillFilter(categories: List<ExhibitorCategory>, goodGroups: List<GoodsGroups>) {
        // In inline mode all items are shown in the bar itself, and the button to the filter
        // screen is hidden.
        findViewById<View>(R.id.filterButton).visibility = View.GONE
        inlineItems = ExhibitorsFilterItems.build(categories, goodGroups)
        showInline()
    }

    private fun showInline() {
        val slider = findViewById<LinearLayout>(R.id.filterSlider)
        slider.removeAllViews()
        // If no items have been built, the slider is left cleared and empty.
        for (item in inlineItems ?: return) {
            slider.addView(FilterChip.create(context, item, ExhibitorsFilterDataHolder.activeItems.contains(item)) {
                viewListener?.onFilterClicked(it)
                showInline()
            })
        }
    }

    override fun hideFilter() {
        findViewById<View>(R.id.filterBar).visibility = View.GONE
    }

    override fun showFilter() {
        findViewById<View>(R.id.filterBar).visibility = View.VISIBLE
    }
}
