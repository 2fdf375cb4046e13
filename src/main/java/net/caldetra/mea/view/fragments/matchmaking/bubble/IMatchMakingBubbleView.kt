package net.caldetra.mea.view.fragments.matchmaking.bubble

import android.view.View
import net.caldetra.mea.model.greenDao.Tag

/** The tag bubbles of the matchmaking: one bubble per tag, sized by how many persons have it. */
interface IMatchMakingBubbleView {
    var viewListener: MatchMakingBubbleViewListener?
    var viewImpl: View

    fun initializeView()
    fun onResume()
    fun onPause()
    fun setTags(tags: HashMap<Tag, Long>, maxCounter: Long)

    interface MatchMakingBubbleViewListener {
        fun onTagSelected(tagId: Long)
    }
}
