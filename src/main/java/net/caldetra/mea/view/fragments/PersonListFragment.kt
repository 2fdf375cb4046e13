/*
 * Lists persons from PersonQueries as rows of PersonView, each opening a PersonsDetailsFragment by
 * the person's id. The title comes from the name set by whoever creates the screen.
 */
package net.caldetra.mea.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.view.customViews.PersonView

/** The persons of the convention (of one user group, unless the group id is -1); a tap opens a person. */
class PersonListFragment() : MeaFragment() {

    private var groupId = -1L
    private var name: String? = null

    /**
     * The group id is only a field, not an argument, so a fragment recreated through the empty
     * constructor lists group -1.
     */
    constructor(groupId: Long) : this() {
        this.groupId = groupId
    }

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        val persons = PersonQueries().getPersons(groupId)
        persons.forEachIndexed { index, person ->
            val row = inflater.inflate(R.layout.item_person, list, false) as PersonView
            // Blank parts are skipped: title "Dr.", first name "Ana" and a null last name give
            // "Dr. Ana".
            row.name = listOf(person.title, person.firstname, person.lastname).filter { !it.isNullOrBlank() }.joinToString(" ")
            row.imageUrl = person.thumbnailPath ?: ""
            row.primaryVisible = false
            row.secondaryVisible = false
            // Every row but the last shows a divider below it.
            row.dividerVisible = index < persons.size - 1
            row.setOnClickListener { mViewController.changeFragment(PersonsDetailsFragment(person.id), true, true) }
            list.addView(row)
        }
        return ScrollView(requireContext()).apply { addView(list) }
    }

    override fun onStart() {
        super.onStart()
        setTitle(name ?: "")
        // A "fromDashboard" argument of true shows the back button. False or missing arguments
        // show the menu button.
        if (arguments?.getBoolean("fromDashboard") == true) enableBackButton() else enableMenuButton()
    }
}
