/*
 * Runs the matchmaking tag step, either in onboarding or opened from an existing profile, as
 * chosen by the fromProfile argument. onCreateView inflates a TagsViewImpl and reads the
 * arguments, and onViewCreated fills its offer and search lists from the person's stored tags. The
 * view's Next callback writes the selection into the shared DynamicProfileData and saves it
 * through ProfileController. In onboarding, back returns to a ProfileFragment with the consent
 * flags; from the profile, back asks before discarding unsaved changes.
 */
package net.caldetra.mea.view.fragments.profile.tags

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import net.caldetra.mea.R
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.model.dataStructures.DynamicProfileData
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.fragments.DashboardFragment
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.profile.ProfileController
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment

class TagsFragment : MeaFragment(), BackButtonListener {

    /**
     * These three consent choices come from the previous onboarding step. They are written into
     * the profile as "yes"/"no" on Next and passed back to ProfileFragment on back, and they are
     * only read or used when not fromProfile.
     */
    private var chatFlag:Boolean = false
    private var emailFlag:Boolean = false
    private var visibleFlag:Boolean = false
    /**
     * This is a single shared instance rather than a copy per fragment, so the profile state
     * written here is what other screens see.
     */
    private val profileData = DynamicProfileData

    private val viewListener = object: ITagsView.ITagsViewListener {
        // Copies the selected tags into the shared profile, and in onboarding also the three
        // flags, before saving.
        override fun onNextClicked() {

            view?.hideError()

            profileData.userProfile!!.hasTags = view?.selectedOfferTags!!
            profileData.userProfile!!.searchTags = view?.selectedSearchTags!!

            if (!view?.fromProfile!!) {
                profileData.userProfile!!.emailFlag = if (emailFlag) "yes" else "no"
                profileData.userProfile!!.chat = if (chatFlag) "yes" else "no"
                profileData.userProfile!!.visible = if (visibleFlag) "yes" else "no"
            }

            // The first argument is true only when a current convention string is set. Success
            // marks the view saved, so a later back press skips the unsaved dialog. Any failure,
            // whatever its code or PError, shows the setup-not-available message.
            ProfileController.saveProfile(!mGlobalPreferences.currentConventionString.isBlank(), profileData.userProfile!!, {
                view?.isSaved = true
                // Onboarding ends here and opens the convention, as the profile step does without matchmaking.
                if (!view?.fromProfile!!) {
                    mViewController.changeFragment(DashboardFragment().apply { arguments = Bundle().apply { putBoolean("fromProfile", true) } }, false, false)
                }
            }, { _: Int, _: PError?, _: Boolean ->
                view?.showError(L.get(LKey.USER_ALERT_MSG_SETUP_NOT_AVAILABLE))
            })
        }
    }

    /**
     * This field shadows Fragment.getView() inside this class and holds the inflated TagsViewImpl
     * through its interface, while onStart calls getView() for the plain View.
     */
    private var view: ITagsView? = null

    override fun getName(): String {
        TODO("not implemented")
    }

    override fun setName(mName: String?) {
        TODO("not implemented")
    }

