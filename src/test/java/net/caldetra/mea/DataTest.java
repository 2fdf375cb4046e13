/*
 * Checks that the app copies the backend's global config and a convention's offline data into its
 * database, preferences and text lookup. The first test needs only start(). The others enter the
 * public convention as a guest through enterAsGuest, which blocks until convention "1" has a
 * stored offline version. They then change the test server's seed with server.edit and run
 * update() to download again. The failure test adds a listener to the UpdateManager object and
 * removes it in finally, so later tests that use the same object do not see it.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.manager.UpdateManager;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.fragments.DashboardFragment;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DataTest extends AppTest {

    /** Goes into the public convention as a guest and waits for its data. */
    private GlobalPreferences enterAsGuest() {
        start();
        openLoginMask();
        click("Continue without login");
        waitForScreen(DashboardFragment.class);
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        // -1 means no version is stored for convention "1". The tests below read the conv.1 keys,
        // so its data must be in first.
        waitUntil("convention data", () -> preferences.getVersionOffline("1") != -1);
        return preferences;
    }

    private void update() {
        // The lambda can only change an effectively final holder, so an AtomicBoolean records the
        // end of the update for waitUntil to poll.
        AtomicBoolean done = new AtomicBoolean();
        UpdateManager.INSTANCE.updateConvention(() -> {
            done.set(true);
            // A Kotlin function type that returns Unit needs Unit.INSTANCE returned explicitly
            // when it is written as a Java lambda.
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("update", done::get);
    }

    @Test
    public void startFetchesConfigIntoDatabaseSettingsAndTexts() {
        start();
        // Every expected value comes from the server seed: two global languages with "en"
        // preselected and chosen, one SAML entry, a splash image under the server's /files path,
        // and the splash text already loaded into L.
        assertEquals(2, LanguageQueries.getInstance().getGlobalLanguages().size());
        assertEquals("en", LanguageQueries.getInstance().getGlobalLanguagePreSelect().getCode());
        assertEquals("en", GlobalPreferences.getInstance().getChosenLanguage(""));
        assertEquals(1, DatabaseController.getDaoSession().getSAMLDao().count());
        assertEquals(server.baseUrl() + "/files/splash.png", GlobalPreferences.getInstance().getSplashscreenImage());
        assertEquals("Tap to start", L.get(LKey.SPLASH_LBL_TAP_TO_START));
    }

    @Test
    public void changedVersionOnTheServerBringsANewDownload() {
        GlobalPreferences preferences = enterAsGuest();
        assertTrue(preferences.getString("conv.1.menu").contains("\"Home\""));
        // Renames the first menu item from "Home" to "Start". Only a new download can put the new
        // title into the stored menu JSON.
        server.edit(seed -> seed.getAsJsonObject("conventionConfigs").getAsJsonObject("1").getAsJsonArray("menu")
                .get(0).getAsJsonObject().addProperty("title", "Start"));
        update();
        assertTrue(preferences.getString("conv.1.menu").contains("\"Start\""));
    }

    @Test
    public void failedDownloadResetsItsVersionAndListenersHearTheEnd() {
        GlobalPreferences preferences = enterAsGuest();
        // Counts the listener calls. A failed download must still report its end exactly once.
        AtomicInteger ended = new AtomicInteger();
        kotlin.jvm.functions.Function0<kotlin.Unit> listener = () -> {
            ended.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        };
        UpdateManager.INSTANCE.addUpdateListener(listener);
        try {
            // Without an offline entry for "1" on the server the download fails. Its stored
            // version then goes back to -1 instead of keeping the old one.
            server.edit(seed -> seed.getAsJsonObject("offline").remove("1"));
            update();
            assertEquals(-1, preferences.getVersionOffline("1"));
            assertEquals(1, ended.get());
        } finally {
            UpdateManager.INSTANCE.removeUpdateListener(listener);
        }
    }
}
