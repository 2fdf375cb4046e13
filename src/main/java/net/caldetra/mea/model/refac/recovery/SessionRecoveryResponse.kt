/*
 * The backend's answer to recoverSession: the session identifier it issues.
 */
package net.caldetra.mea.model.refac.recovery

data class SessionRecoveryResponse(val sessionIdentifier: String)
