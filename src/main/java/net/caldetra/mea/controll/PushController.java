package net.caldetra.mea.controll;

import net.caldetra.mea.settings.GlobalPreferences;

/**
 * The push registration that waits: when the last one could not get a push token, a screen that
 * needs pushes (the wall of ideas) sends it again.
 */
public final class PushController {

    private PushController() {
    }

    public static void resumePendingQueue() {
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        if (!preferences.getUserTriedToRegisterPush()) return;
        preferences.setUserTriedToRegisterPush(false);
        FCMController.INSTANCE.register(false);
    }
}
