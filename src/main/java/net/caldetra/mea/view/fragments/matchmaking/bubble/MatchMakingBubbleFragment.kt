/*
 * Loads the current convention's tag rows whose type is one of the argument's group ids, merges
 * them by name and counts the distinct persons for each name. The same map feeds the bubble view,
 * scaled against the largest count, and the list adapter. Choosing a tag in either one fills a
 * text view with the names of the persons who have it. tagRows keeps the loaded rows, so these
 * lookups need no new query.
 */
package net.caldetra.mea.view.fragments.matchmaking.bubble

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.Tag
import net.caldetra.mea.model.greenDao.TagDao
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.matchmaking.bubble.adapter.TagDistributionAdapter

/**
 * The distribution of the convention's tags of the given groups (tag types): a bubble and a list
 * row per tag name with the number of persons who have it. Choosing one shows those persons.
 */
class MatchMakingBubbleFragment : Fragment() {

    private var bubbleView: IMatchMakingBubbleView? = null
    /**
     * Filled in onViewCreated; before then a selection finds no rows.
     */
    private var tagRows: List<Tag> = emptyList()

    companion object {
        private const val GROUP_IDS = "groupIds"

        @JvmStatic
        fun newInstance(groupIds: Array<String>): MatchMakingBubbleFragment {
            return MatchMakingBubbleFragment().apply {
                arguments = Bundle().apply { putStringArray(GROUP_IDS, groupIds) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_matchmaking_bubble, container, false)
        bubbleView = view as MatchMakingBubbleViewImpl
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val groups = requireArguments().getStringArray(GROUP_IDS)?.toList() ?: emptyList()
        tagRows = DatabaseController.getDaoSession().tagDao.queryBuilder()
                .where(TagDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong),
                        TagDao.Properties.Type.`in`(groups))
                .list()
        // one tag per name, counted by the persons who have it
        val tags = HashMap<Tag, Long>()
        // The first row of each name stands for the tag, and a person is counted once even with
        // several rows. For example, rows (Kotlin, 1), (Kotlin, 1) and (Kotlin, 2) give Kotlin the
        // count 2.
        tagRows.groupBy { it.name }.values.forEach { rows -> tags[rows.first()] = rows.map { it.person_id }.distinct().size.toLong() }

        bubbleView?.viewListener = object : IMatchMakingBubbleView.MatchMakingBubbleViewListener {
            override fun onTagSelected(tagId: Long) {
                // The bubble reports the id of the name's first row, which is mapped back to the
                // name. An id not in tagRows gives a null name.
                showPersonsWith(tagRows.firstOrNull { it.id == tagId }?.name)
            }
        }
        bubbleView?.initializeView()
        // An empty map gives a maximum of 0.
        bubbleView?.setTags(tags, tags.values.maxOrNull() ?: 0L)

        val distribution = TagDistributionAdapter(requireContext())
        distribution.tagsMap = tags
        distribution.onItemClicked { tag -> showPersonsWith(tag.name) }
        view.findViewById<RecyclerView>(R.id.tagDistributionList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = distribution
        }
    }

    override fun onResume() {
        super.onResume()
        bubbleView?.onResume()
    }

    override fun onPause() {
        // The bubble view is paused before the fragment's own pause, the reverse of the order in
        // onResume.
        bubbleView?.onPause()
        super.onPause()
    }

    private fun showPersonsWith(tagName: String?) {
        val personIds = tagRows.filter { it.name == tagName }.map { it.person_id }.distinct()
        // All persons are loaded and filtered in memory, and the names are listed one per line
        // with missing parts left out.
        val persons = DatabaseController.getDaoSession().personDao.loadAll().filter { it.id in personIds }
        requireView().findViewById<MeaRegularTextView>(R.id.tagPersons).text =
                persons.joinToString("\n") { listOfNotNull(it.firstname, it.lastname).joinToString(" ") }
    }
}
