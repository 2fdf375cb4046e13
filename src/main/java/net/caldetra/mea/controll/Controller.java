/*
 * A lazily created, lock-guarded single instance keeps the activity last passed to
 * setCurrentActivity. ViewController and InstanceController read it for fragment transactions and
 * views, and get null before one is set.
 */
package net.caldetra.mea.controll;

import net.caldetra.mea.view.activities.BasicActivity;

/** Knows the activity in the foreground. */
public class Controller {

    private static Controller sInstance;

    private BasicActivity currentActivity;

    public static synchronized Controller getInstance() {
        if (sInstance == null) {
            sInstance = new Controller();
        }
        return sInstance;
    }

    public BasicActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BasicActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
