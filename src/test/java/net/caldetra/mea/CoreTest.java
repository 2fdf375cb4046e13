package net.caldetra.mea;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.model.refac.scanner.RankingProfile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.stub.CoreRoutes;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController;

import org.junit.Test;

import java.util.List;

public class CoreTest extends AppTest {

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
    }

    private DialogFragment ad() {
        return (DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag("fullScreenAds");
    }

    @Test
    public void conventionAdIsShownOnTheDashboardAndItsCloseIsTracked() {
        enter("Partner Summit");
        waitUntil("the ad", () -> ad() != null && ad().getView() != null
                && visibleTexts(ad().requireView()).contains("Meet the sponsors in Tower B"));
        View close = ad().requireView().findViewById(R.id.closeLayout);
        waitUntil("the close button", () -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        waitUntil("the tracking", () -> !CoreRoutes.of(server).adTrackings().isEmpty());
        JsonObject tracking = CoreRoutes.of(server).adTrackings().get(0);
        assertEquals(7, tracking.get("ad_id").getAsLong());
        assertEquals("cancel", tracking.get("ad_fullscreen_click").getAsString());
        assertEquals("anna", tracking.get("user").getAsString());
        waitUntil("the ad closes", () -> ad() == null);
    }

    @Test
    public void rankingProfileOfTheUserUpdatesTheStoredScoreAndRank() {
        enter("Partner Summit");
        waitUntil("convention config", () -> GlobalPreferences.getInstance().isRankingEnabled());
        String personId = UserPreferences.INSTANCE.getProfile().getPersonId();
        GamificationController.INSTANCE.handleRankingProfile(new RankingProfile(2L, false, 120, 3, personId));
        waitUntil("the new score", () -> UserPreferences.INSTANCE.getProfile().getMemberPoints() == 120
                && UserPreferences.INSTANCE.getProfile().getMemberRank() == 3);
    }
}
