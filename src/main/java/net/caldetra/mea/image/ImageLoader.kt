package net.caldetra.mea.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/** Reads images that the app has stored. */
object ImageLoader {

    fun loadBitmap(path: String): Bitmap? = if (File(path).exists()) BitmapFactory.decodeFile(path) else null

    /** Reads a large image no bigger than needed for the given size (height first). */
    fun loadLargeBitmap(path: String, height: Int, width: Int): Bitmap? {
        if (!File(path).exists()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outHeight / (sample * 2) >= height && bounds.outWidth / (sample * 2) >= width) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}
