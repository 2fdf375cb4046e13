/*
 * Shows an exhibitor's location and categories in a full-width item and turns a category click
 * into a filtered exhibitor list. Each section is shown or hidden from its own data. The click
 * handler replaces the current fragment with a new ExhibitorsFragment built from the category's
 * string form.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.model.greenDao.ExhibitorCategory
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.LocationAndCategoriesItemView

class LocationAndCategoriesItem(
    val categories: List<ExhibitorCategory>,
    val location: String?

): BaseExhibitorDetailItem<LocationAndCategoriesItemView>(R.layout.item_exhibitor_location_and_categories) {
    override fun onCreateView(view: LocationAndCategoriesItemView) {
        // An empty category list hides the section and leaves view.categories unset.
        if (categories.isNotEmpty()) {
            view.categoriesVisible = true
            view.categories = categories
        } else {
            view.categoriesVisible = false
        }
        // Null, empty or whitespace-only text such as "  " hides the location; otherwise the
        // location is shown and set.
        if (location == null || location.isBlank()) {
            view.locationVisible = false
        } else {
            view.locationVisible = true
            view.location = location
        }
        view.useFullSpan = true
        view.onCategoryClicked { category -> ViewController.getInstance().changeFragment(
            ExhibitorsFragment.newInstance(arrayOf(category.toString()), null, true, false), true, true) }
    }

    override fun onBindView(view: LocationAndCategoriesItemView) {
    }

    override val itemId: Long
        get() = 3

    override val viewType: Int
        get() = TYPE_LOCATION_AND_CATEGORIES

    companion object

}
