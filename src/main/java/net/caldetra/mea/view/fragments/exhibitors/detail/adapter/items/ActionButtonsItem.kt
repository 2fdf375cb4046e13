/*
 * Builds the row of location, favourite and website buttons. Handlers are attached once, when the
 * view is created. Each click reaches the item's listener as one of the three click type strings.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.ActionButtonsItemView

class ActionButtonsItem(private val locationEnabled: Boolean, private val websiteEnabled: Boolean, var isFavorite: Boolean) : BaseExhibitorDetailItem<ActionButtonsItemView>(R.layout.item_exhibitor_action_buttons) {

    override val viewType = TYPE_ACTIONS
    override val itemId = 4L

    override fun onCreateView(view: ActionButtonsItemView) {
        view.locationEnabled = locationEnabled
        if (locationEnabled) {
            view.onLocationClicked {
                listener?.onItemClicked(CLICK_LOCATION)
            }
        }
        view.isFavorite = isFavorite
        view.onFavoriteClicked {
            // The new state is read from the view, not from the isFavorite field, which keeps its
            // constructor value. A view showing true flips to false, and the listener gets
            // CLICK_FAVORITE with false.
            val newFavoriteState = !view.isFavorite
            view.isFavorite = newFavoriteState
            listener?.onItemClicked(CLICK_FAVORITE, newFavoriteState)
        }
        view.websiteEnabled = websiteEnabled
        if (websiteEnabled) {
            view.onWebsiteClicked {
                listener?.onItemClicked(CLICK_WEBSITE)
            }
        }
        // On tablets the row spans all columns.
        view.useFullSpan = Utils.isTablet(Main.getContext())
    }

    /**
     * Nothing is refreshed on rebind, so the view keeps the state it was given at creation.
     */
    override fun onBindView(view: ActionButtonsItemView) {
    }

    companion object {
        const val CLICK_LOCATION = "exhibitorClick.location"
        const val CLICK_FAVORITE = "exhibitorClick.favorite"
        const val CLICK_WEBSITE = "exhibitorClick.website"
    }
}
