/*
 * Fills a LinearLayout with one of four pages: imprint details, terms, privacy policy or a list of
 * libraries. Each page is inflated from its own layout and appended as a child. initializeView
 * should run first, because it wires the back button and stores the FragmentManager that every
 * show method passes to its LinkToWebView movement methods. User actions are not handled here;
 * they are forwarded to viewListener, and they are dropped while it is null.
 */
package net.caldetra.mea.view.fragments.container.imprint

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import net.caldetra.mea.R
import net.caldetra.mea.util.BaseColors
import net.caldetra.mea.util.LinkToWebView
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaLightTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.imprint.libraries.parent.LibrariesAdapter
import net.caldetra.mea.view.fragments.imprint.libraries.parent.LibrariesViewImpl
import net.caldetra.mea.view.fragments.imprint.libraries.parent.Library

class ContainerImprintViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), IContainerImprintView {
    /**
     * Read at click time by every handler, so it can be set or swapped after the views are wired.
     */
    override var viewListener: IContainerImprintView.IContainerImprintViewListener? = null
    override var fragmentManager: FragmentManager? = null
    /**
     * Taken from the view's own context, so inflated pages use the same theme and resources.
     */
    private val inflater = LayoutInflater.from(context)

    /**
     * Looks up backButton and title in the hierarchy as it already stands, so this view's own
     * children must exist before the call. Calling it again replaces the stored manager but not
     * the LinkToWebView instances already created.
     */
    override fun initializeView(manager: FragmentManager) {
        fragmentManager = manager
        findViewById<ImageView>(R.id.backButton).setColorFilter(BaseColors.getMeaBlue())
        findViewById<ImageView>(R.id.backButton).setOnClickListener { viewListener?.onBackPressed() }
        findViewById<MeaRegularTextView>(R.id.title).setTypeface(TypeFaces.bold)
    }

    /**
     * Each contact row pairs a blue-tinted icon-font glyph with a string resource passed through
     * Utils.prepareContent. Links in those texts go through LinkToWebView with the manager stored
     * by initializeView.
     */
    override fun showImprint() {
        inflate(R.layout.dyn_imprint_realization)
        // findViewById returns the first view with this id anywhere in the tree, so this relabels
        // whichever title view that is.
        findViewById<MeaRegularTextView>(R.id.title).text = resources.getString(R.string.imprint)

        findViewById<ImageView>(R.id.meaIcon).setColorFilter(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.meaLabel).text = "Mobile Event App by Example Corp"
        findViewById<MeaRegularTextView>(R.id.meaLabel).setTextColor(BaseColors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.meaSlogan1).setTextColor(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.meaSlogan1).setTypeface(TypeFaces.bold)
        findViewById<MeaRegularTextView>(R.id.meaSlogan1).text = "Boost engagement. "
        findViewById<MeaRegularTextView>(R.id.meaSlogan2).setTextColor(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.meaSlogan2).setTypeface(TypeFaces.bold)
        findViewById<MeaRegularTextView>(R.id.meaSlogan2).text = "Build excitement."
        // Tapping anywhere in the branding block is reported to the listener rather than handled
        // here.
        findViewById<RelativeLayout>(R.id.meaBranding).setOnClickListener { viewListener?.onMeaBrandingClicked() }

        findViewById<MeaRegularTextView>(R.id.caldetraAG).text = "Example Corp"
        findViewById<MeaRegularTextView>(R.id.caldetraAG).setTypeface(TypeFaces.bold)
        findViewById<MeaRegularTextView>(R.id.caldetraAG).setTextColor(BaseColors.getFontColor())

        findViewById<MeaIcoMoonTextView>(R.id.officeIcon).text = "\ue9f4"
        findViewById<MeaIcoMoonTextView>(R.id.officeIcon).setTextColor(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.officeText).text = Utils.prepareContent(resources.getString(R.string.imprint_address))
        findViewById<MeaRegularTextView>(R.id.officeText).setTextColor(BaseColors.getFontColor())

        findViewById<MeaIcoMoonTextView>(R.id.contactIcon).text = "\ue9ed"
        findViewById<MeaIcoMoonTextView>(R.id.contactIcon).setTextColor(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.contactText).text = Utils.prepareContent(resources.getString(R.string.imprint_tel))
        findViewById<MeaRegularTextView>(R.id.contactText).setTextColor(BaseColors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.contactText).setLinkTextColor(BaseColors.getMeaBlue())
        // fragmentManager is read when this line runs. If initializeView has not run yet, this
        // movement method keeps a null manager.
        findViewById<MeaRegularTextView>(R.id.contactText).movementMethod = LinkToWebView(fragmentManager, "Realization")

        findViewById<MeaIcoMoonTextView>(R.id.websiteIcon).text = "\ueb10"
        findViewById<MeaIcoMoonTextView>(R.id.websiteIcon).setTextColor(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.websiteText).text = Utils.prepareContent(resources.getString(R.string.imprint_web))
        findViewById<MeaRegularTextView>(R.id.websiteText).setTextColor(BaseColors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.websiteText).setLinkTextColor(BaseColors.getMeaBlue())
        // Only the website row sets openUrlExtern(true); the other rows use the default behaviour
        // of LinkToWebView.
        findViewById<MeaRegularTextView>(R.id.websiteText).movementMethod = LinkToWebView(fragmentManager, "Realization").apply { openUrlExtern(true) }
        findViewById<MeaRegularTextView>(R.id.websiteText).disableColorChange()

        findViewById<MeaIcoMoonTextView>(R.id.ceoIcon).text = "\uea48"
        findViewById<MeaIcoMoonTextView>(R.id.ceoIcon).setTextColor(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.ceoText).text = Utils.prepareContent(resources.getString(R.string.imprint_ceo))
        findViewById<MeaRegularTextView>(R.id.ceoText).setTextColor(BaseColors.getFontColor())
        findViewById<MeaRegularTextView>(R.id.ceoText).setLinkTextColor(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.ceoText).movementMethod = LinkToWebView(fragmentManager, "Realization")

        // Forces the version row visible, whatever visibility the layout gives it.
        findViewById<LinearLayout>(R.id.versionLayout).visibility = View.VISIBLE
        findViewById<MeaIcoMoonTextView>(R.id.versionIcon).text = "\uea2a"
        findViewById<MeaIcoMoonTextView>(R.id.versionIcon).setTextColor(BaseColors.getMeaBlue())
        try {
            val version = "2.44.3"
            val versionCode = 24438
            // Produces text of the form "MEA Version <name> (<code>)".
            findViewById<MeaRegularTextView>(R.id.versionText).text = "MEA Version " + version + " (" + versionCode + ')'
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            findViewById<MeaRegularTextView>(R.id.versionText).text = "MEA Version -"
        }

        findViewById<MeaRegularTextView>(R.id.versionText).setTextColor(BaseColors.getFontColor())
    }

