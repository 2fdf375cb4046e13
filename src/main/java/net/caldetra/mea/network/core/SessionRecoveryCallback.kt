package net.caldetra.mea.network.core

/** Told how a session recovery ended; on success the waiting call is handed back. */
interface SessionRecoveryCallback {
    fun onRecoveryFinished(success: Boolean, call: PCall<*>?)
}
