/*
 * Shows an exhibitor's address, plus a location when coordinates are set. The fields are read only
 * once, when the view is created.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.AddressItemView

class AddressItem : BaseExhibitorDetailItem<AddressItemView>(R.layout.item_exhibitor_address) {

    override val viewType = TYPE_ADRESS
    override val itemId = 9L

    var address = ""
    var exhibitorId = 0L
    var lat = .0
    var lng = .0

    override fun onCreateView(view: AddressItemView) {
        // The divider shows on phones only.
        view.dividerVisible = !Utils.isTablet(Main.getContext())
        view.setAddress(address, exhibitorId)
        // A zero in either coordinate skips the location; for example, lat 0.0 with lng 12.5 shows
        // none.
        if(lat != .0 && lng != .0) {
            view.setLocation(lat, lng)
        }
    }

    override fun onBindView(view: AddressItemView) {}

	companion object
}
