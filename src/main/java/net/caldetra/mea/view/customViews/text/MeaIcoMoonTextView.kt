/*
 * Draws icon-font glyphs: outside the layout editor's preview it switches to the icon typeface on
 * creation. setIcon then shows the given icon's glyph as the view's text.
 */
package net.caldetra.mea.view.customViews.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.view.iconFont.EIcon

/** Shows one glyph of the icon font. */
open class MeaIcoMoonTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // The layout editor's preview keeps the default typeface, so TypeFaces is only read on a
        // device.
        if (!isInEditMode) {
            typeface = TypeFaces.iconFont
        }
    }

    fun setIcon(icon: EIcon) {
        text = icon.glyph
    }
}
