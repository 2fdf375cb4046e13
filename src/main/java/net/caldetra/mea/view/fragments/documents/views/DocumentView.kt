/*
 * A card-like row showing one document's icon, bold name, details line and an optional divider.
 * Styling is applied once the children are inflated. The property setters write straight into
 * child views found by id, so they should be used only after inflation. For accessibility the row
 * reports itself as clickable and reads the title, details and a localized role word as one
 * description.
 */
package net.caldetra.mea.view.fragments.documents.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

import androidx.constraintlayout.widget.ConstraintLayout

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.iconFont.EIcon

import org.jetbrains.anko.textColor

class DocumentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Keeps the text for the accessibility description and pushes it into the documentName child
     * on every assignment.
     */
    var title = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.documentName).text = value
        }

    var details = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.documentDetails).text = value
        }

    /**
     * Using GONE rather than INVISIBLE removes the divider's space too, for example on the last
     * row of a list.
     */
    var dividerVisible = true
        set(value) {
            field = value
            findViewById<MeaDivider>(R.id.documentDivider).visibility = if (value) View.VISIBLE else View.GONE
        }

    companion object
    private val colors = MeaColor.getInstance()

    /**
     * Colors and the icon glyph are set here because the child views exist only once inflation has
     * finished.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<MeaIcoMoonTextView>(R.id.documentIcon).text = EIcon.DOCUMENTS.value
        findViewById<MeaIcoMoonTextView>(R.id.documentIcon).textColor = colors.
                corporateLinkColor
        findViewById<MeaRegularTextView>(R.id.documentName).typeface = TypeFaces.bold
        findViewById<MeaRegularTextView>(R.id.documentName).textColor = colors.fontColor
        findViewById<MeaRegularTextView>(R.id.documentDetails).textColor = colors.fontColor
    }

    /**
     * Title "Guide" with details "PDF" is announced as "Guide - PDF, " followed by the localized
     * button-role string.
     */
    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(info)
        info?.isClickable = true
        info?.contentDescription = "$title - $details, ${L.str(R.string.tb_role_button)}"
    }


}
