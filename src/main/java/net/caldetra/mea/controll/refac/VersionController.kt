package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.config.Versions
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences

/** Fetches the versions of the backend's data. */
object VersionController {

    fun fetchGlobalVersions(successHandler: (Versions) -> Unit, errorHandler: () -> Unit) {
        val call = PCall(NetworkController.api.getVersions())
        call.setLoadingType(eLoadingType.NOTIFICATION)
        call.onSuccess { _, versions ->
            GlobalPreferences.getInstance().setVersionGlobal(versions.config)
            successHandler(versions)
        }
        call.onError { _, _, _ -> errorHandler() }
        call.onExecutionError { errorHandler() }
        call.enqueue()
    }
}
