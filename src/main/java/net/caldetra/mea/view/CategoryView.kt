/*
 * Shows a clickable category row: a name, a tinted circle and a right arrow, all child views
 * looked up by id. onFinishInflate sets the arrow icon and colours name and arrow with the shared
 * corporate link colour. The name and circleColor setters find children by id, so they work only
 * once inflation has added them.
 */
package net.caldetra.mea.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import net.caldetra.mea.R
import net.caldetra.mea.util.AccessibilityHelper
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.iconFont.EIcon

class CategoryView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var name: String = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.categoryName).text = value
            // The name doubles as the content description, so screen readers announce it.
            contentDescription = value
        }

    var circleColor: Int = 0xff000000.toInt()
        set(color) {
            field = color
            findViewById<View>(R.id.circle).background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    private val colors: MeaColor


    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<MeaIcoMoonTextView>(R.id.categoryArrow).setIcon(EIcon.ARROW_RIGHT)
        findViewById<MeaRegularTextView>(R.id.categoryName).setTextColor(colors.getCorporateLinkColor())
        findViewById<MeaIcoMoonTextView>(R.id.categoryArrow).setTextColor(colors.getCorporateLinkColor())
    }

    init {
        // Runs in the constructor, before onFinishInflate reads colors.
        colors = MeaColor.getInstance()
        AccessibilityHelper.setViewButtonRole(this)
    }
}
