/*
 * Shows a badge for the stored user profile, with photo, name, up to two configured profile fields
 * and a QR code, and drives the screen to full brightness while it is open. onCreateView inflates
 * a BadgeViewImpl, and onViewCreated copies profile and meta field values into it before calling
 * initializeView. onStart saves the device brightness settings into GlobalPreferences before
 * raising them, and onDestroy writes those saved values back. The activity routes back presses
 * here from onStart until onDestroy or backButtonPressed unregisters this fragment.
 */
package net.caldetra.mea.view.fragments.profile.badge

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.SystemSettingsDialog
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment

class BadgeFragment : MeaFragment(), BackButtonListener {

    private var view: IBadgeView? = null
    private var viewListener: IBadgeView.IBadgeViewListener? = null
    private var settingsReqDialog: Dialog? = null
    // True once the user's own brightness values are saved; a later start reads the raised ones.
    private var brightnessSaved = false

    override fun getName(): String = ""

    override fun setName(mName: String?) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be a BadgeViewImpl, or the cast throws; the same object is
        // returned as the fragment's view.
        view = inflater.inflate(R.layout.fragment_badge, container, false) as BadgeViewImpl
        view?.viewListener = viewListener

        return view as BadgeViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)

        val profile = UserPreferences.getProfile()
        // The current convention's configuration names up to two meta field ids, primaryId and
        // secondId. Each id that is present is looked up for this person, and its value goes to
        // the view. A missing configuration or field leaves that value null, so the view hides the
        // line.
        val primaryMetaField = MetaQueries.getInstance().getPersonListConfiguration(mGlobalPreferences.currentConventionLong.toString())
        if (primaryMetaField != null) {
            if (primaryMetaField.primaryId != null) {
                val personMetaField = MetaQueries.getInstance().getPersonMetaField(profile!!.personId, primaryMetaField.primaryId!!)
                if (personMetaField != null) {
                    view?.primaryFieldValue = personMetaField.dataValue

                }
            }
            if (primaryMetaField.secondId != null) {
                val personMetaField = MetaQueries.getInstance().getPersonMetaField(profile!!.personId, primaryMetaField.secondId!!)
                if (personMetaField != null) {
                    view?.secondaryFieldValue = personMetaField.dataValue
                }
            }
        }

        // The view gets profile.id as personId, which drives the QR code and the member id text,
        // while the lookups above use profile.personId; a stored profile is required, since the !!
        // throws without one.
        view?.personId = profile!!.id
        view?.userImage = profile!!.fotoPath
        // The title is prefixed only when it has content, so title "Dr" with "Ana" and "Li" gives
        // "Dr Ana Li", and no title gives "Ana Li".
        val userName = StringBuilder()
        if (Utils.hasContent(profile!!.personTitle)) {

            userName.append(profile!!.personTitle).append(" ")
        }

        userName.append(UserPreferences.getProfile()!!.firstName).append(" ")
        userName.append(UserPreferences.getProfile()!!.lastName)
        view?.userName = userName.toString()

        // Called last because initializeView reads the fields set above only once, when it
        // renders.
        view?.initializeView(fragmentManager!!)
    }

    override fun onStart() {
        super.onStart()
        mActivity.setBackButtonListener(this)
        mPiwikTracker.trackScreenView("qr-code", null, mActivity.applicationContext)
        this.setTitle(L.get(LKey.USER_BTN_SHOW_QR))
        this.disableMenuButton()
        this.enableBackButton()
        // If a setting is missing, the exception is only logged, and any value not yet read stays
        // -1 and is saved as is.
        var systemBrightnessMode = -1
        var systemDefaultBrightnessValue = -1

        try {
            systemBrightnessMode = Settings.System.getInt(
                    mActivity.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE)
            systemDefaultBrightnessValue = Settings.System.getInt(
                    mActivity.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        // Saved globally so onDestroy can write these values back after brightness has been raised
        // below; only on the first start, before anything was raised.
        if (!brightnessSaved) {
            GlobalPreferences.getInstance().systemBrightnessMode = systemBrightnessMode
            GlobalPreferences.getInstance().systemDefaultBrightnessValue = systemDefaultBrightnessValue
            brightnessSaved = true
        }

        // raise the screen brightness to its maximum
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Settings.System.putInt(mActivity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
        } else {
            // Without write permission the dialog appears only if the user was not asked before;
            // once asked and still without permission, brightness is left unchanged.
            if (!Settings.System.canWrite(context) && !GlobalPreferences.getInstance().isSystemBrightnessAlreadyAsked()) {
                settingsReqDialog = SystemSettingsDialog.getSystemSettingsDialog("qr-code")
                settingsReqDialog!!.setCanceledOnTouchOutside(false)
                settingsReqDialog!!.show()
            } else {
                if (Settings.System.canWrite(context)) {
                    // Manual mode is set first so that the fixed value 255 applies instead of
                    // adaptive brightness.
                    Settings.System.putInt(mActivity.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                    Settings.System.putInt(mActivity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
                }
            }
        }
    }

    override fun onDestroy() {
        mActivity.removeBackButtonListener(this)

        if (settingsReqDialog != null) {
            if (settingsReqDialog!!.isShowing) {
                settingsReqDialog?.dismiss()
            }
        }

        // restore the brightness values saved in onStart
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            Settings.System.putInt(mActivity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, GlobalPreferences.getInstance().systemDefaultBrightnessValue)
            Settings.System.putInt(mActivity.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, GlobalPreferences.getInstance().systemBrightnessMode)
        }
        super.onDestroy()
    }

    /**
     * Unregisters here as well as in onDestroy, so the activity stops routing presses to this
     * fragment before handleBackButton runs.
     */
    override fun backButtonPressed() {
        mActivity.removeBackButtonListener(this)
        super.handleBackButton()
    }

    companion object {
        private val TAG = BadgeFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): BadgeFragment {
            val fragment = BadgeFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
