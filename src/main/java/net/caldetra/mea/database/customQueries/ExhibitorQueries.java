/*
 * Queries the current convention's exhibitors, their categories and their goods groups from the
 * greenDAO session. exhibitors() builds the shared base query, limited to the convention and
 * ordered by lower-cased name. getExhibitors and getFilteredExhibitors add name, favourite,
 * category and goods-group conditions, joining the link tables for categories and goods groups. A
 * join returns an exhibitor once per matching link row, so both pass their results through
 * distinct. getExhibitorForDash builds on getExhibitors to feed dashboard sliders.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorCategory;
import net.caldetra.mea.model.greenDao.ExhibitorCategoryDao;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveCategory;
import net.caldetra.mea.model.greenDao.ExhibitorHaveCategoryDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao;
import net.caldetra.mea.model.greenDao.GoodsGroups;
import net.caldetra.mea.model.greenDao.GoodsGroupsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.exhibitors.filter.ExhibitorsFilterFragment;
import net.caldetra.mea.view.fragments.exhibitors.filter.data.ExhibitorsFilterData;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The exhibitors of the current convention, their categories and goods groups.
 */
public class ExhibitorQueries {

    private static ExhibitorQueries sInstance;

    /**
     * Creates the one shared instance on first use; synchronized against concurrent first calls.
     */
    public static synchronized ExhibitorQueries getsInstance() {
        if (sInstance == null) sInstance = new ExhibitorQueries();
        return sInstance;
    }

    private long convention() {
        return MetaQueries.conventionId(GlobalPreferences.getInstance().getCurrentConventionString());
    }

    private QueryBuilder<Exhibitor> exhibitors() {
        QueryBuilder<Exhibitor> qb = DatabaseController.getDaoSession().getExhibitorDao().queryBuilder();
        qb.where(ExhibitorDao.Properties.Convention_id.eq(convention()));
        // Ordering by lower(name) sorts without regard to case, so upper-case and lower-case names
        // interleave alphabetically.
        qb.orderRaw("lower(T." + ExhibitorDao.Properties.Name.columnName + ")");
        return qb;
    }

    /** Exhibitors whose name contains search, limited to the categories (any of them) and the goods group (null or 0: all). */
    public List<Exhibitor> getExhibitors(String search, String[] categoryIds, Long goodsGroupId) {
        QueryBuilder<Exhibitor> qb = exhibitors();
        // A null or blank search adds no name condition. Otherwise the term is trimmed and matched
        // anywhere in the name with LIKE.
        if (search != null && !search.trim().isEmpty()) {
            qb.where(ExhibitorDao.Properties.Name.like("%" + search.trim() + "%"));
        }
        if (categoryIds != null && categoryIds.length > 0) {
            List<Long> ids = new ArrayList<>();
            // Each id must be a decimal number; any other string makes Long.parseLong throw
            // NumberFormatException.
            for (String id : categoryIds) ids.add(Long.parseLong(id));
            // An exhibitor linked to any of the ids passes. If a goods group is given too, the two
            // joins combine, so the exhibitor must also be in that group.
            qb.join(ExhibitorDao.Properties.Id, ExhibitorHaveCategory.class, ExhibitorHaveCategoryDao.Properties.Exhibitor_id)
                    .where(ExhibitorHaveCategoryDao.Properties.Category_id.in(ids));
        }
        if (goodsGroupId != null && goodsGroupId != 0L) {
            qb.join(ExhibitorDao.Properties.Id, ExhibitorHaveGoodsGroups.class, ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id)
                    .where(ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id.eq(goodsGroupId));
        }
        return distinct(qb.list());
    }

    /** Exhibitors matching every active item: favourites, any of the chosen categories, any of the chosen goods groups. */
    public List<Exhibitor> getFilteredExhibitors(List<ExhibitorsFilterData> items) {
        List<Long> categories = new ArrayList<>();
        List<Long> goodsGroups = new ArrayList<>();
        boolean favorites = false;
        // Items of any other type are ignored; with no items, the base query returns every
        // exhibitor of the convention.
        for (ExhibitorsFilterData item : items) {
            if (item.getType() == ExhibitorsFilterFragment.EType.FAVORITE) favorites = true;
            else if (item.getType() == ExhibitorsFilterFragment.EType.CATEGORY) categories.add(item.getId());
            else if (item.getType() == ExhibitorsFilterFragment.EType.GOODSGROUPS) goodsGroups.add(item.getId());
        }
        QueryBuilder<Exhibitor> qb = exhibitors();
        // Favourites are read from the flag on the stored exhibitor row.
        if (favorites) qb.where(ExhibitorDao.Properties.Favorite.eq(true));
        if (!categories.isEmpty()) {
            qb.join(ExhibitorDao.Properties.Id, ExhibitorHaveCategory.class, ExhibitorHaveCategoryDao.Properties.Exhibitor_id)
                    .where(ExhibitorHaveCategoryDao.Properties.Category_id.in(categories));
        }
        if (!goodsGroups.isEmpty()) {
            qb.join(ExhibitorDao.Properties.Id, ExhibitorHaveGoodsGroups.class, ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id)
                    .where(ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id.in(goodsGroups));
        }
        return distinct(qb.list());
    }

