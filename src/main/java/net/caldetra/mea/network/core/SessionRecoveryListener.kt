package net.caldetra.mea.network.core

/** Asked to get a new session when a call's session has expired. */
interface SessionRecoveryListener {
    fun trySessionRecovery(call: PCall<*>)
}
