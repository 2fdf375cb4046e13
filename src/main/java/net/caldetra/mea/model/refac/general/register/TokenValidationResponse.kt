package net.caldetra.mea.model.refac.general.register

/** The app link that a valid setup token leads to. */
data class TokenValidationResponse(val generatedDeepLink: String?)
