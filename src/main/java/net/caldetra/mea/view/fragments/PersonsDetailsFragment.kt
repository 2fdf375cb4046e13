/*
 * Loads a person and their profile for the current convention from the greenDAO session, then
 * lists the person's name and the profile's exhibitor as lines of text. The name is worked out in
 * onCreateView and used as the title in onStart, which runs later.
 */
package net.caldetra.mea.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * A person: "title first last" as the title and first line, then the exhibitor (company) the
 * person stands for in the current convention.
 */
class PersonsDetailsFragment() : MeaFragment() {

    /**
     * Set only by the constructor and not kept in arguments, so a recreated fragment does not know
     * the person.
     */
    private var personId = ""
    private var name: String? = null

    constructor(personId: String) : this() {
        this.personId = personId
    }

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        // 16 dp turned into pixels: at density 2.0 the padding is 32 px on each side.
        val padding = resources.displayMetrics.density.times(16).toInt()
        layout.setPadding(padding, padding, padding, padding)
        val session = DatabaseController.getDaoSession()
        val person = session.personDao.load(personId)
        val lines = mutableListOf<String?>()
        if (person != null) {
            // This name becomes the title in onStart. If the person is missing, it stays null.
            name = listOf(person.title, person.firstname, person.lastname).filter { Utils.hasContent(it) }.joinToString(" ")
            lines.add(name)
            // Looks for the profile linking this person to the current convention; only the first
            // match counts.
            val profile = session.conventionProfileDao.queryBuilder()
                    .where(ConventionProfileDao.Properties.Person_id.eq(personId),
                            ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString))
                    .list().firstOrNull()
            // exhibitor_id is stored as text: a missing or non-numeric value gives no company
            // line.
            val exhibitorId = profile?.exhibitor_id?.toLongOrNull()
            // An exhibitor that is not found adds null, which the filter below drops.
            if (exhibitorId != null) lines.add(session.exhibitorDao.load(exhibitorId)?.name)
        }
        for (line in lines.filterNotNull()) {
            val text = MeaRegularTextView(requireContext())
            text.text = line
            layout.addView(text)
        }
        return layout
    }

    override fun onStart() {
        super.onStart()
        setTitle(name)
        enableBackButton()
    }
}
