/*
 * The builder collects a colour and a size in dp and converts the size to pixels with the screen
 * density. It then builds the drawable with its bounds set to a square of that size. draw sizes
 * the text to the current bounds' height and centres the glyph in them, so a drawable given other
 * bounds later scales its glyph to fit.
 */
package net.caldetra.mea.view.iconFont

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import net.caldetra.mea.util.TypeFaces

/** A drawable that draws one glyph of the icon font. */
class IconFontDrawable private constructor(private val icon: EIcon, color: Int, private val size: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = TypeFaces.iconFont
        textAlign = Paint.Align.CENTER
        this.color = color
    }

    override fun draw(canvas: Canvas) {
        // The text size follows the bounds on every draw, so resizing the drawable resizes the
        // glyph.
        paint.textSize = bounds.height().toFloat()
        // ascent is negative and descent positive, so their half-sum is the offset from the
        // baseline to the glyph's middle. With ascent -40 and descent 10 the offset is -15, and
        // the baseline lands 15 px below the centre.
        val y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(icon.glyph, bounds.exactCenterX(), y, paint)
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    class IconFontDrawableBuilder(context: Context, private val icon: EIcon) {
        private var color = Color.BLACK
        private val density = context.resources.displayMetrics.density
        /**
         * Default size is 24 dp: at density 3.0 that is 72 px.
         */
        private var size = (24 * density).toInt()

        fun setColor(color: Int): IconFontDrawableBuilder {
            this.color = color
            return this
        }

        /** Size in dp. */
        fun setSize(sizeDp: Int): IconFontDrawableBuilder {
            this.size = (sizeDp * density).toInt()
            return this
        }

        /**
         * Bounds are set to the intrinsic square at once, so the drawable draws correctly without
         * further layout.
         */
        fun build(): Drawable = IconFontDrawable(icon, color, size).apply { setBounds(0, 0, size, size) }
    }
}
