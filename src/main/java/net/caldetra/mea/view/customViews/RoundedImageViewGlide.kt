package net.caldetra.mea.view.customViews

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** An image that Glide loads into, clipped to a circle. */
class RoundedImageViewGlide @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    /** Radius of the corners in px; 0 keeps the circle. */
    var cornerRadius = 0f
        set(value) {
            field = value
            invalidateOutline()
        }

    /** Whether the background is clipped to the same shape as the image. */
    var mutateBackground = false

    init {
        scaleType = ScaleType.CENTER_CROP
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                if (cornerRadius > 0f) outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                else outline.setOval(0, 0, view.width, view.height)
            }
        }
    }
}
