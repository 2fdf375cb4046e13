/*
 * Keeps the signed-in user's score and rank in line with ranking results for the current
 * convention. Listeners track the current user and convention: the user listener is registered
 * once in init, and the convention listener is re-registered on each handleRankingProfile call.
 * Results that no longer match the current user or convention are dropped. handleRankingProfile
 * requests notifications on a first award, then runs updateScoreAndRank off the main thread. That
 * method writes the stored profile and the matching convention profile row, and refreshes the main
 * menu on the UI thread if either value changed.
 */
package net.caldetra.mea.controll

import android.os.Looper
import androidx.annotation.WorkerThread
import net.caldetra.mea.controll.refac.NotificationController
import net.caldetra.mea.interfaces.ConventionListener
import net.caldetra.mea.interfaces.UserListener
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.model.refac.scanner.RankingProfile
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.view.activities.BasicActivity
import net.caldetra.mea.view.fragments.MainMenuFragment

object GamificationController {

    private val TAG = GamificationController::class.java.simpleName

    private val userListener: UserListener
    private val conventionStateListener: ConventionListener.ConventionState

    internal var currentConventionId: Long? = GlobalPreferences.getInstance().currentConventionLong
    /**
     * Empty when logged out, so a later login reaches this field only through userHasChanged.
     */
    private var currentUserId: String? = if (UserManager.isLoggedIn()) {
        UserPreferences.getProfile()!!.personId
    } else {
        ""
    }

    init {
        userListener = object : UserListener {
            override fun userHasChanged(oldUser: String, newUser: String) {
                Log.e(TAG,"userHasChanged")
                currentUserId  = newUser
            }

            override fun profileGroupsUpdated() {

            }

            override fun profileUpdated(profile: Profile) {

            }
        }

        conventionStateListener = object : ConventionListener.ConventionState {
            override fun onConventionStateChanged(oldConventionId: Long?, newConventionId: Long?) {
                Log.e(TAG,"onConventionStateChanged")
                currentConventionId = newConventionId
            }
        }
        // Only the user listener is attached here; the convention listener is attached in
        // handleRankingProfile.
        UserManager.addUserListener(userListener)
    }

    fun handleRankingProfile(rankingProfile: RankingProfile?) {
        // Removing before adding means the listener is attached only once handleRankingProfile has
        // run at least once.
        ConventionController.removeConventionStateListener(conventionStateListener)
        ConventionController.addConventionStateListener(conventionStateListener)
        if (rankingProfile?.conventionId != null && UserManager.isLoggedIn()) {
            // A null flag throws here, because the null check above covers only conventionId.
            if (rankingProfile.firstGamificationPoints!!) {
                sendNotificationRequest()
            }
            // the database update must not run on the main thread
            if (Thread.currentThread().id == Looper.getMainLooper().getThread().getId()) {
                // Each main-thread call starts a new thread; calls from any other thread run the
                // update synchronously.
                Thread {
                    updateScoreAndRank(rankingProfile.score!!, rankingProfile.rank!!, rankingProfile.personId!!, rankingProfile.conventionId!!)
                }.start()
            } else {
                updateScoreAndRank(rankingProfile.score!!, rankingProfile.rank!!, rankingProfile.personId!!, rankingProfile.conventionId!!)
            }
        }
    }

    @WorkerThread
    internal fun updateScoreAndRank(score: Int, rank: Int, personId: String, conventionId: Long) {
        val currentActivity: BasicActivity?
        val oldScore: Int
        val oldRank: Int
        val profile: Profile?

        if (UserManager.isLoggedIn() && UserPreferences.getProfile()!!.personId == currentUserId &&
                GlobalPreferences.getInstance().isRankingEnabled && currentConventionId != null &&
                currentConventionId == conventionId) {

            // Reached only when the logged-in user is still the last reported one, ranking is
            // enabled and the result is for the current convention; otherwise the result is
            // dropped silently.
            val daoSession = DatabaseController.getDaoSession()
            val conventionProfileDao = daoSession.conventionProfileDao

            profile = UserPreferences.getProfile()

            if (profile != null) {
                // The old values are kept so the menu can show the change, for example a score
                // going from 40 to 55.
                oldScore = profile.memberPoints
                oldRank = profile.memberRank

                profile.memberPoints = score
                profile.memberRank = rank
                UserPreferences.setProfile(profile)

                val conventionProfileQuery = conventionProfileDao.queryBuilder()
                        .where(ConventionProfileDao.Properties.Person_id.eq(personId),
                                ConventionProfileDao.Properties.Convention_id.eq(conventionId))
                // With no matching row, only the stored profile is updated and the database is
                // left unchanged.
                val conventionProfile = conventionProfileQuery.unique()

                if (conventionProfile != null) {
                    conventionProfile.score = score
                    conventionProfile.rank = rank
                    conventionProfileDao.update(conventionProfile)
                }

                currentActivity = Controller.getInstance().currentActivity
                // Skips the UI refresh when nothing changed, or when the activity is destroyed or
                // has saved its state.
                if (currentActivity != null && !currentActivity.isDestroyed() &&
                        !currentActivity.isActivityStateIsSaved() &&
                        (oldScore != score || oldRank != rank)) {

                    currentActivity.runOnUiThread { MainMenuFragment.getInstance().updateGamification(oldScore, oldRank) }
                }
            }
        }

    }

    private fun sendNotificationRequest() {
        Log.e(TAG, "send notification request get for gamification ")
        // Fetches for the current convention with empty success and error callbacks, so the
        // outcome is ignored here.
        NotificationController.fetchNotifications(GlobalPreferences.getInstance().currentConventionString, {}, {})
    }

}
