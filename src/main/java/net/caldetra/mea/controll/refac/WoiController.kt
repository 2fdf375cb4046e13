package net.caldetra.mea.controll.refac

import android.widget.Toast
import net.caldetra.mea.Main
import net.caldetra.mea.controll.GamificationController
import net.caldetra.mea.database.customQueries.WoiQueries
import net.caldetra.mea.model.greenDao.WallOfIdea
import net.caldetra.mea.model.refac.woi.PostData
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey

/**
 * The walls of ideas of the current convention: who may post, comment and like on a wall (a
 * logged-in user, where the wall allows it), and the backend calls behind the wall screens.
 */
object WoiController {

    fun canPost(wall: WallOfIdea?): Boolean = wall != null && wall.postingEnabled && UserManager.isLoggedIn()

    fun canComment(wall: WallOfIdea?): Boolean = wall != null && wall.commentsEnabled && UserManager.isLoggedIn()

    fun canLike(wall: WallOfIdea?): Boolean = wall != null && wall.likesEnabled && UserManager.isLoggedIn()

    /** Stores the wall's feed (posts and comments), then calls [onDone], also when the fetch failed. */
    fun fetchFeed(wallId: Long, onDone: () -> Unit) {
        PCall(NetworkController.api.getWoiPosts(conventionId(), wallId)).enqueue({ entries ->
            WoiQueries.getInstance().storePosts(wallId, entries.map { it.dbEntity })
            onDone()
        }, { _, _, _ -> onDone() })
    }

    /**
     * Sends a post or comment; [onDone] gets its id and whether it is published (a moderated wall
     * holds it back). Points that it earns go to the gamification.
     */
    fun postContent(wallId: Long, post: PostData, onDone: (id: Long?, isPublished: Boolean) -> Unit) {
        PCall(NetworkController.api.postWoi(conventionId(), wallId, post)).enqueue({ response ->
            response.profile?.let { GamificationController.handleRankingProfile(it) }
            onDone(response.id, response.isPublished)
        }, { _, _, _ -> Toast.makeText(Main.getContext(), L[LKey.ALERT_MSG_BAD_REQUEST], Toast.LENGTH_SHORT).show() })
    }

    fun likePost(wallId: Long, postId: Long, onDone: (() -> Unit)?) {
        PCall(NetworkController.api.likeWoiPost(conventionId(), wallId, postId)).enqueue({ onDone?.invoke() }, { _, _, _ -> })
    }

    private fun conventionId(): String = GlobalPreferences.getInstance().currentConventionString
}
