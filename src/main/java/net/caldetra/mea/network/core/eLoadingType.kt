package net.caldetra.mea.network.core

/** How a call shows that it loads: a full-screen overlay, or a status-bar notification. */
enum class eLoadingType {
    VIEW,
    NOTIFICATION
}
