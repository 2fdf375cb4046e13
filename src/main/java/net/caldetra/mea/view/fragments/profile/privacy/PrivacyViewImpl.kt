/*
 * initializeView copies the preset flags into three switches, shows the e-mail and chat rows only
 * where the global preferences enable them, and on the button click passes the three switch states
 * to viewListener. The flags and role fields are read once, so they must be set before
 * initializeView. A hidden row's switch is still read on click, so its preset flag passes through
 * unchanged. fromProfile only picks the button label, Save or Next.
 */
package net.caldetra.mea.view.fragments.profile.privacy

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentManager
import net.caldetra.mea.R
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * The user's privacy choices in the convention: e-mail address shown, chat allowed, listed
 * among the participants. The e-mail and chat choices appear only where the convention offers
 * them. Speakers and exhibitors are listed publicly whatever they choose, so for them the third
 * choice is fixed on.
 */
class PrivacyViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), IPrivacyView {

    /**
     * Defaults when nothing is set: e-mail hidden, chat allowed, listed among participants.
     */
    override var emailFlag: Boolean = false
    override var chatFlag: Boolean = true
    override var visible: Boolean = true
    override var isSpeaker: Boolean = false
    override var isExhibitor: Boolean = false
    override var fromProfile: Boolean = false
    override var viewListener: IPrivacyView.IPrivacyViewListener? = null

    private val colors = MeaColor.getInstance()

    override fun initializeView(manager: FragmentManager) {
        setBackgroundColor(colors.lighterBackgroundColor)
        val preferences = GlobalPreferences.getInstance()

        val emailSwitch = findViewById<SwitchCompat>(R.id.emailSwitch)
        emailSwitch.isChecked = emailFlag
        findViewById<View>(R.id.emailLayout).visibility = if (preferences.userProfileEmailEnabled) View.VISIBLE else View.GONE

        val chatSwitch = findViewById<SwitchCompat>(R.id.chatSwitch)
        chatSwitch.isChecked = chatFlag
        findViewById<View>(R.id.chatLayout).visibility = if (preferences.chatEnabled) View.VISIBLE else View.GONE

        val visibleSwitch = findViewById<SwitchCompat>(R.id.visibleSwitch)
        val roleInfo = findViewById<MeaRegularTextView>(R.id.roleInfo)
        // When both roles are set, the speaker text wins; either role forces the switch on and
        // disables it, so onNextClicked always reports true for visibility.
        if (isSpeaker || isExhibitor) {
            visibleSwitch.isChecked = true
            visibleSwitch.isEnabled = false
            roleInfo.text = context.getString(if (isSpeaker) R.string.privacy_speaker_visible else R.string.privacy_exhibitor_visible)
            roleInfo.visibility = View.VISIBLE
        } else {
            // Other users start from their stored choice and can change it freely.
            visibleSwitch.isChecked = visible
            roleInfo.visibility = View.GONE
        }

        val personalInfo = findViewById<MeaRegularTextView>(R.id.personalInfoButton)
        personalInfo.setTextColor(colors.corporateLinkColor)
        personalInfo.disableColorChange()
        personalInfo.setOnClickListener { viewListener?.personalInfoButtonClicked() }

        val nextButton = findViewById<MeaButton>(R.id.nextButton)
        // The same click handler runs in both cases; only the label differs.
        nextButton.text = L.get(if (fromProfile) LKey.GENERAL_BTN_SAVE else LKey.GENERAL_BTN_NEXT)
        nextButton.setOnClickListener {
            // The current switch states are passed, not the preset flags, so the user's changes
            // are what the listener receives.
            viewListener?.onNextClicked(emailSwitch.isChecked, chatSwitch.isChecked, visibleSwitch.isChecked)
        }
    }
}
