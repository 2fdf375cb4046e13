/*
 * Paints itself in MeaColor's separator colour at creation, except in the layout editor; its
 * thickness comes from the layout params its parent gives.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import net.caldetra.mea.util.MeaColor

/** A thin line in the convention's separator colour. */
class MeaDivider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    init {
        if (!isInEditMode) setBackgroundColor(MeaColor.getInstance().separatorColor)
    }
}
