/*
 * Reads the current convention's agenda from the greenDAO session, and each query is limited to
 * the convention id taken from GlobalPreferences. getSessions merges the convention's blocks with
 * the user's custom events into one list ordered by start time. getBlocksForDashboard narrows the
 * blocks for a schedule tile by tile type. Both pass blocks through isAllowed, which checks a
 * block's user-group links against the logged-in profile; getBlocksForDashboard also orders and
 * filters them with time, which turns a block's day and time strings into a Date.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveCategory;
import net.caldetra.mea.model.greenDao.BlockHaveCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroup;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;

import org.greenrobot.greendao.query.QueryBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** The agenda of the current convention: its blocks (an event's time slots), rooms and categories. */
public class BlockQueries {

    /** What a dashboard schedule tile shows: one block, a category, the planner, what runs now, or all. */
    public enum eScheduleTileType { block, category, myPlaner, current, all }

    private static BlockQueries sInstance;

    /**
     * Creates the one shared instance on first use; synchronized so that two threads calling at
     * the same time cannot each create one.
     */
    public static synchronized BlockQueries getInstance() {
        if (sInstance == null) {
            sInstance = new BlockQueries();
        }
        return sInstance;
    }

    private DaoSession session() {
        return DatabaseController.getDaoSession();
    }

    /**
     * Read again on every query rather than cached, so a change of current convention takes effect
     * on the next call.
     */
    private Long convention() {
        return GlobalPreferences.getInstance().getCurrentConventionLong();
    }

    public List<BlockCategory> getBlockCategories() {
        return session().getBlockCategoryDao().queryBuilder()
                .where(BlockCategoryDao.Properties.Convention_id.eq(convention()))
                .orderAsc(BlockCategoryDao.Properties.Name).list();
    }

    /**
     * Uses the same name order as getBlockCategories, but keeps only the ids in cats that belong
     * to the current convention.
     */
    public List<BlockCategory> getBlockCategoriesPrefiltered(List<Long> cats) {
        return session().getBlockCategoryDao().queryBuilder()
                .where(BlockCategoryDao.Properties.Convention_id.eq(convention()), BlockCategoryDao.Properties.Id.in(cats))
                .orderAsc(BlockCategoryDao.Properties.Name).list();
    }

    /** One block for each room of the convention, by room name. */
    public List<Block> getBlockRooms() {
        // T is the alias greenDAO gives the block table in queryRaw, so each column name must
        // carry it. Blocks with an empty room are left out, and GROUP BY keeps one row per room
        // name.
        String room = "T." + BlockDao.Properties.Room.columnName;
        return session().getBlockDao().queryRaw("WHERE T." + BlockDao.Properties.Convention_id.columnName + " = ? AND "
                + room + " <> '' GROUP BY " + room + " ORDER BY " + room, String.valueOf(convention()));
    }

    /**
     * The sessions of the convention by start time: each block that the user may see (a block
     * limited to user groups only for their members) and the user's own events not deleted.
     */
    public List<EventData> getSessions() {
        List<EventData> sessions = new ArrayList<>();
        for (Block block : session().getBlockDao().queryBuilder().where(BlockDao.Properties.Convention_id.eq(convention())).list()) {
            // A block whose event is not stored, or that the user may not see, is left out.
            Event event = session().getEventDao().load(block.getEvent_id());
            if (event == null || !isAllowed(block)) continue;
            // Block entries are found in search by the name of their event.
            sessions.add(new EventData(block.getDay(), block, event, false) {
                @Override
                public String initSearchTerm() {
                    return mEvent.getName();
                }
            });
        }
        for (CustomEvent customEvent : session().getCustomEventDao().queryBuilder().where(CustomEventDao.Properties.Convention_id.eq(convention())).list()) {
            // A null deleted flag counts as not deleted.
            if (Boolean.TRUE.equals(customEvent.getDeleted())) continue;
            // Custom events carry no block, event or search term; the custom event itself is set
            // on the field below.
            EventData data = new EventData(null, null, null, true) {
                @Override
                public String initSearchTerm() {
                    return null;
                }
            };
            data.mCustomEvent = customEvent;
            sessions.add(data);
        }
        Collections.sort(sessions, new EventStartTimeComparator());
        return sessions;
    }

    /**
     * A block with no user-group links is open to all. A block with links is allowed only when a
     * logged-in profile is in at least one of its groups, so a logged-out user is refused every
     * such block.
     */
    private boolean isAllowed(Block block) {
        List<BlockHaveUserGroup> groups = session().getBlockHaveUserGroupDao().queryBuilder()
                .where(BlockHaveUserGroupDao.Properties.Block_id.eq(block.getId())).list();
        Profile profile = UserManager.INSTANCE.isLoggedIn() ? UserPreferences.INSTANCE.profile() : null;
        for (BlockHaveUserGroup group : groups) {
            if (profile != null && UserManager.INSTANCE.isInGroup(profile, group.getUserGroup_id())) return true;
        }
        return groups.isEmpty();
    }

    /** The blocks of a schedule tile that the user may see, in time order; blockId and catId are -1 when not set. No type gives none. */
    public List<Block> getBlocksForDashboard(eScheduleTileType type, String display, long blockId, long catId) {
        if (type == null) return new ArrayList<>();
        QueryBuilder<Block> qb = session().getBlockDao().queryBuilder().where(BlockDao.Properties.Convention_id.eq(convention()));
        if (type == eScheduleTileType.block) qb.where(BlockDao.Properties.Id.eq(blockId));
        if (type == eScheduleTileType.category) {
            qb.join(BlockDao.Properties.Id, BlockHaveCategory.class, BlockHaveCategoryDao.Properties.Block_id)
                    .where(BlockHaveCategoryDao.Properties.BlockCategory_id.eq(catId));
        }
        List<Block> blocks = qb.list();
        // Visibility is checked after the query, one block at a time, with one user-group query
        // for each block.
        blocks.removeIf(block -> !isAllowed(block));
        // Blocks whose day or time cannot be parsed get Date(0), so they sort first.
        Collections.sort(blocks, Comparator.comparing(block -> time(block, block.getStart())));
        // The block, category and all types return here with every visible block; only current and
        // myPlaner are filtered further.
        if (type != eScheduleTileType.current && type != eScheduleTileType.myPlaner) return blocks;
        Date now = new Date();
        List<Block> chosen = new ArrayList<>();
        for (Block block : blocks) {
            // Running means the block starts at or before now and ends after now. For example, at
            // 10:30 on the block's day, 10:00–11:00 is running but 09:00–10:30 is not, because an
            // end equal to now is not after it. A block with an unparsable end gets Date(0) and is
            // never running.
            boolean running = !time(block, block.getStart()).after(now) && time(block, block.getEnd()).after(now);
            // myPlaner keeps the blocks in the user's planner, whatever their time.
            if (type == eScheduleTileType.current ? running : UserDataHelper.isInPlaner(block)) chosen.add(block);
        }
        return chosen;
    }

    /** The block's day at the time ("HH:mm:ss"). */
    private static Date time(Block block, String time) {
        try {
            // A block with no day throws NullPointerException here, which is caught below like a
            // bad format.
            return Format.ORIGIN_DATE_FORMAT.parse(block.getDay().getDay_date() + " " + time);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }
}
