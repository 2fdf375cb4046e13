/*
 * Drives the public convention's documents screen: listing, the sort spinner, the title-bar search
 * and a deep link to a named list. names() reads the titles of the bound rows of the RecyclerView,
 * and waitUntil polls it because loading, sorting and filtering all finish asynchronously. Sorting
 * calls the spinner's listener by hand. One test keeps a database transaction open so the list is
 * still loading while a search is typed and cleared. This checks that the last query wins once the
 * data arrives.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.SearchView;
import android.widget.Spinner;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.documents.DocumentsFragment;

import org.junit.Test;

import java.util.List;

/** The documents of the public convention, from its main menu. */
public class DocumentsTest extends AppTest {

    /** The names of the document tiles, in the list's order. */
    private List<String> names() {
        androidx.recyclerview.widget.RecyclerView list = app.get().findViewById(R.id.documentsList);
        List<String> names = new java.util.ArrayList<>();
        // Before the fragment has a list or an adapter, the result is empty, so waitUntil keeps
        // polling instead of failing on null.
        if (list == null || list.getAdapter() == null) return names;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions that are not laid out have no holder and are skipped. For a list longer
            // than the screen, the result can therefore be shorter than getItemCount.
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            android.widget.TextView name = holder == null ? null : holder.itemView.findViewById(R.id.documentName);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** Picks a sort as the spinner reports it (without a view, as Android may). */
    private void sortBy(int position) {
        Spinner spinner = app.get().findViewById(R.id.sortSpinner);
        spinner.setSelection(position);
        // The listener is called directly with a null view and the position as the id. The
        // fragment's handler must cope with the missing view.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    @Test
    public void documentsAreListedSortedAndSearched() {
        openAsGuest("Documents");
        waitForScreen(DocumentsFragment.class);
        waitUntil("documents", () -> names().size() == 3);
        // This is the seed's default order. Spinner position 1 gives alphabetical order below and
        // position 3 the order by size, as the seed's sizes give it.
        assertEquals(List.of("Site map", "Acme catalogue", "Badge rules"), names());
        // Each tile shows its size and date, joined by " | ".
        viewWithText("850 KB | 01.03.2026");
        viewWithText("2.3 MB | 03.03.2026");
        // a document without a file is left out
        assertFalse(texts().contains("Withdrawn flyer"));

        sortBy(1);
        waitUntil("alphabetical", () -> names().equals(List.of("Acme catalogue", "Badge rules", "Site map")));
        sortBy(3);
        waitUntil("by size", () -> names().equals(List.of("Badge rules", "Site map", "Acme catalogue")));

        SearchView search = app.get().findViewById(R.id.titlebarSearch);
        search.setQuery("map", false);
        waitUntil("search", () -> names().equals(List.of("Site map")));
        // The sort row stays on screen while a query filters the list.
        viewWithText("Sort:");
        search.setQuery("", false);
        waitUntil("whole list", () -> names().size() == 3);

        ((android.view.View) viewWithText("Site map").getParent()).performClick();
        waitForScreen(net.caldetra.mea.view.fragments.CachedPdfFragment.class);
        viewWithText("Site map");
    }

    @Test
    public void searchTypedAndClearedBeforeTheDocumentsAreLoadedLeavesTheLoadedList() {
        start();
        openLoginMask();
        click("Continue without login");
        waitForScreen(net.caldetra.mea.view.fragments.DashboardFragment.class);
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        // Waits on the current convention's id as a string, not on a fixed "1".
        waitUntil("convention data", () -> preferences.getVersionOffline(preferences.getCurrentConventionString()) != -1);
        // a transaction on the database holds the loading of the documents back meanwhile
        org.greenrobot.greendao.database.Database db = DatabaseController.getDaoSession().getDatabase();
        // No setTransactionSuccessful is called, so endTransaction rolls back. Nothing is written,
        // and the finally block frees the database even when a step fails.
        db.beginTransaction();
        try {
            openFromMenu("Documents");
            waitForScreen(DocumentsFragment.class);
            SearchView search = app.get().findViewById(R.id.titlebarSearch);
            search.setQuery("map", false);
            idle();
            search.setQuery("", false);
        } finally {
            db.endTransaction();
        }
        // After the release, the empty query typed last must win over "map", and the full list of
        // three appears.
        waitUntil("documents", () -> names().size() == 3);
    }

    @Test
    public void aDeepLinkNamesTheDisplayedDocuments() {
        openAsGuest("Documents");
        waitForScreen(DocumentsFragment.class);
        // The deep link's path names the list "linked". The seed fills it with one document, which
        // replaces the full list on the same screen.
        net.caldetra.mea.controll.ViewController.getInstance().deepLinkNavigation("net.caldetra.mea.iicagm://document-list/linked");
        waitUntil("linked documents", () -> screen() instanceof DocumentsFragment && names().equals(List.of("Acme catalogue")));
    }
}
