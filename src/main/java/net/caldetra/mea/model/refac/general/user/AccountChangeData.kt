package net.caldetra.mea.model.refac.general.user

/** A change of the account's login data; null leaves that part as it is. */
data class AccountChangeData(
        val currentPassword: String,
        val newPassword: String?,
        val newEmail: String?,
        val newUsername: String?
)
