/*
 * Drives the profile form in four modes: global setup, convention setup, and editing a global or
 * convention profile. onCreateView reads the arguments into the view: the token/mail pair,
 * password, mode, cached inputs, picture and privacy flags. onStart sets up the title bar for the
 * mode and fills the form from the DynamicProfileData object, loading it only when no profile is
 * held. On Next, collectProfileInformation copies the form into that object; then either the tags
 * screen follows or sendProfileRequest saves it and routes by mode. Form state moves between
 * screens in argument bundles.
 */
package net.caldetra.mea.view.fragments.profile.setup

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.snackbar.Snackbar
import com.yalantis.ucrop.UCrop

import java.io.File

import kotlin.jvm.JvmStatic

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.interfaces.BackButtonListener
import net.caldetra.mea.model.dataStructures.DynamicProfileData
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.model.refac.profile.ProfileMeta
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.PermissionHelper
import net.caldetra.mea.util.TitlebarMoreButtonHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView
import net.caldetra.mea.view.customViews.editText.MeaProfileDropdownView
import net.caldetra.mea.view.customViews.editText.MeaProfileEditTextView
import net.caldetra.mea.view.customViews.editText.MeaProfileSocialEditTextView
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.globalSetup.password.setup.SetupPasswordFragment
import net.caldetra.mea.view.fragments.profile.ProfileConst
import net.caldetra.mea.view.fragments.profile.ProfileController
import net.caldetra.mea.view.fragments.profile.description.ProfileDescriptionFragment
import net.caldetra.mea.view.fragments.profile.privacy.PrivacyFragment
import net.caldetra.mea.view.fragments.profile.tags.TagsFragment
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment
import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.util.EnterConventionHelper
import net.caldetra.mea.view.fragments.DashboardFragment
import net.caldetra.mea.view.fragments.MainMenuFragment
import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.view.fragments.twoFactor.Setup2FAFragment

/**
 * Implements BackButtonListener so that, between onResume and onPause, the activity sends back
 * presses to backButtonPressed instead of its own default handling.
 */
class ProfileFragment : MeaFragment(), BackButtonListener {

    /**
     * Refers to the DynamicProfileData object itself, not a copy. Writes made here therefore
     * change the same state that fillDynamicProfile reads and that saveProfile receives.
     */
    val profileData = DynamicProfileData
    /**
     * Comes from the "setupPassword" argument. It is copied into the profile and forwarded to the
     * description screen only when non-empty, but it is always handed back to the password screen.
     */
    private var password: String? = null
    /**
     * The inflated layout, cast to ProfileViewImpl and kept behind its interface. It is null
     * before onCreateView; calls go through ?., yet several read its properties with !!, which
     * throws if it is still null.
     */
    private var view: IProfileView? = null
    private var isSetup = false
    /**
     * Filled from the "tokenSetup" array: index 0 is the token and index 1 is the registered mail.
     * While a token is set, the email field is saved as mail plus token rather than as the typed
     * text.
     */
    private var token: String? = null
    private var registeredMail: String? = null
    /**
     * Set from the "profileType" argument, read as an ordinal into ProfileType and defaulting to
     * GlobalSetup. It chooses the title bar, the Next route, the save route and the back route.
     */
    var selectedType = ProfileType.GlobalSetup
    /**
     * The three privacy flags are read from arguments only in ConventionSetup and passed on
     * unchanged to the tags, description or privacy screen, or saved with the profile when no
     * tags screen follows.
     */
    private var emailFlag: Boolean = false
    private var chatFlag: Boolean = false
    private var visibleFlag: Boolean = false
    /**
     * Set to true only after a successful save in a profile-editing mode, so that the back press
     * that follows skips the unsaved-changes dialog.
     */
    var saved = false
    /**
     * The raw token/mail array, kept so it can be forwarded unchanged to the description screen
     * and come back in its arguments.
     */
    private var tokenEmail: Array<String>? = null

