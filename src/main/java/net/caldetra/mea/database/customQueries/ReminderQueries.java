/*
 * Finds the reminder row of a block or a custom event. The two public getters hide rows flagged as
 * deleted, while getStoredReminder also returns those rows. The single instance is created on
 * first use under the class lock.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.model.greenDao.ReminderDao;

import org.greenrobot.greendao.Property;

/** The user's reminders of sessions. */
public class ReminderQueries {

    private static ReminderQueries sInstance;

    public static synchronized ReminderQueries getInstance() {
        if (sInstance == null) {
            sInstance = new ReminderQueries();
        }
        return sInstance;
    }

    public Reminder getReminderForCustomEvent(long customEventId) {
        return active(getStoredReminder(ReminderDao.Properties.CustomEvent_id, customEventId));
    }

    public Reminder getReminderForBlock(long blockId) {
        return active(getStoredReminder(ReminderDao.Properties.Block_id, blockId));
    }

    /** The stored row of a block's or custom event's reminder, also one marked deleted. */
    public Reminder getStoredReminder(Property key, long id) {
        // With limit(1), unique yields one row or null even when several rows share the key.
        return DatabaseController.getDaoSession().getReminderDao().queryBuilder().where(key.eq(id)).limit(1).unique();
    }

    private static Reminder active(Reminder reminder) {
        // A null Deleted flag counts as active; only Boolean.TRUE hides the row.
        return reminder == null || Boolean.TRUE.equals(reminder.getDeleted()) ? null : reminder;
    }
}
