package net.caldetra.mea.view.fragments.globalSetup.password.forgot

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

/** Asks the backend to send a link for a new password to the user's e-mail address. */
object ForgotPasswordController {

    fun requestReset(username: String,
                     successHandler: (StatusResponse) -> Unit,
                     errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.forgotPassword(username))
        call.canTriggerSessionRecovery = false
        call.setLoadingType(eLoadingType.VIEW)
        call.enqueue(successHandler, errorHandler)
    }
}
