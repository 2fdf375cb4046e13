/*
 * A token to validate, with its type; both are non-null.
 */
package net.caldetra.mea.model.refac.general.register

data class TokenValidationRequest(val token: String, val type: String)
