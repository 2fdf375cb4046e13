package net.caldetra.mea.interfaces

interface ConventionListener {

    /** Told when the current convention changes; null is the global part of the app. */
    interface ConventionState {
        fun onConventionStateChanged(oldConventionId: Long?, newConventionId: Long?)
    }
}
