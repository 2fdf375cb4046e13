/*
 * Defines the contract between the credentials fragment and its view. The fragment reads the new
 * password, email and username from the view and pushes profile values and errors into it. The
 * view reports button presses back through the nested listener.
 */
package net.caldetra.mea.view.fragments.profile.credentials

import androidx.fragment.app.FragmentManager

interface ICredentialsView {

    val newPassword: String?
    val newEmail: String?
    val newUsername: String?

    fun showError(error: String)
    fun insertUsernameSuggestion(name: String?)
    fun initializeView(manager: FragmentManager)

    var viewListener: ICredentialsViewListener?
    var username: String?
    var email: String?
    var SAMLUser: Boolean

    interface ICredentialsViewListener {
        fun onSaveButtonClicked(oldPassword: String?)
        fun onTwoFactorClicked()
        fun onDeleteAccClicked(oldPassword: String?)
    }
}
