/*
 * Renders text as a QR code bitmap in an ImageView, using ZXing's QRCodeWriter.
 */
package net.caldetra.mea.util.profile

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Draws QR codes. */
class QRCodeGenerator {

    /** Shows the content as a QR code in the image view; no content clears it. */
    fun generate(target: ImageView, content: String?) {
        if (content.isNullOrEmpty()) {
            target.setImageDrawable(null)
            return
        }
        // Encoded at SIZE by SIZE pixels with a one-module quiet zone.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, mapOf(EncodeHintType.MARGIN to 1))
        // Row-major: index i maps to x = i % width and y = i / width, and each set bit becomes a
        // black pixel.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        target.setImageBitmap(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
    }

    companion object {
        private const val SIZE = 512
    }
}
