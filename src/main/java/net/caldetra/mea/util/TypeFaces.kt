/*
 * Keeps the app's typefaces in one place, each created from a bundled font asset and reused by any
 * view that sets it. initialize must run before any property is read, because each is lateinit and
 * throws UninitializedPropertyAccessException until assigned.
 */
package net.caldetra.mea.util

import android.content.Context
import android.graphics.Typeface

object TypeFaces {

    lateinit var light: Typeface
    lateinit var medium: Typeface
    lateinit var regular: Typeface
    lateinit var bold: Typeface
    lateinit var boldItalic: Typeface
    lateinit var italic: Typeface

    lateinit var condensedLight: Typeface
    lateinit var condensedRegular: Typeface
    lateinit var iconFont: Typeface

    /**
     * Only the context's assets are used; calling it again replaces every typeface with a newly
     * created one.
     */
    fun initialize(context: Context) {
        light = Typeface.createFromAsset(context.assets, "fonts/Light.ttf")
        medium = Typeface.createFromAsset(context.assets, "fonts/Medium.ttf")
        regular = Typeface.createFromAsset(context.assets, "fonts/Regular.ttf")
        bold = Typeface.createFromAsset(context.assets, "fonts/Bold.ttf")
        boldItalic = Typeface.createFromAsset(context.assets, "fonts/BoldItalic.ttf")
        italic = Typeface.createFromAsset(context.assets, "fonts/Italic.ttf")
        condensedLight = Typeface.createFromAsset(context.assets, "fonts/Condensed-Light.ttf")
        condensedRegular = Typeface.createFromAsset(context.assets, "fonts/Condensed-Regular.ttf")
        iconFont = Typeface.createFromAsset(context.assets, "fonts/icomoon.ttf")
    }
}
