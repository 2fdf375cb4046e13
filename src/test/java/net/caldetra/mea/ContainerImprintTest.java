/*
 * Checks two pages of the container imprint screen, picked by the index passed to
 * ContainerImprintFragment.newInstance. Page 5 lists licences, and a library row there opens a
 * detail screen whose back button leads back. Page 0 shows the address.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertTrue;

import android.view.View;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.container.imprint.ContainerImprintFragment;
import net.caldetra.mea.view.fragments.imprint.libraries.detail.LibraryDetailContainerFragment;

import org.junit.Test;

/** The imprint pages of the container variant, with their own back bar. */
public class ContainerImprintTest extends AppTest {

    @Test
    public void licencePageOpensLibraryDetailWhoseBackButtonReturns() {
        start();
        ViewController.getInstance().changeFragment(ContainerImprintFragment.newInstance(5), true, false);
        waitForScreen(ContainerImprintFragment.class);
        viewWithText("Licences");
        viewWithText("This app uses the following libraries and fonts.");

        ((View) viewWithText("Gson").getParent()).performClick();
        waitForScreen(LibraryDetailContainerFragment.class);
        viewWithText("https://github.com/google/gson");
        // The back button is looked up inside containerTitlebar, so the container's own bar is the
        // one tapped.
        app.get().findViewById(R.id.containerTitlebar).findViewById(R.id.backButton).performClick();
        waitForScreen(ContainerImprintFragment.class);
    }

    @Test
    public void imprintPageShowsTheAddress() {
        start();
        ViewController.getInstance().changeFragment(ContainerImprintFragment.newInstance(0), true, false);
        waitForScreen(ContainerImprintFragment.class);
        // texts() returns each TextView's whole text, so the address has to match as one string
        // with its line break.
        assertTrue(texts().contains("Example Corp\n2 Sample Road, Sampletown"));
    }
}
