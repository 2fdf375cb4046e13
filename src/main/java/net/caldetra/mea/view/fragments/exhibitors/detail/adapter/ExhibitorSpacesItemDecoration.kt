/*
 * Adds equal padding on all four sides of detail rows. Header, location, categories, combined
 * location-and-categories and action rows get none. It reads its own item list, which has to be
 * assigned here separately from the adapter's.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.BaseExhibitorDetailItem

class ExhibitorSpacesItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {

    /**
     * This is integer halving: a space of 9 gives 4 on each side, and 8 between two padded
     * neighbours.
     */
    private val halfSpace = space / 2
    var items: List<BaseExhibitorDetailItem<*>>? = null

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        // Looks up the item by adapter position and asserts a non-null view type, so items must be
        // set before layout runs.
        val itemType = items?.get(childAdapterPosition)?.viewType!!
        if (checkItemForPadding(itemType)) {
            outRect.top = halfSpace
            outRect.bottom = halfSpace
            outRect.left = halfSpace
            outRect.right = halfSpace
        }
    }

    private fun checkItemForPadding(itemType: Int) =
        when (itemType) {
            BaseExhibitorDetailItem.TYPE_IMAGE_HEADER,
            BaseExhibitorDetailItem.TYPE_LOCATION,
            BaseExhibitorDetailItem.TYPE_CATEGORIES,
            BaseExhibitorDetailItem.TYPE_LOCATION_AND_CATEGORIES,
            BaseExhibitorDetailItem.TYPE_ACTIONS -> false
            else -> true
        }
}
