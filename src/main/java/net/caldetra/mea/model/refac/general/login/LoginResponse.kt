/*
 * The result of a login: session and refresh tokens, and the profile, which may be null.
 */
package net.caldetra.mea.model.refac.general.login

import net.caldetra.mea.model.refac.profile.Profile

data class LoginResponse(val sessionIdentifier: String, val refreshToken: String, val profile: Profile?)
