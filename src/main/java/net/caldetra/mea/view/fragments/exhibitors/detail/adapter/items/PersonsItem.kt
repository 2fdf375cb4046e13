/*
 * Exhibitor-detail row listing contact persons. onCreateView gives the view the list and a click
 * handler that opens PersonsDetailsFragment for the tapped person, and nothing is set on bind.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.PersonsDetailsFragment
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.PersonsItemView

class PersonsItem(val persons: List<PersonData>) : BaseExhibitorDetailItem<PersonsItemView>(R.layout.item_exhibitor_persons) {

    override fun onCreateView(view: PersonsItemView) {
        with(view) {
            dividerVisible = !Utils.isTablet(Main.getContext())

            // The qualified this is required here, because inside with(view) a bare persons would
            // refer to the view's own property.
            persons = this@PersonsItem.persons
            onPersonClicked {
                ViewController.getInstance().changeFragment(PersonsDetailsFragment(it), true, true, false)
            }
        }
    }

    override val itemId: Long = 8

    override val viewType: Int = TYPE_PERSONS

    override fun onBindView(view: PersonsItemView) {

    }

    companion object {

    }
}
