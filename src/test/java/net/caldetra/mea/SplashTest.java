/*
 * Covers the start screen and the ways into the app. These are the language choice, the start
 * picture after a pause, login with right and wrong passwords, guest entry, a restored session,
 * setup deep links and the company login page. Each test starts the app against the stub backend
 * and drives it through the login mask or ViewController. It then waits for a fragment class or a
 * text and checks the login state in UserManager. Some tests first write state the way an earlier
 * run would: stored session values in UserPreferences, or cached start pictures removed from disk.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.stub.BackendServer;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginFragment;
import net.caldetra.mea.view.fragments.globalSetup.password.setup.SetupPasswordFragment;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class SplashTest extends AppTest {

    @Test
    public void choosingALanguageShowsItsTexts() {
        start();
        viewWithText("Tap to start");
        click("DE");
        // Tapping DE swaps the on-screen texts for their German versions.
        waitUntil("German texts", () -> texts().contains("Tippen zum Starten"));
    }

    @Test
    public void pictureDownloadedWhileTheStartScreenWasPausedIsShown() {
        start(); // the language is chosen: the next start waits for the picture's download alone
        closeApp();
        // Removing the cached pictures forces the next start to download the start picture again.
        for (File picture : new File(AppSettings.rootDir, "CachedPictures").listFiles()) picture.delete();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and resuming at once makes the pause fall before the download answers, which is
        // the case being tested.
        app.pause().resume(); // before any answer came in
        waitUntil("the start screen's picture", () -> ((ImageView) app.get().findViewById(R.id.splashBackground)).getDrawable() != null);
    }

    @Test
    public void loginWithSeededUserFetchesTheConventions() {
        start();
        logIn("anna", "secret1");
        waitForScreen(ConventionOverviewFragment.class);
        // The wait is for a convention name, since the overview appears before the fetched list
        // fills it.
        waitUntil("both conventions", () -> texts().contains("Partner Summit"));
        assertTrue(UserManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        start();
        logIn("anna", "nope");
        // The error text becomes visible and the login screen stays current.
        waitUntil("error", () -> app.get().findViewById(R.id.errorText).isShown());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void skipEntersThePublicConventionAsGuest() {
        start();
        openLoginMask();
        click("Continue without login");
        waitForScreen(DashboardFragment.class);
        // Skipping leaves the user logged out while still showing the public convention on the
        // dashboard.
        assertFalse(UserManager.INSTANCE.isLoggedIn());
        viewWithText("Open Source Days");
    }

    @Test
    public void storedSessionIsRestoredAtTheNextStart() {
        start();
        // The stub's login values are stored as a previous run would have left them, so the login
        // mask goes straight on to the conventions.
        storeLogin(server.loginFor("anna"));
        openLoginMask();
        waitForScreen(ConventionOverviewFragment.class);
        assertTrue(UserManager.INSTANCE.isLoggedIn());
    }

    /** What a login of an earlier run of the app left in the preferences. */
    private void storeLogin(String[] login) {
        // Index 0 is the session identifier, 1 the refresh token and 2 the profile as JSON, which
        // Gson turns into a Profile.
        UserPreferences.INSTANCE.setSessionIdentifier(login[0]);
        UserPreferences.INSTANCE.setRefreshToken(login[1]);
        // Staying logged in is set, as a restored session expects it.
        UserPreferences.INSTANCE.setStayLogged(true);
        UserPreferences.INSTANCE.setProfile(new Gson().fromJson(login[2], Profile.class));
    }

    @Test
    public void setupLinkValidatesItsToken() throws Exception {
        start();
        String link = registerAndReadMailLink("new@example.org");
        ViewController.getInstance().deepLinkNavigation(link);
        waitForScreen(SetupPasswordFragment.class);

        // a link without its token is dropped
        ViewController.getInstance().deepLinkNavigation(BackendServer.APP_SCHEME + "://setup/register");
        // Dropping the token-less link returns to the start screen and clears the stored setup
        // deep link.
        waitForScreen(SplashScreenFragment.class);
        waitUntil("the link dropped", () -> GlobalPreferences.getInstance().getDeeplinkSetup().isEmpty());

        // A link with a token the backend does not know ends in the not-found dialog.
        ViewController.getInstance().deepLinkNavigation(BackendServer.APP_SCHEME + "://setup/register/unknown");
        waitUntil("not-found dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("This link was not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private String registerAndReadMailLink(String email) throws Exception {
        // Registers straight against the stub over HTTP with a form-encoded email. The link comes
        // from the last mail the stub recorded.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/user/register").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("email=" + email).getBytes());
        assertEquals(200, c.getResponseCode());
        return server.mails().get(server.mails().size() - 1).get("link").getAsString();
    }

    @Test
    public void samlProviderOpensItsLoginPage() {
        start();
        openLoginMask();
        click("Company login");
        waitForScreen(WebViewFragment.class);
        // The WebView is the fragment's root view, and its last loaded URL is the stub's
        // authentication request page.
        assertEquals(server.baseUrl() + "/authenticate/request/1/android", shadowOf((WebView) screen().requireView()).getLastLoadedUrl());
    }
}
