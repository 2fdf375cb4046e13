package net.caldetra.mea.network.core

/** Told when a call starts and stops loading. */
interface NetworkListener {
    fun onLoading(options: LoadingOptions, enable: Boolean)
}
