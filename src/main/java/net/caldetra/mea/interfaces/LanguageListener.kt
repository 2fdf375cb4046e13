/*
 * Called with no arguments once a language has been selected.
 */
package net.caldetra.mea.interfaces

interface LanguageListener {
    fun onLanguageSelected()
}