    /**
     * Same pattern as the imprint rows. A light-weight text view gets the prepared terms string,
     * blue links, a LinkToWebView tagged "Terms" and the font colour.
     */
    override fun showTerms() {
        inflate(R.layout.dyn_imprint_terms)
        findViewById<MeaRegularTextView>(R.id.title).text = resources.getString(R.string.terms)
        findViewById<MeaLightTextView>(R.id.termsText).text = Utils.prepareContent(resources.getString(R.string.terms_text))
        findViewById<MeaLightTextView>(R.id.termsText).setLinkTextColor(BaseColors.getMeaBlue())
        findViewById<MeaLightTextView>(R.id.termsText).movementMethod = LinkToWebView(fragmentManager, "Terms")
        findViewById<MeaLightTextView>(R.id.termsText).setTextColor(BaseColors.getFontColor())
    }

    /**
     * Mirrors showTerms, but uses a regular-weight text view, the policy string and the "Policy"
     * tag.
     */
    override fun showPolicy() {
        inflate(R.layout.dyn_imprint_policy)
        findViewById<MeaRegularTextView>(R.id.title).text = resources.getString(R.string.privacy)
        findViewById<MeaRegularTextView>(R.id.policyText).text = Utils.prepareContent(resources.getString(R.string.policy_text))
        findViewById<MeaRegularTextView>(R.id.policyText).setLinkTextColor(BaseColors.getMeaBlue())
        findViewById<MeaRegularTextView>(R.id.policyText).movementMethod = LinkToWebView(fragmentManager, "Policy")
        findViewById<MeaRegularTextView>(R.id.policyText).setTextColor(BaseColors.getFontColor())
    }

    /**
     * The list is passed to the adapter as given, so an empty list shows an empty recycler. Each
     * call adds another divider decoration only to the newly inflated recycler.
     */
    override fun showLibraries(librariesList: List<Library>) {
        inflate(R.layout.fragment_libraries)
        findViewById<MeaRegularTextView>(R.id.title).text = resources.getString(R.string.licenses)
        val adapter = LibrariesAdapter(context, librariesList, true)
        // The same view is looked up again for each setting; all four lookups return the first
        // librariesRecyclerView in the tree.
        findViewById<LibrariesViewImpl>(R.id.librariesRecyclerView).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        findViewById<LibrariesViewImpl>(R.id.librariesRecyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<LibrariesViewImpl>(R.id.librariesRecyclerView).adapter = adapter
        findViewById<LibrariesViewImpl>(R.id.librariesRecyclerView).setBackgroundColor(Color.WHITE)
        // Assigned after the adapter is attached. Taps reach viewListener through the shared
        // clickListener field.
        adapter.clickListener = clickListener
    }

    /**
     * Inflates with attachToRoot false, so layout params are generated against this LinearLayout
     * without attaching the view. addView then appends it as the last child. Earlier children are
     * never removed, so each show call stacks a new page below the previous ones.
     */
    private fun inflate(@LayoutRes layout: Int): View {
        val view = inflater.inflate(layout, this, false)
        addView(view)
        return view
    }

    /**
     * One instance is created during construction and shared by every adapter. It reads
     * viewListener when a library is tapped, so later listener changes take effect.
     */
    private val clickListener = object : LibrariesAdapter.LibraryClickListener {
        override fun onLibraryClicked(library: Library) {
            viewListener?.onLibraryClicked(library)
        }
    }

    companion object
}
