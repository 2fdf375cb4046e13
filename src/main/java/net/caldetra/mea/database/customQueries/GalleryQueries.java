package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.settings.GlobalPreferences;

import java.util.Collections;
import java.util.List;

/** The photos of the current convention's albums, in the sort set last. */
public class GalleryQueries {

    public enum eGallerySort { random, position }

    private static GalleryQueries sInstance;

    private eGallerySort sort = eGallerySort.position;

    public static synchronized GalleryQueries getInstance() {
        if (sInstance == null) sInstance = new GalleryQueries();
        return sInstance;
    }

    public void setSort(eGallerySort sort) {
        this.sort = sort;
    }

    public List<Photo> getPhotosFromMultipleAlbums(List<Long> albumIds) {
        return sorted(DatabaseController.getDaoSession().getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.Convention_id.eq(MetaQueries.conventionId(GlobalPreferences.getInstance().getCurrentConventionString())),
                        PhotoDao.Properties.Album_id.in(albumIds))
                .orderAsc(PhotoDao.Properties.Album_id, PhotoDao.Properties.Position)
                .list(), sort);
    }

    static List<Photo> sorted(List<Photo> photos, eGallerySort sort) {
        if (sort == eGallerySort.random) Collections.shuffle(photos);
        return photos;
    }
}
