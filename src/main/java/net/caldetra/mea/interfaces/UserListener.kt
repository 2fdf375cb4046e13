package net.caldetra.mea.interfaces

import net.caldetra.mea.model.refac.profile.Profile

/** Told when the logged-in user, their groups or their profile change. */
interface UserListener {
    fun userHasChanged(oldUser: String, newUser: String)
    fun profileGroupsUpdated()
    fun profileUpdated(profile: Profile)
}
