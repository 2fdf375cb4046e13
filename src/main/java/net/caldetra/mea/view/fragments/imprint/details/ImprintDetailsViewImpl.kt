package net.caldetra.mea.view.fragments.imprint.details

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager

import net.caldetra.mea.R
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.LinkToWebView
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaLightTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/**
 * JvmOverloads emits the (Context), (Context, AttributeSet) and (Context, AttributeSet, Int)
 * constructors, so the view can be built both from code and by XML inflation.
 */
class ImprintDetailsViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IImprintDetailsView {
    private val globalPreferences: GlobalPreferences
    private val colors: MeaColor
    override var viewListener: IImprintDetailsView.IImprintDetailsViewListener? = null
    /**
     * This is assigned only in initializeView. Every show* method passes it to LinkToWebView, so
     * reading it before initializeView throws UninitializedPropertyAccessException.
     */
    private lateinit var fragmentManager: FragmentManager

    /**
     * pageId picks one page: 0 imprint, 1 policy, 2 terms, 3 cookie, 4 realization. Any other
     * value inflates nothing and leaves only the background colour. Each call adds another child
     * and never removes earlier ones.
     */
    override fun initializeView(manager: FragmentManager, pageId: Int) {
        // This must come before the when, because the show* methods read fragmentManager while
        // building their link handlers.
        this.fragmentManager = manager
        // colors is already set here, because the init block runs during construction.
        this.setBackgroundColor(colors.getBackgroundColor())
        when (pageId) {
            0 -> showImprint()
            1 -> showPolicy()
            2 -> showTerms()
            3 -> showCookie()
            4 -> showRealization()
            else -> {}
        }
    }

    /**
     * Passing this as root with attachToRoot = false resolves the layout's root params as
     * RelativeLayout params. The addView below then attaches the child.
     */
    private fun loadLayout(@LayoutRes layoutId: Int) {
        val inflater: LayoutInflater = LayoutInflater.from(this.context)
        val imprintLayout = inflater.inflate(layoutId, this, false)

        this.addView(imprintLayout)
    }

