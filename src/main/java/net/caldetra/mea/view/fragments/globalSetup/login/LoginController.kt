package net.caldetra.mea.view.fragments.globalSetup.login

import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.general.login.LoginRequest
import net.caldetra.mea.network.SessionRecoveryImpl
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment

/** Logs the user in and out at the backend. */
object LoginController {

    fun login(username: String, password: String, stayLogged: Boolean,
              successHandler: () -> Unit, errorHandler: (Int, PError?, Boolean) -> Unit) {
        val call = PCall(NetworkController.api.login(LoginRequest(username, password)))
        call.canTriggerSessionRecovery = false
        call.setLoadingType(eLoadingType.VIEW)
        call.enqueue({ response ->
            UserManager.login(response.sessionIdentifier, response.refreshToken, stayLogged, response.profile)
            successHandler()
        }, errorHandler)
    }

    /**
     * Ends a login at a SAML provider: its page hands back a refresh token, which gets the
     * session; with the user's profile the start screen goes on as after a tap.
     */
    fun finishSamlLogin(refreshToken: String) {
        UserPreferences.refreshToken = refreshToken
        UserPreferences.stayLogged = true
        SessionRecoveryImpl.trySamlSessionRecovery({
            val call = PCall(NetworkController.api.getProfile())
            call.onSuccess { _, profile ->
                UserManager.login(UserPreferences.sessionIdentifier, refreshToken, true, profile)
                ViewController.getInstance().changeFragment(SplashScreenFragment.newInstance(true), false, false)
            }
            call.enqueue()
        }, {
            ViewController.getInstance().changeFragment(SplashScreenFragment.newInstance(), false, false)
        })
    }

    /** Ends the session at the backend (the call carries it); [internalLogout] ends it here. */
    fun logout(successHandler: (() -> Unit)?, errorHandler: ((Int, PError?, Boolean) -> Unit)?) {
        val call = PCall(NetworkController.api.logout())
        call.canTriggerSessionRecovery = false
        call.onSuccess { _, _ -> successHandler?.invoke() }
        call.onError { code, error, _ -> errorHandler?.invoke(code, error, false) }
        call.enqueue()
    }

    /** Forgets the login and the convention that the user was in; the app starts over. */
    fun internalLogout() {
        UserManager.logout()
        GlobalPreferences.getInstance().clearConventionHistory()
        ConventionController.setCurrentConvention(null)
        ViewController.getInstance().changeFragment(SplashScreenFragment.newInstance(), false, false)
    }
}
