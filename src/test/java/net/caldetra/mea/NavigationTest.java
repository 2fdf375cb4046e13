/*
 * Follows back, close, save, log out and title-bar paths from the app's start. Each one must end
 * on the named screen with only one screen left in the main view. screens() counts the fragments
 * in R.id.mainView, so a value above 1 shows an old screen left under the new one. Helpers log in
 * and wait for the convention's menu, tap the title bar's left button, and type into the app's
 * labelled inputs with the activity's focus set. They also open the account screen through the
 * profile. The logout test checks the backend afterwards with a raw HTTP call. Native graphics
 * mode makes Robolectric draw views for real.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.customViews.LoadingOverlay;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.exhibitors.detail.ExhibitorDetailFragment;
import net.caldetra.mea.view.fragments.exhibitors.filter.ExhibitorsFilterFragment;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.geofencing.acceptance.AcceptanceFragment;
import net.caldetra.mea.view.fragments.imprint.parent.ImprintFragment;
import net.caldetra.mea.view.fragments.profile.credentials.CredentialsFragment;
import net.caldetra.mea.view.fragments.profile.overview.ProfileOverviewFragment;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;
import net.caldetra.mea.view.fragments.twoFactor.Setup2FAFragment;
import net.caldetra.mea.view.fragments.twoFactor.code.Setup2FACodeFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;

/** Back, close, log out and the title bar: each path, from the app's start, ends on the screen it names. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest extends AppTest {

    /** Anna logs in through the login mask and enters the convention from the list. */
    private void enterLoggedIn(String convention) {
        enterAsAnna(convention, true);
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        // The menu is stored per convention under "conv.<id>.menu". A non-empty value means the
        // convention's data has arrived.
        waitUntil("the convention's menu", () -> !preferences.getString("conv." + preferences.getCurrentConventionString() + ".menu").isEmpty());
    }

    private boolean shown(int titlebarView) {
        return app.get().findViewById(titlebarView).isShown();
    }

    /** The screens in the main view: one, unless a screen is left over under another. */
    private long screens() {
        // Counts fragments whose container is the main view. Overlays in other containers are not
        // counted.
        return app.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.mainView).count();
    }

    private void tapTitlebarLeft() {
        app.get().findViewById(R.id.leftMultiPurposeButton).performClick();
        // idle lets the navigation started by the tap finish before the caller waits or asserts.
        idle();
    }

    private void type(int id, String text) {
        // The labelled view exposes its inner EditText as the public field input. The text goes
        // there.
        EditText input = ((MeaLabeledEditTextView) app.get().findViewById(id)).input;
        input.requestFocus();
        // Robolectric's shadow records this field as the activity's focused view, so code that
        // asks the activity for its focus finds the field.
        shadowOf(app.get()).setCurrentFocus(input);
        input.setText(text);
        idle();
    }

    private void openAccount() {
        openFromMenu("My profile");
        waitForScreen(ProfileOverviewFragment.class);
        ((View) viewWithText("Account").getParent()).performClick();
        waitForScreen(CredentialsFragment.class);
    }

    @Test
    public void savedAccountGoesBackToTheProfileOverview() throws Exception {
        enterLoggedIn("Open Source Days");
        openAccount();
        picture("nav-back");
        // Only the current password is entered. Saving must return to the profile overview, leave
        // one screen and keep the user logged in.
        type(R.id.currentPasswordInput, "secret1");
        click("Save");
        waitForScreen(ProfileOverviewFragment.class);
        assertEquals(1, screens());
        assertTrue(UserManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void testDriveCloseGoesBackToTheDashboard() throws Exception {
        enterLoggedIn("Partner Summit");
        picture("nav-menu");
        openFromMenu("Test drive");
        waitForScreen(AcceptanceFragment.class);
        // Closing from the title bar's left button must go back to the dashboard, not to the menu
        // entry's previous screen.
        picture("nav-close");
        tapTitlebarLeft();
        waitForScreen(DashboardFragment.class);
        assertEquals(1, screens());
    }

    @Test
    public void twoFactorCloseAfterTheCodeScreensBackReturnsToTheAccount() {
        // Two-factor login is switched on globally and the user gets a mobile number before
        // logging in, so the account screen offers the setup.
        server.edit(seed -> seed.getAsJsonObject("global").addProperty("twoFactorAuthEnabled", true));
        server.user("anna").addProperty("mobile", "+49 30 7654321");
        enterLoggedIn("Open Source Days");
        openAccount();
        // The button's label is read from the string resource rather than written as a literal.
        click(app.get().getString(R.string.credentials_two_factor));
        waitForScreen(Setup2FAFragment.class);
        type(R.id.phoneNumber, "+49 30 1234567");
        click("Next");
        waitForScreen(Setup2FACodeFragment.class);

        // From the code screen, the left button first goes back to the number screen. On that
        // screen the same button closes the flow and returns to the account.
        tapTitlebarLeft(); // back to the number
        waitForScreen(Setup2FAFragment.class);
        tapTitlebarLeft(); // close
        waitForScreen(CredentialsFragment.class);
        assertEquals(1, screens());
    }

    @Test
    public void logOutEndsOnTheStartScreenAndEndsTheSessionAtTheBackend() throws Exception {
        enterLoggedIn("Open Source Days");
        // The session id is kept so the backend can be asked about it after the logout.
        String session = UserPreferences.INSTANCE.getSessionIdentifier();
        openFromMenu("My profile");
        waitForScreen(ProfileOverviewFragment.class);
        click("Log out");
        waitForScreen(SplashScreenFragment.class);
        // The overlay is searched from the decor view because it is not inside the main view.
        waitUntil("the loading overlay goes", () -> !overlay(app.get().getWindow().getDecorView()).isShown());
        assertFalse(UserManager.INSTANCE.isLoggedIn());
        // Waiting for zero requests in flight keeps the raw call below from racing the logout
        // request.
        waitUntil("the logout at the backend", () -> server.log().contains("POST /user/logout") && server.inFlight() == 0);

        HttpURLConnection profile = (HttpURLConnection) new URL(server.baseUrl() + "/user/profile").openConnection();
        profile.setRequestProperty("X-Session-Identifier", session);
        // The old session id must now be refused at the backend with 401.
        assertEquals(401, profile.getResponseCode());
    }

    /**
     * Depth-first search of the view tree. It returns the first LoadingOverlay found, or null if
     * there is none.
     */
    private static View overlay(View view) {
        if (view instanceof LoadingOverlay) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = overlay(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void guestsProfileEntryLeadsToTheLogin() {
        openAsGuest("My profile");
        waitForScreen(SplashScreenFragment.class);
        // A guest who picks "My profile" ends on the splash screen with the login mask.
        waitUntil("the login mask", () -> texts().contains("Log in"));
    }

    @Test
    public void imprintFromTheLoginMaskShowsItsTitleAndBackButton() {
        start();
        openLoginMask();
        click("Imprint");
        waitForScreen(ImprintFragment.class);
        assertEquals("Imprint", ((TextView) app.get().findViewById(R.id.titlebarText)).getText().toString());
        assertTrue(shown(R.id.titlebarText));
        assertTrue(shown(R.id.leftMultiPurposeButton)); // back
        // Back from an imprint opened on the login mask returns to the splash screen without
        // finishing the activity.
        app.get().onBackPressed();
        waitForScreen(SplashScreenFragment.class);
        assertFalse(app.get().isFinishing());
    }

    @Test
    public void imprintFromTheMenuShowsItsTitleAndMenuButton() {
        openAsGuest("Imprint");
        waitForScreen(ImprintFragment.class);
        assertTrue(shown(R.id.titlebarText));
        assertTrue(shown(R.id.menuButton));
        app.get().onBackPressed();
        waitForScreen(DashboardFragment.class);
    }

    @Test
    public void exhibitorFilterGivesBackTheListsTitleBarAndKeepsOneFavouritesItem() throws Exception {
        openAsGuest("Exhibitors");
        waitForScreen(ExhibitorsFragment.class);
        waitUntil("exhibitors", () -> texts().contains("Cedar Print"));
        ExhibitorDao exhibitors = DatabaseController.getDaoSession().getExhibitorDao();
        // unique() returns the single row with this name. Marking it favourite before the
        // favourites list opens puts it in that list.
        Exhibitor acme = exhibitors.queryBuilder().where(ExhibitorDao.Properties.Name.eq("Acme Robotics")).unique();
        acme.setFavorite(true);
        exhibitors.update(acme);

        // the list of favourites, as a link to it opens it
        ExhibitorsFragment favourites = ExhibitorsFragment.newInstance(null, null, true, true);
        // The name is set before the fragment is shown, and the title bar shows it after the
        // filter.
        favourites.setName("My exhibitors");
        ViewController.getInstance().changeFragment(favourites, true, true);
        waitUntil("the favourites", () -> screen() == favourites && texts().contains("Acme Robotics") && !texts().contains("Cedar Print"));
        tapRow("Acme Robotics");
        waitForScreen(ExhibitorDetailFragment.class);
        app.get().onBackPressed();
        // Back from the detail must return to the same favourites instance, not a new list.
        waitUntil("back at the favourites", () -> screen() == favourites && texts().contains("Acme Robotics"));

        click("Filter");
        waitForScreen(ExhibitorsFilterFragment.class);
        picture("nav-filter");
        click("Apply");
        // After Apply, the list's own title bar must return: its name, the menu button, and
        // neither side button.
        waitUntil("the list's title bar", () -> screen() == favourites
                && "My exhibitors".contentEquals(((TextView) app.get().findViewById(R.id.titlebarText)).getText()));
        assertTrue(shown(R.id.menuButton));
        assertFalse(shown(R.id.leftMultiPurposeButton));
        assertFalse(shown(R.id.rightMultiPurposeButton));

        click("\ueb3c Favorites"); // switches the favourites off
        waitUntil("all exhibitors", () -> texts().contains("Cedar Print"));
    }

    @Test
    public void menuHighlightFollowsTheScreenShown() {
        openAsGuest("Imprint");
        waitForScreen(ImprintFragment.class);
        openFromMenu("Events");
        waitForScreen(ConventionOverviewFragment.class);
        waitUntil("the list", () -> texts().contains("Open Source Days"));
        click("Open Source Days");
        waitForScreen(DashboardFragment.class);

        // Documents is opened and left with back. The highlight must then move back to Home, not
        // stay on Documents or on the Imprint shown earlier.
        openFromMenu("Documents");
        app.get().onBackPressed();
        waitForScreen(DashboardFragment.class);
        // The menu is opened so the selection state of its items can be read.
        app.get().openMenu();
        idle();
        assertTrue(viewWithText("Home").isSelected());
        assertFalse(viewWithText("Imprint").isSelected());
        assertFalse(viewWithText("Documents").isSelected());
    }
}
