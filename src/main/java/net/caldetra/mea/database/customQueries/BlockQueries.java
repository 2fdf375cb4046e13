package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveCategory;
import net.caldetra.mea.model.greenDao.BlockHaveCategoryDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** The agenda's blocks of the current convention. */
public class BlockQueries {

    /** What a dashboard schedule tile shows: one block, a category, the planner, what runs now, or all. */
    public enum eScheduleTileType { block, category, myPlaner, current, all }

    private static BlockQueries sInstance;

    public static synchronized BlockQueries getInstance() {
        if (sInstance == null) sInstance = new BlockQueries();
        return sInstance;
    }

    /**
     * The blocks of a schedule tile in time order; blockId and catId are -1 when not set. No type
     * gives none, and so does the planner: no planner of the user is stored on the device.
     */
    public List<Block> getBlocksForDashboard(eScheduleTileType type, String display, long blockId, long catId) {
        if (type == null || type == eScheduleTileType.myPlaner) return new ArrayList<>();
        QueryBuilder<Block> qb = DatabaseController.getDaoSession().getBlockDao().queryBuilder()
                .where(BlockDao.Properties.Convention_id.eq(MetaQueries.conventionId(GlobalPreferences.getInstance().getCurrentConventionString())));
        if (type == eScheduleTileType.block) qb.where(BlockDao.Properties.Id.eq(blockId));
        if (type == eScheduleTileType.category) {
            qb.join(BlockDao.Properties.Id, BlockHaveCategory.class, BlockHaveCategoryDao.Properties.Block_id)
                    .where(BlockHaveCategoryDao.Properties.BlockCategory_id.eq(catId));
        }
        List<Block> blocks = qb.list();
        Collections.sort(blocks, Comparator.comparing(block -> time(block, block.getStart())));
        if (type == eScheduleTileType.current) {
            Date now = new Date();
            List<Block> running = new ArrayList<>();
            for (Block block : blocks) {
                if (!time(block, block.getStart()).after(now) && time(block, block.getEnd()).after(now)) running.add(block);
            }
            return running;
        }
        return blocks;
    }

    /** The block's day at the time ("HH:mm:ss"). */
    private static Date time(Block block, String time) {
        try {
            return Format.ORIGIN_DATE_FORMAT.parse(block.getDay().getDay_date() + " " + time);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }
}
