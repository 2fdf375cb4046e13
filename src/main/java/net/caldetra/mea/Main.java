package net.caldetra.mea;

import android.app.Application;
import android.content.Context;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.network.core.NetworkController;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.TypeFaces;

/**
 * The application: keeps the context for code that has none at hand and sets up what every
 * screen rests on.
 */
public class Main extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        TypeFaces.INSTANCE.initialize(this);
        AppSettings.init(this);
        GlobalPreferences.init(this);
        DatabaseController.init(this);
        NetworkController.init();
    }
}
