package net.caldetra.mea.settings;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/** Facts of the device that the screens size themselves by, and where the app keeps its files. */
public final class AppSettings {

    public static File rootDir;
    public static int screenWidth;
    public static int screenHeight;

    private AppSettings() {
    }

    /** The application sets these at its start. */
    public static void init(Context context) {
        rootDir = context.getFilesDir();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
