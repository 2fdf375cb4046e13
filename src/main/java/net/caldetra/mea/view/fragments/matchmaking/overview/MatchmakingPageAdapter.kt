/*
 * Builds the pages of a matchmaking view pager. Each string in the page list picks both the
 * fragment and the tab title for its position, and the page count is the size of that list. The
 * "mmList" key gets a list fragment and a title with a match count. Every other key gets a bubble
 * fragment built from the group ids. The persons sit in the companion object, so all instances and
 * callers of getPersons share one list.
 */
package net.caldetra.mea.view.fragments.matchmaking.overview

import androidx.fragment.app.FragmentPagerAdapter

import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.matchmaking.bubble.MatchMakingBubbleFragment
import net.caldetra.mea.view.fragments.matchmaking.list.MatchMakingListFragment

class MatchmakingPageAdapter(pages: List<String>, persons: List<Person>, groupIds: Array<String>, fm: androidx.fragment.app.FragmentManager) : FragmentPagerAdapter(fm) {
    private var mTabbedNavigation: List<String> = ArrayList()
    private val groupIds: Array<String>

    init {
        this.mTabbedNavigation = pages
        // Building any adapter replaces the shared list for every reader of getPersons.
        personList = persons
        this.groupIds = groupIds
    }


    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        val fragment: androidx.fragment.app.Fragment

        // Only an exact "mmList" gives the list. "mmTag" and any unknown key get the bubble
        // fragment, although getPageTitle returns an empty title for unknown keys.
        if (mTabbedNavigation[position] == "mmList") {
            fragment = MatchMakingListFragment()
        } else {
            fragment = MatchMakingBubbleFragment.newInstance(groupIds)
        }

        return fragment

    }

    override fun getCount(): Int {
        return mTabbedNavigation.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // With 3 persons in the shared list, the "mmList" tab reads the matches label followed by
        // " (3)".
        when (mTabbedNavigation[position]) {
            "mmList" -> return L.get(LKey.MATCHMAKING_LBL_MATCHES) + " (" + personList.size + ")"
            "mmTag" -> return L.get(LKey.MATCHMAKING_LBL_DISTRIBUTION)
            else -> return ""
        }
    }

    companion object {

        /**
         * Starts empty and keeps the last list set by any adapter's init.
         */
        var personList: List<Person> = ArrayList()

        fun getPersons(): List<Person> {
            return personList
        }
    }
}
