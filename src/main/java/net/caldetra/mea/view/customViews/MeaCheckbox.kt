/*
 * A checkbox that applies the app's shared regular typeface when it is constructed.
 */
package net.caldetra.mea.view.customViews

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

import net.caldetra.mea.R
import net.caldetra.mea.util.TypeFaces

/**
 * The default style attribute keeps the theme's checkbox styling for the constructor overloads
 * that omit it.
 */
class MeaCheckbox @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.checkboxStyle) : AppCompatCheckBox(mContext, attrs, defStyleAttr) {

    init {
        setTypeface(TypeFaces.regular)
    }
}
