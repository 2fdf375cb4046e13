package net.caldetra.mea.user

import net.caldetra.mea.Main
import net.caldetra.mea.interfaces.UserListener
import net.caldetra.mea.model.refac.profile.Profile

/**
 * Whether a user is logged in during this run of the app. A stored session of a user who chose
 * to stay logged in is restored at the next start.
 */
object UserManager {

    /** The run of the app (its application object) in which the user logged in. */
    private var loggedInRun: Any? = null

    private var loggedIn: Boolean
        get() = loggedInRun === Main.getContext()
        set(value) {
            loggedInRun = if (value) Main.getContext() else null
        }

    private val listeners = LinkedHashSet<UserListener>()

    fun isLoggedIn(): Boolean = loggedIn && UserPreferences.sessionIdentifier.isNotEmpty()

    fun addUserListener(listener: UserListener) {
        listeners.add(listener)
    }

    /** Stores a new login and tells the listeners the person who logged in. */
    fun login(sessionIdentifier: String, refreshToken: String, stayLogged: Boolean, profile: Profile?) {
        val oldUser = UserPreferences.profile?.personId ?: ""
        UserPreferences.sessionIdentifier = sessionIdentifier
        UserPreferences.refreshToken = refreshToken
        UserPreferences.stayLogged = stayLogged
        UserPreferences.profile = profile
        loggedIn = true
        listeners.toList().forEach { it.userHasChanged(oldUser, profile?.personId ?: "") }
    }

    /** Takes up the stored session again; without one to restore the stored login is dropped. */
    fun restoreLogin(): Boolean {
        if (UserPreferences.stayLogged && UserPreferences.sessionIdentifier.isNotEmpty() && UserPreferences.profile != null) {
            loggedIn = true
        } else {
            logout()
        }
        return loggedIn
    }

    /** Whether the profile's person belongs to the user group. */
    fun isInGroup(profile: Profile, userGroupId: Long?): Boolean = profile.userGroups?.contains(userGroupId) == true

    fun logout() {
        loggedIn = false
        UserPreferences.clear()
    }
}
