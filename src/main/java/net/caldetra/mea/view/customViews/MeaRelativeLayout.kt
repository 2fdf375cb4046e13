/*
 * Fills itself with MeaColor's background colour at creation, unless a background is already set
 * (for example from XML), and never in the layout editor.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import net.caldetra.mea.util.MeaColor

/** A RelativeLayout on the convention's background colour. */
class MeaRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    init {
        if (!isInEditMode && background == null) setBackgroundColor(MeaColor.getInstance().backgroundColor)
    }
}
