/*
 * Reads and changes the user's marks on convention data in the local database: exhibitor
 * favourites, planner entries for blocks, and whether a block has a booking. A favourite is a flag
 * on the Exhibitor row, written back directly. Planner entries are separate Planner rows that this
 * code flags deleted rather than removing, marks for sync, and follows with a user-data sync.
 * Bookings are only read.
 */
package net.caldetra.mea.util;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BookingDao;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.Planner;
import net.caldetra.mea.model.greenDao.PlannerDao;

/**
 * The user's own marks on convention data, kept in the local database.
 */
public class UserDataHelper {

    public static boolean isExhibitorFav(Exhibitor exhibitor) {
        return exhibitor.getFavorite();
    }

    public static void addExhibitorToFav(Exhibitor exhibitor) {
        setFavorite(exhibitor, true);
    }

    public static void removeExhibitorFromFav(Exhibitor exhibitor) {
        setFavorite(exhibitor, false);
    }

    private static void setFavorite(Exhibitor exhibitor, boolean favorite) {
        // The passed object itself changes, so callers holding it see the new flag without
        // reloading.
        exhibitor.setFavorite(favorite);
        DatabaseController.getDaoSession().getExhibitorDao().update(exhibitor);
    }

    public static boolean isInPlaner(Block block) {
        Planner entry = plannerEntry(block);
        // An entry counts unless its deleted flag is TRUE; a null flag counts as in the planner.
        return entry != null && !Boolean.TRUE.equals(entry.getDeleted());
    }

    public static void addToSchedule(Block block) {
        setInPlanner(block, true);
    }

    public static void removeFromSchedule(Block block) {
        setInPlanner(block, false);
    }

    /** Marks the change for the next sync with the backend, which starts at once. */
    private static void setInPlanner(Block block, boolean inPlanner) {
        Planner entry = plannerEntry(block);
        // The first mark creates a row with the block's convention and id, and later marks reuse
        // that row.
        if (entry == null) entry = new Planner(null, block.getConvention_id(), block.getId(), false, true);
        // Removing only flags the row deleted, so the sync can report it; isInPlaner then returns
        // false.
        entry.setDeleted(!inPlanner);
        entry.setNeedSync(true);
        DatabaseController.getDaoSession().getPlannerDao().insertOrReplace(entry);
        UserDataController.INSTANCE.syncUserData();
    }

    private static Planner plannerEntry(Block block) {
        // With limit 1, a block with several planner rows uses whichever row the query returns
        // first.
        return DatabaseController.getDaoSession().getPlannerDao().queryBuilder()
                .where(PlannerDao.Properties.Block_id.eq(block.getId())).limit(1).unique();
    }

    public static boolean isBooked(long blockId) {
        // Any Booking row with this block id counts.
        return DatabaseController.getDaoSession().getBookingDao().queryBuilder()
                .where(BookingDao.Properties.Block_id.eq(blockId)).count() > 0;
    }
}
