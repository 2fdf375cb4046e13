/*
 * Displays one document as a card tile. The name and meta setters write into child text views and
 * rebuild a single screen-reader description from both. The fileType setter picks an icon, and
 * onFinishInflate applies the corporate colours, the bold name and the button role once. The
 * setters and onBackgroundClicked look children up by id on every call, so they only work after
 * the layout has been inflated; before that, findViewById finds nothing.
 */
package net.caldetra.mea.view.fragments.documents.adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import net.caldetra.mea.R
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.iconFont.EIcon
import net.caldetra.mea.view.iconFont.IconFontDrawable
import org.jetbrains.anko.sdk25.coroutines.onClick

class DocumentTileItemView constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : CardView(context, attrs, defStyleAttr){

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0){}
    constructor(context: Context) : this(context, null)

    private val colors: MeaColor = MeaColor.getInstance()
    var fileType: String = ""
        set(value) {
            // Only "pdf" changes the type button; any other value leaves its current image as it
            // is.
            when (value) {
                "pdf" -> {
                    val builder: IconFontDrawable.IconFontDrawableBuilder = IconFontDrawable.IconFontDrawableBuilder(context, EIcon.DOCUMENTS)
                    builder.setColor(colors.getCorporateLinkColor());
                    // The icon size is 30 on tablets and 24 otherwise, and is passed to the
                    // builder as given.
                    builder.setSize(if (Utils.isTablet(context)) 30 else 24)

                    findViewById<FloatingActionButton>(R.id.documentType).setImageDrawable(builder.build())
                }
            }
        }

    var name: String = ""
        set(value) {
            // The field is stored before updateContentDescription runs, because that method reads
            // both name and meta from their backing fields.
            field = value
            findViewById<MeaRegularTextView>(R.id.documentName).text = value
            updateContentDescription()
        }

    var meta: String = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.documentMeta).text = value
            updateContentDescription()
        }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<MeaRegularTextView>(R.id.documentName).disableColorChange()
        findViewById<MeaRegularTextView>(R.id.documentMeta).disableColorChange()
        findViewById<View>(R.id.topBackground).setBackgroundColor(colors.getCorporateBackgroundColor())
        findViewById<MeaRegularTextView>(R.id.documentName).typeface = TypeFaces.bold
        findViewById<MeaRegularTextView>(R.id.documentMeta).setTextColor(colors.getLighterFontColor())
        // Marks the clickable layout with a button role so screen readers announce the whole tile
        // as one actionable element.
        AccessibilityHelper.setViewButtonRole(findViewById<ConstraintLayout>(R.id.documentClickLayout))
    }

    /**
     * Each call sets a new click listener on the clickable layout and replaces the previous
     * handler; the click is delivered through Anko's coroutine onClick.
     */
    fun onBackgroundClicked(handler: () -> Unit){
        findViewById<ConstraintLayout>(R.id.documentClickLayout).onClick { handler() }
    }

    /**
     * Concatenates document name and meta info as content
     * description for a11y screen readers like talkback
     */
    fun updateContentDescription() {
        // For name "Report" and meta "2 MB" this yields "Report - 2 MB"; while meta is still
        // empty, the text ends in " - ".
        findViewById<ConstraintLayout>(R.id.documentClickLayout).setContentDescription(name + " - " + meta)
    }

    companion object
}
