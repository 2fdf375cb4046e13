package net.caldetra.mea.controll.manager

import net.caldetra.mea.settings.GlobalPreferences

/**
 * Ignores its Int, sets the persons version to -1 for the current convention, then ends the
 * update.
 */
internal val DownloadPersonReset: (Int) -> Unit = {
    GlobalPreferences.getInstance().setVersionPersons(-1, GlobalPreferences.getInstance().getCurrentConventionString())
    UpdateManager.notifyListenersUpdateEnded()
}
