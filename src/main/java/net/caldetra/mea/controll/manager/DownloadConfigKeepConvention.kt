package net.caldetra.mea.controll.manager

import net.caldetra.mea.settings.GlobalPreferences

/**
 * Sets the config version to -1 for the current convention, then tells update listeners the update
 * ended.
 */
internal val DownloadConfigKeepConvention: () -> Unit = {
    GlobalPreferences.getInstance().setVersionConfig(-1, GlobalPreferences.getInstance().currentConventionString)
    UpdateManager.notifyListenersUpdateEnded()
}
