/*
 * UI tests cover features that run inside an entered convention. These are the full-screen ad and
 * its click tracking, the ranking profile that updates the stored score, the geofencing
 * onboarding, and the matchmaking lists and topic bubbles. The onboarding runs from acceptance
 * through permissions and a QR scan to the role choice. Each test enters a convention as the
 * seeded user and drives the screens through menu entries and clicks. Results are checked in the
 * stored preferences, in the stub server's recorded requests or in the intents the activity
 * started. Robolectric shadows set the device state: granted permissions, the GPS provider,
 * notification settings and the sources the media player knows.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.model.refac.scanner.RankingProfile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.stub.CoreRoutes;
import net.caldetra.mea.user.UserPreferences;

import org.junit.Test;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import net.caldetra.mea.view.fragments.geofencing.acceptance.AcceptanceFragment;
import net.caldetra.mea.view.fragments.matchmaking.overview.MatchmakingOverviewFragment;
import net.caldetra.mea.view.fragments.geofencing.permissions.PermissionsFragment;
import net.caldetra.mea.view.fragments.geofencing.role.RoleFragment;
import net.caldetra.mea.view.fragments.geofencing.scanner.camera.ScannerCameraFragment;

import java.time.Duration;

import java.util.List;

public class CoreTest extends AppTest {

    private DialogFragment ad() {
        // The ad is a dialog fragment added under the tag fullScreenAds. Null means none is
        // showing, or it has been removed.
        return (DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag("fullScreenAds");
    }

    @Test
    public void conventionAdIsShownOnTheDashboardAndItsCloseIsTracked() {
        enterAsAnna("Partner Summit", false);
        // The fragment's view must exist before its image can be checked, and the content
        // description identifies this convention's ad.
        waitUntil("the ad", () -> ad() != null && ad().getView() != null
                && "Meet the sponsors in Tower B".contentEquals(ad().requireView().findViewById(R.id.adImage).getContentDescription()));
        View close = ad().requireView().findViewById(R.id.closeLayout);
        // The close button is hidden at first and only becomes visible later, so the click waits
        // for it.
        waitUntil("the close button", () -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        // Closing posts a tracking record to the stub server. The first record must name ad 7, the
        // cancel action and the user.
        waitUntil("the tracking", () -> !CoreRoutes.of(server).adTrackings().isEmpty());
        JsonObject tracking = CoreRoutes.of(server).adTrackings().get(0);
        assertEquals(7, tracking.get("ad_id").getAsLong());
        assertEquals("cancel", tracking.get("ad_fullscreen_click").getAsString());
        assertEquals("anna", tracking.get("user").getAsString());
        // After tracking, the fragment is removed, so the lookup by tag returns null.
        waitUntil("the ad closes", () -> ad() == null);
    }

    @Test
    public void rankingProfileOfTheUserUpdatesTheStoredScoreAndRank() {
        // the controller is set up before anyone logs in; it follows the login
        GamificationController.INSTANCE.handleRankingProfile(null);
        enterAsAnna("Partner Summit", false);
        // Ranking only takes effect once the convention's config that enables it has arrived.
        waitUntil("convention config", () -> GlobalPreferences.getInstance().isRankingEnabled());
        String personId = UserPreferences.INSTANCE.getProfile().getPersonId();
        // The profile carries 120 points and rank 3 for the logged-in user's person id. The wait
        // checks that both values reach the stored profile.
        GamificationController.INSTANCE.handleRankingProfile(new RankingProfile(2L, false, 120, 3, personId));
        waitUntil("the new score", () -> UserPreferences.INSTANCE.getProfile().getMemberPoints() == 120
                && UserPreferences.INSTANCE.getProfile().getMemberRank() == 3);
    }

    @Test
    public void geofencingOnboardingGoesFromTheMenuThroughTheScannerToTheRoleAndTheRoute() throws Exception {
        // Location and camera permissions are granted ahead, so neither screen has to ask.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        enterAsAnna("Partner Summit", false);
        // With the GPS provider on and the permissions granted, the permissions screen enables its
        // next button.
        shadowOf((LocationManager) app.get().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openFromMenu("Test drive");
        waitForScreen(AcceptanceFragment.class);
        click("Akzeptieren");
        waitForScreen(PermissionsFragment.class);
        assertTrue(app.get().findViewById(R.id.nextButton).isEnabled());
        click("Weiter");
        waitForScreen(ScannerCameraFragment.class);
        viewWithText("Searching for a QR code ...");
        // the host's player knows the scanner's beep
        android.net.Uri beep = android.net.Uri.parse("android.resource://" + app.get().getPackageName() + "/" + R.raw.qr_beep);
        // Robolectric's media player only prepares sources it has media info for. This registers
        // the beep with a duration of 150 ms and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app.get(), beep),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(150, 0));
        // an overlay pauses the screen without stopping it; the scanner goes on decoding after it
        app.pause().resume();
        // A second of looper time lets the scanner start again after the resume, before a result
        // is handed in.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        me.dm7.barcodescanner.zxing.ZXingScannerView scanner = app.get().findViewById(R.id.scannerView);
        // The result handler is private in ZXingScannerView, so it is read by reflection.
        java.lang.reflect.Field handler = scanner.getClass().getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        // the code as the camera hands it in
        ((me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(new Result("car-17", null, null, BarcodeFormat.QR_CODE));
        waitForScreen(RoleFragment.class);
        View next = app.get().findViewById(R.id.nextButton);
        // Next stays disabled until a role is chosen.
        assertTrue(!next.isEnabled());
        app.get().findViewById(R.id.coDriver).performClick();
        assertTrue(next.isEnabled());
        // only the checked button takes the link colour
        assertTrue(roleColor(R.id.coDriver) != roleColor(R.id.driver));
        next.performClick();
        // The route leaves the app as a VIEW intent on a maps place URL.
        Intent route = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString().startsWith("https://www.google.de/maps/place/"));
    }

    @Test
    public void geofencingPermissionRowsOpenTheSettingsOfPushAndGps() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        enterAsAnna("Partner Summit", false);
        // GPS and notifications are both off, so each permission row offers its settings.
        shadowOf((LocationManager) app.get().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((android.app.NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        openFromMenu("Test drive");
        waitForScreen(AcceptanceFragment.class);
        click("Akzeptieren");
        waitForScreen(PermissionsFragment.class);
        app.get().findViewById(R.id.pushActiveButton).performClick();
        Intent push = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, push.getAction());
        assertEquals(app.get().getPackageName(), push.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
        // GPS is off: the dialog's button opens the location settings, without the forward-result flag
        // that Android refuses together with a request code
        app.get().findViewById(R.id.gpsActiveButton).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, so the location settings intent is started before it is
        // read.
        idle();
        Intent gps = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.getAction());
        assertEquals(0, gps.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    }

    private int roleColor(int button) {
        View name = app.get().findViewById(button).findViewById(R.id.roleName);
        // The role name's background is a GradientDrawable, and the default colour of its colour
        // state list is what the two buttons are compared by.
        return ((android.graphics.drawable.GradientDrawable) name.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void matchmakingListsThePersonsOfferingWhatTheUserSeeksAndTheTopicsBubbles() {
        enterAsAnna("Partner Summit", false);
        openFromMenu("Matchmaking");
        waitForScreen(MatchmakingOverviewFragment.class);
        // The persons offering what the user seeks are listed, and a person offering none of it is
        // left out.
        waitUntil("the matches", () -> texts().containsAll(List.of("Ben Berger", "Cara Conti")));
        assertTrue(!texts().contains("Dan Dorn"));
        ((androidx.viewpager.widget.ViewPager) app.get().findViewById(R.id.matchmakingPager)).setCurrentItem(1);
        // Page 1 of the pager holds the topic bubbles. Idling lets them be laid out before the
        // click.
        idle();
        click("Robotics");
        // A topic's persons show as one text with a line break between the names.
        waitUntil("the persons of the topic", () -> texts().contains("Ben Berger\nCara Conti"));

        // the bubbles scale to the most used topic, also when more than 25 persons have it
        com.kienht.bubblepicker.rendering.BubblePicker picker = app.get().findViewById(R.id.picker);
        // Two tags are built in the test with ids and names and passed with their counts straight
        // to the bubble view.
        net.caldetra.mea.model.greenDao.Tag ai = new net.caldetra.mea.model.greenDao.Tag(), robotics = new net.caldetra.mea.model.greenDao.Tag();
        ai.setId(901L);
        ai.setName("AI");
        robotics.setId(902L);
        robotics.setName("Robotics");
        ((net.caldetra.mea.view.fragments.matchmaking.bubble.MatchMakingBubbleViewImpl) picker.getParent())
                .setTags(new java.util.HashMap<>(java.util.Map.of(ai, 50L, robotics, 10L)), 50L);
        // The first item must get 25 and the second 5, as when each count is scaled by the
        // largest, 50: 50/50 × 25 = 25 and 10/50 × 25 = 5. Map.of is immutable, so the counts are
        // copied into a HashMap.
        assertEquals(25, picker.getAdapter().getItem(0).getSize());
        assertEquals(5, picker.getAdapter().getItem(1).getSize());
    }
}
