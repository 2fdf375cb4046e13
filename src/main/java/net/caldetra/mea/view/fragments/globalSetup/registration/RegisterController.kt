/*
 * Sends a registration request that carries only the user's email, sets the result callbacks, then
 * enqueues the call so each outcome reaches one of the caller's two handlers.
 */
package net.caldetra.mea.view.fragments.globalSetup.registration

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.general.register.UserRegistration
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError

object RegisterController {

    fun register(user: UserRegistration,
                 successHandler: (StatusResponse) -> Unit,
                 errorHandler: (Int, PError?, Boolean) -> Unit) {

        var call = PCall(NetworkController.api.register(user.email))

        call.canTriggerSessionRecovery = false

        call.onSuccess { _, response ->
            successHandler(response)
        }
        // Server errors pass false as the third handler argument, which lets callers tell them
        // apart from connectivity failures.
        call.onError { errorCode, errorBody, _ ->
            errorHandler(errorCode, errorBody, false)
        }
        call.onExecutionError { executionError ->
            when(executionError) {
                eExecutionError.NO_INTERNET -> {
                    // Only NO_INTERNET reaches errorHandler, as code 0 with a null body and true;
                    // any other execution error invokes no handler.
                    errorHandler(0, null, true)
                }
                else -> {}
            }
        }

        call.enqueue()

    }
}
