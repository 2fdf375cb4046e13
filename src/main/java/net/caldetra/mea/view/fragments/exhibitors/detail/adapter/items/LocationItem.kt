/*
 * Exhibitor-detail row that shows the exhibitor's room with a location icon and a localized label.
 * Every value is set once in onCreateView and onBindView does nothing, so a changed room needs a
 * new item.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.IconInfoItemView
import net.caldetra.mea.view.iconFont.EIcon

class LocationItem(val room: String) : BaseExhibitorDetailItem<IconInfoItemView>(R.layout.item_icon_info) {

    override fun onCreateView(view: IconInfoItemView) {
        with(view) {
            iconFont = EIcon.LOCATION
            title = L.get(LKey.EXHIBITOR_LBL_DEEPLINK)
            text = room
            // On tablets the row is flagged to use the full span.
            useFullSpan = Utils.isTablet(Main.getContext())
        }
    }

    override val itemId: Long = 1

    override val viewType: Int = TYPE_LOCATION

    override fun onBindView(view: IconInfoItemView) {

    }

    companion object {

    }
}
