/*
 * Declares the contract between the splash screen view and whatever drives it. The driver sets
 * display state such as the background bitmap, texts, chosen language and the language and SAML
 * lists, and calls the view's setup, update and animation methods. User taps come back through the
 * nested listener interface.
 */
package net.caldetra.mea.view.fragments.splashscreen

import android.graphics.Bitmap

import net.caldetra.mea.model.greenDao.Languages
import net.caldetra.mea.model.greenDao.SAML

interface ISplashScreenView {

    var viewListener: ISplashScreenViewListener?
    var backgroundImage: Bitmap?
    var gettingStartedText: String
    var infoText: String

    var chosenLanguage: String

    var languages: List<Languages>?
    var samlProvider: List<SAML>?

    fun enableFittingBackground()
    fun initializeView()
    fun loadContainerBackground()
    fun updateView()
    fun resetAnimations()

    fun setAccessibilityFocus(mode: Int)

    fun showDownloadingConfig()

    fun toggleLoginMask(show: Boolean)

    fun captureLoginMaskHeight()
    fun animateText(animate: Boolean)

    interface ISplashScreenViewListener {
        fun onLoginClicked()
        fun onRegisterClicked()
        fun onSplashScreenClicked()
        fun onSkipClicked()
        fun onLanguageChanged(chosenLanguage: String)
        fun onImprintClicked()

        fun onLoginMaskLogoClicked()
        fun onLoginMaskCloseClicked()

        // Passes only the id of the tapped SAML entry.
        fun onSamlItemClicked(samlId: Long)
    }
}
