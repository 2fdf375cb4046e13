/*
 * Hosts the privacy step for two callers, convention onboarding and the profile editor, and picks
 * between them with the fromProfile argument. onCreateView inflates the layout as PrivacyViewImpl
 * and copies the bundle flags into it. onViewCreated then looks up the user's speaker and
 * exhibitor roles for the current convention in the local database, sets them, and only after that
 * calls initializeView. When Next is tapped, the listener either saves the flags to the stored
 * profile or passes them in a bundle to ProfileFragment.
 */
package net.caldetra.mea.view.fragments.profile.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao
import net.caldetra.mea.network.core.Endpoints
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment
import net.caldetra.mea.view.fragments.profile.ProfileController
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment

public class PrivacyFragment : MeaFragment(), BackButtonListener {

    override fun getName(): String {
        TODO("not implemented")
    }

    override fun setName(mName: String?) {
        TODO("not implemented")
    }

    /**
     * Stays null until onCreateView runs. The listener, onStart and backButtonPressed all read
     * fromProfile through it.
     */
    private var view: IPrivacyView? = null
    private var viewListener = object : IPrivacyView.IPrivacyViewListener {
        override fun onNextClicked(emailFlag: Boolean, chatFlag: Boolean, visible: Boolean) {
            // From the profile editor, the choices are written straight onto the stored profile as
            // "yes" or "no" strings. Otherwise they are passed on to the next onboarding step.
            if (view?.fromProfile!!) {
                val profile = UserPreferences.profile!!
                profile.emailFlag = if (emailFlag) "yes" else "no"
                profile.chat = if (chatFlag) "yes" else "no"
                profile.visible = if (visible) "yes" else "no"
                // The first argument is true only when the current convention string is not blank.
                // On success the screen closes by the same path as the back button. On failure
                // only a toast is shown, and the flags already set on the profile object are not
                // reverted.
                ProfileController.saveProfile(mGlobalPreferences.currentConventionString.isBlank().not(),
                        profile,
                        {
                            backButtonPressed()
                        },
                        { _, _, _ ->
                            Toast.makeText(mActivity, "Something went wrong", Toast.LENGTH_LONG).show()
                        })
            } else {
                val bundle = Bundle()
                // ProfileFragment gets its mode as an enum ordinal, so reading it back depends on
                // the order of ProfileType. The three flags use the same keys this fragment reads
                // in onCreateView.
                bundle.putInt("profileType", ProfileFragment.ProfileType.ConventionSetup.ordinal)
                bundle.putBoolean("emailFlag", emailFlag)
                bundle.putBoolean("chatFlag", chatFlag)
                bundle.putBoolean("visibleFlag", visible)
                mViewController.changeFragment(ProfileFragment.newInstance(bundle), false, true)
            }
        }

        override fun personalInfoButtonClicked() {
            mViewController.changeFragment(Endpoints.C_BASE_URL + "/mea/information", true, false, false)
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast requires the root of fragment_privacy to be a PrivacyViewImpl. If it is not, a
        // ClassCastException is thrown here.
        view = inflater.inflate(R.layout.fragment_privacy, container, false) as PrivacyViewImpl
        view?.viewListener = viewListener
        // Missing keys fall back to defaults: visible and chat on, email off, not from profile. An
        // empty bundle from newInstance() therefore opens the onboarding variant with these
        // defaults.
        arguments?.let { args ->
            view?.visible = args.getBoolean("visibleFlag", true)
            view?.emailFlag = args.getBoolean("emailFlag", false)
            view?.chatFlag = args.getBoolean("chatFlag", true)
            view?.fromProfile = args.getBoolean("fromProfile", false)
        }
        return view as PrivacyViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // True when at least one EventsHaveSpeakers row links the current convention to the user's
        // personId.
        val isSpeaker = DatabaseController.getDaoSession().eventsHaveSpeakersDao.queryBuilder()
                .where(EventsHaveSpeakersDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong),
                        EventsHaveSpeakersDao.Properties.Speaker_id.eq(UserPreferences.profile!!.personId))
                .build()
                .list()
                .isNotEmpty()

        // True when the user has a ConventionProfile row for the current convention whose
        // Exhibitor_id is not the string "null".
        val isExhibitor = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                .where(ConventionProfileDao.Properties.Exhibitor_id.notEq("null"),
                        ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionLong),
                        ConventionProfileDao.Properties.Person_id.eq(UserPreferences.profile!!.personId))
                .list()
                .isNotEmpty()

        // Both role flags are assigned before initializeView, so they are already in place when
        // the view builds itself.
        view?.isSpeaker = isSpeaker
        view?.isExhibitor = isExhibitor
        view?.initializeView(fragmentManager!!)
    }

    override fun onStart() {
        super.onStart()
        setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_PRIVACY))
        disableMenuButton()
        // Onboarding shows the large header with progress 0 of 3 when matchmaking is enabled and 0
        // of 2 otherwise, plus a close button. Editing from the profile instead locks the title
        // bar and shows a back arrow.
        if (!view?.fromProfile!!) {
            setBigTitlebarIconAndDesc(R.drawable.privacy_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_PRIVACY))
            if (GlobalPreferences.getInstance().matchmakingEnabled) {
                addProgressToBigTitlebar(0, 3)
            } else {
                addProgressToBigTitlebar(0, 2)
            }
            TitlebarMoreButtonHelper.generateDropdownOnboarding(getView(), this)
            enableLeftMultiPurposeButton(R.drawable.close_icon, View.OnClickListener { backButtonPressed() })

        } else {
            lockBigTitlebar()
            enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener { backButtonPressed() })
        }
    }

    override fun onResume() {
        super.onResume()
        // The activity routes back presses here only between onResume and onPause.
        mActivity.setBackButtonListener(this)
    }

    override fun onPause() {
        // Pairs with the registration in onResume.
        mActivity.removeBackButtonListener(this)
        super.onPause()
    }


    companion object {
        private val TAG: String = PrivacyFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): PrivacyFragment {
            val fragment = PrivacyFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(args: Bundle): PrivacyFragment {
            val fragment = PrivacyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun backButtonPressed() {
        // Unregisters first, so later back presses no longer reach this fragment.
        mActivity.removeBackButtonListener(this)
        if (view?.fromProfile!!) {
            super.handleBackButton()
        } else {
            // Leaving onboarding blanks the current convention before showing the overview.
            // onNextClicked passes false to saveProfile when that string is blank.
            mGlobalPreferences.setCurrentConvention("")
            mViewController.changeFragment(ConventionOverviewFragment(), false, false)
        }

    }
}
