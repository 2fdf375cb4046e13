/*
 * Shows a splash screen with a downloaded background image and a login mask that offers login,
 * registration, skip, imprint, language choice and SAML providers. The view is inflated in
 * onCreateView. It receives the SAML providers and languages in onViewCreated. onStart either
 * shows the cached background or a downloading state, then may fetch versions. Config reloads go
 * through reloadConfig, then SplashScreenController.loadConfig, then fullUpdate, which
 * re-initializes the view, the background and the providers. The loginOpen and leftFragment
 * fields, seeded by the newInstance factories, decide when the mask opens and which buttons
 * respond.
 */
package net.caldetra.mea.view.fragments.splashscreen

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.manager.UpdateManager
import net.caldetra.mea.controll.refac.FileDownloadController
import net.caldetra.mea.controll.refac.FileDownloadListener
import net.caldetra.mea.database.customQueries.LanguageQueries
import net.caldetra.mea.image.ImageLoader
import net.caldetra.mea.model.greenDao.SAML
import net.caldetra.mea.model.greenDao.SAMLDao
import net.caldetra.mea.network.core.Endpoints
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.SplashscreenImageHelper
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.view.fragments.MeaFragment
import net.caldetra.mea.view.fragments.WebViewFragment

class SplashScreenFragment : MeaFragment(), FileDownloadListener {

    internal var ui: ISplashScreenView? = null
    /**
     * Hash of the splashscreenImage preference used for the current background; with oldPosition
     * it lets fileDownloadIsFinished skip a full update when neither the image nor its position
     * changed.
     */
    private var oldBgHash: Int? = 0
    private var oldPosition: String? = null
    private var backgroundBitmap: Bitmap? = null

    private var backFromSaml: Boolean = false
    /**
     * Three states: null is a normal start that fetches versions in onStart, true reopens the
     * login mask once the background is set, and false marks the mask as already reopened.
     */
    private var leftFragment: Boolean? = null
    /**
     * True while the login mask is shown; checkLoginOpen runs the mask buttons only in that state.
     */
    internal var loginOpen: Boolean = false
    private var titleName: String? = null
    /**
     * Set by initializeBackground; until then taps on the splash screen are ignored.
     */
    internal var alreadyInitialized: Boolean = false
    private var authProviderList: List<SAML>? = null

