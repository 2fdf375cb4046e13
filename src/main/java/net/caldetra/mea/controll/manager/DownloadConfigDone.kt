/*
 * Ends an update by notifying update listeners, ignoring the string it receives.
 */
package net.caldetra.mea.controll.manager

internal val DownloadConfigDone: (String) -> Unit = { UpdateManager.notifyListenersUpdateEnded() }
