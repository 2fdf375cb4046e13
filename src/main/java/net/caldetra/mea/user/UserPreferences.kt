package net.caldetra.mea.user

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import net.caldetra.mea.Main
import net.caldetra.mea.model.refac.profile.Profile

/** The stored login: session, refresh token, the stay-logged choice and the user's profile. */
object UserPreferences {

    private val prefs: SharedPreferences
        get() = Main.getContext().getSharedPreferences("mea_user", Context.MODE_PRIVATE)

    var sessionIdentifier: String
        get() = prefs.getString("sessionIdentifier", "") ?: ""
        set(value) = prefs.edit().putString("sessionIdentifier", value).apply()

    var refreshToken: String
        get() = prefs.getString("refreshToken", "") ?: ""
        set(value) = prefs.edit().putString("refreshToken", value).apply()

    var stayLogged: Boolean
        get() = prefs.getBoolean("stayLogged", false)
        set(value) = prefs.edit().putBoolean("stayLogged", value).apply()

    /** Read as a property and through getProfile()/setProfile(): both forms are in use. */
    @get:JvmName("profile")
    @set:JvmName("profile")
    var profile: Profile?
        get() = prefs.getString("profile", null)?.let { Gson().fromJson(it, Profile::class.java) }
        set(value) = prefs.edit().putString("profile", value?.let { Gson().toJson(it) }).apply()

    fun getProfile(): Profile? = profile

    fun setProfile(profile: Profile?) {
        this.profile = profile
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