    private val viewListener = object : ISplashScreenView.ISplashScreenViewListener {

        override fun onSplashScreenClicked() {
            if (alreadyInitialized) {
                handleSplashScreenClick()
            }
        }

        override fun onImprintClicked() {
            checkLoginOpen { SplashScreenController.openImprint(mViewController) }
        }

        override fun onLoginClicked() {
            checkLoginOpen { SplashScreenController.openLogin(mViewController) }
        }

        override fun onRegisterClicked() {
            checkLoginOpen { SplashScreenController.openRegistration(mViewController) }
        }

        override fun onSkipClicked() {
            checkLoginOpen { SplashScreenController.skipLogin() }
        }

        override fun onLoginMaskLogoClicked() {
            // Needs both an open mask and the logo-start branding preference.
            checkLoginOpen(mGlobalPreferences.getBrandingMeaLogoStart()) { SplashScreenController.openMeaInfo(mViewController) }
        }

        override fun onLoginMaskCloseClicked() {
            if (loginOpen) {
                ui?.toggleLoginMask(false)
                loginOpen = false
                ui?.setAccessibilityFocus(0)
            }
        }

        override fun onSamlItemClicked(samlId: Long) {
            // Clears loginOpen directly instead of through checkLoginOpen, so leftFragment keeps
            // its value.
            loginOpen = false

            val webViewBundle = Bundle()
            // The web view is told to ask for the terms only while they have not yet been
            // accepted.
            val askTerms = !GlobalPreferences.getInstance().samlTermsAccepted
            webViewBundle.putBoolean("showPopup", askTerms)

            // The provider id goes into the path, e.g. id 7 gives C_BASE_URL +
            // "/authenticate/request/7/android".
            val webViewFragment = WebViewFragment(Endpoints.C_BASE_URL + "/authenticate/request/$samlId/android", true)
            webViewFragment.arguments = webViewBundle

            mViewController.changeFragment(webViewFragment, true, true)
        }

        override fun onLanguageChanged(chosenLanguage: String) {
            reloadConfig()
            ui?.chosenLanguage = chosenLanguage
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alreadyInitialized = false
        loginOpen = false

        val args = arguments
        if (args != null) {
            backFromSaml = args.getBoolean(ARG_BACK_FROM_SAML)
            leftFragment = args.getBoolean(ARG_LEFT_FRAGMENT)

            // getBoolean yields false for a missing key too, so only a true argument, as set by
            // newInstanceForLeaving, survives; false becomes null, which counts as a normal start.
            if (leftFragment == false) {
                leftFragment = null
            }
        }

        // On API 23 and up, clears the translucent status and system bar background flags on the
        // controller's current activity window and resets its system UI visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = Controller.getInstance().currentActivity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.decorView.systemUiVisibility = 0
        }

        mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        allowColoringStatusBarByParent = false
        super.coloringStatusBar(Color.BLACK, mColors.corporateColorLight, Color.BLACK)
        // The view does not exist yet, so ui is null here; onViewCreated hands the loaded list to
        // the view.
        updateAuthProviders()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout root must be a SplashScreenViewImpl, otherwise the cast throws.
        ui = inflater.inflate(R.layout.fragment_splashscreen, container, false) as SplashScreenViewImpl
        ui?.let {
            it.viewListener = viewListener
            return (it as SplashScreenViewImpl)
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ui?.let {
            it.initializeView()
            it.captureLoginMaskHeight()

            it.samlProvider = authProviderList
            it.languages = LanguageQueries.getInstance().globalLanguages
        }
    }

    override fun onStart() {
        super.onStart()
        mPiwikTracker.trackScreenView("splashscreen", null, mActivity!!.applicationContext)
        mViewController.setSlideOutMenuEnabled(false)

        backgroundBitmap = ImageLoader.loadBitmap(SplashScreenController.bitmapPath)

        // The background is shown only when the preference is not the literal text "null" and a
        // cached bitmap loaded; otherwise the view shows its downloading state.
        if (mGlobalPreferences.splashscreenImage != "null" && backgroundBitmap != null) {
            initializeBackground()
        } else {
            ui?.showDownloadingConfig()
        }

        // If the user decides to leave the splashscreen, do not reload anything
        if (leftFragment == null) {
            // The callback's autoStart flag decides whether the config is reloaded right away.
            SplashScreenController.fetchVersions { autoStart ->
                ui?.infoText = L.str(R.string.downloadImage) + "\n" + L.str(R.string.configurationText)

                if (autoStart) {
                    reloadConfig()
                }
            }
        }
    }

    override fun onPause() {
        // The listener is registered in onResume and removed here, so fileDownloadIsFinished is
        // only received while the fragment is resumed.
        FileDownloadController.removeFileDownloadListener(this)
        super.onPause()
    }

    override fun onDestroyView() {
        // Clearing the shared scaled bitmap makes the next initializeBackground load and scale the
        // image again.
        SplashScreenController.backgroundBitmapScaled = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        FileDownloadController.setFileDownloadListener(this)

        val deeplinkSetup = mGlobalPreferences.deeplinkSetup
        if(deeplinkSetup.isNotEmpty()) {
            // With a pending deeplink setup and no language selected, language setup runs first
            // and then reloads the config; otherwise the deeplink setup runs directly.
            if (!mGlobalPreferences.isLanguageSelected("")) {
                SplashScreenController.onLanguageSetup { reloadConfig() }
            } else {
                SplashScreenController.onDeeplinkSetup()
            }
        }

    }

    override fun getName(): String? {
        return titleName
    }

    override fun setName(name: String) {
        this.titleName = name
    }

    /**
     * Reuses the scaled bitmap kept on SplashScreenController if there is one. Otherwise it loads
     * the image bounded by the screen size, records its hash and position, and scales or places it
     * before caching it there.
     */
    private fun initializeBackground() {
        alreadyInitialized = true
        val splashscreenUrl = mGlobalPreferences.splashscreenImage

        if (SplashScreenController.backgroundBitmapScaled != null) {
            setBackgroundAndOpenMask(true)
        } else {
            if (splashscreenUrl.isNotEmpty()) {
                backgroundBitmap = ImageLoader.loadLargeBitmap(SplashScreenController.bitmapPath, AppSettings.screenHeight, AppSettings.screenWidth)

                if (backgroundBitmap != null) {
                    oldBgHash = mGlobalPreferences.splashscreenImage.hashCode()
                    oldPosition = mGlobalPreferences.splashscreenPosition

                    // Worked example: a 720x1280 image on a 1080x1920 screen with a 63 px status
                    // bar is stretched to 1080x1857 in fitting mode; an image larger than the
                    // screen in either dimension is handed to SplashscreenImageHelper instead.
                    if (backgroundBitmap!!.width <= AppSettings.screenWidth && backgroundBitmap!!.height <= AppSettings.screenHeight) {
                        var statusBarHeight = 0
                        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                        if (resourceId > 0) {
                            statusBarHeight = resources.getDimensionPixelSize(resourceId)
                        }
                        val desiredHeight = AppSettings.screenHeight - statusBarHeight
                        ui?.enableFittingBackground()
                        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap!!, AppSettings.screenWidth, desiredHeight, true)
                    } else {
                        // In case the image exceeds either height or width (or both)
                        backgroundBitmap = SplashscreenImageHelper.placeSplashscreen(mActivity, backgroundBitmap)
                    }

                    SplashScreenController.backgroundBitmapScaled = backgroundBitmap
                    ui?.resetAnimations()
                    setBackgroundAndOpenMask(true)
                }
            }
        }

        // After returning from SAML, triggers the view's click handling once, then clears the flag
        // so later background setups don't repeat it.
        if (backFromSaml) {
            (ui as SplashScreenViewImpl).callOnClick()
            backFromSaml = false
        }
    }

