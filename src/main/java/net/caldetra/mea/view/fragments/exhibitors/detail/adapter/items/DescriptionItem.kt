/*
 * Shows an exhibitor description as a text item with a headline. Each bind turns the headline on
 * and sets it to a localized description label. It fills the HTML text from Utils.prepareContent
 * applied to the description and id.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.TextItemView

class DescriptionItem(
    val description: String,
    val id: Long
) : BaseExhibitorDetailItem<TextItemView>(R.layout.item_exhibitor_text) {

    override val itemId: Long
        get() = 11

    override fun onBindView(view: TextItemView) {
        view.showHeadline = true
        view.headline = L.get(LKey.EXHIBITOR_LBL_DESCRIPTION)
        view.htmlText = Utils.prepareContent(description, id)
    }

    override val viewType: Int
        get() = TYPE_SINGLE_DESCR

    companion object

}
