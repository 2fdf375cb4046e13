/*
 * Builds one text row for each person held by MatchmakingPageAdapter, in that order. Each row
 * shows title, first name and last name, with missing parts left out. The rows are created in code
 * and added to the layout's linear list; none are recycled, so every row stays in memory while the
 * view lives.
 */
package net.caldetra.mea.view.fragments.matchmaking.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.matchmaking.overview.MatchmakingPageAdapter

/** The persons that match the user, as the page adapter holds them: one row each. */
class MatchMakingListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_matchmaking_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.matchList)
        MatchmakingPageAdapter.getPersons().forEach { person ->
            val row = MeaRegularTextView(requireContext())
            row.text = listOfNotNull(person.title, person.firstname, person.lastname).joinToString(" ")
            row.setTextColor(MeaColor.getInstance().fontColor)
            // Padding is given in pixels: 24 above and 24 below each row.
            row.setPadding(0, 24, 0, 24)
            list.addView(row)
        }
    }
}