    private fun setBackgroundAndOpenMask(animate: Boolean) {
        ui?.let {
            it.backgroundImage = SplashScreenController.backgroundBitmapScaled
            it.animateText(animate)
        }
        if (leftFragment != null) {
            // The mask opens only for users who are not logged in; openLoginMask sets leftFragment
            // to false, so this happens once.
            if (leftFragment!! && !UserManager.isLoggedIn()) {
                openLoginMask()
            }
        }
    }

    private fun openLoginMask() {
        loginOpen = true
        leftFragment = false
        ui?.toggleLoginMask(true)
    }

    internal fun reloadConfig() {
        SplashScreenController.loadConfig { fullUpdate() }
    }

    fun handleSplashScreenClick() {
        val userToken = UserPreferences.sessionIdentifier

        // The mask opens only when it is closed, no user is logged in and the session identifier
        // is empty; in every other case the controller redirects.
        if (!loginOpen && !UserManager.isLoggedIn() && userToken == "") {
            loginOpen = true
            openLoginMask()
        } else {
            SplashScreenController.redirectIfLoggedIn()
        }
    }

    // Runs the handler only while the login mask is open, marking it as left
    internal fun checkLoginOpen(isOpen: Boolean = true, isOpenHandler: () -> Unit) {
        // loginOpen is cleared before the handler runs, so a second tap before navigation finishes
        // does nothing; leftFragment true makes a later splash screen reopen the mask.
        if (loginOpen && isOpen) {
            loginOpen = false
            leftFragment = true
            isOpenHandler()
        }
    }

    private fun updateAuthProviders() {
        // Providers are sorted ascending by their Position column; mDaoSession must be set before
        // onCreate.
        authProviderList = mDaoSession!!.getSAMLDao().queryBuilder().orderAsc(SAMLDao.Properties.Position).list()
        ui?.samlProvider = authProviderList
    }

    /**
     * Order matters: the view is re-initialized before the background is applied, then languages
     * and providers are refreshed from the database.
     */
    private fun fullUpdate() {
        ui?.initializeView()
        initializeBackground()
        ui?.languages = LanguageQueries.getInstance().globalLanguages
        updateAuthProviders()
    }

    override fun fileDownloadIsFinished() {
        // Example: if the image URL hash and position match the recorded values and the background
        // was already initialized, a finished download changes nothing.
        if (oldBgHash == null || oldBgHash != mGlobalPreferences.splashscreenImage.hashCode() || oldPosition != mGlobalPreferences.splashscreenPosition || !alreadyInitialized) {
            // Re-reads the preferences singleton so the app update check and fullUpdate use the
            // downloaded values.
            mGlobalPreferences = GlobalPreferences.getInstance()
            UpdateManager.checkAppUpdate(GlobalPreferences.getInstance().appVersion)
            fullUpdate()
        }
    }

    companion object {
        private val TAG = SplashScreenFragment::class.java.simpleName
        /**
         * Bundle keys are prefixed with the class's simple name.
         */
        private val ARG_BACK_FROM_SAML = "$TAG.args.backFromSaml"
        private val ARG_LEFT_FRAGMENT = "$TAG.args.leftFragment"

        @JvmStatic
        fun newInstance(): SplashScreenFragment {
            val fragment = SplashScreenFragment()
            val args = Bundle()
            args.putBoolean(ARG_BACK_FROM_SAML, false)
            args.putBoolean(ARG_LEFT_FRAGMENT, false)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(backFromSaml: Boolean): SplashScreenFragment {
            val fragment = SplashScreenFragment()
            val args = Bundle()
            args.putBoolean(ARG_BACK_FROM_SAML, backFromSaml)
            args.putBoolean(ARG_LEFT_FRAGMENT, false)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstanceForLeaving(): SplashScreenFragment {
            val fragment = SplashScreenFragment()
            val args = Bundle()
            args.putBoolean(ARG_BACK_FROM_SAML, false)
            args.putBoolean(ARG_LEFT_FRAGMENT, true)
            fragment.arguments = args
            return fragment
        }
    }
}
