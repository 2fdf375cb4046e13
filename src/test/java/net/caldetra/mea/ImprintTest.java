/*
 * Tests the imprint screen, whose tabs depend on the global config from the backend. open()
 * fetches that config, waits for its callback, and only then builds the fragment through a
 * Supplier and shows it with ViewController. The first test checks the tab titles and follows the
 * licence list into a library's detail screen. The second checks that a tab named at creation, and
 * the same name in a deep link, map to the pager index of that tab.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.ConfigController;
import net.caldetra.mea.view.fragments.imprint.ImprintController;
import net.caldetra.mea.view.fragments.imprint.libraries.detail.LibraryDetailFragment;
import net.caldetra.mea.view.fragments.imprint.parent.ImprintFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/** The imprint with its tabs, from the global config of the backend. */
public class ImprintTest extends AppTest {

    /** The screen is made once the config is in, as the app does: its tabs follow the config. */
    private void open(Supplier<ImprintFragment> fragment) {
        start();
        AtomicBoolean loaded = new AtomicBoolean();
        // The callback only marks completion. The config itself is not inspected here.
        ConfigController.INSTANCE.fetchGlobalConfig(config -> {
            loaded.set(true);
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("global config", loaded::get);
        // The Supplier is called only now, so the fragment is built after the config is in.
        ViewController.getInstance().changeFragment(fragment.get(), true, false);
        waitForScreen(ImprintFragment.class);
    }

    @Test
    public void imprintShowsItsTabsAndTheLicencesOfTheLibraries() {
        open(() -> ImprintFragment.newInstance(false));
        // the seed has terms, no cookie text, and shows the realization
        for (String tab : Arrays.asList("Imprint", "Privacy", "Terms", "Realization", "Licenses")) viewWithText(tab);
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("Example Events Ltd.")));

        click("Licenses");
        waitUntil("licence list", () -> texts().contains("Glide"));
        ((View) viewWithText("Glide").getParent()).performClick();
        waitForScreen(LibraryDetailFragment.class);
        viewWithText("https://github.com/bumptech/glide");
        viewWithText("Bump Technologies and Google");
    }

    @Test
    public void tabNamesAndDeepLinksSelectThePagerPositionOfTheirTab() {
        open(() -> ImprintFragment.newInstance("realization", false));
        ViewPager pager = app.get().findViewById(R.id.imprintViewPager);
        // Worked case: the tab numbers present are [0, 1, 2, 4, 5], and realization is the fourth
        // entry, so its pager index is 3, not its number.
        assertEquals("realization is the 4th of [0, 1, 2, 4, 5]", 3, pager.getCurrentItem());
        assertTrue(viewWithText("Example Corp").isShown());
        // evaluateDeeplink gives the same index for the path "imprint/realization" with the same
        // list of present tabs.
        assertEquals(3, ImprintController.INSTANCE.evaluateDeeplink("imprint/realization", Arrays.asList(0, 1, 2, 4, 5)));
    }
}
