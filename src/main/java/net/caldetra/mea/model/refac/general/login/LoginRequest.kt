/*
 * The login credentials: a user name and password, both non-null.
 */
package net.caldetra.mea.model.refac.general.login

data class LoginRequest(val username: String, val password: String)
