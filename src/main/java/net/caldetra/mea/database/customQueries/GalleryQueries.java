package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Album;
import net.caldetra.mea.model.greenDao.AlbumDao;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/** The albums of the current convention and their photos. */
public class GalleryQueries {

    private static GalleryQueries instance;

    public static synchronized GalleryQueries getInstance() {
        if (instance == null) instance = new GalleryQueries();
        return instance;
    }

    /** The album of that id, or with no id the convention's first album (by position); null when there is none. */
    public Album getAlbum(Long albumId) {
        QueryBuilder<Album> query = DatabaseController.getDaoSession().getAlbumDao().queryBuilder()
                .where(AlbumDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()));
        if (albumId != null) query.where(AlbumDao.Properties.Id.eq(albumId));
        List<Album> albums = query.orderAsc(AlbumDao.Properties.Position).limit(1).list();
        return albums.isEmpty() ? null : albums.get(0);
    }

    /** An album's photos by position. */
    public List<Photo> getPhotosFromAlbum(long albumId) {
        return DatabaseController.getDaoSession().getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.Album_id.eq(albumId))
                .orderAsc(PhotoDao.Properties.Position)
                .list();
    }
}
