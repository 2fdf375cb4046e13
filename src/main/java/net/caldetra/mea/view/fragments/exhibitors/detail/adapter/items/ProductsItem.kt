/*
 * Exhibitor-detail text row showing the exhibitor's products under a localized goods headline.
 * Unlike the other items, its content is applied in onBindView rather than onCreateView.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.TextItemView

class ProductsItem(val products: String) : BaseExhibitorDetailItem<TextItemView>(R.layout.item_exhibitor_text) {

    override fun onBindView(view: TextItemView) {
        with(view) {
            showHeadline = true
            headline = L.get(LKey.EXHIBITOR_LBL_GOODS)
            text = products
        }
    }

    /**
     * The fixed id 12 is shared by every ProductsItem instance.
     */
    override val itemId: Long = 12

    override val viewType: Int = TYPE_SINGLE_PRODUCTS

    companion object {

    }
}