    private fun showImprint() {
        loadLayout(R.layout.dyn_imprint_imprint)
        (findViewById<View>(R.id.imprintText) as MeaRegularTextView).setLinkTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.imprintText) as MeaRegularTextView).setText(
            Utils.prepareContent(
                globalPreferences.getImprint()
            )
        )
        (findViewById<View>(R.id.imprintText) as MeaRegularTextView).setTextColor(colors.getFontColor())
        (findViewById<View>(R.id.imprintText) as MeaRegularTextView).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Imprint",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    private fun showPolicy() {
        loadLayout(R.layout.dyn_imprint_policy)
        (findViewById<View>(R.id.policyText) as MeaRegularTextView).setLinkTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.policyText) as MeaRegularTextView).setText(
            Utils.prepareContent(
                globalPreferences.getPolicy()
            )
        )
        (findViewById<View>(R.id.policyText) as MeaRegularTextView).setTextColor(colors.getFontColor())
        (findViewById<View>(R.id.policyText) as MeaRegularTextView).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Policy",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )

        // Both a "-1" id and an empty id fail this test. The block is only ever switched to
        // VISIBLE here; otherwise it keeps the visibility from the layout. The piwik views below
        // are filled either way.
        if (globalPreferences.getPiwikId() != "-1" && globalPreferences.getPiwikId().length != 0) {
            (findViewById<View>(R.id.piwikLayout) as LinearLayout).visibility = VISIBLE
        }
        (findViewById<View>(R.id.piwikIcon) as MeaIcoMoonTextView).setTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.piwikIcon) as MeaIcoMoonTextView).setText("\uea7a")
        (findViewById<View>(R.id.piwikHeadline) as MeaRegularTextView).setText(L.get(LKey.IMPRINT_POLICY_LBL_PIWIK_HEADLINE))
        (findViewById<View>(R.id.piwikHeadline) as MeaRegularTextView).setTextColor(
            colors.getCorporateLinkColor()
        )
        (findViewById<View>(R.id.piwikText) as MeaRegularTextView).setTextColor(colors.getFontColor())
        (findViewById<View>(R.id.piwikText) as MeaRegularTextView).setText(
            Utils.prepareContent(
                globalPreferences.getPolicyPiwik()
            )
        )
        (findViewById<View>(R.id.piwikText) as MeaRegularTextView).setLinkTextColor(
            colors.getCorporateLinkColor()
        )
        (findViewById<View>(R.id.piwikText) as MeaRegularTextView).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Piwik",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    /**
     * The terms and cookie pages cast their text view to MeaLightTextView, while imprint and
     * policy cast to MeaRegularTextView. Each cast must match the view class declared in its
     * layout, or it throws ClassCastException.
     */
    private fun showTerms() {
        loadLayout(R.layout.dyn_imprint_terms)
        (findViewById<View>(R.id.termsText) as MeaLightTextView).setLinkTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.termsText) as MeaLightTextView).setText(
            Utils.prepareContent(
                globalPreferences.getTerms()
            )
        )
        (findViewById<View>(R.id.termsText) as MeaLightTextView).setTextColor(colors.getFontColor())
        (findViewById<View>(R.id.termsText) as MeaLightTextView).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Terms",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    private fun showCookie() {
        loadLayout(R.layout.dyn_imprint_cookie)
        (findViewById<View>(R.id.cookieText) as MeaLightTextView).setLinkTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.cookieText) as MeaLightTextView).setText(
            Utils.prepareContent(
                globalPreferences.getCookie()
            )
        )
        (findViewById<View>(R.id.cookieText) as MeaLightTextView).setTextColor(colors.getFontColor())
        (findViewById<View>(R.id.cookieText) as MeaLightTextView).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Cookie",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    /**
     * Unlike the other pages, the realization page reads its texts from L instead of
     * GlobalPreferences. Its link handlers are tagged "Realization" with the "ConventionId: "
     * prefix rather than "convention id: ".
     */
    private fun showRealization() {
        loadLayout(R.layout.dyn_imprint_realization)
        (findViewById<View>(R.id.meaIcon) as ImageView).setColorFilter(colors.getMeaBlueColor())
        (findViewById<View>(R.id.meaLabel) as MeaRegularTextView).setText("Mobile Event App by Example Corp")
        (findViewById<View>(R.id.meaSlogan1) as MeaRegularTextView).setTextColor(colors.getMeaBlueColor())
        (findViewById<View>(R.id.meaSlogan1) as MeaRegularTextView).setTypeface(TypeFaces.bold)
        (findViewById<View>(R.id.meaSlogan1) as MeaRegularTextView).text = "Boost engagement. "
        (findViewById<View>(R.id.meaSlogan2) as MeaRegularTextView).setTextColor(colors.getMeaBlueColor())
        (findViewById<View>(R.id.meaSlogan2) as MeaRegularTextView).setTypeface(TypeFaces.bold)
        (findViewById<View>(R.id.meaSlogan2) as MeaRegularTextView).text = "Build excitement."
        (findViewById<View>(R.id.meaBranding) as RelativeLayout).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View) {
                // The listener is optional. A click while none is set does nothing.
                if (viewListener != null) {
                    viewListener!!.onMeaBrandingClicked()
                }
            }
        })

        (findViewById<View>(R.id.caldetraAG) as MeaRegularTextView).text = "Example Corp"
        (findViewById<View>(R.id.caldetraAG) as MeaRegularTextView).setTypeface(TypeFaces.bold)
        (findViewById<View>(R.id.caldetraAG) as MeaRegularTextView).setTextColor(colors.getFontColor())

        (findViewById<View>(R.id.officeIcon) as MeaIcoMoonTextView).text = "\ue9f4"
        (findViewById<View>(R.id.officeIcon) as MeaIcoMoonTextView).setTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.officeText) as MeaRegularTextView).text =
            Utils.prepareContent(L.get(LKey.IMPRINT_REALIZATION_LBL_ADDRESS))
        (findViewById<View>(R.id.officeText) as MeaRegularTextView).setTextColor(colors.getFontColor())

        (findViewById<View>(R.id.contactIcon) as MeaIcoMoonTextView).text = "\ue9ed"
        (findViewById<View>(R.id.contactIcon) as MeaIcoMoonTextView).setTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.contactText) as MeaRegularTextView).text =
            Utils.prepareContent(L.get(LKey.IMPRINT_REALIZATION_LBL_CONTACT))
        (findViewById<View>(R.id.contactText) as MeaRegularTextView).setTextColor(colors.getFontColor())
        (findViewById<View>(R.id.contactText) as MeaRegularTextView).setLinkTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.contactText) as MeaRegularTextView).setMovementMethod(
            LinkToWebView(
                fragmentManager, "Realization", "ConventionId: " + globalPreferences.getCurrentConventionString()
            )
        )

        (findViewById<View>(R.id.websiteIcon) as MeaIcoMoonTextView).text = "\ueb10"
        (findViewById<View>(R.id.websiteIcon) as MeaIcoMoonTextView).setTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.websiteText) as MeaRegularTextView).text =
            Utils.prepareContent(L.get(LKey.IMPRINT_REALIZATION_LBL_WEB))
        (findViewById<View>(R.id.websiteText) as MeaRegularTextView).setTextColor(colors.getFontColor())
        (findViewById<View>(R.id.websiteText) as MeaRegularTextView).setLinkTextColor(colors.getCorporateLinkColor())
        // The website link gets its own LinkToWebView instance, so openUrlExtern(true) affects
        // only this text view. The contact and ceo links use separate instances that keep the
        // default behaviour.
        val linkToWebView = LinkToWebView(
            fragmentManager, "Realization", "ConventionId: " + globalPreferences.getCurrentConventionString()
        )
        linkToWebView.openUrlExtern(true)
        (findViewById<View>(R.id.websiteText) as MeaRegularTextView).setMovementMethod(
            linkToWebView
        )
        (findViewById<View>(R.id.websiteText) as MeaRegularTextView).disableColorChange()

        (findViewById<View>(R.id.ceoIcon) as MeaIcoMoonTextView).text = "\uea48"
        (findViewById<View>(R.id.ceoIcon) as MeaIcoMoonTextView).setTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.ceoText) as MeaRegularTextView).text =
            Utils.prepareContent(L.get(LKey.IMPRINT_REALIZATION_LBL_CEO))
        (findViewById<View>(R.id.ceoText) as MeaRegularTextView).setTextColor(colors.getFontColor())
        (findViewById<View>(R.id.ceoText) as MeaRegularTextView).setLinkTextColor(colors.getCorporateLinkColor())
        (findViewById<View>(R.id.ceoText) as MeaRegularTextView).setMovementMethod(
            LinkToWebView(
                fragmentManager, "Realization", "ConventionId: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    companion object {
    }

    /**
     * Neither val has an initializer, so both get their singleton here, once per view. Later
     * methods rely on them being set before initializeView is called.
     */
    init {
        globalPreferences = GlobalPreferences.getInstance()
        colors = MeaColor.getInstance()
    }
}
