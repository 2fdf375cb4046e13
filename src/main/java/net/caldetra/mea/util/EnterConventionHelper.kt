package net.caldetra.mea.util

import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.controll.manager.UpdateManager
import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.view.fragments.DashboardFragment
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment
import net.caldetra.mea.view.fragments.profile.privacy.PrivacyFragment

/**
 * Enters the current convention, or the only one; with several to choose from, shows the list.
 * A logged-in user who has no profile in the convention yet goes through its onboarding first
 * (privacy, profile, tags), which ends on the dashboard.
 */
object EnterConventionHelper {

    fun enterConvention() {
        val conventions = ConventionController.storedConventions()
        val current = GlobalPreferences.getInstance().currentConventionLong
        val convention = conventions.firstOrNull { it.id == current } ?: conventions.singleOrNull()
        if (convention == null) {
            ViewController.getInstance().changeFragment(ConventionOverviewFragment(), false, true)
            return
        }
        ConventionController.setCurrentConvention(convention.id)
        // the convention's data decides whether the user still has its onboarding to go through
        UpdateManager.updateConvention {
            val personId = UserPreferences.profile?.personId
            if (UserManager.isLoggedIn() && personId != null
                    && ConventionQueries.getInstance().getConventionProfile(personId, convention.id.toString()) == null) {
                ViewController.getInstance().changeFragment(PrivacyFragment.newInstance(), false, true)
            } else {
                ViewController.getInstance().changeFragment(DashboardFragment(), false, true)
            }
        }
    }
}
