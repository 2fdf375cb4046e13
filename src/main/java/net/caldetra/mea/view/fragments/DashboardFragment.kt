package net.caldetra.mea.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.FullScreenAdsDao
import net.caldetra.mea.view.fragments.fullscreenAds.FullScreenAdsFragment

/** The start screen of a convention. */
class DashboardFragment : MeaFragment() {

    private var name = "dashboard"

    override fun getName() = name

    override fun setName(name: String?) {
        this.name = name ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_dashboard, container, false)

    override fun onStart() {
        super.onStart()
        val convention = mGlobalPreferences.currentConventionLong?.let { DatabaseController.getDaoSession().conventionDao.load(it) }
        setTitle(convention?.name ?: "")
        enableMenuButton()
        mPiwikTracker.trackScreenView("dashboard", null, mActivity.applicationContext)
        // the convention's full-screen ad, at most once per interval
        val conventionId = mGlobalPreferences.currentConventionLong
        if (conventionId != null && mGlobalPreferences.isFullscreenAdsTimerOver &&
                mDaoSession.fullScreenAdsDao.queryBuilder().where(FullScreenAdsDao.Properties.Convention_id.eq(conventionId)).count() > 0) {
            FullScreenAdsFragment.newInstance().show(parentFragmentManager, "fullScreenAds")
        }
    }
}
