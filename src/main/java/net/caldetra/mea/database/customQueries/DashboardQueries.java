package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.settings.GlobalPreferences;

import java.util.List;

/** What the dashboard's tiles show of the current convention. */
public class DashboardQueries {

    private static DashboardQueries sInstance;

    public static synchronized DashboardQueries getInstance() {
        if (sInstance == null) sInstance = new DashboardQueries();
        return sInstance;
    }

    /** The photos of all albums: in random order for "random", else album by album. */
    public List<Photo> getGalleryList(String sort) {
        return GalleryQueries.sorted(DatabaseController.getDaoSession().getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.Convention_id.eq(MetaQueries.conventionId(GlobalPreferences.getInstance().getCurrentConventionString())))
                .orderAsc(PhotoDao.Properties.Album_id, PhotoDao.Properties.Position)
                .list(), "random".equals(sort) ? GalleryQueries.eGallerySort.random : GalleryQueries.eGallerySort.position);
    }
}
