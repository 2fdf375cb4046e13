package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.model.greenDao.LanguagesDao;

import java.util.List;

/** The languages of the app's texts. */
public class LanguageQueries {

    private static final LanguageQueries INSTANCE = new LanguageQueries();

    public static LanguageQueries getInstance() {
        return INSTANCE;
    }

    /** The languages of the global texts, in their order. */
    public List<Languages> getGlobalLanguages() {
        return getLanguages(0L);
    }

    /** The languages of a convention's texts (0: the global ones), in their order. */
    public List<Languages> getLanguages(long conventionId) {
        return DatabaseController.getDaoSession().getLanguagesDao().queryBuilder()
                .where(LanguagesDao.Properties.Convention_id.eq(conventionId))
                .orderAsc(LanguagesDao.Properties.Id)
                .list();
    }

    /** The global language that is chosen for the user when none was chosen yet. */
    public Languages getGlobalLanguagePreSelect() {
        return DatabaseController.getDaoSession().getLanguagesDao().queryBuilder()
                .where(LanguagesDao.Properties.Convention_id.eq(0L), LanguagesDao.Properties.PreSelect.eq(true))
                .limit(1)
                .unique();
    }
}
