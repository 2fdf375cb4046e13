package net.caldetra.mea.model.refac

/** The error body of a failed call. */
data class PError(
        val code: String? = null,
        val message: String? = null,
        val suggestion: String? = null
)
