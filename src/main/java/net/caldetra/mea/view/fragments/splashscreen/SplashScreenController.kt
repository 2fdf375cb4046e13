/*
 * Runs the splash screen's startup and navigation as a singleton. It fetches global versions and
 * configuration, handles language choice and any stored setup deep link, then routes the user to
 * login, registration, imprint, password or profile setup, 2FA setup or convention entry. Network
 * work runs through callbacks, so each flow's next step happens inside the previous step's
 * completion handler. The object also keeps a scaled background bitmap and the background image
 * path.
 */
package net.caldetra.mea.view.fragments.splashscreen

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle

import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.controll.FCMController
import net.caldetra.mea.controll.LanguageController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.controll.refac.ConfigController
import net.caldetra.mea.controll.refac.TokenController
import net.caldetra.mea.controll.refac.VersionController
import net.caldetra.mea.database.customQueries.LanguageQueries
import net.caldetra.mea.interfaces.LanguageListener
import net.caldetra.mea.model.refac.general.register.TokenValidationRequest
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.EnterConventionHelper
import net.caldetra.mea.util.LanguageDialogHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.network.core.Endpoints
import net.caldetra.mea.view.fragments.globalSetup.login.LoginFragment
import net.caldetra.mea.view.fragments.globalSetup.password.setup.SetupPasswordFragment
import net.caldetra.mea.view.fragments.globalSetup.registration.RegisterFragment
import net.caldetra.mea.view.fragments.imprint.parent.ImprintFragment
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment
import net.caldetra.mea.view.fragments.twoFactor.Setup2FAFragment

object SplashScreenController {

    /**
     * Empty means no path was assigned, so the getter falls back to the computed default.
     * Assigning an empty string restores that default.
     */
    private var storedBitmapPath: String = ""

    var bitmapPath: String
        get() {
            // An assigned path is returned as it is.
            if (storedBitmapPath.isNotEmpty()) return storedBitmapPath
            // The default file name is the hash code of the configured splash screen image value.
            // For a hash of 12345, the path ends in /CachedPictures/12345 under the app root
            // directory.
            return AppSettings.rootDir.toString() + "/CachedPictures/" + GlobalPreferences.getInstance().splashscreenImage.hashCode()
        }
        set(value) {
            storedBitmapPath = value
        }

    var backgroundBitmapScaled: Bitmap? = null

    /**
     * Chains three steps: global versions, then global config, then language preselection. The
     * version error callback is empty, so it never calls handler.
     */
    fun fetchVersions(handler: (autoStart: Boolean) -> Unit) {
        VersionController.fetchGlobalVersions({ versions ->
            ConfigController.fetchGlobalConfig { config ->
                var autoStart = false

                // autoStart becomes true only when no language is selected yet, a preselected
                // language exists and selectLanguage accepts it; otherwise it stays false.
                if (!GlobalPreferences.getInstance().isLanguageSelected("")) {
                    autoStart = LanguageQueries.getInstance().globalLanguagePreSelect?.let { preSelectedLanguage ->
                        return@let LanguageController.selectLanguage(preSelectedLanguage)
                    } ?: false
                }

                handler(autoStart)
            }
        }, { })
    }

    /**
     * Once the config arrives, the FCM registration is updated and any pending setup deep link is
     * processed before handler runs.
     */
    fun loadConfig(handler: () -> Unit) {
        ConfigController.fetchGlobalConfig { config ->
            FCMController.updateCMSRegistration()

            GlobalPreferences.getInstance().apply {
                if (deeplinkSetup.isNotEmpty()) {
                    onDeeplinkSetup()
                }
            }

            handler()
        }
    }

    fun makeConventionRequest() {
        ConventionController.fetchConventions {

            // Drops the cached scaled background before navigating on.
            backgroundBitmapScaled = null

            // With 2FA enabled, logged-in non-SAML users without a mobile number must set up 2FA first
            if (UserManager.isLoggedIn() && GlobalPreferences.getInstance().isTwoFactorAuthEnabled
                && !Utils.hasContent(UserPreferences.profile!!.mobile)
                && UserPreferences.profile!!.providerId == null) {
                ViewController.getInstance().changeFragment(Setup2FAFragment.newInstance(), false, true)
            }else{
                EnterConventionHelper.enterConvention()
            }
        }
    }

    fun onDeeplinkSetup() {
        // Expects "type/token" with at least two segments. For example, "abc/xyz/" gives ["abc",
        // "xyz"], so the type is "abc" and the token is "xyz"; a value without a token is dropped.
        val deeplink = GlobalPreferences.getInstance().deeplinkSetup.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Cleared before validation starts, so the link is consumed once even if the token is
        // invalid or the request fails.
        GlobalPreferences.getInstance().deeplinkSetup = ""

        // A single segment gives no token and is ignored, and segments past the second are ignored
        // too.
        if (deeplink.size > 1) {
            validateToken(deeplink[1], deeplink[0])
        }
    }

