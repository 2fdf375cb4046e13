// Stand-in for the analytics (Piwik/Matomo) tracker host, which cannot run here: it logs each
// screen view that the app reports.
package net.caldetra.mea.util;

import android.content.Context;

public final class PiwikTracker {

    private static final PiwikTracker INSTANCE = new PiwikTracker();

    public static PiwikTracker getInstance() {
        return INSTANCE;
    }

    public void trackScreenView(String path, String title, Context context) {
        android.util.Log.i("PiwikTracker", "screen view " + path + (title == null ? "" : " (" + title + ")"));
    }
}
