/*
 * Restores an expired session by sending the stored refresh token and saving the returned session
 * identifier. trySessionRecovery, for a failed PCall, and trySamlSessionRecovery both go through
 * startRecovery, which marks a SAML attempt by the missing call. Results go to
 * sessionRecoveryCallback for call-based attempts and to the passed lambdas for SAML ones. Each
 * attempt collects Sentry breadcrumbs and sends them as one when it ends.
 */
package net.caldetra.mea.network

import com.joshdholtz.sentry.Sentry

import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.recovery.SessionRecoveryRequest
import net.caldetra.mea.model.refac.recovery.SessionRecoveryResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.SessionRecoveryCallback
import net.caldetra.mea.network.core.SessionRecoveryListener
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.SentryHelper

object SessionRecoveryImpl : SessionRecoveryListener {
    const val TAG = "SessionRecoveryImpl"
    /**
     * Receives the outcome of call-based recoveries only; while null those outcomes are dropped.
     */
    var sessionRecoveryCallback: SessionRecoveryCallback? = null
    /**
     * Replaced at every start and cleared after the outcome, so it holds one attempt's trail.
     */
    private var breadCrumbBuilder: SentryHelper.BreadCrumbBuilder? = null

    override fun trySessionRecovery(call: PCall<*>) {
        // Only users who stay logged in and are still logged in get a recovery attempt; otherwise
        // the call is handed back as not recovered.
        if (UserPreferences.stayLogged && UserManager.isLoggedIn()){
            startRecovery(call)
        } else {
            sessionRecoveryCallback?.onRecoveryFinished(false, call)
        }
    }

    /**
     * Unlike trySessionRecovery, this skips the stay-logged and logged-in checks and reports only
     * through the two handlers.
     */
    fun trySamlSessionRecovery(successHandler: () -> Unit, errorHandler: () -> Unit) {
        startRecovery(successHandler = successHandler, errorHandler = errorHandler)
    }

    // a missing call means the recovery was requested for a SAML login
    private fun startRecovery(call: PCall<*>? = null, successHandler: (() -> Unit)? = null, errorHandler: (() -> Unit)? = null) {
        val samlAuth = call == null
        val request = SessionRecoveryRequest(UserPreferences.refreshToken)
        val loginCall = PCall(NetworkController.api.recoverSession(request.refreshToken))

        breadCrumbBuilder = SentryHelper.BreadCrumbBuilder()
        breadCrumbBuilder?.add("Session recovery started. SAML = $samlAuth")

        loginCall.onSuccess { _, response ->
            onRecoverySuccess(response, call, samlAuth, successHandler)
        }
        loginCall.onError { httpStatusCode, error, _ ->
            onRecoveryError(httpStatusCode, error, call, samlAuth, errorHandler)
        }

        loginCall.enqueue(true)
    }

    private fun onRecoverySuccess(response: SessionRecoveryResponse, call: PCall<*>?, isSamlAuth: Boolean, successHandler: (() -> Unit)? = null) {
        val sessionIdentifier = response.sessionIdentifier

        // Stored before anyone is notified, so callbacks and handlers already see the new session
        // identifier.
        UserPreferences.sessionIdentifier = sessionIdentifier
        breadCrumbBuilder?.add("Session recovery success")
        Sentry.addBreadcrumb("Network", breadCrumbBuilder?.build())

        Log.d(TAG, "*** Session recovery | re-login success ***")
        breadCrumbBuilder = null

        // SAML attempts have no call, so only the handler learns the result.
        if (isSamlAuth.not()) {
            sessionRecoveryCallback?.onRecoveryFinished(true, call)
        }

        successHandler?.invoke()
    }

    private fun onRecoveryError(httpStatusCode: Int, error: PError?, call: PCall<*>?, isSamlAuth: Boolean, errorHandler: (() -> Unit)? = null) {
        // Any failure, whatever the status code, ends the login.
        UserManager.logout()
        breadCrumbBuilder?.add("Session recovery failed")
        Sentry.addBreadcrumb("Network", breadCrumbBuilder?.build())
        breadCrumbBuilder = null

        if (isSamlAuth.not()) {
            sessionRecoveryCallback?.onRecoveryFinished(false, call)
        }

        errorHandler?.invoke()
    }
}