    /**
     * Not limited by convention: the join alone picks the exhibitor's categories, which are
     * ordered by position.
     */
    public List<ExhibitorCategory> getExhibitorCategoriesForExhibitor(Long exhibitorId) {
        QueryBuilder<ExhibitorCategory> qb = DatabaseController.getDaoSession().getExhibitorCategoryDao().queryBuilder();
        qb.join(ExhibitorCategoryDao.Properties.Id, ExhibitorHaveCategory.class, ExhibitorHaveCategoryDao.Properties.Category_id)
                .where(ExhibitorHaveCategoryDao.Properties.Exhibitor_id.eq(exhibitorId));
        qb.orderAsc(ExhibitorCategoryDao.Properties.Position);
        return qb.list();
    }

    /** The convention's categories, or only those given. */
    public List<ExhibitorCategory> getExhibitorCategories(String[] categoryIds) {
        QueryBuilder<ExhibitorCategory> qb = DatabaseController.getDaoSession().getExhibitorCategoryDao().queryBuilder();
        qb.where(ExhibitorCategoryDao.Properties.Convention_id.eq(convention()));
        // A null or empty categoryIds keeps all of the convention's categories; the ids must parse
        // as longs, as in getExhibitors.
        if (categoryIds != null && categoryIds.length > 0) {
            List<Long> ids = new ArrayList<>();
            for (String id : categoryIds) ids.add(Long.parseLong(id));
            qb.where(ExhibitorCategoryDao.Properties.Id.in(ids));
        }
        qb.orderAsc(ExhibitorCategoryDao.Properties.Position);
        return qb.list();
    }

    /** The goods groups below parentGoodsGroupId (null or 0: the top level). */
    public List<GoodsGroups> getGoodsGroups(Long parentGoodsGroupId) {
        QueryBuilder<GoodsGroups> qb = DatabaseController.getDaoSession().getGoodsGroupsDao().queryBuilder();
        qb.where(GoodsGroupsDao.Properties.Convention_id.eq(convention()),
                GoodsGroupsDao.Properties.Parent.eq(parentGoodsGroupId == null ? 0L : parentGoodsGroupId));
        qb.orderRaw("lower(T." + GoodsGroupsDao.Properties.Name.columnName + ")");
        return qb.list();
    }

    /** What a dashboard exhibitor slider shows, and how many more exhibitors there are. */
    public static class DashExhibitorData {
        /**
         * At most limit exhibitors, in the order chosen by getExhibitorForDash.
         */
        public List<Exhibitor> exhibitorList;
        /**
         * How many exhibitors matched but were cut off by limit; 0 when all of them fit.
         */
        public int remainingCount;
    }

    /**
     * The exhibitors of the categories (all when none is given) for a dashboard slider: only
     * favourites or only those with a picture if asked, in random order for "random", else by
     * name, at most limit of them (0: all).
     */
    public DashExhibitorData getExhibitorForDash(int limit, String sort, boolean favOnly, boolean imgRequired, String[] ids) {
        List<Exhibitor> exhibitors = new ArrayList<>();
        // An empty search and a null goods group leave only the category filter; null or empty ids
        // give all of the convention's exhibitors, by name.
        for (Exhibitor exhibitor : getExhibitors("", ids, null)) {
            if (favOnly && !exhibitor.getFavorite()) continue;
            // A picture link that is empty or the text "null" counts as no picture.
            if (imgRequired && (!Utils.hasContent(exhibitor.getPicturelink()) || exhibitor.getPicturelink().equals("null"))) continue;
            exhibitors.add(exhibitor);
        }
        // Shuffled before the cut, so a random slider shows a random subset rather than the first
        // names.
        if ("random".equals(sort)) Collections.shuffle(exhibitors);
        DashExhibitorData data = new DashExhibitorData();
        // For example, limit 5 with 12 matches shows 5 and leaves remainingCount 7. A limit of 0
        // or below shows all 12, and so does limit 20; both leave 0.
        int shown = limit > 0 ? Math.min(limit, exhibitors.size()) : exhibitors.size();
        // Copied into a new list, so the result does not stay a view of the working list.
        data.exhibitorList = new ArrayList<>(exhibitors.subList(0, shown));
        data.remainingCount = exhibitors.size() - shown;
        return data;
    }

    private static List<Exhibitor> distinct(List<Exhibitor> list) {
        Set<Long> seen = new LinkedHashSet<>();
        List<Exhibitor> out = new ArrayList<>();
        // seen.add returns false for an id already met, so only the first row for each id is kept
        // and the query's name order is preserved.
        for (Exhibitor e : list) if (seen.add(e.getId())) out.add(e);
        return out;
    }
}
