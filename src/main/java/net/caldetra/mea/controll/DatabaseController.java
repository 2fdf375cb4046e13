package net.caldetra.mea.controll;

import android.content.Context;

import net.caldetra.mea.Main;
import net.caldetra.mea.model.greenDao.DaoMaster;
import net.caldetra.mea.model.greenDao.DaoSession;

/** Opens the app's database once and hands out its session. */
public final class DatabaseController {

    private static final String DB_NAME = "mea.db";
    private static DaoSession sDaoSession;

    private DatabaseController() {
    }

    /** Opens the database; the application does this at its start. */
    public static synchronized void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        sDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized DaoSession getDaoSession() {
        if (sDaoSession == null) init(Main.getContext());
        return sDaoSession;
    }
}
