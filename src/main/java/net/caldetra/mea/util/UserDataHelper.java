package net.caldetra.mea.util;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Exhibitor;

/**
 * The user's own marks on convention data, kept in the local database.
 */
public class UserDataHelper {

    public static boolean isExhibitorFav(Exhibitor exhibitor) {
        return exhibitor.getFavorite();
    }

    public static void addExhibitorToFav(Exhibitor exhibitor) {
        setFavorite(exhibitor, true);
    }

    public static void removeExhibitorFromFav(Exhibitor exhibitor) {
        setFavorite(exhibitor, false);
    }

    private static void setFavorite(Exhibitor exhibitor, boolean favorite) {
        exhibitor.setFavorite(favorite);
        DatabaseController.getDaoSession().getExhibitorDao().update(exhibitor);
    }
}
