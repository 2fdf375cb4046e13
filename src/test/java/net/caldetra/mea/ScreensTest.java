/*
 * Renders screens with native graphics and checks what they look like. It checks the register
 * screen's two tick boxes, the exhibitor detail's tabs and event times, and that the full-screen
 * ad covers the window. Each test navigates to its screen, waits for content to appear, writes a
 * picture and then asserts on view bounds, padding and texts. pictureWithAd composes the activity
 * window and the ad's separate dialog window into one image, because the dialog is drawn in its
 * own window.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import net.caldetra.mea.view.fragments.exhibitors.detail.ExhibitorDetailFragment;
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.BaseExhibitorDetailItem;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.globalSetup.registration.RegisterFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/** What the screens show: tick boxes, tabs, event times and the ad's size. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTest {

    @Test
    public void registerDrawsItsTwoTickBoxes() throws Exception {
        start();
        openLoginMask();
        click("Register");
        waitForScreen(RegisterFragment.class);
        CompoundButton terms = app.get().findViewById(R.id.termsCheckbox);
        CompoundButton policy = app.get().findViewById(R.id.policyCheckbox);
        terms.setChecked(true);
        terms.jumpDrawablesToCurrentState(); // the tick's animation does not run here
        picture("screens-register");
        for (CompoundButton box : List.of(terms, policy)) {
            // Each box needs a drawable, and its compound left padding must exceed the plain left
            // padding, which means space is reserved for the box before the label.
            assertNotNull(CompoundButtonCompat.getButtonDrawable(box));
            assertTrue("room for the box before the text", box.getCompoundPaddingLeft() > box.getPaddingLeft());
        }
    }

    /** Scrolls the detail list to the row of the view type. */
    private void scrollTo(int viewType) {
        // Every matching position is scrolled to in turn, so the list ends at the last row of that
        // type. idle then lets the layout settle.
        RecyclerView list = app.get().findViewById(R.id.exhibitorDetailList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) list.scrollToPosition(i);
        }
        idle();
    }

    @Test
    public void exhibitorDetailShowsTabsAboveTheirContentAndEventTimesWithoutSeconds() throws Exception {
        // The exhibitor list is reached as a guest, without logging in.
        openAsGuest("Exhibitors");
        waitForScreen(ExhibitorsFragment.class);
        waitUntil("exhibitors", () -> texts().contains("Acme Robotics"));
        tapRow("Acme Robotics");
        waitForScreen(ExhibitorDetailFragment.class);

        scrollTo(BaseExhibitorDetailItem.TYPE_TABBED_INFOS);
        waitUntil("the tabs", () -> texts().contains("Products"));
        View headers = app.get().findViewById(R.id.tabContainer);
        View content = app.get().findViewById(R.id.tabContentContainer);
        picture("screens-exhibitor-detail");
        // A zero header height would pass the ordering check on its own, so a positive height is
        // required as well.
        assertTrue("headers above the content", headers.getHeight() > 0 && content.getTop() >= headers.getBottom());

        scrollTo(BaseExhibitorDetailItem.TYPE_EVENTS);
        waitUntil("the event", () -> texts().contains("Robots in small workshops"));
        // The event times appear as hours and minutes only, for example "10:00".
        assertEquals("10:00", ((TextView) app.get().findViewById(R.id.eventStartTime)).getText().toString());
        assertEquals("11:00", ((TextView) app.get().findViewById(R.id.eventEndTime)).getText().toString());
    }

    private DialogFragment ad() {
        // Null until the ad has been shown under the "fullScreenAds" tag.
        return (DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag("fullScreenAds");
    }

    @Test
    public void fullScreenAdFillsTheWindow() throws Exception {
        enterAsAnna("Partner Summit", true);
        // The ad counts as ready only when the fragment exists, has a view and that view has been
        // laid out with a positive width.
        waitUntil("the ad", () -> ad() != null && ad().getView() != null && ad().requireView().getWidth() > 0);

        View window = app.get().getWindow().getDecorView();
        View adView = ad().requireView();
        pictureWithAd("screens-dashboard-ad");
        assertEquals(window.getWidth(), adView.getWidth());
        assertEquals(window.getHeight(), adView.getHeight());
    }

    /** Draws the window with the ad's dialog over it into target/screens/NAME.png. */
    private void pictureWithAd(String name) throws Exception {
        // Advances the main looper's clock by a second so that posted and delayed work runs before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = app.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View dialog = ad().getDialog().getWindow().getDecorView();
        // Centres the dialog over the window. A dialog as wide as a 1080 px window gets offset 0;
        // an 800 px one gets (1080 - 800) / 2 = 140.
        canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // The directory is relative to the working directory, and mkdirs does nothing if it
        // already exists.
        new java.io.File("target/screens").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
