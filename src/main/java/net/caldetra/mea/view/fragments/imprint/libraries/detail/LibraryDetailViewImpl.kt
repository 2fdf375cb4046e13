/*
 * Renders a Library's details in a LinearLayout whose children come from the inflated layout, and
 * forwards back and link clicks to viewListener. initializeView first sets colours through
 * initColors, then branches. Container mode shows a tinted back button, hides meaTitlebar and
 * takes its labels from string resources. The other mode hides containerTitlebar and takes its
 * labels from L. Both modes then set typefaces and the library's author, description, license and
 * underlined link.
 */
package net.caldetra.mea.view.fragments.imprint.libraries.detail

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import net.caldetra.mea.R
import net.caldetra.mea.util.BaseColors
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaLightTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.imprint.libraries.parent.Library
import org.jetbrains.anko.sdk25.coroutines.onClick

class LibraryDetailViewImpl @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), ILibraryDetailView {

    // This is read only when a click happens, so it may be set before or after initializeView;
    // while it is null, clicks do nothing.
    override var viewListener: ILibraryDetailView.ILibraryDetailViewListener? = null
    private val colors = MeaColor.getInstance()

    override fun initializeView(isContainer: Boolean, library: Library) {
        initColors(isContainer)

        // Container mode also shows the library name as a bold title, which the other mode leaves
        // unset.
        if (isContainer) {
            findViewById<ImageView>(R.id.backButton).run {
                setColorFilter(BaseColors.getMeaBlue())
                onClick {
                    viewListener?.onBackClicked()
                }
            }

            findViewById<View>(R.id.meaTitlebar).visibility = View.GONE

            findViewById<MeaRegularTextView>(R.id.title).run {
                typeface = TypeFaces.bold
                text = library.name
            }

            findViewById<MeaLightTextView>(R.id.author).text = context.getString(R.string.license_author)
            findViewById<MeaLightTextView>(R.id.description).text = context.getString(R.string.license_desc)
            findViewById<MeaLightTextView>(R.id.license).text = context.getString(R.string.license)
        } else {
            findViewById<View>(R.id.containerTitlebar).visibility = View.GONE

            findViewById<MeaLightTextView>(R.id.author).text = L.get(LKey.IMPRINT_LBL_AUTHOR)
            findViewById<MeaLightTextView>(R.id.description).text = L.get(LKey.IMPRINT_LBL_DESCRIPTION)
            findViewById<MeaLightTextView>(R.id.license).text = L.get(LKey.IMPRINT_LBL_LICENSE)
        }

        findViewById<MeaLightTextView>(R.id.libraryAuthor).typeface = TypeFaces.bold
        findViewById<MeaLightTextView>(R.id.author).typeface = TypeFaces.italic
        findViewById<MeaLightTextView>(R.id.description).typeface = TypeFaces.italic
        findViewById<MeaLightTextView>(R.id.license).typeface = TypeFaces.italic
        findViewById<MeaLightTextView>(R.id.libraryAuthor).text = library.author
        // Description and license text pass through Utils.prepareContent before display, unlike
        // the author and the link.
        findViewById<MeaLightTextView>(R.id.libraryDescription).text = Utils.prepareContent(library.description)
        findViewById<MeaLightTextView>(R.id.libraryLicense).text = Utils.prepareContent(library.license)
        findViewById<MeaLightTextView>(R.id.libraryLink).run {
            text = library.link
            // OR-ing keeps the flags already set on the paint and adds only the underline.
            paintFlags = paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
            setOnClickListener {
                // Because of the !!, a tap on the link throws if the library has no link.
                viewListener?.onLinkClicked(library.link!!)
            }
        }
    }

    // Container mode uses fixed BaseColors values, e.g. a white background and a blue link, while
    // the other mode takes the colours held by the MeaColor instance.
    private fun initColors(isContainer: Boolean) {
        val fontColor = if (isContainer) BaseColors.getFontColor() else colors.fontColor
        val backgroundColor = if (isContainer) BaseColors.getWhite() else colors.backgroundColor
        val linkColor = if (isContainer) BaseColors.getMeaBlue() else colors.corporateLinkColor

        // The background is set on this layout itself, and text colours go to each child, but the
        // title and back button get none here.
        setBackgroundColor(backgroundColor)
        findViewById<MeaLightTextView>(R.id.libraryAuthor).setTextColor(fontColor)
        findViewById<MeaLightTextView>(R.id.libraryLink).setTextColor(linkColor)
        findViewById<MeaLightTextView>(R.id.author).setTextColor(fontColor)
        findViewById<MeaLightTextView>(R.id.description).setTextColor(fontColor)
        findViewById<MeaLightTextView>(R.id.license).setTextColor(fontColor)
        findViewById<MeaLightTextView>(R.id.libraryDescription).setTextColor(fontColor)
        findViewById<MeaLightTextView>(R.id.libraryLicense).setTextColor(fontColor)
    }

    companion object
}
