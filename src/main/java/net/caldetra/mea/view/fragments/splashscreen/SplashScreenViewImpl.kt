/*
 * Each property setter writes straight into its view, so assigning a value updates the screen at
 * once. For example, a background image arriving also hides the progress bar and info text that
 * showDownloadingConfig displayed. The language bar is rebuilt whenever languages or
 * chosenLanguage is assigned. onFinishInflate wires the click listeners once after inflation.
 * initializeView sets the localized texts and can run again through updateView. toggleLoginMask
 * switches between the start screen, with its pulsing text and language bar, and the login mask.
 */
package net.caldetra.mea.view.fragments.splashscreen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import net.caldetra.mea.R
import net.caldetra.mea.controll.LanguageController
import net.caldetra.mea.model.greenDao.Languages
import net.caldetra.mea.model.greenDao.SAML
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.MeaButton
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * The start screen: the splash image with a "tap to start" text and the language choice, and the
 * login mask that a tap opens (login, registration, SAML providers, skip, imprint).
 */
class SplashScreenViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr), ISplashScreenView {

    /**
     * Each getter looks its view up by id on every access, so the setters below work only after
     * inflation.
     */
    private val background: ImageView get() = findViewById(R.id.splashBackground)
    private val gettingStarted: MeaRegularTextView get() = findViewById(R.id.gettingStartedText)
    private val info: MeaRegularTextView get() = findViewById(R.id.infoText)
    private val progress: ProgressBar get() = findViewById(R.id.downloadProgress)
    private val languageBar: LinearLayout get() = findViewById(R.id.languageBar)
    private val loginMask: LinearLayout get() = findViewById(R.id.loginMask)
    private val samlList: LinearLayout get() = findViewById(R.id.samlList)

    private var loginMaskHeight = 0

    override var viewListener: ISplashScreenView.ISplashScreenViewListener? = null

    override var backgroundImage: Bitmap? = null
        set(value) {
            // A set image, even null, ends the download indicator: the progress bar and info text
            // are hidden.
            field = value
            background.setImageBitmap(value)
            progress.visibility = View.GONE
            info.visibility = View.GONE
        }

    override var gettingStartedText: String = ""
        set(value) {
            field = value
            gettingStarted.text = value
        }

    override var infoText: String = ""
        set(value) {
            field = value
            info.text = value
        }

    /**
     * Both this setter and the languages setter rebuild the bar, so assigning both rebuilds it
     * twice; the second pass uses both new values.
     */
    override var chosenLanguage: String = ""
        set(value) {
            field = value
            showLanguages()
        }

    override var languages: List<Languages>? = null
        set(value) {
            field = value
            showLanguages()
        }

    override var samlProvider: List<SAML>? = null
        set(value) {
            field = value
            // Old buttons are removed first, so assigning a new list replaces the buttons rather
            // than adding to them; null leaves the list empty.
            samlList.removeAllViews()
            value?.forEach { provider ->
                val button = MeaButton(context)
                button.text = provider.name
                // Each button captures its own provider, so a tap reports that provider's id.
                button.setOnClickListener { viewListener?.onSamlItemClicked(provider.id) }
                samlList.addView(button)
            }
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A tap anywhere on the screen outside a child with its own listener reports the splash
        // click.
        setOnClickListener { viewListener?.onSplashScreenClicked() }
        findViewById<View>(R.id.loginButton).setOnClickListener { viewListener?.onLoginClicked() }
        findViewById<View>(R.id.registerButton).setOnClickListener { viewListener?.onRegisterClicked() }
        findViewById<View>(R.id.skipButton).setOnClickListener { viewListener?.onSkipClicked() }
        findViewById<View>(R.id.imprintButton).setOnClickListener { viewListener?.onImprintClicked() }
        findViewById<View>(R.id.loginMaskLogo).setOnClickListener { viewListener?.onLoginMaskLogoClicked() }
        findViewById<View>(R.id.loginMaskClose).setOnClickListener { viewListener?.onLoginMaskCloseClicked() }
        // taps inside the mask stay in the mask
        loginMask.setOnClickListener { }
    }

