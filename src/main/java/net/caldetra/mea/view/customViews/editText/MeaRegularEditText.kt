/*
 * Sets the regular typeface on creation, except in the layout editor preview; the editTextStyle
 * default keeps the theme's input look when the field is built from code.
 */
package net.caldetra.mea.view.customViews.editText

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import net.caldetra.mea.util.TypeFaces

/** An input field in the app's regular font. */
open class MeaRegularEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
        AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        if (!isInEditMode) {
            typeface = TypeFaces.regular
        }
    }
}
