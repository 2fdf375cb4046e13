package net.caldetra.mea.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Small helpers that many screens share. */
public final class Utils {

    private Utils() {
    }

    public static boolean hasContent(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** HTML text of the backend, ready for a TextView. */
    public static CharSequence prepareContent(String html) {
        if (html == null) return "";
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** HTML text of an exhibitor's description or address, ready for a TextView. */
    public static CharSequence prepareContent(String html, long exhibitorId) {
        return prepareContent(html);
    }

    /** format with its "%@" placeholder replaced by value. */
    public static String replaceInFormat(String format, String value) {
        return format.replace("%@", value);
    }

    /** Opens url in the app's web view. */
    public static void openUrlInApp(String url) {
        net.caldetra.mea.controll.ViewController.getInstance().changeFragment(url, false, false, true);
    }

    /** Opens the stored document in the PDF view. */
    public static void openDocument(long documentId) {
        net.caldetra.mea.controll.ViewController.getInstance().changeFragment(
                net.caldetra.mea.view.fragments.CachedPdfFragment.newInstance(documentId, ""), true, true);
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether one of the app's processes is in the foreground. */
    public static boolean isInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) focus = new View(activity);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The id of one of the platform's own views, looked up by name. */
    public static int getAndroidResId(View view, String name) {
        return view.getContext().getResources().getIdentifier("android:id/" + name, null, null);
    }

    /**
     * A file path for a picked document: the path of a file Uri, otherwise a copy of the
     * document's content in the app's cache.
     */
    public static String realFile(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Context context = net.caldetra.mea.Main.getContext();
        String name = "picked";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        } catch (RuntimeException e) {
            // no name given: the default is kept
        }
        File copy = new File(context.getCacheDir(), "picked_" + new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } catch (IOException | NullPointerException e) {
            throw new IllegalArgumentException("cannot read " + uri, e);
        }
        return copy.getPath();
    }

    /**
     * The picture turned upright as its EXIF orientation says; null when it needs no turn (or
     * the file has no orientation).
     */
    public static Bitmap rotateImage(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) return null;
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: return null;
            }
        } catch (IOException e) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** "yes" or "true" (in any case) is true, anything else false. */
    public static boolean stringToBoolean(String value) {
        return "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    /** An alert with a title, a message and two buttons; a button without a listener just closes it. */
    public static void alert(String title, String message, String negativeText, String positiveText,
                             android.content.DialogInterface.OnClickListener onNegative,
                             android.content.DialogInterface.OnClickListener onPositive, Context context) {
        new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, onNegative)
                .setPositiveButton(positiveText, onPositive)
                .show();
    }

    /**
     * A short note with an icon in the middle of the screen that goes away after durationMs;
     * with tintIcon the icon takes the convention's colour.
     */
    public static void showPopupWithIcon(Activity activity, String text, @androidx.annotation.DrawableRes int icon, int durationMs,
                                         boolean tintIcon) {
        if (activity == null || activity.isFinishing()) return;
        View content = View.inflate(activity, net.caldetra.mea.R.layout.popup_with_icon, null);
        android.widget.ImageView image = content.findViewById(net.caldetra.mea.R.id.popupIcon);
        image.setImageResource(icon);
        if (tintIcon) image.setColorFilter(MeaColor.getInstance().getCorporateBackgroundColor());
        ((android.widget.TextView) content.findViewById(net.caldetra.mea.R.id.popupText)).setText(text);
        android.widget.PopupWindow popup = new android.widget.PopupWindow(content,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.CENTER, 0, 0);
        new android.os.Handler().postDelayed(() -> {
            if (popup.isShowing() && !activity.isDestroyed()) popup.dismiss();
        }, durationMs);
    }
}
