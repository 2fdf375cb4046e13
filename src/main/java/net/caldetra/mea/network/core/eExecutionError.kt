package net.caldetra.mea.network.core

/** Why a call got no answer at all. */
enum class eExecutionError {
    NO_INTERNET,
    TIMEOUT,
    UNKNOWN
}
