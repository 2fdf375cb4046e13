package net.caldetra.mea.model.refac

/** A plain answer of the backend. */
data class StatusResponse(val status: String? = null, val message: String? = null)
