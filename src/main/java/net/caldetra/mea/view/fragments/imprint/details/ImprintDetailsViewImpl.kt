/*
 * Builds one of five static information pages inside a RelativeLayout, chosen by a page number.
 * initializeView must be called first: it stores the FragmentManager, paints the background and
 * dispatches to one show method. Each show method inflates its own layout into this view, then
 * fills text, colors and icons from GlobalPreferences, MeaColor and the localization table.
 * Link-bearing text views get a LinkToWebView movement method built from the stored
 * FragmentManager, and the realization page reports a branding tap to viewListener.
 */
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
 * Can be inflated from XML or built in code; the JvmOverloads constructors let Java and the layout
 * inflater pass one, two or three arguments.
 */
class ImprintDetailsViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IImprintDetailsView {
    /**
     * Assigned in the init block rather than at declaration; every page reads its content from it.
     */
    private val globalPreferences: GlobalPreferences
    private val colors: MeaColor
    /**
     * Set from outside; it may stay null, so taps on the branding area are then ignored.
     */
    override var viewListener: IImprintDetailsView.IImprintDetailsViewListener? = null
    /**
     * Set only in initializeView, so any show method running before it would throw
     * UninitializedPropertyAccessException when building a LinkToWebView.
     */
    private lateinit var fragmentManager: FragmentManager

