package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonPrimitive;

import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.manager.UpdateManager;
import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController;
import net.caldetra.mea.view.fragments.imprint.parent.ImprintFragment;
import net.caldetra.mea.view.fragments.profile.overview.ProfileOverviewFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ConventionTest extends AppTest {

    /** Logs anna in from the start and enters the named convention from the overview. */
    private void enter(String convention) {
        start();
        LoginController.INSTANCE.login("anna", "secret1", true, () -> kotlin.Unit.INSTANCE, (c, e, h) -> kotlin.Unit.INSTANCE);
        waitUntil("login", () -> net.caldetra.mea.user.UserManager.INSTANCE.isLoggedIn());
        net.caldetra.mea.view.fragments.splashscreen.SplashScreenController.INSTANCE.redirectIfLoggedIn();
        waitForScreen(ConventionOverviewFragment.class);
        waitUntil(convention, () -> visibleTexts(app.get().getWindow().getDecorView()).contains(convention));
        click(convention);
        waitForScreen(DashboardFragment.class);
        waitUntil("config of the convention", () -> {
            GlobalPreferences preferences = GlobalPreferences.getInstance();
            return !preferences.getString("conv." + preferences.getCurrentConventionString() + ".menu").isEmpty();
        });
    }

    private void openMenu() {
        app.get().openMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void leavingGoesBackToTheOverviewAndAnotherConventionCanBeEntered() {
        List<String> changes = new ArrayList<>();
        ConventionListener.ConventionState listener = (oldId, newId) -> changes.add(oldId + "->" + newId);
        ConventionController.INSTANCE.addConventionStateListener(listener);
        try {
            enter("Open Source Days");
            viewWithText("Open Source Days");
            openMenu();
            click("Events");
            waitForScreen(ConventionOverviewFragment.class);
            waitUntil("list", () -> visibleTexts(app.get().getWindow().getDecorView()).contains("Partner Summit"));
            click("Partner Summit");
            waitForScreen(DashboardFragment.class);
            viewWithText("Partner Summit");
            assertEquals(List.of("null->1", "1->null", "null->2"), changes);
        } finally {
            ConventionController.INSTANCE.removeConventionStateListener(listener);
        }
    }

    @Test
    public void menuListsTheConventionsEntriesAndOpensThem() {
        enter("Open Source Days");
        openMenu();
        click("My profile");
        waitForScreen(ProfileOverviewFragment.class);
        openMenu();
        click("Imprint");
        waitForScreen(ImprintFragment.class);
        openMenu();
        click("Home");
        waitForScreen(DashboardFragment.class);
    }

    @Test
    public void forbiddenConventionCallLeavesToTheOverview() {
        enter("Partner Summit");
        server.user("anna").getAsJsonArray("conventions").remove(new JsonPrimitive(2));
        server.edit(seed -> seed.getAsJsonObject("conventionConfigs").getAsJsonObject("2").addProperty("corporateColor", "#000000"));
        UpdateManager.INSTANCE.updateConvention(null);
        waitForScreen(ConventionOverviewFragment.class);
    }
}
