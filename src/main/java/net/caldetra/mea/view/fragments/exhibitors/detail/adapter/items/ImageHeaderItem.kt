/*
 * Shows the header image and title, spanning the full row on tablets. The image and title are set
 * in onCreateView, while each onBindView copies the current favoriteEnabled flag to the view.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.ImageHeaderItemView

class ImageHeaderItem (
    val imageUrl: String?,
    val title: String

) : BaseExhibitorDetailItem<ImageHeaderItemView>(R.layout.item_image_header) {
    /**
     * Defaults to false; it is read on every bind, not at view creation.
     */
    var favoriteEnabled: Boolean = false

    override fun onCreateView(view: ImageHeaderItemView) {
        view.imageUrl = imageUrl
        view.text = title
        view.useFullSpan = Utils.isTablet(Main.getContext())
    }

    override val itemId: Long
        get() = 0

    override val viewType: Int
        get() = TYPE_IMAGE_HEADER

    override fun onBindView(view: ImageHeaderItemView) {
        view.favoriteEnabled = favoriteEnabled
    }

    companion object
}
