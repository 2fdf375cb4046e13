/*
 * Applies the medium typeface and turns off all caps on creation, except in the layout editor
 * preview; the buttonStyle default keeps the theme's button look when the button is built from
 * code.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import net.caldetra.mea.util.TypeFaces

/** A button in the app's medium font. */
open class MeaButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle) :
        AppCompatButton(context, attrs, defStyleAttr) {

    init {
        if (!isInEditMode) {
            typeface = TypeFaces.medium
            isAllCaps = false
        }
    }
}
