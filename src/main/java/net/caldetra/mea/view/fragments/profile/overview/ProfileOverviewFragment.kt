/*
 * Profile hub screen that links to the ticket, badge, privacy, tags, credentials and profile edit
 * pages. onViewCreated fills the view from the stored user profile and initializes it. Taps in the
 * view and deep links both go through the same listener, and each of its callbacks swaps in one
 * sub page fragment. onStart sets the title and chooses menu or back navigation depending on
 * whether a convention is selected. It also adds a logout button.
 */
package net.caldetra.mea.view.fragments.profile.overview

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.TicketFragment
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController
import net.caldetra.mea.view.fragments.profile.badge.BadgeFragment
import net.caldetra.mea.view.fragments.profile.credentials.CredentialsFragment
import net.caldetra.mea.view.fragments.profile.privacy.PrivacyFragment
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment
import net.caldetra.mea.view.fragments.profile.tags.TagsFragment

class ProfileOverviewFragment : MeaFragment() {
    private lateinit var view: IProfileOverviewView


    /**
     * Shared by the view's taps and initDeepLinkParams, so both paths navigate in the same way.
     */
    val viewListener: IProfileOverviewView.IProfileOverviewViewListener =  object : IProfileOverviewView.IProfileOverviewViewListener {

        override fun onTicketClicked() {
            mViewController.changeFragment(TicketFragment(), true, true)
        }

        override fun onTagsClicked() {
            val bundle = Bundle()
            bundle.putBoolean("fromProfile", true)
            mViewController.changeFragment(TagsFragment.newInstance(bundle), true, true)
        }

        override fun onCredentialsClicked() {
            mViewController.changeFragment(CredentialsFragment.newInstance(), false, true)
        }

        override fun onPrivacyClicked() {
            val bundle = Bundle()
            bundle.putBoolean("fromProfile", true)
            // Needs a loaded profile with a userProfile; otherwise the !! throws.
            val userConventionProfile = UserPreferences.profile!!.userProfile!!
            // Each flag is true only for the exact string "yes", so "Yes" or null give false.
            bundle.putBoolean("emailFlag", userConventionProfile.emailFlag == "yes")
            bundle.putBoolean("chatFlag", userConventionProfile.chat == "yes")
            bundle.putBoolean("visibleFlag", userConventionProfile.visible == "yes")

            mViewController.changeFragment(PrivacyFragment.newInstance(bundle), true, true)
        }

        override fun onBadgeClicked() {
            mViewController.changeFragment(BadgeFragment.newInstance(), true, true)
        }

        override fun onProfileClicked() {
            // An empty convention string opens the global profile, any other value opens the
            // convention profile; the type is passed as its ordinal.
            if(mGlobalPreferences.currentConventionString.isEmpty()){
                mViewController.changeFragment(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalProfile.ordinal), true, true)
            } else {
                mViewController.changeFragment(ProfileFragment.newInstance(ProfileFragment.ProfileType.ConventionProfile.ordinal), true, true)
            }

        }


    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a ProfileOverviewViewImpl, or this cast throws.
        view = inflater.inflate(R.layout.fragment_profile_overview, container, false) as ProfileOverviewViewImpl
        view.viewListener = viewListener

        return view as ProfileOverviewViewImpl
    }

    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String?) {}

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // Throws if no profile is stored in UserPreferences.
        val profile: Profile = UserPreferences.profile!!
        this.view.userImagePath = profile.fotoPath
        // Null parts are dropped before joining, so a null title with first name A and last name B
        // gives "A B".
        this.view.userName = listOfNotNull(profile.personTitle, profile.firstname, profile.lastname).joinToString(" ")
        // The ticket counts as present only if it is non-null, is not the literal text "null", and
        // is not blank after trimming; for example "  " gives false.
        this.view.userTicketAvailable = profile.personTicket != null && profile.personTicket != "null" && profile.personTicket!!.trim().isNotEmpty()
        this.view.initializeView(fragmentManager!!)

    }

    override fun onStart() {
        super.onStart()
        setTitle(L.get(LKey.USER_NAV_ITEM_TITLE))
        // Uses the same convention test as onProfileClicked: with no convention selected, the menu
        // button is disabled and back navigation is used instead.
        if(mGlobalPreferences.currentConventionString.isEmpty()) {
            disableMenuButton()
            enableBackButton()
        } else {
            enableMenuButton()
        }

        // Logout shows the loading screen and calls the server logout only when the user is logged
        // in; the internal logout runs in both cases.
        enableRightMultiPurposeButton(L.get(LKey.USER_BTN_LOGOUT), View.OnClickListener {
            ViewController.showLoadingScreen("");
            if(UserManager.isLoggedIn()){
                LoginController.logout(null,null)
            }
            LoginController.internalLogout();
        })
    }

    override fun onPause() {
        // Hides any loading screen left over from logout once this screen pauses.
        ViewController.hideLoadingScreen()
        super.onPause()
    }

    // Opens the sub page named in the deep link after a short delay
    override fun initDeepLinkParams(query: String?): Boolean {
        // query!! throws on null. Keywords are matched as substrings, so one query can trigger
        // several pages; for example, "ticket-privacy" posts two navigations.
        if (query!!.contains("ticket")) {
            // Handler() uses the calling thread's Looper, and each navigation runs 500 ms later.
            Handler().postDelayed({ viewListener.onTicketClicked() }, 500)
        }
        if (query.contains("qr-code")) {
            Handler().postDelayed({ viewListener.onBadgeClicked() }, 500)

        }
        if (query.contains("privacy")) {
            Handler().postDelayed({ viewListener.onPrivacyClicked() }, 500)

        }
        if (query.contains("edit")) {
            Handler().postDelayed({ viewListener.onProfileClicked() }, 500)

        }
        if (query.contains("credentials")) {
            Handler().postDelayed({ viewListener.onCredentialsClicked() }, 500)

        }
        if (query.contains("matchmaking")) {
            val conventionString = mGlobalPreferences.currentConventionString
            // Matchmaking links take effect only when a convention is selected and matchmaking is
            // enabled; otherwise they are ignored.
            if(conventionString.isNotEmpty()){
                if(mGlobalPreferences.matchmakingEnabled) {
                    Handler().postDelayed({ viewListener.onTagsClicked() }, 500)
                }
            }
        }
        // Returns the superclass result whatever was matched above.
        return super.initDeepLinkParams(query)
    }

    companion object {
        @JvmStatic
        private val TAG = ProfileOverviewFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): ProfileOverviewFragment {
            // Gives the fragment an empty argument bundle.
            return ProfileOverviewFragment().apply {
                arguments = Bundle()
            }
        }
    }

}