    override fun backButtonPressed() {
        // Unregistered first so this fragment stops receiving back presses while it navigates
        // away; Cancel in the unsaved-changes dialog registers it again.
        mActivity.removeBackButtonListener(this)

        // In onboarding, the current selection is kept in the shared profile before leaving, and
        // the previous step is rebuilt as a ConventionSetup ProfileFragment with the flags as
        // arguments.
        if (!view?.fromProfile!!) {
            profileData.userProfile!!.hasTags = view?.selectedOfferTags!!
            profileData.userProfile!!.searchTags = view?.selectedSearchTags!!

            // create ProfileFragment with Bundle profileType = ConventionSetup
            val args = Bundle()
            // The type travels as its enum ordinal, so reordering ProfileType would change what
            // this int means.
            args.putInt("profileType", ProfileFragment.ProfileType.ConventionSetup.ordinal)
            args.putBoolean("emailFlag", emailFlag)
            args.putBoolean("chatFlag", chatFlag)
            args.putBoolean("visibleFlag", visibleFlag)
            val profileFragment = ProfileFragment.newInstance(args)

            mViewController.changeFragment(profileFragment, false, true, true)

        } else {// back button was pressed -> check if user pressed save
            // Without a save, a dialog asks first: Continue clears the shared profile and goes
            // back, Cancel only closes the dialog.
            if (!view?.isSaved!!) {
                // View is not saved here
                // generate Dialog
                val builder = AlertDialog.Builder(mActivity)
                builder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                builder.setMessage(L.get(LKey.USER_ALERT_MSG_UNSAVED))
                        .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE), DialogInterface.OnClickListener { _, _ ->
                            // The discarded selection may sit in the shared profile data after a
                            // failed save, so it is dropped as after a save.
                            profileData.userProfile = null
                            mActivity.removeBackButtonListener(this)
                            handleBackButton()
                        })
                        .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), DialogInterface.OnClickListener { dialog, _ ->
                            mActivity.setBackButtonListener(this)
                            dialog.dismiss()
                        })
                val dialog = builder.create()
                dialog.show()

            } else {
                // Once saved, the shared profile is cleared before leaving, just as Continue does
                // for unsaved changes.
                profileData.userProfile = null
                handleBackButton()
            }
        }
    }

    /**
     * Pairs with the registration in onResume, so a paused fragment never handles back presses.
     */
    override fun onPause() {
        mActivity.removeBackButtonListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mActivity.setBackButtonListener(this)
    }

    override fun onStart() {
        super.onStart()

        setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_MATCHMAKING))

        // In onboarding the progress reads step 1 of 2 only when chat and profile email are both
        // disabled, and step 2 of 3 otherwise. For example, chat off with email on gives 2 of 3.
        // From the profile, the big titlebar is locked instead.
        if (!view?.fromProfile!!) {
            TitlebarMoreButtonHelper.generateDropdownOnboarding(getView(), this)
            setBigTitlebarIconAndDesc(R.drawable.matchmaking_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_MATCHMAKING))

            if (!mGlobalPreferences.chatEnabled) {
                if (!mGlobalPreferences.userProfileEmailEnabled) {
                    addProgressToBigTitlebar(1, 2)
                } else {
                    addProgressToBigTitlebar(2, 3)
                }
            } else {
                addProgressToBigTitlebar(2, 3)
            }

        } else {
            lockBigTitlebar()
        }
        disableMenuButton()

        // The titlebar back icon takes the same path as the hardware back button.
        enableLeftMultiPurposeButton(R.drawable.back_icon, View.OnClickListener {
            backButtonPressed()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a TagsViewImpl, or this cast throws a ClassCastException.
        view = inflater.inflate(R.layout.fragment_tags, container, false) as TagsViewImpl
        view?.viewListener = viewListener

        val args = arguments
        // With null arguments, fromProfile keeps the view's own default.
        if (args != null) {
            view?.fromProfile = args.getBoolean("fromProfile", false)
            if (!view?.fromProfile!!) {
                emailFlag = args.getBoolean("emailFlag", false)
                chatFlag = args.getBoolean("chatFlag", false)
                visibleFlag = args.getBoolean("visibleFlag", false)
            }
        }

        // The value is cast back because the field is typed as ITagsView, which is not a View.
        return view as TagsViewImpl
    }

    override fun onViewCreated(createdView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(createdView, savedInstanceState)
        // From the profile, the shared data is pointed at the logged-in user's person and loaded
        // as private system data. In onboarding, personId is whatever the shared data already
        // holds.
        if (view?.fromProfile!!) {
            profileData.personId = UserPreferences.getProfile()?.personId!!
            profileData.isPrivateAndSystem = true
            profileData.isPublicAccess = false
            profileData.loadData()
        }
        // Rows of type "ownTag" feed the offer list and rows of type "searchTag" feed the search
        // list.
        view?.offerTagList = PersonQueries().getTagsFromPerson(profileData.personId, "ownTag")
        view?.searchTagList = PersonQueries().getTagsFromPerson(profileData.personId, "searchTag")
        // This runs last so the view initializes with both lists already set.
        view?.initializeView(fragmentManager!!)
    }

    companion object {
        private val TAG = TagsFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): TagsFragment {
            val fragment = TagsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(args: Bundle): TagsFragment {
            val fragment = TagsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
