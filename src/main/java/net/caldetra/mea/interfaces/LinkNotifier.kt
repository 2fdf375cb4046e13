package net.caldetra.mea.interfaces

/** Told of a link that the app cannot open. */
interface LinkNotifier {
    fun invalidLink(url: String, vararg errors: Exception)
}
