package net.caldetra.mea.model.refac.push

/** The device's push token, bound to a convention when one is current. */
data class PushRegistration(val token: String) {
    var conventionId: String? = null
    val platform: String = "android"
}