    /*
        View Listener
     */
    private val viewListener: IProfileView.IProfileViewListener = object : IProfileView.IProfileViewListener {

        // The profile is collected first because both branches depend on it. With ConventionSetup
        // and matchmaking on, the flags travel to the tags screen and nothing is saved yet.
        // Otherwise ConventionSetup writes the flags into the profile, and every mode saves.
        override fun onNextClicked() {
            collectProfileInformation()

            if (selectedType == ProfileType.ConventionSetup && GlobalPreferences.getInstance().matchmakingEnabled) {

                val args = Bundle()
                args.putBoolean("emailFlag", emailFlag)
                args.putBoolean("chatFlag", chatFlag)
                args.putBoolean("visibleFlag", visibleFlag)
                args.putBoolean("fromProfile", false)

                mViewController.changeFragment(TagsFragment.newInstance(args), false, true)
            } else {
                if (selectedType == ProfileType.ConventionSetup) {
                    // Booleans are stored as the strings "yes" or "no"; for example chatFlag true
                    // gives chat = "yes".
                    profileData.userProfile!!.emailFlag = if (emailFlag) "yes" else "no"
                    profileData.userProfile!!.chat = if (chatFlag) "yes" else "no"
                    profileData.userProfile!!.visible = if (visibleFlag) "yes" else "no"
                }
                sendProfileRequest()
            }
        }

        // The view reports the encoded picture here. Storing it on the profile is what makes the
        // next save carry the new photo.
        override fun onFinishConvertBase64(base64Img: String) {
            profileData.userProfile!!.photo = base64Img
        }

        override fun userImageLayoutClicked() {

            // When the helper returns true the image dialog opens at once. Otherwise the user's
            // answer arrives in onRequestPermissionsResult, which opens the dialog itself. The
            // last argument says whether a bitmap is currently shown.
            if (PermissionHelper().requestExternalStorageAndCamera(this@ProfileFragment)) {
                view?.imageDialog(true, true, view?.bitmapImage != null)

            } else {
                Log.d(TAG, "Camera and write external storage permissions denied")
            }
        }

        override fun userImageDeleted() {
            // Sets photo to an empty string; the next save sends that value.
            profileData.userProfile!!.photo = ""
        }

        // Opens the description editor for one text-block field. This fragment is replaced, so the
        // whole form state goes into the bundle: typed inputs, picture, mode, flags, password and
        // token. The next instance of this screen rebuilds itself from them. A field with no
        // stored entry starts with an empty text block.
        override fun onDescriptionFieldClicked(fieldId: Long, labelText: String) {
            val bundleDescription = Bundle()
            val textBlock = if (profileData.personMetaFields!![fieldId] == null) {
                ""
            } else {
                profileData.personMetaFields!![fieldId]!!.dataValue
            }

            bundleDescription.putString("profileTextBlock", textBlock)
            bundleDescription.putLong("profileTextBlockId", fieldId)
            bundleDescription.putInt("profileType", selectedType.ordinal)
            bundleDescription.putBoolean("fromSAML", view?.isSAMLUser!!)
            // The picture is passed as an empty string when there is no file and no bitmap, and as
            // the file URI string when a file exists. With only a bitmap, such as one loaded over
            // https, the key is left out and the receiver's default applies.
            if (view?.outputFileUri == null && view?.bitmapImage == null) {
                bundleDescription.putString("setupPicture", "")
            } else if (view?.outputFileUri != null) {
                bundleDescription.putString("setupPicture", "${view?.outputFileUri}")
            }
            if (selectedType == ProfileType.ConventionSetup) {
                bundleDescription.putBoolean("emailFlag", emailFlag)
                bundleDescription.putBoolean("chatFlag", chatFlag)
                bundleDescription.putBoolean("visibleFlag", visibleFlag)
            }
            bundleDescription.putStringArrayList("setupInputs", view?.allInputs)
            // An empty password is not forwarded, so the description screen gets no
            // "setupPassword" key at all.
            if (password != null) {
                if (password!!.isNotEmpty()) {
                    bundleDescription.putString("setupPassword", password)
                }
            }
            if (tokenEmail != null) {
                bundleDescription.putStringArray("tokenSetup", tokenEmail)
            }

            val fragment = ProfileDescriptionFragment.newInstance()
            fragment.arguments = bundleDescription
            fragment.setName(labelText)
            ViewController.getInstance().changeFragment(fragment, false, true)
        }

    }

