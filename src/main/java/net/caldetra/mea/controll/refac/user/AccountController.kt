package net.caldetra.mea.controll.refac.user

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.general.user.AccountChangeData
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController

/**
 * The account's login data: changing it and deleting the account. The error handlers' flag is
 * true when the failure is shown elsewhere already (no connection).
 */
object AccountController {

    fun changeAccountData(data: AccountChangeData, successHandler: () -> Unit, errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.changeAccountData(data))
        call.setLoadingType(eLoadingType.VIEW)
        call.onSuccess { _, profile ->
            UserPreferences.profile = profile
            successHandler()
        }
        call.onError { code, error, _ -> errorHandler(code, error, false) }
        call.onExecutionError { errorHandler(0, null, true) }
        call.enqueue()
    }

    /** Deletes the account; then the user is logged out and the app starts over. */
    fun deleteAccount(currentPassword: String, errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.deleteAccount(currentPassword))
        call.setLoadingType(eLoadingType.VIEW)
        call.onSuccess { _, _ ->
            LoginController.internalLogout()
        }
        call.onError { code, error, _ -> errorHandler(code, error, false) }
        call.onExecutionError { errorHandler(0, null, true) }
        call.enqueue()
    }
}
