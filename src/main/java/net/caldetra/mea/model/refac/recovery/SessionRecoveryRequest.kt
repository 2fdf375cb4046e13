/*
 * Holds the refresh token a session recovery offers the backend.
 */
package net.caldetra.mea.model.refac.recovery

data class SessionRecoveryRequest(val refreshToken: String)
