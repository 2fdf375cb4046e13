package net.caldetra.mea.interfaces

/** Told when the title bar's search opens and closes. */
interface SearchNotifier {
    fun searchIsEnabled()
    fun searchIsDisabled()
}
