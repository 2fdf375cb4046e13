/*
 * Finds the persons who match the user at the current convention and shows them in a two-page
 * pager: the match list and the tag distribution. A match is another person whose "ownTag" name is
 * among the user's "searchTag" names. For example, a user searching for Kotlin matches person 5,
 * who offers Kotlin. With no stored profile myId is null, so only rows without a person count as
 * the user's. Matches are sorted by last name.
 */
package net.caldetra.mea.view.fragments.matchmaking.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.TagDao
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.view.fragments.MeaFragment

/**
 * The matchmaking of a convention: the persons who offer a topic the user looks for ("mmList")
 * and the distribution of the offered topics ("mmTag").
 */
class MatchmakingOverviewFragment : MeaFragment() {

    private var name = "matchmaking"

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_matchmaking_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val conventionId = mGlobalPreferences.currentConventionLong
        val myId = UserPreferences.getProfile()?.personId
        val tags = mDaoSession.tagDao.queryBuilder().where(TagDao.Properties.Convention_id.eq(conventionId)).list()
        val searched = tags.filter { it.person_id == myId && it.type == "searchTag" }.map { it.name }.toSet()
        val matchIds = tags.filter { it.person_id != myId && it.type == "ownTag" && it.name in searched }.map { it.person_id }.toSet()
        val persons = mDaoSession.personDao.loadAll().filter { it.id in matchIds }.sortedBy { it.lastname }
        // The distribution page is limited to rows of the "ownTag" type.
        view.findViewById<ViewPager>(R.id.matchmakingPager).adapter =
                MatchmakingPageAdapter(listOf("mmList", "mmTag"), persons, arrayOf("ownTag"), childFragmentManager)
    }

    override fun onStart() {
        super.onStart()
        // An empty name falls back to "Matchmaking" as the title.
        setTitle(name.ifEmpty { "Matchmaking" })
        enableMenuButton()
    }
}
