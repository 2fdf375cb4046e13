/*
 * Fills the dashboard layout with tiles that a TileCreator builds from the current convention's
 * dashboard items. buildTiles is the one rebuild path: it kills the previous creator's runnables,
 * clears the layout and makes a fresh creator, so only the newest tiles keep timers. It runs on
 * start, on each UpdateManager update and after notifications are fetched. The creator's runnables
 * are resumed on resume, paused on pause and killed on stop.
 */
package net.caldetra.mea.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.manager.UpdateManager
import net.caldetra.mea.controll.refac.NotificationController
import net.caldetra.mea.model.greenDao.DashboardItemsDao
import net.caldetra.mea.model.greenDao.FullScreenAdsDao
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.TileCreator
import net.caldetra.mea.view.fragments.fullscreenAds.FullScreenAdsFragment

/**
 * The start screen of a convention: its dashboard tiles in the order of their positions, built
 * anew when the convention's data or the user's notifications arrive. The tiles' timers run
 * while the screen is shown.
 */
class DashboardFragment : MeaFragment() {

    /**
     * The default name; setName turns null into an empty string.
     */
    private var name = "dashboard"
    private var tileCreator: TileCreator? = null
    /**
     * Kept in a field so that removeUpdateListener gets the same lambda that was added.
     */
    private val updateListener: () -> Unit = { buildTiles() }

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_dashboard, container, false)

    override fun onStart() {
        super.onStart()
        // Without a current convention, or without a stored row for it, the title is empty.
        val convention = mGlobalPreferences.currentConventionLong?.let { DatabaseController.getDaoSession().conventionDao.load(it) }
        setTitle(convention?.name ?: "")
        enableMenuButton()
        mPiwikTracker.trackScreenView("dashboard", null, mActivity.applicationContext)
        // the convention's full-screen ad, at most once per interval
        val conventionId = mGlobalPreferences.currentConventionLong
        // The ad opens only when a convention is chosen, the preference reports the timer as over,
        // and at least one ad is stored for that convention.
        if (conventionId != null && mGlobalPreferences.isFullscreenAdsTimerOver &&
                mDaoSession.fullScreenAdsDao.queryBuilder().where(FullScreenAdsDao.Properties.Convention_id.eq(conventionId)).count() > 0) {
            FullScreenAdsFragment.newInstance().show(parentFragmentManager, "fullScreenAds")
        }
        UpdateManager.addUpdateListener(updateListener)
        buildTiles()
        // Notifications are fetched only for a logged-in user. The callback may arrive after
        // onStop, so it rebuilds only while the screen is still started; a failure does nothing.
        if (conventionId != null && UserManager.isLoggedIn()) {
            NotificationController.fetchNotifications(conventionId.toString(), {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) buildTiles()
            }, {})
        }
    }

    override fun onResume() {
        super.onResume()
        // The creator may still be null if no tiles have been built yet.
        tileCreator?.resumeAllRunnables()
    }

    override fun onPause() {
        tileCreator?.pauseAllRunnables()
        super.onPause()
    }

    override fun onStop() {
        UpdateManager.removeUpdateListener(updateListener)
        tileCreator?.killAllRunnables()
        mViewController.setLinkNotifier(null)
        super.onStop()
    }

    private fun buildTiles() {
        // With no view or no convention it returns early and leaves the old tiles and timers as
        // they are.
        val layout = view?.findViewById<LinearLayout>(R.id.dashboardLayout) ?: return
        val conventionId = mGlobalPreferences.currentConventionLong ?: return
        // The old runnables are killed before the reference is replaced; otherwise the old tiles'
        // timers would keep running with nothing left to stop them.
        tileCreator?.killAllRunnables()
        layout.removeAllViews()
        val creator = TileCreator(layoutInflater, layout, mActivity)
        tileCreator = creator
        val items = mDaoSession.dashboardItemsDao.queryBuilder()
                .where(DashboardItemsDao.Properties.Convention_id.eq(conventionId))
                .orderAsc(DashboardItemsDao.Properties.Position).list()
        for (item in items) {
            // "person" and "exhibitor" share the slider tile. An unknown type, or a creator method
            // that returns null, adds nothing.
            val tile = when (item.type) {
                "header" -> creator.createHeaderTile(item)
                "notification" -> creator.createNotificationTile(item)
                "person", "exhibitor" -> creator.createSliderTile(item)
                "custom" -> creator.createCustomTile(item)
                "schedule" -> creator.createScheduleTile(item)
                "sponsor" -> creator.createSponsorTile(item)
                "gallery" -> creator.createGalleryTile(item)
                "voting" -> creator.createVotingTile(item)
                "html" -> creator.createHtmlTile(item)
                "qrcode" -> creator.createQRCodeTile(item)
                else -> null
            }
            tile?.let { layout.addView(it) }
        }
    }
}
