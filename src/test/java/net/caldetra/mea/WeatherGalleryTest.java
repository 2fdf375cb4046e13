/*
 * Robolectric tests that open the public convention's weather and gallery screens as a guest
 * through its main menu. The weather tests tap a day in the forecast list and check that the
 * detail shows only that day's entries, also after the activity is recreated. The gallery tests
 * check the split of an album into header photos and a grid, that a grid tap opens the pager at
 * the photo's index, that paging moves on, that a tap with the menu open only closes the menu, and
 * that a deep link opens a smaller album. settleMenu moves the looper clock and the drawer's
 * scroll step by step, since Robolectric draws no frames of its own.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.WeatherDetailFragment;
import net.caldetra.mea.view.fragments.WeatherFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** The weather forecast and the gallery of the public convention, from its main menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherGalleryTest extends AppTest {

    /** Opens the weather screen and the day of 02.03.2027. */
    private void openSecondDay() throws Exception {
        openAsGuest("Weather");
        waitForScreen(WeatherFragment.class);
        // Without letting the drawer finish its slide, the list may still be covered when its
        // texts are read.
        settleMenu();
        waitUntil("the forecast's days", () -> texts().contains("03.03.2027 · 3 – 12 °C"));
        assertTrue(texts().containsAll(List.of("01.03.2027 · 4 – 11 °C", "02.03.2027 · 5 – 8 °C")));
        screenshot(app.get(), "weather-days");
        ListView days = app.get().findViewById(R.id.weatherDaysListView);
        View row = viewWithText("02.03.2027 · 5 – 8 °C");
        // performItemClick fires the list's item listener with the row and its position, as a real
        // tap would; the id argument is not used by the test.
        days.performItemClick(row, days.getPositionForView(row), 0);
        waitForScreen(WeatherDetailFragment.class);
    }

    /** The entries of 02.03.2027, and none of another day. */
    private void assertSecondDayEntries() {
        assertTrue(texts().containsAll(List.of("09:00", "Light rain", "5 °C", "12:00", "Moderate rain", "7 °C", "18:00", "Overcast clouds", "6 °C")));
        // Fog must not appear, so the detail holds nothing from another day.
        assertFalse(texts().contains("Fog"));
    }

    @Test
    public void weatherListsTheSeededDaysAndADayOpensItsEntries() throws Exception {
        openSecondDay();
        viewWithText("02.03.2027");
        assertSecondDayEntries();
        screenshot(app.get(), "weather-day");
    }

    @Test
    public void aRecreatedDayRebuildsItsEntriesFromTheStoredForecast() throws Exception {
        openSecondDay();
        Object before = screen();
        app.recreate();
        waitForScreen(WeatherDetailFragment.class);
        // assertNotSame proves a new fragment instance was built after recreate, so the entries
        // come from stored data and not from the old view.
        assertNotSame(before, screen());
        assertSecondDayEntries();
    }

    private static boolean loaded(ImageView picture) {
        // A picture counts as loaded once it holds a bitmap whose top-left pixel is not
        // 0xFFD0D0D0.
        return picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) != 0xFFD0D0D0;
    }

    private static int pictures(View view) {
        // An ImageView counts as one and is not searched further; any other view that is not a
        // ViewGroup gives 0, as the loop's condition is false at once.
        if (view instanceof ImageView) return 1;
        int count = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) count += pictures(((ViewGroup) view).getChildAt(i));
        return count;
    }

    private GridView openGallery() throws Exception {
        openAsGuest("Gallery");
        waitForScreen(GalleryFragment.class);
        settleMenu();
        viewWithText("Opening night");
        GridView grid = app.get().findViewById(R.id.galleryGrid);
        // photos 1 to 3 stand above the grid, which shows 4 to 6
        assertEquals(3, pictures(app.get().findViewById(R.id.galleryHeader)));
        // Three grid children with the third loaded show the grid's whole row is in.
        waitUntil("the grid's pictures", () -> grid.getChildCount() == 3 && loaded((ImageView) grid.getChildAt(2)));
        return grid;
    }

    private ViewPager openPicture(GridView grid) {
        // The grid's first cell is photo 4, so the pager opens at index 3 with the label 4 / 6.
        grid.getChildAt(0).performClick();
        waitForScreen(PictureFragment.class);
        return app.get().findViewById(R.id.picturePager);
    }

    @Test
    public void galleryShowsTheAlbumGridAndATapOpensThePictureAtThatIndex() throws Exception {
        GridView grid = openGallery();
        screenshot(app.get(), "gallery-grid");
        ViewPager pager = openPicture(grid);
        assertEquals(3, pager.getCurrentItem());
        viewWithText("4 / 6");
        waitUntil("the picture", () -> currentPicture(pager) != null && loaded(currentPicture(pager)));
        screenshot(app.get(), "gallery-picture");
    }

    private static ImageView currentPicture(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge matches the pager's scroll is the one shown; null until the
            // pager has laid out its pages.
            if (page.getLeft() == pager.getScrollX()) return (ImageView) page;
        }
        return null;
    }

    @Test
    public void pagingMovesToTheNextPhoto() throws Exception {
        ViewPager pager = openPicture(openGallery());
        // Jumping without animation to index 4 shows photo 5, hence 5 / 6.
        pager.setCurrentItem(4, false);
        viewWithText("5 / 6");
        waitUntil("the next picture", () -> currentPicture(pager) != null && loaded(currentPicture(pager)));
        screenshot(app.get(), "gallery-next");
    }

    /** Lets the side menu slide to its end, as the frames of the running app do. */
    private DrawerLayout settleMenu() {
        DrawerLayout drawer = app.get().findViewById(R.id.drawerLayout);
        // 20 steps of 50 ms give one second of clock time, and computeScroll after each step
        // advances the drawer's slide by that much.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer;
    }

    @Test
    public void aTapWhileTheMenuIsOpenOnlyClosesTheMenu() throws Exception {
        GridView grid = openGallery();
        app.get().openMenu();
        idle();
        grid.getChildAt(0).performClick();
        // After the tap the drawer has to come to rest closed while the gallery stays on screen,
        // so the tap did not reach the grid.
        assertFalse(settleMenu().isDrawerOpen(Gravity.START));
        assertTrue(screen() instanceof GalleryFragment);
        // with the menu closed, a tap opens the picture
        openPicture(grid);
    }

    @Test
    public void aLinkOpensAnAlbumWithFewerPhotosThanTheHeaderHolds() throws Exception {
        openGallery();
        // Album 32 has two photos, fewer than the three header places, so the grid gets no adapter
        // at all.
        ViewController.getInstance().deepLinkNavigation("net.caldetra.mea.iicagm://1/gallery/32");
        waitUntil("the album", () -> texts().contains("Workshops"));
        assertNull(((GridView) app.get().findViewById(R.id.galleryGrid)).getAdapter());
        assertEquals(2, pictures(app.get().findViewById(R.id.galleryHeader)));
    }
}
