/*
 * Fills the inputs from username and email, sets their labels and input types, and wires the save,
 * two-factor and delete buttons to viewListener. Save and delete each pass the typed current
 * password. initializeView reads username, email and SAMLUser once, so they must be set before it
 * runs; later changes to them do not reach the inputs. showError and hideError share the single
 * error text: each save or delete click first hides it, and showError shows it again with the
 * listener's message.
 */
package net.caldetra.mea.view.fragments.profile.credentials

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * The account's login data: user name, e-mail and a new password, each changed only when it
 * differs from the stored one; every change, and deleting the account, needs the current
 * password. SAML users have no password here: they can only read their data.
 */
class CredentialsViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        NestedScrollView(context, attrs, defStyleAttr), ICredentialsView {

    /**
     * These values are read only by initializeView, which copies them into the inputs and picks
     * which controls show.
     */
    override var viewListener: ICredentialsView.ICredentialsViewListener? = null
    override var username: String? = null
    override var email: String? = null
    override var SAMLUser: Boolean = false

    private val colors = MeaColor.getInstance()

    /**
     * Each access looks the input up again by id rather than holding a reference, so these work
     * only once the layout's children exist.
     */
    private val usernameInput get() = findViewById<MeaLabeledEditTextView>(R.id.usernameInput)
    private val emailInput get() = findViewById<MeaLabeledEditTextView>(R.id.emailInput)
    private val newPasswordInput get() = findViewById<MeaLabeledEditTextView>(R.id.newPasswordInput)
    private val currentPasswordInput get() = findViewById<MeaLabeledEditTextView>(R.id.currentPasswordInput)

    /** "" when no new password is typed. */
    override val newPassword: String
        get() = newPasswordInput.input.text.toString()

    /** null when unchanged. */
    override val newEmail: String?
        get() = emailInput.input.text.toString().trim().takeIf { it.isNotEmpty() && it != email }

    /** null when unchanged. */
    override val newUsername: String?
        get() = usernameInput.input.text.toString().trim().takeIf { it.isNotEmpty() && it != username }

    /**
     * Fills and wires every control; the SAML block at the end runs after the listeners are set,
     * so it only hides or locks them.
     */
    override fun initializeView(manager: FragmentManager) {
        setBackgroundColor(colors.lighterBackgroundColor)

        usernameInput.labelText = L.get(LKey.USER_LBL_USERNAME)
        // A null stored name leaves the field empty; newUsername then treats any non-blank entry
        // as a change.
        usernameInput.inputText = username ?: ""
        emailInput.inputType = MeaLabeledEditTextView.TYPE_EMAIL
        emailInput.labelText = context.getString(R.string.credentials_email)
        emailInput.inputText = email ?: ""
        newPasswordInput.inputType = MeaLabeledEditTextView.TYPE_PASSWORD
        newPasswordInput.labelText = context.getString(R.string.credentials_new_password)
        currentPasswordInput.inputType = MeaLabeledEditTextView.TYPE_PASSWORD
        currentPasswordInput.labelText = context.getString(R.string.credentials_current_password)

        val saveButton = findViewById<MeaButton>(R.id.saveButton)
        saveButton.text = L.get(LKey.GENERAL_BTN_SAVE)
        // The old error is hidden before the listener runs, so only an error reported for this
        // attempt stays visible.
        saveButton.setOnClickListener {
            hideError()
            // The current password is passed as typed, untrimmed; an empty field is passed as "".
            viewListener?.onSaveButtonClicked(currentPasswordInput.input.text.toString())
        }

        val twoFactorButton = findViewById<MeaButton>(R.id.twoFactorButton)
        twoFactorButton.text = context.getString(R.string.credentials_two_factor)
        // Shown only when the global setting enables two-factor and the user is not a SAML user,
        // so the SAML block below need not hide it.
        twoFactorButton.visibility = if (GlobalPreferences.getInstance().isTwoFactorAuthEnabled && !SAMLUser) View.VISIBLE else View.GONE
        twoFactorButton.setOnClickListener { viewListener?.onTwoFactorClicked() }

        val deleteButton = findViewById<MeaButton>(R.id.deleteButton)
        deleteButton.text = L.get(LKey.GENERAL_BTN_DELETE)
        deleteButton.setOnClickListener {
            hideError()
            viewListener?.onDeleteAccClicked(currentPasswordInput.input.text.toString())
        }

        // SAML users keep the filled name and e-mail, locked, and lose the password section, save
        // and delete, so none of the password-based listener calls can be triggered.
        if (SAMLUser) {
            usernameInput.isLocked = true
            emailInput.isLocked = true
            findViewById<LinearLayout>(R.id.passwordLayout).visibility = View.GONE
            saveButton.visibility = View.GONE
            deleteButton.visibility = View.GONE
        }
    }

    /**
     * Ends the loading screen first, then shows the message in bold, moves accessibility focus to
     * it and scrolls back to the top.
     */
    override fun showError(error: String) {
        ViewController.hideLoadingScreen()
        val errorText = findViewById<MeaRegularTextView>(R.id.errorText)
        errorText.text = error
        errorText.typeface = TypeFaces.bold
        errorText.visibility = View.VISIBLE
        AccessibilityHelper.requestFocus(errorText)
        smoothScrollTo(0, 0)
    }

    private fun hideError() {
        findViewById<MeaRegularTextView>(R.id.errorText).visibility = View.GONE
    }

    /**
     * A null suggestion clears the field.
     */
    override fun insertUsernameSuggestion(name: String?) {
        usernameInput.inputText = name ?: ""
    }
}