    /**
     * ADJUST_RESIZE lets the window shrink when the keyboard opens, so fields low on the form can
     * still be reached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        // The listener is attached before any argument is applied, so callbacks triggered while
        // the arguments are set already reach this fragment.
        view = inflater.inflate(net.caldetra.mea.R.layout.fragment_setup_profile, container, false) as ProfileViewImpl
        view?.viewListener = viewListener
        val bundle = arguments
        if (bundle != null) {
            if (bundle.getStringArray("tokenSetup") != null) {
                tokenEmail = bundle.getStringArray("tokenSetup")
                // The array must hold at least two entries, or this indexing throws.
                token = tokenEmail!![0]
                registeredMail = tokenEmail!![1]
                view?.emailFromTokenBasedRegistration = registeredMail
            }
            password = bundle.getString("setupPassword")
            // The ordinals map in declaration order: 0 GlobalSetup, 1 GlobalProfile, 2
            // ConventionSetup, 3 ConventionProfile. For example 2 gives ConventionSetup, and a
            // value outside 0..3 throws.
            selectedType = ProfileType.values()[bundle.getInt("profileType", ProfileType.GlobalSetup.ordinal)]
            view?.textBlock = bundle.getString("profileTextBlock", "")
            view?.textBlockId = bundle.getLong("profileTextBlockId", 0)
            view?.isSAMLUser = bundle.getBoolean("fromSAML", false)
            val bitmapUri = bundle.getString("setupPicture", "")
            if (bitmapUri.contains("file://")) {
                view?.outputFileUri = Uri.parse(bitmapUri)
                view?.generateUserImage(true)
            } else if (bitmapUri.contains("https://"))
                Glide.with(this).asBitmap()
                    .load(bitmapUri)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            view?.bitmapImage = resource
                            view?.updateImage()
                        }
                    })

            // Restores the typed inputs saved by another screen; the value is null when the key is
            // absent.
            view?.inputCache = bundle.getStringArrayList("setupInputs")

            // The flags are read only in ConventionSetup; in other modes they stay false.
            if (selectedType == ProfileType.ConventionSetup) {
                emailFlag = bundle.getBoolean("emailFlag", false)
                chatFlag = bundle.getBoolean("chatFlag", false)
                visibleFlag = bundle.getBoolean("visibleFlag", false)
            }
        }
        // Set after all arguments are parsed, so the view gets the final mode.
        view?.selectedType = selectedType
        return view as ProfileViewImpl
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has set the arguments, so initialisation sees them. It needs a
        // non-null fragmentManager.
        this.view?.initializeView(fragmentManager!!)
    }

    /**
     * Runs on every start, including on return from the picture activities. The profile is loaded
     * only when none is held, so edits made before a screen change or a picture pick survive and
     * are shown again.
     */
    override fun onStart() {
        super.onStart()

        setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_PROFILE))

        mPiwikTracker.trackScreenView("profile", null, mActivity.applicationContext)

        mActivity.setFragmentForCustomActivityResult(this)

        disableMenuButton()
        enableLeftMultiPurposeButton(net.caldetra.mea.R.drawable.back_icon,
            View.OnClickListener { backButtonPressed() })

        when (selectedType) {
            ProfileFragment.ProfileType.GlobalSetup -> {
                view?.layoutTag = "setup"
                profileData.isSetup = true

                // A SAML user gets progress (0, 1) and everyone else (1, 2). Both values come
                // straight from this branch.
                if (view?.isSAMLUser!!) {
                    addProgressToBigTitlebar(0, 1)
                } else {
                    addProgressToBigTitlebar(1, 2)
                }
                TitlebarMoreButtonHelper.generateDropdownOnboarding(getView(), this)
                setBigTitlebarIconAndDesc(net.caldetra.mea.R.drawable.profile_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_PROFILE))
            }
            ProfileFragment.ProfileType.ConventionSetup -> {
                view?.layoutTag = "setup"
                // Matchmaking adds the tags screen as an extra step, so the total becomes 3
                // instead of 2.
                addProgressToBigTitlebar(1, if (GlobalPreferences.getInstance().matchmakingEnabled) 3 else 2)
                TitlebarMoreButtonHelper.generateDropdownOnboarding(getView(), this)
                setBigTitlebarIconAndDesc(net.caldetra.mea.R.drawable.profile_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_PROFILE))
            }
            else -> {
                // The profile-editing modes use the "profile" layout tag and a locked title bar,
                // without progress.
                view?.layoutTag = "profile"
                lockBigTitlebar()
            }
        }

        if (UserManager.isLoggedIn()) {
            // A logged-in user must have a stored profile with a personId, or the !! throws.
            profileData.personId = UserPreferences.getProfile()!!.personId!!
        }
        // These two flags are set on every start, before any load or fill.
        profileData.isPrivateAndSystem = true
        profileData.isPublicAccess = false

        if (profileData.userProfile == null) {
            profileData.loadData()
        }
        view?.fillDynamicProfile(isSetup, profileData)
    }


    override fun onResume() {
        super.onResume()
        // register backbutton listener; onPause removes it again
        mActivity.setBackButtonListener(this)
    }

    /**
     * Removes the listener added in onResume. The cache is created if missing, so the clear and
     * addAll below cannot hit null. While imageOperationsRunning is true, the existing cache is
     * kept rather than replaced by the current inputs.
     */
    override fun onPause() {
        mActivity.removeBackButtonListener(this)
        if (view?.inputCache == null) {
            view?.inputCache = ArrayList()
        }
        if (!view?.imageOperationsRunning!!) {
            view?.inputCache!!.clear()
            view?.inputCache!!.addAll(view?.allInputs!!)
        }

        super.onPause()
    }

    override fun onDestroy() {
        // Undoes the registration made in onStart, so activity results are no longer routed to
        // this fragment.
        mActivity.setFragmentForCustomActivityResult(null)
        super.onDestroy()
    }

    /**
     * Walks every form field and writes its value into the shared profile. Social fields with
     * blank text are skipped; other fields are written even when empty, so clearing a last name
     * stores "". Existing meta entries are matched by fieldId_2 and updated; new ones get this
     * person and the current convention. The convention is null when currentConventionString is
     * blank.
     */
    private fun collectProfileInformation() {
        Log.e(TAG, "collectProfileInformation")
        if (password != null) {
            if (password!!.isNotEmpty()) {
                profileData.userProfile!!.password = password
                profileData.userProfile!!.passwordConfirm = password
            }
        }

        // The social branch is tested first, so a view that matches both types takes that branch.
        view?.profileFields!!.forEach { view ->

            when (view) {

                is MeaProfileSocialEditTextView -> {
                    val fieldId = view.metaFieldId
                    val value = view.input.text.toString()

                    if (!value.isBlank()) {
                        var metaEntry: ProfileMeta? = profileData.userProfile!!.meta.firstOrNull { meta ->
                            meta.fieldId_2 == fieldId
                        }

                        if (metaEntry != null) { // update existing meta entry
                            metaEntry.dataVal = value
                        } else { // create new non-existent meta entry
                            metaEntry = ProfileMeta()
                            metaEntry.conventionId = if (mGlobalPreferences.currentConventionString.isBlank()) null else mGlobalPreferences.currentConventionLong
                            metaEntry.personId = profileData.personId
                            metaEntry.fieldId = fieldId
                            metaEntry.dataVal = value
                            (profileData.userProfile!!.meta as ArrayList<ProfileMeta>).add(metaEntry)

                            val dynamicProfileMetaEntry = PersonMetaFields()
                            dynamicProfileMetaEntry.convention_id = if (mGlobalPreferences.currentConventionString.isBlank()) null else mGlobalPreferences.currentConventionLong
                            dynamicProfileMetaEntry.fieldId = fieldId!!
                            dynamicProfileMetaEntry.dataValue = value
                            // Only social fields also add a PersonMetaFields entry keyed by field
                            // id, so the dynamic field map matches the meta list.
                            profileData.personMetaFields!![fieldId] = dynamicProfileMetaEntry
                        }
                    }
                }
                is MeaProfileEditTextView -> {
                    val fieldId = view.metaFieldId
                    val value = view.input.text.toString()
                    // System fields go into fixed profile properties chosen by personKey; an
                    // unknown key is only logged and its value is dropped.
                    val isSystemField = MetaQueries.getInstance().isMetaSystemField(fieldId!!)

                    if (isSystemField) {
                        when (view.personKey) {
                            "username" -> profileData.userProfile!!.username = value
                            "person_firstname" -> profileData.userProfile!!.firstName = value
                            "person_lastname" -> profileData.userProfile!!.lastName = value
                            "person_email" -> {
                                if (token != null) {
                                    // The typed text is ignored: the stored email is the
                                    // registered mail, a semicolon and the token.
                                    profileData.userProfile!!.setPersonEmail(registeredMail + ";" + token)
                                } else {
                                    profileData.userProfile!!.personEmail = value
                                }
                            }
                            "person_title" -> profileData.userProfile!!.personTitle = value
                            else -> {
                                Log.e(TAG, "undefined system field ${view.personKey}")
                            }
                        }
                    } else {
                        // Text block fields are never written to meta.
                        if (view.inputType != MeaLabeledEditTextView.TYPE_TEXTBLOCK) {
                            var metaEntry: ProfileMeta? = profileData.userProfile!!.meta.firstOrNull { meta ->
                                meta.fieldId_2 == fieldId
                            }

                            if (metaEntry != null) { // update existing meta entry
                                // A dropdown stores its selected ids in optionsList and leaves
                                // dataVal unchanged; other fields store the text.
                                if (view is MeaProfileDropdownView) {
                                    metaEntry.optionsList = view.selectedIdsStringList
                                } else {
                                    metaEntry.dataVal = value
                                }

                            } else { // create new non-existent meta entry
                                metaEntry = ProfileMeta()
                                metaEntry.conventionId = if (mGlobalPreferences.currentConventionString.isBlank()) null else mGlobalPreferences.currentConventionLong
                                metaEntry.personId = profileData.personId
                                metaEntry.fieldId = fieldId
                                val metaField = MetaQueries.getInstance().getMetaFieldById(fieldId)
                                // A new entry stores dropdown ids only when the field definition
                                // exists and has options; otherwise it stores the text, even for a
                                // dropdown.
                                if (metaField != null && Utils.hasContent(metaField.options) && view is MeaProfileDropdownView) {
                                    metaEntry.optionsList = view.selectedIdsStringList
                                } else {
                                    metaEntry.dataVal = value
                                }
                                (profileData.userProfile!!.meta as ArrayList<ProfileMeta>).add(metaEntry)

                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Saves the profile; the first argument is true when a convention is current. On success the
     * shared data is reset and the flow routes by mode. GlobalSetup enters a convention.
     * ConventionSetup opens the dashboard. The editing modes mark the profile saved and leave
     * through backButtonPressed, which then skips the unsaved-changes dialog. Errors are handled
     * by status code.
     */
    private fun sendProfileRequest() {
        ProfileController.saveProfile(
            !mGlobalPreferences.currentConventionString.isBlank(),
            profileData.userProfile!!,
            {
                profileData.resetDynamicProfileData()

                if (selectedType == ProfileType.GlobalSetup) {

                    // Set when a convention is entered right away below, so the fetch's answer
                    // does not enter one a second time.
                    var entered = false
                    // When conventions arrive, a logged-in user who must use 2FA and has neither a
                    // mobile number nor a provider id goes to 2FA setup. Otherwise a convention is
                    // entered, unless the local check below already did so.
                    ConventionController.fetchConventions({ _ ->
                        if (selectedType == ProfileType.GlobalSetup) {
                            if (UserManager.isLoggedIn() && mGlobalPreferences.isTwoFactorAuthEnabled
                                && !Utils.hasContent(UserPreferences.getProfile()!!.mobile)
                                && UserPreferences.getProfile()!!.providerId == null) {
                                mViewController.changeFragment(Setup2FAFragment.newInstance(), false, true)
                            } else if (!entered) {
                                // Open the just fetched convention
                                EnterConventionHelper.enterConvention()
                            }
                        }
                    })

                    // enter a convention right away if conventions are already stored locally;
                    // with 2FA enabled the fetch's answer decides, as the two-factor setup comes first
                    if (ConventionQueries.getInstance().conventionList.isNotEmpty() && !mGlobalPreferences.isTwoFactorAuthEnabled) {
                        // The flag is set before entering so that the fetch callback, if it
                        // answers later, does not enter a second time.
                        entered = true
                        EnterConventionHelper.enterConvention()
                    }
                } else if (selectedType == ProfileType.ConventionSetup) {
                    val dashboardFragment = DashboardFragment()
                    val args = Bundle()
                    args.putBoolean("fromProfile", true)
                    dashboardFragment.arguments = args
                    mViewController.changeFragment(dashboardFragment, false, false)
                } else {
                    saved = true
                    view?.somethingChanged = false
                    MainMenuFragment.getInstance().updateProfileInformation()
                    backButtonPressed()
                }

            },
            { errorCode, errorMsg, _ ->
                when (errorCode) {
                    // 401 and any status not listed below get the same general alert.
                    401 -> {
                        //handle with general alert
                        view?.showError(L.get(LKey.USER_ALERT_MSG_SETUP_NOT_AVAILABLE))
                    }
                    409 -> {
                        //handle with username already taken alert
                        if (errorMsg != null && errorMsg.message != null) {
                            // Only the exact message "username already exists" counts as a taken
                            // username. The %@ in the alert is replaced by the suggestion, which
                            // is also put into the username field, and the suggestion must be
                            // non-null. Any other message shows the mail alert, and a null message
                            // shows nothing.
                            if (errorMsg.message == "username already exists") {
                                view?.showError(L.get(LKey.USER_ALERT_MSG_USERNAME_TAKEN)
                                    .replace("%@", errorMsg.suggestion!!))
                                view?.usernameEditTextView?.setText(errorMsg.suggestion)
                            } else {
                                //handle with alert
                                view?.showError(L.get(LKey.USER_ALERT_MSG_MAIL_ALREADY_EXISTS))
                            }
                        }
                    }
                    // 424 means the password was refused. The flow returns to the password screen
                    // with the inputs, mode and picture, plus an error text chosen by message. An
                    // unknown message gets the general password info, and a null errorMsg adds no
                    // error key.
                    424 -> {
                        val bundle = Bundle()
                        bundle.putString("setupPassword", password)
                        bundle.putStringArrayList("setupInputs", view?.allInputs)
                        bundle.putInt("profileType", selectedType.ordinal)
                        if (errorMsg != null) {
                            when (errorMsg.message) {
                                "password already used" -> bundle.putString(
                                    "setupErrorPw",
                                    L.get(LKey.GENERAL_LBL_PW_ALREADY_USED)
                                )
                                "not dictionary attack safe" -> bundle.putString(
                                    "setupErrorPw",
                                    L.get(LKey.GENERAL_LBL_PW_NOT_ALLOWED)
                                )
                                else -> {
                                    bundle.putString("setupErrorPw", L.get(LKey.USER_LBL_PASSWORD_INFO))
                                }
                            }
                        }
                        if (view?.outputFileUri == null && view?.bitmapImage == null) {
                            bundle.putString("setupPicture", "")
                        } else if (view?.outputFileUri != null) {
                            bundle.putString("setupPicture", "${view?.outputFileUri}")
                        }
                        val setupPassword = SetupPasswordFragment()
                        setupPassword.arguments = bundle
                        mViewController.changeFragment(setupPassword, false, true, true)
                    }
                    else -> {
                        //handle with general alert
                        view?.showError(L.get(LKey.USER_ALERT_MSG_SETUP_NOT_AVAILABLE))
                    }
                }
            })
    }

    /**
     * Both entries start as granted, so a permission missing from this result counts as granted;
     * the real results then overwrite them. The request code is not checked. Four outcomes follow:
     * both granted, camera only, storage only, or neither.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val permissionResults = HashMap<String, Int>()
        permissionResults[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
        permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED

        for (index in permissions.indices) {
            permissionResults[permissions[index]] = grantResults[index]
        }

        // With both granted the dialog offers the camera and the gallery.
        if (permissionResults[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED && permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {
            view?.imageDialog(true, true, view?.bitmapImage != null)
        } else if (permissionResults[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED && permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] != PackageManager.PERMISSION_GRANTED) {
            // When no rationale should be shown, as after a "don't ask again" answer, a snackbar
            // offers the app's system settings page; otherwise a short toast explains the denial.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val snackBar = Snackbar.make(getView()!!, R.string.permission_external_explanation, Snackbar.LENGTH_LONG)
                snackBar.setAction(R.string.permission_to_setting) { mActivity.startActivityForResult(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addCategory(Intent.CATEGORY_DEFAULT).setData(Uri.parse("package:" + activity!!.getString(R.string.custom_schema))), 0) }
                snackBar.show()
            } else {
                //toast no saving images
                Toast.makeText(mActivity, R.string.permission_external_deny, Toast.LENGTH_SHORT).show()
            }
        } else if (permissionResults[Manifest.permission.CAMERA] != PackageManager.PERMISSION_GRANTED && permissionResults[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED) {
            // Without the camera the dialog opens with its first option off, so only the gallery
            // is offered.
            view?.imageDialog(false, true, view?.bitmapImage != null)
        } else {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                val snackBar = Snackbar.make(getView()!!, R.string.permission_camera_explanation, Snackbar.LENGTH_LONG)
                snackBar.setAction(R.string.permission_to_setting) { mActivity.startActivityForResult(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addCategory(Intent.CATEGORY_DEFAULT).setData(Uri.parse("package:" + activity!!.getString(R.string.custom_schema))), 0) }
                snackBar.show()
            } else {
                //toast no photos
                Toast.makeText(mActivity, R.string.permission_camera_deny, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only RESULT_OK results are processed. Request 1 is a gallery pick: the old image is cleared
     * and imageOperationsRunning is set, then the picked file goes to UCrop. UCrop makes a square
     * PNG of at most 512 by 512 pixels, written to outputFileUri. The crop result then builds the
     * image from that file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // image picked from the gallery
                1 ->
                    try {
                        view?.bitmapImage = null
                        view?.imageOperationsRunning = true
                        view?.updateImage()
                        // With no URI in the result, the image is built directly instead of being
                        // cropped.
                        if (data?.data == null) {
                            view?.generateUserImage(false)
                        } else {
                            val sourceFile = File(Utils.realFile(data!!.data!!))
                            data.data = Uri.fromFile(sourceFile)
                            try {
                                val uCropSetting = ProfileConst.uCropSetting
                                uCropSetting.setCompressionFormat(Bitmap.CompressFormat.PNG)
                                UCrop.of(data.data!!, view?.outputFileUri!!).withAspectRatio(1f, 1f).withMaxResultSize(512, 512).withOptions(uCropSetting).start(mActivity)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "*** Error During Image Loading ***")
                        view?.bitmapImage = null
                    }
                // The crop has already written its output to outputFileUri;
                // generateUserImage(true) builds the picture from it.
                UCrop.REQUEST_CROP ->
                    try {
                        view?.bitmapImage = null
                        view?.generateUserImage(true)
                    } catch (e: Exception) {
                        Log.e(TAG, "*** Error During Image Loading ***")
                        view?.bitmapImage = null
                    }
                else -> {

                }
            }
        } else {
            // Any result other than OK, whatever the request code, clears the bitmap and the
            // imageOperationsRunning flag, so onPause caches inputs again.
            try {
                view?.bitmapImage = null
                view?.imageOperationsRunning = false
                view?.updateImage()
            } catch (e: Exception) {
                Log.e(TAG, "*** Error During Image Loading ***")
                view?.bitmapImage = null
            }
        }
    }

    /**
     * A SAML user is asked to confirm; continuing logs out and returns to the splash screen.
     * Otherwise GlobalSetup goes back to the password screen with the inputs and picture, and
     * ConventionSetup goes back to the privacy screen with its flags. The editing modes leave at
     * once when saved or unchanged, and otherwise ask first.
     */
    override fun backButtonPressed() {
        if (view?.isSAMLUser!!) {
            val builder = AlertDialog.Builder(mActivity)
            builder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
            builder.setMessage(L.get(LKey.USER_ALERT_MSG_UNSAVED))
                .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE),
                    object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface, i: Int) {
                            if (UserManager.isLoggedIn()){
                                UserManager.logout()
                            }
                            mViewController.changeFragment(SplashScreenFragment(), false, false, false)
                        }
                    })
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL)) { dialog, _ -> dialog.dismiss() }
            builder.create().show()
        } else {

            when (selectedType) {
                ProfileType.GlobalSetup -> {
                    val setupPassword = Bundle()
                    setupPassword.putString("setupPassword", password)
                    setupPassword.putStringArrayList("setupInputs", view?.allInputs)
                    if (view?.outputFileUri == null && view?.bitmapImage == null) {
                        setupPassword.putString("setupPicture", "")
                    } else if (view?.outputFileUri != null) {
                        setupPassword.putString("setupPicture", "${view?.outputFileUri}")
                    }
                    val setupFragment = SetupPasswordFragment()
                    setupFragment.arguments = setupPassword
                    mViewController.changeFragment(setupFragment, false, true, true)
                }
                ProfileType.ConventionSetup -> {
                    val showPrivacy = Bundle()
                    showPrivacy.putBoolean("emailFlag", emailFlag)
                    showPrivacy.putBoolean("chatFlag", chatFlag)
                    showPrivacy.putBoolean("visibleFlag", visibleFlag)
                    mViewController.changeFragment(PrivacyFragment.newInstance(showPrivacy), false, true, true)
                }
                else -> {
                    if (!saved && view!!.somethingChanged) {
                        val builder = AlertDialog.Builder(mActivity)
                        builder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                        builder.setMessage(L.get(LKey.USER_ALERT_MSG_UNSAVED))
                            .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE),
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        // The discarded edits (such as a new photo) live in the
                                        // shared profile data, so it is reset for the next opening
                                        // to reload. The listener is removed first so the following
                                        // back handling is not routed to this fragment again.
                                        profileData.resetDynamicProfileData()
                                        mActivity.removeBackButtonListener(this@ProfileFragment)
                                        this@ProfileFragment.handleBackButton()
                                    }
                                })
                            .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL)) { dialog, _ -> dialog.dismiss() }
                        builder.create().show()
                    } else {
                        // The same steps as the dialog's continue branch, without asking.
                        profileData.resetDynamicProfileData()
                        mActivity.removeBackButtonListener(this@ProfileFragment)
                        handleBackButton()
                    }
                }
            }
        }
    }

    /**
     * Both factories only set arguments; all parsing happens in onCreateView.
     */
    companion object {
        private val TAG = ProfileFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(profileType: Int): ProfileFragment {
            val fragment = ProfileFragment()
            val args = Bundle()
            args.putInt("profileType", profileType)
            fragment.arguments = args


            return fragment
        }

        @JvmStatic
        fun newInstance(args: Bundle): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.arguments = args


            return fragment
        }
    }

    /**
     * Modes travel between screens as ordinals in bundles, so reordering these constants changes
     * what stored values mean.
     */
    enum class ProfileType {
        GlobalSetup, GlobalProfile, ConventionSetup, ConventionProfile
    }

    override fun getName(): String {
        // The screen keeps no name, and setName ignores its input.
        return ""
    }

    override fun setName(name: String?) {}


}
