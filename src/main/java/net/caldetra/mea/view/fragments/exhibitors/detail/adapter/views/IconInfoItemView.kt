/*
 * Shows a list row with an icon, a title, an info text and an optional divider. The icon can be
 * set from a Drawable, a drawable resource id or an icon-font glyph, and every path ends in the
 * iconDrawable setter. Each setter updates a child view right away, so it needs the inflated
 * layout. onFinishInflate sets the background and tints the icon with the same colour used for
 * font glyphs.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import net.caldetra.mea.R
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.MeaDivider
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.iconFont.EIcon
import net.caldetra.mea.view.iconFont.IconFontDrawable

import org.jetbrains.anko.backgroundColor

class IconInfoItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    private val colors = MeaColor.getInstance()

    /**
     * This is opaque black as an ARGB value. The literal is a Long, so toInt() is needed.
     */
    private val iconColor = 0xFF000000.toInt()

    var iconDrawable: Drawable? = null
        set(value) {
            field = value
            findViewById<ImageView>(R.id.icon).setImageDrawable(value)
        }

    @DrawableRes
    var iconResource: Int = 0
        set(value) {
            field = value
            // The resource id is resolved to a Drawable and shown through iconDrawable. The
            // default of 0 is never loaded unless it is assigned.
            iconDrawable = context.getDrawable(value)
        }

    var useFullSpan: Boolean = false
        set(value) {
            field = value
            // Full span only applies when the row sits in a RecyclerView with a staggered grid.
            // Otherwise the flag is stored and has no effect.
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val layoutParams = layoutParams as StaggeredGridLayoutManager.LayoutParams
                layoutParams.isFullSpan = value
                // Assigning layoutParams back makes the layout pick up the changed span.
                this.layoutParams = layoutParams
            }
        }

    var dividerVisible = true
        set(value) {
            field = value
            findViewById<MeaDivider>(R.id.iconInfoDivider).visibility =
                if (value) View.VISIBLE else View.GONE
        }

    /**
     * The DOCUMENTS default is not drawn on its own, because the setter runs only when a value is
     * assigned.
     */
    var iconFont = EIcon.DOCUMENTS
        set(value) {
            field = value
            val builder = IconFontDrawable.IconFontDrawableBuilder(context, value)
            builder.setColor(iconColor)
            iconDrawable = builder.build()
        }

    var title: String = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.iconLabel).text = value
        }

    var text: String = ""
        set(value) {
            field = value
            findViewById<MeaRegularTextView>(R.id.info).text = value
        }

    override fun onFinishInflate() {
        super.onFinishInflate()

        backgroundColor = colors.lighterBackgroundColor

        // The tint applies to every icon source, so resource drawables are also shown in
        // iconColor.
        ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.icon), ColorStateList.valueOf(iconColor))
    }
}
