package net.caldetra.mea.util

import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.controll.manager.UpdateManager
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.view.fragments.DashboardFragment
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment

/** Enters the current convention, or the only one; with several to choose from, shows the list. */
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
        UpdateManager.updateConvention()
        ViewController.getInstance().changeFragment(DashboardFragment(), false, true)
    }
}
