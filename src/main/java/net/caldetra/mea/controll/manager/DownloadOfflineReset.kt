package net.caldetra.mea.controll.manager

import net.caldetra.mea.settings.GlobalPreferences

/**
 * Ignores its Int, sets the offline version to -1 for the current convention, then ends the
 * update.
 */
internal val DownloadOfflineReset: (Int) -> Unit = {
    GlobalPreferences.getInstance().setVersionOffline(-1, GlobalPreferences.getInstance().getCurrentConventionString())
    UpdateManager.notifyListenersUpdateEnded()
}
