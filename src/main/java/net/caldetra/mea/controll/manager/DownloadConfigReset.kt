package net.caldetra.mea.controll.manager

import net.caldetra.mea.settings.GlobalPreferences

/**
 * Sets the config version to -1 with an empty convention, then ends the update.
 */
internal val DownloadConfigReset: () -> Unit = {
    GlobalPreferences.getInstance().setVersionConfig(-1, "")
    UpdateManager.notifyListenersUpdateEnded()
}