    /**
     * Meant to run once per instance, since each call inflates and adds another page layout
     * without removing earlier ones.
     */
    override fun initializeView(manager: FragmentManager, pageId: Int) {
        this.fragmentManager = manager
        this.setBackgroundColor(colors.getBackgroundColor())
        // Page numbers run from 0 to 4; any other value, such as 5 or -1, leaves the view empty
        // apart from the background color.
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
     * Shared by all five pages so each inflates its layout the same way.
     */
    private fun loadLayout(@LayoutRes layoutId: Int) {
        val inflater: LayoutInflater = LayoutInflater.from(this.context)
        // Passing this as parent with attachToRoot false gives the inflated root RelativeLayout
        // layout params, while addView below does the actual attaching.
        val imprintLayout = inflater.inflate(layoutId, this, false)

        // After this, findViewById on this view can reach the ids of the new page; the show
        // methods depend on that order.
        this.addView(imprintLayout)
    }

    /**
     * The imprint text comes from preferences and is run through Utils.prepareContent before
     * display.
     */
    private fun showImprint() {
        loadLayout(R.layout.dyn_imprint_imprint)
        findViewById<MeaRegularTextView>(R.id.imprintText).setLinkTextColor(colors.getCorporateLinkColor())
        findViewById<MeaRegularTextView>(R.id.imprintText).setText(
            Utils.prepareContent(
                globalPreferences.getImprint()
            )
        )
        findViewById<MeaRegularTextView>(R.id.imprintText).setTextColor(colors.getFontColor())
        // Links inside the text are handled by LinkToWebView, which is given the FragmentManager,
        // a page name and a string holding the current convention.
        findViewById<MeaRegularTextView>(R.id.imprintText).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Imprint",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    /**
     * Fills the policy text, then a second block with its own headline, icon and text taken from
     * the piwik preferences.
     */
    private fun showPolicy() {
        loadLayout(R.layout.dyn_imprint_policy)
        findViewById<MeaRegularTextView>(R.id.policyText).setLinkTextColor(colors.getCorporateLinkColor())
        findViewById<MeaRegularTextView>(R.id.policyText).setText(
            Utils.prepareContent(
                globalPreferences.getPolicy()
            )
        )
        findViewById<MeaRegularTextView>(R.id.policyText).setTextColor(colors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.policyText).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Policy",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )

        // The piwik block is made visible only when the stored id is neither "-1" nor empty; for
        // "-1" or "" its visibility stays as the layout declares it.
        if (globalPreferences.getPiwikId() != "-1" && globalPreferences.getPiwikId().length != 0) {
            findViewById<LinearLayout>(R.id.piwikLayout).visibility = VISIBLE
        }
        // The block's contents below are filled whether or not it was made visible above.
        findViewById<MeaIcoMoonTextView>(R.id.piwikIcon).setTextColor(colors.getCorporateLinkColor())
        findViewById<MeaIcoMoonTextView>(R.id.piwikIcon).setText("\uea7a")
        findViewById<MeaRegularTextView>(R.id.piwikHeadline).setText(L.get(LKey.IMPRINT_POLICY_LBL_PIWIK_HEADLINE))
        findViewById<MeaRegularTextView>(R.id.piwikHeadline).setTextColor(
            colors.getCorporateLinkColor()
        )
        findViewById<MeaRegularTextView>(R.id.piwikText).setTextColor(colors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.piwikText).setText(
            Utils.prepareContent(
                globalPreferences.getPolicyPiwik()
            )
        )
        findViewById<MeaRegularTextView>(R.id.piwikText).setLinkTextColor(
            colors.getCorporateLinkColor()
        )
        findViewById<MeaRegularTextView>(R.id.piwikText).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Piwik",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    /**
     * The terms and cookie pages look their text view up as MeaLightTextView, while imprint and
     * policy look it up as MeaRegularTextView. Each type must match the view class declared in its
     * layout, or it throws ClassCastException.
     */
    private fun showTerms() {
        loadLayout(R.layout.dyn_imprint_terms)
        findViewById<MeaLightTextView>(R.id.termsText).setLinkTextColor(colors.getCorporateLinkColor())
        findViewById<MeaLightTextView>(R.id.termsText).setText(
            Utils.prepareContent(
                globalPreferences.getTerms()
            )
        )
        findViewById<MeaLightTextView>(R.id.termsText).setTextColor(colors.getFontColor())
        findViewById<MeaLightTextView>(R.id.termsText).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Terms",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    /**
     * Same steps as showTerms, with the cookie text and the MeaLightTextView lookup.
     */
    private fun showCookie() {
        loadLayout(R.layout.dyn_imprint_cookie)
        findViewById<MeaLightTextView>(R.id.cookieText).setLinkTextColor(colors.getCorporateLinkColor())
        findViewById<MeaLightTextView>(R.id.cookieText).setText(
            Utils.prepareContent(
                globalPreferences.getCookie()
            )
        )
        findViewById<MeaLightTextView>(R.id.cookieText).setTextColor(colors.getFontColor())
        findViewById<MeaLightTextView>(R.id.cookieText).setMovementMethod(
            LinkToWebView(
                fragmentManager,
                "Cookie",
                "convention id: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    /**
     * Unlike the other pages, this one mixes fixed strings, localized labels and icon glyphs, and
     * wires a click listener on the branding area.
     */
    private fun showRealization() {
        loadLayout(R.layout.dyn_imprint_realization)
        findViewById<ImageView>(R.id.meaIcon).setColorFilter(colors.getMeaBlueColor())
        // The label and both slogans are fixed strings, not localized through L.
        findViewById<MeaRegularTextView>(R.id.meaLabel).setText("Mobile Event App by Example Corp")
        findViewById<MeaRegularTextView>(R.id.meaSlogan1).setTextColor(colors.getMeaBlueColor())
        findViewById<MeaRegularTextView>(R.id.meaSlogan1).setTypeface(TypeFaces.bold)
        findViewById<MeaRegularTextView>(R.id.meaSlogan1).text = "Boost engagement. "
        findViewById<MeaRegularTextView>(R.id.meaSlogan2).setTextColor(colors.getMeaBlueColor())
        findViewById<MeaRegularTextView>(R.id.meaSlogan2).setTypeface(TypeFaces.bold)
        findViewById<MeaRegularTextView>(R.id.meaSlogan2).text = "Build excitement."
        // A tap anywhere on the branding layout is forwarded to viewListener.
        findViewById<RelativeLayout>(R.id.meaBranding).setOnClickListener(object :
            OnClickListener {
            override fun onClick(v: View) {
                // Reads viewListener at tap time, so a listener set after initializeView still
                // receives the tap.
                if (viewListener != null) {
                    viewListener!!.onMeaBrandingClicked()
                }
            }
        })

        findViewById<MeaRegularTextView>(R.id.caldetraAG).text = "Example Corp"
        findViewById<MeaRegularTextView>(R.id.caldetraAG).setTypeface(TypeFaces.bold)
        findViewById<MeaRegularTextView>(R.id.caldetraAG).setTextColor(colors.getFontColor())

        findViewById<MeaIcoMoonTextView>(R.id.officeIcon).text = "\ue9f4"
        findViewById<MeaIcoMoonTextView>(R.id.officeIcon).setTextColor(colors.getCorporateLinkColor())
        // Each contact row pairs an icon glyph with a localized label passed through
        // Utils.prepareContent.
        findViewById<MeaRegularTextView>(R.id.officeText).text =
            Utils.prepareContent(L.get(LKey.IMPRINT_REALIZATION_LBL_ADDRESS))
        findViewById<MeaRegularTextView>(R.id.officeText).setTextColor(colors.getFontColor())

        findViewById<MeaIcoMoonTextView>(R.id.contactIcon).text = "\ue9ed"
        findViewById<MeaIcoMoonTextView>(R.id.contactIcon).setTextColor(colors.getCorporateLinkColor())
        findViewById<MeaRegularTextView>(R.id.contactText).text =
            Utils.prepareContent(L.get(LKey.IMPRINT_REALIZATION_LBL_CONTACT))
        findViewById<MeaRegularTextView>(R.id.contactText).setTextColor(colors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.contactText).setLinkTextColor(colors.getCorporateLinkColor())
        // Realization links pass "ConventionId: " as the prefix of the third argument, while the
        // other pages pass "convention id: ".
        findViewById<MeaRegularTextView>(R.id.contactText).setMovementMethod(
            LinkToWebView(
                fragmentManager, "Realization", "ConventionId: " + globalPreferences.getCurrentConventionString()
            )
        )

        findViewById<MeaIcoMoonTextView>(R.id.websiteIcon).text = "\ueb10"
        findViewById<MeaIcoMoonTextView>(R.id.websiteIcon).setTextColor(colors.getCorporateLinkColor())
        findViewById<MeaRegularTextView>(R.id.websiteText).text =
            Utils.prepareContent(L.get(LKey.IMPRINT_REALIZATION_LBL_WEB))
        findViewById<MeaRegularTextView>(R.id.websiteText).setTextColor(colors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.websiteText).setLinkTextColor(colors.getCorporateLinkColor())
        // The website row gets its own LinkToWebView instance so that openUrlExtern(true) below
        // applies only to this row, not to the contact or CEO rows.
        val linkToWebView = LinkToWebView(
            fragmentManager, "Realization", "ConventionId: " + globalPreferences.getCurrentConventionString()
        )
        // Set on the instance before it is handed to the text view as its movement method.
        linkToWebView.openUrlExtern(true)
        findViewById<MeaRegularTextView>(R.id.websiteText).setMovementMethod(
            linkToWebView
        )
        // Called only on the website text; the other text views in this page do not get this call.
        findViewById<MeaRegularTextView>(R.id.websiteText).disableColorChange()

        findViewById<MeaIcoMoonTextView>(R.id.ceoIcon).text = "\uea48"
        findViewById<MeaIcoMoonTextView>(R.id.ceoIcon).setTextColor(colors.getCorporateLinkColor())
        findViewById<MeaRegularTextView>(R.id.ceoText).text =
            Utils.prepareContent(L.get(LKey.IMPRINT_REALIZATION_LBL_CEO))
        findViewById<MeaRegularTextView>(R.id.ceoText).setTextColor(colors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.ceoText).setLinkTextColor(colors.getCorporateLinkColor())
        findViewById<MeaRegularTextView>(R.id.ceoText).setMovementMethod(
            LinkToWebView(
                fragmentManager, "Realization", "ConventionId: " + globalPreferences.getCurrentConventionString()
            )
        )
    }

    companion object {
    }

    /**
     * Runs when the instance is constructed, before initializeView, so both shared instances are
     * available to every show method.
     */
    init {
        globalPreferences = GlobalPreferences.getInstance()
        colors = MeaColor.getInstance()
    }
}
