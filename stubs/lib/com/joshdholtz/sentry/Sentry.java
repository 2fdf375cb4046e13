// Stand-in for the Sentry crash-reporting client (com.joshdholtz.sentry), which no registry
// serves and whose service cannot be reached here: it writes breadcrumbs and events to the log.
package com.joshdholtz.sentry;

import android.util.Log;

public final class Sentry {

    private static final String TAG = "Sentry";

    private Sentry() {
    }

    public static void addBreadcrumb(String category, String message) {
        Log.i(TAG, "breadcrumb [" + category + "] " + message);
    }

    public static void captureEvent(SentryEventBuilder builder) {
        Log.w(TAG, "event " + builder.level + ": " + builder.message);
    }

    public enum SentryEventLevel {
        FATAL, ERROR, WARNING, INFO, DEBUG
    }

    public static class SentryEventBuilder {
        private String message;
        private SentryEventLevel level = SentryEventLevel.ERROR;

        public SentryEventBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SentryEventBuilder setLevel(SentryEventLevel level) {
            this.level = level;
            return this;
        }
    }
}
