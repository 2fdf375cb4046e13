/*
 * Sends the address to the backend's forgotUsername call, showing loading on the view, and hands
 * the reply or the error to the caller's handlers.
 */
package net.caldetra.mea.view.fragments.globalSetup.forgotUsername

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

/** Asks the backend to send the user name to an e-mail address. */
object ForgotUsernameController {

    fun requestUsername(email: String,
                        successHandler: (StatusResponse) -> Unit,
                        errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.forgotUsername(email))
        // This call does not start session recovery on failure.
        call.canTriggerSessionRecovery = false
        call.setLoadingType(eLoadingType.VIEW)
        call.enqueue(successHandler, errorHandler)
    }
}