    /**
     * Token comes first and type second, the reverse of the deep link's segment order. On success,
     * the server's generated deep link drives navigation.
     */
    fun validateToken(token: String, type: String) {
        val jsonRequestObject = TokenValidationRequest(token, type)

        TokenController.validateToken(jsonRequestObject, { tokenResponse ->
            ViewController.getInstance().deepLinkNavigation(tokenResponse.generatedDeepLink)
        }, { errorCode, _, isHandled ->
            if (!isHandled) {
                // Unhandled 401 and 409 both show the invalid-token text, and 404 shows the
                // not-found text. Any other code shows nothing.
                when (errorCode) {
                    401 -> {
                        buildDialogWithText(L.get(LKey.REGISTER_LBL_TOKEN_INVALID))
                    }
                    409 -> {
                        buildDialogWithText(L.get(LKey.REGISTER_LBL_TOKEN_INVALID))
                    }
                    404 -> {
                        buildDialogWithText(L.get(LKey.REGISTER_LBL_TOKEN_NOT_FOUND))
                    }
                }
            }
        })
    }

    fun buildDialogWithText(text: String) {
        // Uses the current activity from Controller as the dialog's context. The Ok button's
        // listener is empty, so the button only closes the dialog.
        AlertDialog.Builder(Controller.getInstance().currentActivity).apply {
            setMessage(text)
            setPositiveButton("Ok",
                DialogInterface.OnClickListener { dialog, id ->
                })
            // Create the AlertDialog object
            create()
            show()
        }
    }


    /**
     * selectedHandler is not called when no languages exist or one is already selected. With
     * several languages, it runs only after the user picks one in the dialog.
     */
    fun onLanguageSetup(selectedHandler: () -> Unit) {
        val languageListener = object : LanguageListener {
            override fun onLanguageSelected() {
                selectedHandler()
            }
        }
        LanguageQueries.getInstance().globalLanguages.let { languages ->
            if (languages.size > 1 && !GlobalPreferences.getInstance().isLanguageSelected("")) {
                LanguageDialogHelper.createDialog(languageListener, "", "").show()
            } else if (languages.size == 1 && !GlobalPreferences.getInstance().isLanguageSelected("") && LanguageController.selectLanguage(languages[0])) {
                selectedHandler()
            }
        }
    }

    /**
     * Logged-in users go to convention entry once global setup is done. Otherwise they go to
     * password setup when there is no provider id, or to the profile with fromSAML set. Users who
     * are not logged in but have a stored session identifier have their login restored, and the
     * same setup branching applies.
     */
    fun redirectIfLoggedIn() {
        if (UserManager.isLoggedIn()) {
            if (!UserPreferences.profile!!.needGlobalSetup) {
                makeConventionRequest()
            } else if (UserPreferences.profile!!.providerId == null) {
                ViewController.getInstance().changeFragment(SetupPasswordFragment(), false, true)
            } else {
                val bundle = Bundle()
                bundle.putBoolean("fromSAML", true)
                ViewController.getInstance().changeFragment(ProfileFragment.newInstance(bundle), false, true)
            }
        } else if (UserPreferences.sessionIdentifier != "") {

            if (UserManager.restoreLogin()) {

                if (UserPreferences.profile!!.needGlobalSetup) {
                    if (UserPreferences.profile!!.providerId == null) {
                        ViewController.getInstance().changeFragment(SetupPasswordFragment(), false, true)
                    } else {
                        val bundle = Bundle()
                        bundle.putBoolean("fromSAML", true)
                        ViewController.getInstance().changeFragment(ProfileFragment.newInstance(bundle), false, true)
                    }
                } else if (GlobalPreferences.getInstance().currentConventionString.isEmpty()) {
                    makeConventionRequest()
                }
            } else {
                // A failed restore clears the convention history and the current convention.
                GlobalPreferences.getInstance().clearConventionHistory()
                GlobalPreferences.getInstance().currentConvention = ""
            }
        }
    }

    fun openLogin(viewController: ViewController) {
        viewController.changeFragment(LoginFragment(), true, true)
    }

    fun openRegistration(viewController: ViewController) {
        viewController.changeFragment(RegisterFragment(), true, true)
    }

    /** Goes on as a guest: the public conventions are fetched and entered. */
    fun skipLogin() {
        makeConventionRequest()
    }

    fun openImprint(viewController: ViewController) {
        viewController.changeFragment(ImprintFragment.newInstance(false), true, true)
    }

    fun openMeaInfo(viewController: ViewController) {
        // Opens the information page by URL, built from the base endpoint plus /mea/information.
        viewController.changeFragment(Endpoints.C_BASE_URL + "/mea/information", true, false, false)
    }
}
