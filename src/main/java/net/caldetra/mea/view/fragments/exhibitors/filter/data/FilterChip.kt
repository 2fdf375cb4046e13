/*
 * Builds one text view with its padding, colours, click callback and LinearLayout margins, ready
 * to be added to a LinearLayout.
 */
package net.caldetra.mea.view.fragments.exhibitors.filter.data

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.text.MeaRegularTextView

/** One filter item as a tappable text; a category shows its colour as the text's left strip. */
object FilterChip {

    fun create(context: Context, item: ExhibitorsFilterData, selected: Boolean, onClick: (ExhibitorsFilterData) -> Unit): MeaRegularTextView {
        val chip = MeaRegularTextView(context)
        // 8 dp in pixels is the padding and the strip's width, half the strip's height, and twice
        // each margin. Example: at density 2 this gives 16 px padding, a 16×32 px strip and 8 px
        // margins.
        val padding = Utils.convertDpToPixel(8f).toInt()
        chip.setPadding(padding, padding, padding, padding)
        chip.gravity = Gravity.CENTER_VERTICAL
        // An item with an icon glyph shows it before the name, with a space between them.
        chip.text = if (item.icon.isNotEmpty()) item.icon + " " + item.name else item.name
        chip.isSelected = selected
        val colors = MeaColor.getInstance()
        // Selected chips get the corporate background and white text; the others get the lighter
        // background and the theme's font colour.
        chip.setBackgroundColor(if (selected) colors.getCorporateBackgroundColor() else colors.getLighterBackgroundColor())
        chip.setTextColor(if (selected) Color.WHITE else colors.getFontColor())
        if (item.color.isNotEmpty()) {
            // The bounds must be set, because setCompoundDrawables, unlike its WithIntrinsicBounds
            // variant, uses the drawable's own bounds.
            chip.setCompoundDrawables(android.graphics.drawable.ColorDrawable(Color.parseColor(item.color)).apply { setBounds(0, 0, padding, padding * 2) }, null, null, null)
            chip.compoundDrawablePadding = padding
        }
        // Screen readers announce the name without the icon glyph.
        chip.contentDescription = item.name
        chip.setOnClickListener { onClick(item) }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2)
        chip.layoutParams = params
        return chip
    }
}
