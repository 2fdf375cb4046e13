package net.caldetra.mea.view.fragments.globalSetup.login

import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.general.login.LoginRequest
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager

/** Logs the user in and out at the backend. */
object LoginController {

    fun login(username: String, password: String, stayLogged: Boolean,
              successHandler: () -> Unit, errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.login(LoginRequest(username, password)))
        call.canTriggerSessionRecovery = false
        call.setLoadingType(eLoadingType.VIEW)
        call.onSuccess { _, response ->
            UserManager.login(response.sessionIdentifier, response.refreshToken, stayLogged, response.profile)
            successHandler()
        }
        call.onError { code, error, _ -> errorHandler(code, error, false) }
        call.onExecutionError { if (it == eExecutionError.NO_INTERNET) errorHandler(0, null, true) }
        call.enqueue()
    }

    /** Ends the session at the backend, then here. */
    fun logout(successHandler: (() -> Unit)?, errorHandler: ((Int, PError?, Boolean) -> Unit)?) {
        val call = PCall(NetworkController.api.logout())
        call.canTriggerSessionRecovery = false
        call.onSuccess { _, _ ->
            internalLogout()
            successHandler?.invoke()
        }
        call.onError { code, error, _ ->
            internalLogout()
            errorHandler?.invoke(code, error, false)
        }
        call.enqueue()
    }

    /** Forgets the login and the convention that the user was in. */
    fun internalLogout() {
        UserManager.logout()
        GlobalPreferences.getInstance().clearConventionHistory()
        ConventionController.setCurrentConvention(null)
    }
}
