/*
 * Reads conventions and convention profiles from the greenDAO session through one shared instance.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;

import java.util.List;

/** The stored conventions and the persons' part in them. */
public class ConventionQueries {

    private static ConventionQueries sInstance;

    public static synchronized ConventionQueries getInstance() {
        if (sInstance == null) sInstance = new ConventionQueries();
        return sInstance;
    }

    public List<Convention> getConventionList() {
        // Returns every stored convention, not just the current one, with no order set.
        return DatabaseController.getDaoSession().getConventionDao().loadAll();
    }

    public ConventionProfile getConventionProfile(String personId, String convention) {
        // The convention string is turned into the stored id by MetaQueries.conventionId. limit(1)
        // keeps the first matching row, and null comes back when the person has no profile for
        // that convention.
        List<ConventionProfile> list = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                .where(ConventionProfileDao.Properties.Person_id.eq(personId),
                        ConventionProfileDao.Properties.Convention_id.eq(MetaQueries.conventionId(convention)))
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }
}