    override fun initializeView() {
        // This goes through the setter, so the text view is updated too.
        gettingStartedText = L[LKey.SPLASH_LBL_TAP_TO_START]
        findViewById<MeaButton>(R.id.loginButton).text = L[LKey.LOGIN_BTN_LOGIN]
        findViewById<MeaButton>(R.id.registerButton).text = L[LKey.LOGIN_BTN_REGISTER]
        findViewById<MeaRegularTextView>(R.id.skipButton).text = L[LKey.LOGIN_BTN_SKIP]
        findViewById<MeaRegularTextView>(R.id.imprintButton).text = L[LKey.LOGIN_BTN_IMPRINT]
        loginMask.setBackgroundColor(MeaColor.getInstance().backgroundColor)
        // These four are plain views rather than buttons, so they get the button role for
        // accessibility services.
        listOf(R.id.skipButton, R.id.imprintButton, R.id.loginMaskLogo, R.id.loginMaskClose).forEach {
            AccessibilityHelper.setViewButtonRole(findViewById(it))
        }
    }

    /**
     * Removes the image and shows the corporate background colour in its place.
     */
    override fun loadContainerBackground() {
        background.setImageDrawable(null)
        background.setBackgroundColor(MeaColor.getInstance().corporateBackgroundColor)
    }

    /**
     * Reapplies every localized text and redraws the language bar, so the alpha of each entry
     * follows the current choice.
     */
    override fun updateView() {
        initializeView()
        showLanguages()
    }

    override fun enableFittingBackground() {
        background.scaleType = ImageView.ScaleType.FIT_XY
    }

    override fun resetAnimations() {
        gettingStarted.clearAnimation()
    }

    /**
     * Mode 0 focuses the tap-to-start text; any other value focuses the login mask, and
     * toggleLoginMask passes 1.
     */
    override fun setAccessibilityFocus(mode: Int) {
        val target = if (mode == 0) gettingStarted else loginMask
        target.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    /**
     * Hides the tap text while the download indicator shows; assigning backgroundImage hides the
     * indicator again.
     */
    override fun showDownloadingConfig() {
        progress.visibility = View.VISIBLE
        info.visibility = View.VISIBLE
        gettingStarted.visibility = View.GONE
    }

    /**
     * The mask and the start-screen controls are shown exclusively: opening the mask hides the tap
     * text and language bar, and closing it restores them.
     */
    override fun toggleLoginMask(show: Boolean) {
        loginMask.visibility = if (show) View.VISIBLE else View.GONE
        gettingStarted.visibility = if (show) View.GONE else View.VISIBLE
        languageBar.visibility = if (show) View.GONE else View.VISIBLE
        if (show) setAccessibilityFocus(1)
    }

    override fun captureLoginMaskHeight() {
        // Measuring with UNSPECIFIED in both directions gives the mask's full content height,
        // whatever its parent allows or its current visibility.
        loginMask.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        loginMaskHeight = loginMask.measuredHeight
    }

    /** The "tap to start" text pulses while the screen waits for a tap. */
    override fun animateText(animate: Boolean) {
        // While the mask is open the text stays hidden, even when an animation is started on it
        // below.
        gettingStarted.visibility = if (loginMask.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (!animate) return
        // Alpha runs from 1 to 0.3 in 900 ms and back, without end, until resetAnimations clears
        // it.
        gettingStarted.startAnimation(AlphaAnimation(1f, 0.3f).apply {
            duration = 900
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    private fun showLanguages() {
        // The bar is emptied first, so each rebuild shows exactly one entry per language; a null
        // list leaves it empty.
        languageBar.removeAllViews()
        languages?.forEach { language ->
            val item = MeaRegularTextView(context)
            // The code is shown upper case, e.g. "de" becomes "DE"; the full name is read by
            // accessibility services.
            item.text = language.code?.uppercase()
            item.contentDescription = language.name
            item.disableColorChange()
            item.setTextColor(Color.WHITE)
            // With no chosenLanguage set, the stored preference decides; the matching entry is
            // fully opaque, and every other entry is at half alpha.
            item.alpha = if (language.code == chosenLanguage.ifEmpty { GlobalPreferences.getInstance().getChosenLanguage("") }) 1f else 0.5f
            // 12 dp converted to pixels: at density 2.0 this gives 24 px on each side.
            val padding = (12 * resources.displayMetrics.density).toInt()
            item.setPadding(padding, padding, padding, padding)
            item.setOnClickListener {
                // The listener hears of the change only when selectLanguage reports success.
                if (LanguageController.selectLanguage(language)) viewListener?.onLanguageChanged(language.code)
            }
            AccessibilityHelper.setViewButtonRole(item)
            languageBar.addView(item)
        }
    }
}
