package net.caldetra.mea.model.refac.config

/** The versions of the backend's data: the global config's and each convention's. */
data class Versions(
        val config: Int = -1,
        val conventions: Map<String, ConventionVersions> = emptyMap()
)

data class ConventionVersions(val config: Int = -1, val offline: Int = -1, val persons: Int = -1)
