/*
 * Covers the exhibitors of the public convention: the list, the filter screen with its
 * tap-to-remove slider, the detail screen and the jump from it to an event. The detail screen is
 * one RecyclerView that mixes row types. scrollTo moves to the row of a given view type so that
 * row gets bound before its text is awaited. The first test also replaces the persons of the bound
 * persons row to check that the row redraws. The second clears one exhibitor's address in the
 * database before opening it, to check that the contact row is still shown.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertFalse;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.exhibitors.detail.ExhibitorDetailFragment;
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.PersonData;
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.views.PersonsItemView;
import net.caldetra.mea.view.fragments.exhibitors.filter.ExhibitorsFilterFragment;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;

import org.junit.Test;

import java.util.List;

/** The exhibitors of the public convention: list, filter, detail. */
public class ExhibitorsTest extends AppTest {

    /** Scrolls the detail list to the row of the view type (7 events, 8 persons) and waits for the text. */
    private void scrollTo(int viewType, String text) {
        androidx.recyclerview.widget.RecyclerView list = app.get().findViewById(R.id.exhibitorDetailList);
        // Every matching position is scrolled to in turn, so the list ends at the last row of that
        // type.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) list.scrollToPosition(i);
        }
        // The text is awaited rather than asserted because binding after the scroll happens on a
        // later layout pass.
        waitUntil(text, () -> texts().contains(text));
    }

    @Test
    public void exhibitorsAreListedFilteredAndOpened() {
        openAsGuest("Exhibitors");
        waitForScreen(ExhibitorsFragment.class);
        waitUntil("exhibitors", () -> texts().containsAll(List.of("Acme Robotics", "Bluefin Software", "Cedar Print", "Hall A / A12")));

        click("Filter");
        waitForScreen(ExhibitorsFilterFragment.class);
        click("Software");
        click("Apply");
        waitForScreen(ExhibitorsFragment.class);
        waitUntil("filtered", () -> texts().contains("Bluefin Software") && !texts().contains("Acme Robotics"));
        // Only the chosen category survives the filter, so the third exhibitor is absent too.
        assertFalse(texts().contains("Cedar Print"));

        // a tap on the active item in the slider removes it
        click("Software");
        waitUntil("whole list", () -> texts().contains("Acme Robotics"));

        tapRow("Acme Robotics");
        waitForScreen(ExhibitorDetailFragment.class);
        waitUntil("detail", () -> texts().containsAll(List.of("Acme Robotics", "Hall A / A12")));
        // View type 8 is the persons row.
        scrollTo(8, "Dr Lena Hoff");
        // a new list of persons takes the place of the shown one
        androidx.recyclerview.widget.RecyclerView list = app.get().findViewById(R.id.exhibitorDetailList);
        // Only attached children are searched, so the persons row must be on screen. The scrollTo
        // above makes sure of that.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof PersonsItemView) {
                // A PersonData built from an id string and a name. setPersons hands the row this
                // one-entry list.
                PersonData lena = new PersonData("p-lena");
                lena.setName("Lena Hoff");
                ((PersonsItemView) list.getChildAt(i)).setPersons(List.of(lena));
            }
        }
        waitUntil("the new persons", () -> texts().contains("Lena Hoff"));
        // The old entry must be gone, which shows the new list replaced the shown one rather than
        // being added to it.
        assertFalse(texts().contains("Dr Lena Hoff"));
        // View type 7 is the events row. Its entry is tapped next to open the event's details.
        scrollTo(7, "Robots in small workshops");

        tapRow("Robots in small workshops");
        waitForScreen(EventDetailsFragment.class);
        // The event detail shows date, time span and room from the seed.
        waitUntil("event", () -> texts().containsAll(List.of("2026-03-10", "10:00 - 11:00", "Room 1")));
    }

    @Test
    public void detailOfAnExhibitorWithoutAddressTextShowsItsContactRow() {
        openAsGuest("Exhibitors");
        waitForScreen(ExhibitorsFragment.class);
        waitUntil("exhibitors", () -> texts().contains("Bluefin Software"));
        ExhibitorDao exhibitors = DatabaseController.getDaoSession().getExhibitorDao();
        // The record loaded by this key is the one tapped below. Its address is set to null and
        // stored before the detail is built.
        Exhibitor bluefin = exhibitors.load(102L);
        bluefin.setAddress(null);
        exhibitors.update(bluefin);
        tapRow("Bluefin Software");
        waitForScreen(ExhibitorDetailFragment.class);
        waitUntil("detail", () -> texts().containsAll(List.of("Bluefin Software", "Hall B / B03")));
        // View type 9 is the contact row. It must still be built when the address text is missing.
        scrollTo(9, "Contact");
    }
}
