/*
 * Shows a bold, single-line label whose text and translucent rounded background take one colour
 * from tagColor. The init block fixes size, font and padding, reading TypeFaces.bold, so
 * TypeFaces.initialize must have run first.
 */
package net.caldetra.mea.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import net.caldetra.mea.R
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import org.jetbrains.anko.singleLine

class CategoryTag @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MeaRegularTextView(context, attrs, defStyleAttr) {

    companion object

    /**
     * The setter alone calls updateColor, so the background appears only after the first
     * assignment.
     */
    var tagColor: Int = 0xFF000000.toInt() // Default color for the text
        set(color) {
            field = color
            updateColor()
        }

    init {
        textSize = 11f
        typeface = TypeFaces.bold
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        singleLine = true
        setPadding(Utils.convertDpToPixel(10f).toInt(), 0, Utils.convertDpToPixel(10f).toInt(), Utils.convertDpToPixel(1f).toInt())


    }

    private fun updateColor() {
        // mutate() gives this tag its own colour state; the resource's shared state stays untouched.
        val drawable = context.getDrawable(R.drawable.rounded_corner_category_tag)!!.mutate() as GradientDrawable

        drawable.setColor(tagColor)
        // 51 of 255 leaves the background about 20% opaque while the text stays fully coloured.
        drawable.alpha = 51
        background = drawable
        setTextColor(tagColor)
    }

}
