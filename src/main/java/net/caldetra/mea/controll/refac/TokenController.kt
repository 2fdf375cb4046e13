package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.general.register.TokenValidationRequest
import net.caldetra.mea.model.refac.general.register.TokenValidationResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

/** Checks the token of a setup link at the backend. */
object TokenController {

    fun validateToken(request: TokenValidationRequest, successHandler: (TokenValidationResponse) -> Unit,
                      errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.validateToken(request))
        call.canTriggerSessionRecovery = false
        call.setLoadingType(eLoadingType.VIEW)
        call.enqueue(successHandler, errorHandler)
    }
}
