/*
 * The tests run against a stub server whose seed data some tests edit first. Each test enters the
 * public convention as the test user, opens the schedule, acts through the real views, then checks
 * the listed sessions and the user data the server holds. row scrolls each position into view
 * before reading it, because the list binds only the rows on screen. find and tapInFilter work by
 * visible text, climbing from a matched text to the ancestor that handles clicks. screenshot
 * writes PNGs, which the native graphics mode makes real drawings.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.stub.AgendaRoutes;
import net.caldetra.mea.view.CategoryTag;
import net.caldetra.mea.view.fragments.AgendaFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The schedule of the public convention for a logged-in user: list, filter, swipe actions, detail. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgendaTest extends AppTest {

    /**
     * Expected order by start time; the list includes the user's own event, so exact list
     * comparisons check both membership and order.
     */
    private static final List<String> ALL = List.of("Opening keynote", "Robots in small workshops", "Lunch with the team", "Soldering basics", "Closing panel");

    /** Logs anna in, enters the public convention and opens the schedule from the menu. */
    private void openSchedule() {
        enterConvention();
        openFromMenu("Agenda");
        waitForScreen(AgendaFragment.class);
        // Waits until the list matches ALL exactly, not just until it has rows.
        waitUntil("the sessions and the user's own event", () -> sessions().equals(ALL));
    }

    private void enterConvention() {
        enterAsAnna("Open Source Days", true);
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        // A version of -1 means the convention's offline data is not stored yet; the menu check
        // ensures the schedule entry exists before openFromMenu.
        waitUntil("convention data", () -> preferences.getVersionOffline("1") != -1 && preferences.getString("conv.1.menu").contains("agenda"));
    }

    private RecyclerView list() {
        return app.get().findViewById(R.id.agendaList);
    }

    /** The names of the listed sessions, in order. */
    private List<String> sessions() {
        List<String> names = new ArrayList<>();
        // Each row is scrolled into view before its title is read, because rows off screen have no
        // bound view.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) names.add(title(row(i)));
        return names;
    }

    private View row(int position) {
        // Scrolling and then idling lets layout run, so the holder for the position exists.
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.eventTitle)).getText().toString();
    }

    private View row(String name) {
        int position = sessions().indexOf(name);
        // Fails with the current list, so a wrong title shows what the schedule held.
        if (position < 0) fail("no session " + name + " in " + sessions());
        return row(position);
    }

    /** Drags the row's tile to the left until its actions show. */
    private View swipeOpen(String name) {
        View row = row(name);
        // The drag starts 20 px inside the right edge, at mid height.
        float x = row.getWidth() - 20, y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 100, 200, 300 and 400 px to the left, then lifts at 400 px.
        for (int dx = 100; dx <= 400; dx += 100) row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 400, y, 0));
        idle();
        // A negative translation of the surface means it slid aside and uncovered the actions.
        assertTrue("actions shown", row.findViewById(R.id.sessionSurface).getTranslationX() < 0);
        return row;
    }

    private JsonArray held(String kind) {
        return AgendaRoutes.userData(server, "anna", "1").getAsJsonArray(kind);
    }

    /**
     * A row built the same way compares equal to the server's stored row by content, so contains
     * checks can find it.
     */
    private static JsonObject blockRow(long blockId) {
        JsonObject row = new JsonObject();
        row.addProperty("block_id", blockId);
        row.addProperty("convention_id", 1);
        return row;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private View filterRoot() {
        return ((DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag("agendaFilter")).getDialog().getWindow().getDecorView();
    }

    private static View find(View root, String text) {
        // Only shown text views with exactly this text match; the search is depth first and
        // returns the first match in child order.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the filter dialog's row or button that shows the text. */
    private void tapInFilter(String text) {
        View view = find(filterRoot(), text);
        if (view == null) fail("filter shows no " + text + ": " + visibleTexts(filterRoot()));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The fill colour of the chip that holds the name. */
    private static int fill(View name) {
        // The chip's background is a layer list; its layer with the background id is the gradient
        // whose colour is the fill.
        android.graphics.drawable.LayerDrawable chip = (android.graphics.drawable.LayerDrawable) ((View) name.getParent()).getBackground();
        return ((android.graphics.drawable.GradientDrawable) chip.findDrawableByLayerId(R.id.background)).getColor().getDefaultColor();
    }

    /** Opens the filter, taps the texts in turn and applies. */
    private void filter(String... taps) {
        click("Filter");
        // Each tap idles afterwards, so the dialog has updated before the next text is searched.
        for (String tap : taps) tapInFilter(tap);
        tapInFilter("Apply filter");
    }

    /** Draws a dialog's window into target/screens/NAME.png. */
    private static void screenshot(View root, String name) throws Exception {
        idle();
        // The bitmap matches the view's laid-out size; the view must already be measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void scheduleListsTheSessionsByStartTime() throws Exception {
        openSchedule();
        // the block limited to a user group that anna is not in stays hidden
        assertFalse(visibleTexts(list()).contains("Partner breakfast"));
        // each category tag keeps its own colour (Talk green, Workshop purple)
        for (int i = 0; i < ALL.size(); i++) {
            // Each tag's background fill must equal its own tag colour.
            ViewGroup tags = row(i).findViewById(R.id.eventCategoryLayout);
            for (int t = 0; t < tags.getChildCount(); t++) {
                CategoryTag tag = (CategoryTag) tags.getChildAt(t);
                assertEquals(tag.getTagColor(), ((GradientDrawable) tag.getBackground()).getColor().getDefaultColor());
            }
        }
        screenshot(app.get(), "agenda-list");
    }

    @Test
    public void speakersBeyondTheRowEndInTheCounter() throws Exception {
        server.edit(seed -> {
            for (int i = 0; i < 7; i++) {
                // Adds persons p-s0 to p-s6 and links each to event 202, the keynote, on top of
                // the speaker it already has.
                seed.getAsJsonObject("persons").getAsJsonObject("1").getAsJsonArray("Person").add(JsonParser.parseString("{\"ID\": \"p-s" + i + "\", \"firstname\": \"S\", \"lastname\": \"" + i + "\"}"));
                seed.getAsJsonObject("offline").getAsJsonObject("1").getAsJsonArray("EventsHaveSpeakers").add(JsonParser.parseString("{\"convention_id\": 1, \"event_id\": 202, \"speaker_id\": \"p-s" + i + "\"}"));
            }
        });
        openSchedule();
        // 8 speakers, room for 6: five pictures and the counter of the other three, last
        ViewGroup speakers = row("Opening keynote").findViewById(R.id.eventSpeakerLayout);
        assertEquals(6, speakers.getChildCount());
        assertEquals("+3", ((TextView) speakers.getChildAt(5)).getText().toString());
        screenshot(app.get(), "agenda-speakers");
    }

    @Test
    public void categoryRoomAndPlannerFiltersNarrowTheListAndResetClearsThem() throws Exception {
        openSchedule();
        click("Filter");
        // Workshop alone leaves a single session.
        tapInFilter("Workshop");
        // the filter's own title bar: its title, and Apply
        assertTrue(visibleTexts(filterRoot()).containsAll(List.of("Filter", "Close")));
        tapInFilter("Apply");
        assertEquals(List.of("Soldering basics"), sessions());

        click("Filter");
        // The chip is found before the next tap, so its fill can be compared with the room's chip
        // afterwards.
        View workshopChip = find(filterRoot().findViewById(R.id.sliderContainer), "Workshop");
        tapInFilter("Main hall");
        // each chip keeps its own fill: the room's chip does not recolour the category's
        View hallChip = find(filterRoot().findViewById(R.id.sliderContainer), "Main hall");
        assertNotEquals(fill(hallChip), fill(workshopChip));
        ((View) workshopChip.getParent()).findViewById(R.id.closeIcon).performClick();
        tapInFilter("My planner");
        assertTrue(visibleTexts(filterRoot()).contains("Active filters (2)"));
        screenshot(filterRoot(), "agenda-filter");
        tapInFilter("Apply filter");
        // Only the closing panel is both in the main hall and in the planner.
        assertEquals(List.of("Closing panel"), sessions());

        // Reset, then apply, restores the full list.
        filter("Reset filter");
        assertEquals(ALL, sessions());

        // Close leaves without applying, and the menu slides out again
        click("Filter");
        tapInFilter("Workshop");
        tapInFilter("Close");
        assertEquals(ALL, sessions());
        // Leaving the filter must unlock the side menu again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) app.get().findViewById(R.id.drawerLayout)).getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void currentlyRunningShowsOnlyTheRunningSession() {
        // Day 1 is moved to today and block 3 made to span almost the whole day, so that session
        // counts as running whenever the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        server.edit(seed -> {
            JsonObject offline = seed.getAsJsonObject("offline").getAsJsonObject("1");
            offline.getAsJsonArray("Day").get(1).getAsJsonObject().addProperty("day_date", today);
            JsonObject block = offline.getAsJsonArray("Block").get(3).getAsJsonObject();
            block.addProperty("start", "00:00:00");
            block.addProperty("end", "23:59:59");
        });
        enterConvention();
        // The deep link opens the schedule of convention 1 without using the menu.
        ViewController.getInstance().deepLinkNavigation("net.caldetra.mea.iicagm://1/agenda");
        waitForScreen(AgendaFragment.class);
        waitUntil("sessions", () -> sessions().size() == 5);

        filter("Currently running");
        // The running filter keeps only the session whose block spans today.
        assertEquals(List.of("Closing panel"), sessions());

        // closing its chip ends the live filter
        click("Filter");
        View liveChip = find(filterRoot().findViewById(R.id.sliderContainer), "Currently running");
        ((View) liveChip.getParent()).findViewById(R.id.closeIcon).performClick();
        tapInFilter("Apply filter");
        // Without the live filter, all five sessions return.
        assertEquals(5, sessions().size());
    }

    @Test
    public void swipeAddsASessionToThePlannerAndRemovesIt() throws Exception {
        openSchedule();
        View row = swipeOpen("Opening keynote");
        screenshot(app.get(), "agenda-swipe");
        // The first tap adds the keynote's block 302 to the planner.
        row.findViewById(R.id.myPlanerActionIconLayout).performClick();
        assertEquals("Added to your planner", ShadowToast.getTextOfLatestToast());
        waitUntil("planner held", () -> held("planner").contains(blockRow(302)));

        swipeOpen("Opening keynote").findViewById(R.id.myPlanerActionIconLayout).performClick();
        assertEquals("Removed from your planner", ShadowToast.getTextOfLatestToast());
        waitUntil("planner entry dropped", () -> !held("planner").contains(blockRow(302)));
        // Removing 302 leaves the other planner entry, block 304, in place.
        assertTrue(held("planner").contains(blockRow(304)));
    }

    @Test
    public void reminderIsSetAndStored() throws Exception {
        openSchedule();
        swipeOpen("Soldering basics").findViewById(R.id.reminderActionIconLayout).performClick();
        screenshot(dialog().getWindow().getDecorView(), "agenda-reminder");
        ListView choices = dialog().getListView();
        // The third choice is the 15-minute reminder, as the assertions below check.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        idle();
        // The reminder is stored both locally and on the server, for block 303 with 15 minutes.
        assertEquals(15, (int) ReminderQueries.getInstance().getReminderForBlock(303).getMinutes());
        waitUntil("reminder held", () -> held("reminders").size() == 1);
        JsonObject reminder = held("reminders").get(0).getAsJsonObject();
        assertEquals(303, reminder.get("block_id").getAsLong());
        assertEquals(15, reminder.get("minutes").getAsInt());
        assertTrue(row("Soldering basics").findViewById(R.id.reminderActionIconLayout).isSelected());
    }

    @Test
    public void blockIsBookedAndTheBookingCancelled() throws Exception {
        openSchedule();
        swipeOpen("Robots in small workshops").findViewById(R.id.bookingActionIconLayout).performClick();
        screenshot(dialog().getWindow().getDecorView(), "agenda-booking");
        // The positive button confirms the booking of block 301.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("booking held", () -> held("bookings").contains(blockRow(301)));
        waitUntil("booked row", () -> row("Robots in small workshops").findViewById(R.id.bookingActionIconLayout).isSelected());

        swipeOpen("Robots in small workshops").findViewById(R.id.bookingActionIconLayout).performClick();
        Dialog cancel = dialog();
        // On a booked row the same action opens a dialog whose positive button cancels the
        // booking.
        assertEquals("Cancel booking", ((AlertDialog) cancel).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((AlertDialog) cancel).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("booking cancelled", () -> held("bookings").size() == 0);
    }

    @Test
    public void customEventIsDeletedAfterConfirmation() {
        openSchedule();
        swipeOpen("Lunch with the team").findViewById(R.id.myPlanerActionIconLayout).performClick();
        // Confirming deletes the user's own event from the list and from the server.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(sessions().contains("Lunch with the team"));
        waitUntil("custom event deleted", () -> held("customEvents").size() == 0);
    }

    @Test
    public void tapOpensTheEventDetail() {
        openSchedule();
        row("Closing panel").findViewById(R.id.eventListItem).performClick();
        idle();
        waitForScreen(EventDetailsFragment.class);
        // The detail shows the title, date, time range and room.
        waitUntil("detail", () -> texts().containsAll(List.of("Closing panel", "2026-03-11", "16:00 - 17:00", "Main hall")));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void deepLinkScrollsTheNamedSessionToTheTop() {
        enterConvention();
        ViewController.getInstance().deepLinkNavigation("net.caldetra.mea.iicagm://1/agenda/301");
        waitForScreen(AgendaFragment.class);
        waitUntil("sessions", () -> list().getAdapter().getItemCount() == 5);
        // Two seconds of main-looper time let the delayed scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the list scrolled: the named session is the first one shown whole
        LinearLayoutManager layout = (LinearLayoutManager) list().getLayoutManager();
        // Position 1 being the first fully visible row means the list scrolled the named session
        // to the top.
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        assertEquals("Robots in small workshops", title(layout.findViewByPosition(1)));
    }
}
