package net.caldetra.mea.util

import android.app.Activity
import android.graphics.Bitmap
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.settings.GlobalPreferences

/**
 * Fits a splash image that is larger than the screen: scaled to cover the screen and cut to it,
 * keeping the part that the config's position names (top, bottom, or else the centre).
 */
object SplashscreenImageHelper {

    fun placeSplashscreen(activity: Activity?, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || activity == null) return bitmap
        val width = AppSettings.screenWidth
        val height = AppSettings.screenHeight
        val scale = maxOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(width, (bitmap.width * scale).toInt()), maxOf(height, (bitmap.height * scale).toInt()), true)
        val x = (scaled.width - width) / 2
        val y = when (GlobalPreferences.getInstance().splashscreenPosition) {
            "top" -> 0
            "bottom" -> scaled.height - height
            else -> (scaled.height - height) / 2
        }
        return Bitmap.createBitmap(scaled, x, y, width, height)
    }
}
