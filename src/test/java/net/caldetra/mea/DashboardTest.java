/*
 * UI tests enter the public convention as the seeded user and check its dashboard: the data on
 * every tile, where tapping a tile leads, the schedule tile's rotation and the countdown's timer.
 * Helpers wait for texts and go back to the dashboard. Others read the web view's last URL and
 * move both the real clock and the looper clock on by a second, so a countdown reading either one
 * sees a second pass. Native graphics mode lets the tests save screenshots of the screens they
 * reach.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import net.caldetra.mea.view.fragments.AgendaFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.PersonListFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The dashboard of the public convention with every kind of tile, entered by a logged-in user. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends AppTest {

    /** Waits until all the texts are shown. */
    private void waitForTexts(String what, List<String> expected) {
        try {
            waitUntil(what, () -> texts().containsAll(expected));
        } catch (AssertionError e) {
            // On timeout the error is rethrown with every shown text appended, so a failure shows
            // what was on screen instead of the expected texts.
            throw new AssertionError(e.getMessage() + "; shown: " + texts());
        }
    }

    /** Logs anna in from the start and enters the convention; waits for its tiles and her notifications. */
    private void enterDashboard() {
        enterAsAnna("Open Source Days", true);
        // The welcome header and the notification count together show that both the tiles and the
        // notifications have loaded.
        waitUntil("tiles", () -> texts().containsAll(List.of("Welcome to Open Source Days", "2 notifications")));
    }

    private void back() {
        app.get().onBackPressed();
        // Every screen opened from a tile must lead back to the dashboard.
        waitForScreen(DashboardFragment.class);
    }

    private String loadedUrl() {
        // Robolectric's web view records the URL it was last asked to load instead of loading it.
        return shadowOf((WebView) app.get().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The countdown's seconds after the main looper's clock and the wall clock both move on by a second. */
    private String secondsAfterASecond(TextView seconds) throws InterruptedException {
        // Real time moves on by more than a second for clock reads, then the looper moves a second
        // so the scheduled tick runs.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return seconds.getText().toString();
    }

    @Test
    public void everySeededTileShowsItsData() throws Exception {
        enterDashboard();
        waitForTexts("all tiles", List.of(
                "The doors open in", "Days", "Hours", "Minutes", "Seconds",
                "More", "Welcome", "Your badge is ready at the entrance.",
                "Speakers", "Lena Hoff", "More (+1)",
                "Exhibiting here", "Acme Robotics", "More (+2)",
                "Our sponsors", "\u2605", "Meet the companies that make the days possible",
                "Opening keynote", "10.03.2026 09:00 - 09:45", "Main hall",
                "Partners", "Impressions", "Vote for the best talk", "Voting opens on the last day.",
                "Getting there", "Take tram 4 to Hall A.", "Your entry code"));
        // the person slider shows its group only, up to its limit
        assertFalse(texts().contains("Max Mertens") || texts().contains("Olga Novak"));
        // The gallery tile shows exactly three pictures.
        assertEquals(3, ((LinearLayout) app.get().findViewById(R.id.galleryImages)).getChildCount());
        // The entry code tile must hold a drawn QR image.
        assertNotNull(((ImageView) app.get().findViewById(R.id.qrImage)).getDrawable());

        // The sponsor tile sets its click listener only once its picture has loaded.
        waitUntil("the sponsor's picture", () -> ((View) viewWithText("Partners").getParent()).hasOnClickListeners());
        // The dashboard's layout sits inside a ScrollView, which is then scrolled page by page.
        ScrollView dashboard = (ScrollView) app.get().findViewById(R.id.dashboardLayout).getParent();
        // the sponsor's fade-in is over; a picture drawn here does not move view animations on
        app.get().findViewById(R.id.sponsorImage1).clearAnimation();
        // Three screenshots cover the tiles, each taken after scrolling by one visible height.
        for (int page = 1; page <= 3; page++) {
            screenshot(app.get(), "dashboard-tiles-" + page);
            dashboard.scrollBy(0, dashboard.getHeight());
        }
    }

    @Test
    public void headerOpensItsUrlAndCustomTileFollowsItsDeepLink() throws Exception {
        enterDashboard();
        tapRow("Welcome to Open Source Days");
        waitForScreen(WebViewFragment.class);
        // Tapping the header opens its URL in the in-app web view.
        assertEquals("https://osd.example/welcome", loadedUrl());

        back();
        tapRow("Meet the companies that make the days possible");
        waitForScreen(SponsorsFragment.class);
        waitUntil("sponsors", () -> texts().containsAll(List.of("Sponsors", "Nordlicht Cloud", "Kranich Print")));
        screenshot(app.get(), "dashboard-sponsors");
        tapRow("Kranich Print");
        waitForScreen(WebViewFragment.class);
        // A sponsor's row opens its own link the same way.
        assertEquals("https://kranich.example", loadedUrl());
    }

    @Test
    public void slidersOpenThePersonAndExhibitorLists() throws Exception {
        enterDashboard();
        tapRow("More (+1)");
        waitForScreen(PersonListFragment.class);
        // The list opened from the speakers slider holds the whole group, titles included, and
        // still no one outside it.
        waitForTexts("group", List.of("Persons", "Dr Lena Hoff", "Max Mertens"));
        assertFalse(texts().contains("Olga Novak"));
        screenshot(app.get(), "dashboard-persons");
        tapRow("Max Mertens");
        waitForScreen(PersonsDetailsFragment.class);
        viewWithText("Max Mertens");

        // The first back leaves the person's details for the list, and back() then returns to the
        // dashboard.
        app.get().onBackPressed();
        back();
        tapRow("More (+2)");
        waitForScreen(ExhibitorsFragment.class);
        // The exhibitor list holds all three, more than the slider's single exhibitor shown next
        // to More (+2).
        waitUntil("exhibitors", () -> texts().containsAll(List.of("Acme Robotics", "Bluefin Software", "Cedar Print")));
    }

    @Test
    public void scheduleAndGalleryTilesOpenTheirScreens() throws Exception {
        enterDashboard();
        // the schedule tile goes round the sessions that anna may see, not the partners' breakfast
        TextView session = app.get().findViewById(R.id.scheduleTileEvent);
        Set<String> shown = new HashSet<>();
        // Four turns 6 s apart are collected into a set, which checks which sessions appeared but
        // not in what order.
        for (int turn = 0; turn < 4; turn++) {
            shown.add(session.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        // Set equality fails both when a session is missing and when any extra one appears.
        assertEquals(Set.of("Opening keynote", "Robots in small workshops", "Soldering basics", "Closing panel"), shown);
        tapRow("Opening keynote");
        waitForScreen(AgendaFragment.class);
        screenshot(app.get(), "dashboard-agenda");
        back();
        tapRow("Impressions");
        waitForScreen(GalleryFragment.class);
        // The album's title shows once the gallery's data has loaded.
        waitUntil("album 31", () -> texts().contains("Opening night"));
        screenshot(app.get(), "dashboard-gallery");
    }

    @Test
    public void sponsorTileOpensTheSponsorsLink() {
        enterDashboard();
        waitUntil("the sponsor's picture", () -> ((View) viewWithText("Partners").getParent()).hasOnClickListeners());
        tapRow("Partners");
        waitForScreen(WebViewFragment.class);
        // The sponsor tile opens the sponsor's link in the web view.
        assertEquals("https://nordlicht.example", loadedUrl());
    }

    @Test
    public void notificationTileOpensTheNotificationCenter() throws Exception {
        enterDashboard();
        // Here More is the notification tile's link to the full list.
        click("More");
        waitForScreen(NotificationCenterFragment.class);
        // Both seeded notifications must appear in the centre with their titles and texts.
        waitUntil("notifications", () -> texts().containsAll(List.of("Notifications",
                "Welcome", "Your badge is ready at the entrance.", "Room change", "The robotics talk moves to Room 1.")));
        screenshot(app.get(), "dashboard-notification-center");
    }

    @Test
    public void countdownTicksEverySecond() throws Exception {
        // another tile's timer comes first: the countdown still runs its own
        server.edit(seed -> {
            for (JsonElement item : seed.getAsJsonObject("offline").getAsJsonObject("1").getAsJsonArray("DashboardItems")) {
                // The schedule tile moves to position 0 in the seeded offline data, so it comes
                // before the countdown on the dashboard.
                if (item.getAsJsonObject().get("type").getAsString().equals("schedule")) item.getAsJsonObject().addProperty("position", 0);
            }
        });
        enterDashboard();
        TextView seconds = app.get().findViewById(R.id.textViewSecondsValues);
        // This is the seconds value shown before the clocks move on.
        String before = seconds.getText().toString();
        secondsAfterASecond(seconds);
        // the tiles are built anew when the convention's data arrives meanwhile: the shown countdown counts
        assertNotEquals(before, ((TextView) app.get().findViewById(R.id.textViewSecondsValues)).getText().toString());
    }

    @Test
    public void leavingTheDashboardStopsItsTimers() throws Exception {
        enterDashboard();
        TextView seconds = app.get().findViewById(R.id.textViewSecondsValues);
        tapRow("Welcome to Open Source Days");
        waitForScreen(WebViewFragment.class);
        // The text is read after leaving, so the compared value is the one last set before the
        // dashboard was left.
        String before = seconds.getText().toString();
        // The value is unchanged after both clocks moved a second, so the countdown no longer
        // ticks once the dashboard is left.
        assertEquals(before, secondsAfterASecond(seconds));
    }
}
