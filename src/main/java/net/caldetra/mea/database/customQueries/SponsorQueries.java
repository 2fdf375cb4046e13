/*
 * Lists the sponsors of the current convention, optionally limited to some categories, ordered by
 * position or shuffled. The sort mode is a field of the one shared instance, so setSort changes
 * the order of every later call from any caller.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.SponsorDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;

/** The sponsors of the current convention, in the sort set last. */
public class SponsorQueries {

    public enum eSponsorSort { random, position }

    private static SponsorQueries sInstance;

    /**
     * Position order applies until setSort is called.
     */
    private eSponsorSort sort = eSponsorSort.position;

    public static synchronized SponsorQueries getInstance() {
        if (sInstance == null) sInstance = new SponsorQueries();
        return sInstance;
    }

    public void setSort(eSponsorSort sort) {
        this.sort = sort;
    }

    /** The sponsors of the categories; all sponsors when no category is given. */
    public List<Sponsor> getSponsorsByCategories(List<Long> categoryIds) {
        QueryBuilder<Sponsor> qb = DatabaseController.getDaoSession().getSponsorDao().queryBuilder()
                .where(SponsorDao.Properties.Convention_id.eq(MetaQueries.conventionId(GlobalPreferences.getInstance().getCurrentConventionString())));
        // An empty list means no category filter. A null list is not accepted, because isEmpty
        // throws on it.
        if (!categoryIds.isEmpty()) qb.where(SponsorDao.Properties.Category_id.in(categoryIds));
        List<Sponsor> sponsors = qb.orderAsc(SponsorDao.Properties.Position).list();
        // The shuffle runs after the position sort, so random mode gives a new order on each call.
        if (sort == eSponsorSort.random) Collections.shuffle(sponsors);
        return sponsors;
    }
}
