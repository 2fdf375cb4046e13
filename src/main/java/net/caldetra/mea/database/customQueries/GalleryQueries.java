/*
 * Reads the current convention's albums and photos. getPhotosFromMultipleAlbums orders photos by
 * album, then by position, and hands them to sorted with the sort mode stored on the shared
 * instance. setSort must therefore be called before it to get a random order. DashboardQueries
 * passes its own mode straight to sorted.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Album;
import net.caldetra.mea.model.greenDao.AlbumDao;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;

/** The albums of the current convention and their photos (a dashboard tile's in the sort set last). */
public class GalleryQueries {

    public enum eGallerySort { random, position }

    private static GalleryQueries instance;

    /**
     * Shared by every caller of the single instance; it stays position until setSort changes it.
     */
    private eGallerySort sort = eGallerySort.position;

    public static synchronized GalleryQueries getInstance() {
        if (instance == null) instance = new GalleryQueries();
        return instance;
    }

    /** The album of that id, or with no id the convention's first album (by position); null when there is none. */
    public Album getAlbum(Long albumId) {
        QueryBuilder<Album> query = DatabaseController.getDaoSession().getAlbumDao().queryBuilder()
                .where(AlbumDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()));
        // With an id, the query finds that album only if it belongs to the current convention;
        // otherwise it returns null.
        if (albumId != null) query.where(AlbumDao.Properties.Id.eq(albumId));
        List<Album> albums = query.orderAsc(AlbumDao.Properties.Position).limit(1).list();
        return albums.isEmpty() ? null : albums.get(0);
    }

    /** An album's photos by position. */
    public List<Photo> getPhotosFromAlbum(long albumId) {
        // Not limited by convention; the album id alone picks the photos.
        return DatabaseController.getDaoSession().getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.Album_id.eq(albumId))
                .orderAsc(PhotoDao.Properties.Position)
                .list();
    }

    public void setSort(eGallerySort sort) {
        this.sort = sort;
    }

    public List<Photo> getPhotosFromMultipleAlbums(List<Long> albumIds) {
        return sorted(DatabaseController.getDaoSession().getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()),
                        PhotoDao.Properties.Album_id.in(albumIds))
                .orderAsc(PhotoDao.Properties.Album_id, PhotoDao.Properties.Position)
                .list(), sort);
    }

    /**
     * Shuffles the given list in place and returns that same list; position leaves the query's
     * order untouched.
     */
    static List<Photo> sorted(List<Photo> photos, eGallerySort sort) {
        if (sort == eGallerySort.random) Collections.shuffle(photos);
        return photos;
    }
}
