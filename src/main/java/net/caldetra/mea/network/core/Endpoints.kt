package net.caldetra.mea.network.core

import net.caldetra.mea.Main
import net.caldetra.mea.R

/** Where the backend is, and the paths of its calls. */
object Endpoints {

    /** Setting: a system property of this name overrides the default of the string resource. */
    const val BASE_URL_PROPERTY = "mea.api.baseUrl"

    @JvmStatic
    val C_BASE_URL: String
        get() = (System.getProperty(BASE_URL_PROPERTY) ?: Main.getContext().getString(R.string.api_base_url)).trimEnd('/')

    const val SESSION_HEADER = "X-Session-Identifier"

    const val RECOVER_SESSION = "session/recover"
    const val REGISTER = "user/register"
    const val LOGIN = "user/login"
    const val LOGOUT = "user/logout"
    const val CONVENTIONS = "conventions"
    const val PUSH = "push"
    const val PUSH_SESSION = "push/session"
    const val PUSH_TOKEN = "push/{token}"
    const val PROFILE = "user/profile"
    const val CONVENTION_PROFILE = "conventions/{conventionId}/profile"
    const val ACCOUNT = "user/account"
    const val ACCOUNT_DELETE = "user/account/delete"
}
