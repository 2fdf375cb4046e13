/*
 * UI tests enter a convention as the seeded user and check leaving it, moving through its menu,
 * and losing access to it on the backend. Each test enters from the overview and then waits until
 * the convention's menu config is stored before acting.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonPrimitive;

import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.manager.UpdateManager;
import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.imprint.parent.ImprintFragment;
import net.caldetra.mea.view.fragments.profile.overview.ProfileOverviewFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ConventionTest extends AppTest {

    /** Logs anna in from the start and enters the named convention from the overview. */
    private void enter(String convention) {
        enterAsAnna(convention, false);
        waitUntil("config of the convention", () -> {
            GlobalPreferences preferences = GlobalPreferences.getInstance();
            // The menu config is stored under a key built from the current convention, for example
            // conv.1.menu for convention 1. An empty string means it has not arrived yet.
            return !preferences.getString("conv." + preferences.getCurrentConventionString() + ".menu").isEmpty();
        });
    }

    @Test
    public void leavingGoesBackToTheOverviewAndAnotherConventionCanBeEntered() {
        List<String> changes = new ArrayList<>();
        // The listener records every change of the current convention as old->new, with null while
        // none is entered.
        ConventionListener.ConventionState listener = (oldId, newId) -> changes.add(oldId + "->" + newId);
        ConventionController.INSTANCE.addConventionStateListener(listener);
        try {
            enter("Open Source Days");
            viewWithText("Open Source Days");
            openFromMenu("Events");
            waitForScreen(ConventionOverviewFragment.class);
            waitUntil("list", () -> texts().contains("Partner Summit"));
            click("Partner Summit");
            waitForScreen(DashboardFragment.class);
            viewWithText("Partner Summit");
            // Entering, leaving through the Events entry and entering another convention must give
            // exactly three changes: 1 entered, 1 left, 2 entered.
            assertEquals(List.of("null->1", "1->null", "null->2"), changes);
        } finally {
            // The controller is a shared singleton, so the listener is removed even when an
            // assertion fails.
            ConventionController.INSTANCE.removeConventionStateListener(listener);
        }
    }

    @Test
    public void menuListsTheConventionsEntriesAndOpensThem() {
        enter("Open Source Days");
        openFromMenu("My profile");
        waitForScreen(ProfileOverviewFragment.class);
        openFromMenu("Imprint");
        waitForScreen(ImprintFragment.class);
        openFromMenu("Home");
        waitForScreen(DashboardFragment.class);
    }

    @Test
    public void forbiddenConventionCallLeavesToTheOverview() {
        enter("Partner Summit");
        // The user loses access to convention 2, so the next convention call for it is refused.
        server.user("anna").getAsJsonArray("conventions").remove(new JsonPrimitive(2));
        server.edit(seed -> seed.getAsJsonObject("conventionConfigs").getAsJsonObject("2").addProperty("corporateColor", "#000000"));
        // The update is started by hand, and the refused call must send the app back to the
        // overview.
        UpdateManager.INSTANCE.updateConvention(null);
        waitForScreen(ConventionOverviewFragment.class);
    }
}
