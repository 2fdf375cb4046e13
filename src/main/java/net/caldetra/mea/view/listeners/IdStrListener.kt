/*
 * Single-method callback interface whose implementer receives a String id.
 */
package net.caldetra.mea.view.listeners

interface IdStrListener {
    fun onClick(id: String)
}
