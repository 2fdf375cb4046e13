/*
 * Gives the backend's root address and the relative path of each call that MeaApi's annotations
 * name. NetworkController builds its Retrofit from C_BASE_URL plus one slash. The paths have no
 * leading slash, so Retrofit resolves them beneath that root's own path and not at the host root.
 * Brace parts such as {conventionId} are filled by MeaApi's @Path parameters.
 */
package net.caldetra.mea.network.core

import net.caldetra.mea.Main
import net.caldetra.mea.R

/** Where the backend is, and the paths of its calls. */
object Endpoints {

    /** Setting: a system property of this name overrides the default of the string resource. */
    const val BASE_URL_PROPERTY = "mea.api.baseUrl"

    /**
     * Computed again on every access, so a system property that is set before
     * NetworkController.init takes precedence over the string resource. All trailing slashes are
     * trimmed, so init's single added slash always gives exactly one separator: a value ending in
     * two slashes loses both and gets one back.
     */
    @JvmStatic
    val C_BASE_URL: String
        get() = (System.getProperty(BASE_URL_PROPERTY) ?: Main.getContext().getString(R.string.api_base_url)).trimEnd('/')

    /**
     * NetworkController's call factory sends the stored session under this header, and leaves the
     * header out when that session is empty.
     */
    const val SESSION_HEADER = "X-Session-Identifier"

    const val VERSIONS = "versions"
    const val CONFIG = "config"
    const val CONVENTION_CONFIG = "conventions/{id}/config"
    const val CONVENTION_OFFLINE = "conventions/{id}/offline"
    const val CONVENTION_PERSONS = "conventions/{id}/persons"
    const val RECOVER_SESSION = "session/recover"
    const val REGISTER = "user/register"
    const val LOGIN = "user/login"
    const val LOGOUT = "user/logout"
    const val VALIDATE_TOKEN = "user/token/validate"
    const val PROFILE = "user/profile"
    const val CONVENTIONS = "conventions"
    const val PUSH = "push"
    const val PUSH_SESSION = "push/session"
    const val PUSH_TOKEN = "push/{token}"
    const val TWO_FACTOR_CHALLENGE = "user/2fa/challenge"
    const val TWO_FACTOR_REDEEM = "user/2fa/challenge/{challengeId}/redeem"
    const val TWO_FACTOR_RESEND = "user/2fa/challenge/{challengeId}/resend"
    const val FORGOT_USERNAME = "user/forgot-username"
    const val FORGOT_PASSWORD = "user/forgot-password"
    const val CONVENTION_PROFILE = "conventions/{conventionId}/profile"
    const val ACCOUNT = "user/account"
    const val ACCOUNT_DELETE = "user/account/delete"
    const val AD_TRACKING = "conventions/{conventionId}/ads/tracking"
    const val NOTIFICATIONS = "conventions/{conventionId}/notifications"
    const val MARKET_VERSION = "market/version"
    const val MARKET_INSTANCES = "market/instances"
    const val MARKET_ENTER = "market/instances/enter"
    const val WOI_POSTS = "conventions/{conventionId}/walls/{wallId}/posts"
    const val WOI_LIKE = "conventions/{conventionId}/walls/{wallId}/posts/{postId}/like"
    const val USER_DATA = "conventions/{conventionId}/userdata"
    const val BOOKING = "conventions/{conventionId}/blocks/{blockId}/booking"
}
