/*
 * A screen implements this to be told when the back button is pressed.
 */
package net.caldetra.mea.interfaces

interface BackButtonListener {
    fun backButtonPressed()
}
