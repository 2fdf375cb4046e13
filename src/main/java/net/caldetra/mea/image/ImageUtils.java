/*
 * Reads a whole picture file into memory and hands its Base64 text, without line breaks (NO_WRAP),
 * to the callback. Each call runs exactly one callback method, on the caller's thread, before it
 * returns.
 */
package net.caldetra.mea.image;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Conversions of picture files. */
public final class ImageUtils {

    public interface ImageUtilsCb {
        void onFinishConvertBase64(String base64Img);

        void onFailConvertBase64();
    }

    private ImageUtils() {
    }

    /** Reads the file and hands on its content as Base64 (on the caller's thread). */
    public static void convertImageFileToBase64(String path, ImageUtilsCb callback) {
        byte[] bytes;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the file in 8 KB chunks until read reports the end.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            bytes = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            // Any I/O error, or a runtime error such as a null path, reports failure and returns,
            // so the success callback is skipped.
            callback.onFailConvertBase64();
            return;
        }
        // This call sits outside the try, so an exception thrown by the success callback is not
        // turned into a failure call.
        callback.onFinishConvertBase64(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }
}
