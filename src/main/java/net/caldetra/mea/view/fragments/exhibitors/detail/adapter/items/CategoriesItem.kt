/*
 * Shows the exhibitor's categories under a localized title and a price-tag icon. All values are
 * set once, when the view is created, and nothing changes on bind.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.CategoriesItemView
import net.caldetra.mea.view.iconFont.EIcon

class CategoriesItem(val categories: List<ExhibitorCategory>) : BaseExhibitorDetailItem<CategoriesItemView>(R.layout.item_exhibitor_categories) {

    override val viewType = TYPE_CATEGORIES
    override val itemId = 2L

    override fun onCreateView(view: CategoriesItemView) {
        view.iconFont = EIcon.PRICE_TAG
        view.title = L.get(LKey.ED_LBL_CATEGORY)
        view.categories = categories
        // On tablets the row spans all columns.
        view.useFullSpan = Utils.isTablet(Main.getContext())
        view.onCategoryClicked { }
    }

    override fun onBindView(view: CategoriesItemView) { }

	companion object
}
