/*
 * A dimming RelativeLayout whose spinner and text are children with the ids loadingIndicator and
 * loadingText, looked up on each call.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import net.caldetra.mea.R

/** The full-screen overlay shown while a VIEW-type call loads: a dimmed background, a spinner and a text. */
class LoadingOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    fun setBackgroundAlpha(alpha: Float) {
        // Black at alpha 0..1; for example, 0.5 gives 127 of 255, and values outside the range are
        // clamped.
        setBackgroundColor(Color.argb((255 * alpha).toInt().coerceIn(0, 255), 0, 0, 0))
    }

    fun setText(text: String?) {
        findViewById<TextView>(R.id.loadingText).text = text ?: ""
    }

    fun setIndicatorColor(color: Int) {
        // SRC_IN recolours the spinner's shape; nothing happens without an indeterminate drawable.
        findViewById<ProgressBar>(R.id.loadingIndicator).indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
