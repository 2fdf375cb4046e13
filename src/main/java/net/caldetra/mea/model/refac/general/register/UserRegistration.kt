package net.caldetra.mea.model.refac.general.register

/** What a person gives to register: the e-mail address that the backend writes to. */
data class UserRegistration(val email: String? = null)
