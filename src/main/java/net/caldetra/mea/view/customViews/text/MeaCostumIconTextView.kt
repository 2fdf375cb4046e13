/*
 * Shows text in an icon font loaded from the app's assets, using the second font path when the
 * first cannot be opened. Each constructor ends in init. The existence check runs once per
 * process, and the Typeface it creates is cached in the companion, so later instances reuse it
 * instead of loading the asset again.
 */
package net.caldetra.mea.view.customViews.text

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.io.IOException
import java.io.InputStream

class MeaCostumIconTextView : AppCompatTextView {

    private var fontsPath = "fonts/customiconfont.ttf"
    private val fallback = "fonts/icomoon.ttf"

    @Throws(IOException::class)
    constructor(context: Context) : super(context) {
        init(context)
    }

    @Throws(IOException::class)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    @Throws(IOException::class)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    @Throws(IOException::class)
    private fun init(context: Context) {
        // Layout previews skip asset loading altogether.
        if (isInEditMode) {
            return
        }
        // The flag lives in the companion, so only the first instance in the process probes the
        // assets and may switch its own path to the fallback.
        if (!alreadyChecked) {
            if (!isAssetExists(fontsPath, context)) {
                fontsPath = fallback
            }
            alreadyChecked = true
        }
        // The cached Typeface is shared by all instances, so the font is read from assets only
        // once.
        if (sFont == null) {
            sFont = Typeface.createFromAsset(context.assets, fontsPath)
        }
        if (sFont != null) {
            typeface = sFont
        }
    }

    /**
     * Returns true when the asset opens and false on IOException; any stream that was opened is
     * closed in finally.
     */
    @Throws(IOException::class)
    private fun isAssetExists(pathInAssetsDir: String, context: Context): Boolean {
        val am = context.resources.assets
        var `is`: InputStream? = null

        try {
            `is` = am.open(pathInAssetsDir)

            return true
        } catch (e: IOException) {
            return false
        } finally {
            if (`is` != null) {
                `is`.close()
            }
        }
    }

    companion object {
        private var sFont: Typeface? = null
        private var alreadyChecked = false
    }
}
