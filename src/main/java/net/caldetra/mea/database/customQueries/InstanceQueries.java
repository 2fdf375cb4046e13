package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.model.marketDao.InstancesDao;

import java.util.List;

/** The stored event instances of the container's marketplace, by name. */
public class InstanceQueries {

    private static final InstanceQueries INSTANCE = new InstanceQueries();

    public static InstanceQueries get() {
        return INSTANCE;
    }

    /** The user's own instances ("my events"). */
    public List<Instances> getPrivateInstances() {
        return byPrivacy(true);
    }

    /** The instances open to everybody. */
    public List<Instances> getPublicInstance() {
        return byPrivacy(false);
    }

    /** The instances whose name contains the text. */
    public List<Instances> searchInstance(String text) {
        return DatabaseController.getDaoSession().getInstancesDao().queryBuilder()
                .where(InstancesDao.Properties.Name.like("%" + text + "%"))
                .orderAsc(InstancesDao.Properties.Name)
                .list();
    }

    private List<Instances> byPrivacy(boolean isPrivate) {
        return DatabaseController.getDaoSession().getInstancesDao().queryBuilder()
                .where(InstancesDao.Properties.Is_private.eq(isPrivate))
                .orderAsc(InstancesDao.Properties.Name)
                .list();
    }
}
