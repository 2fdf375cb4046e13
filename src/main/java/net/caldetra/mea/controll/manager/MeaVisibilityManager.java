package net.caldetra.mea.controll.manager;

import net.caldetra.mea.Main;
import net.caldetra.mea.util.Utils;

/**
 * Whether the app is in the background, for the screens that have started a visibility task
 * (they refresh only while the app is seen). Without a task running the app counts as seen.
 */
public final class MeaVisibilityManager {

    private static MeaVisibilityManager instance;

    private int tasks;

    public static synchronized MeaVisibilityManager getInstance() {
        if (instance == null) instance = new MeaVisibilityManager();
        return instance;
    }

    public synchronized void startAppVisibilityTask() {
        tasks++;
    }

    public synchronized void endAppVisibilityTask() {
        if (tasks > 0) tasks--;
    }

    public synchronized boolean isInBackGround() {
        return tasks > 0 && !Utils.isInForeground(Main.getContext());
    }
}
