/*
 * Drives the app under Robolectric against the backend replacement and checks jobs whose outcome
 * lands in the server's stored state or the app's local data. The jobs are finishing a
 * registration from the mailed link, saving the profile, tags and privacy, keeping tags when
 * persons are downloaded again, caching a served document and tapping the full-screen ad. Each
 * test starts through AppTest's launch and login helpers and acts on real views found by their
 * shown text or label. It then polls with waitUntil until the server's records, mails or ad
 * trackings, or the preferences and database, reflect the action. The input helpers walk the decor
 * view on every call, so what they find depends on what is shown at that moment.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.dataStructures.DynamicProfileData;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.stub.BackendServer;
import net.caldetra.mea.stub.CoreRoutes;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;
import net.caldetra.mea.view.fragments.CachedPdfFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.documents.DocumentsFragment;
import net.caldetra.mea.view.fragments.globalSetup.password.setup.SetupPasswordFragment;
import net.caldetra.mea.view.fragments.globalSetup.registration.RegisterFragment;
import net.caldetra.mea.view.fragments.profile.overview.ProfileOverviewFragment;
import net.caldetra.mea.view.fragments.profile.privacy.PrivacyFragment;
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment;
import net.caldetra.mea.view.fragments.profile.tags.TagsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs that rest on the backend replacement and its seed: setup mail, profile saves, files, the ad. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackendJobsTest extends AppTest {

    /**
     * Runs after AppTest's server reset and clears the shared profile-field singleton, so fields
     * built in one test do not carry into the next one's forms.
     */
    @Before
    public void freshProfileData() {
        DynamicProfileData.INSTANCE.resetDynamicProfileData();
    }

    private View decor() {
        return app.get().getWindow().getDecorView();
    }

    /** The shown labelled inputs, in their order on the screen. */
    private static List<MeaLabeledEditTextView> inputs(View view, List<MeaLabeledEditTextView> found) {
        // Depth-first walk that appends into the passed list, so the order is the view tree's
        // order; the ViewGroup branch runs whether or not the view was added, so inputs nested
        // under a hidden or added view are still visited.
        if (view instanceof MeaLabeledEditTextView && view.isShown()) found.add((MeaLabeledEditTextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) inputs(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * The labels in screen order serve both as the wait condition for a form and as the exact
     * field list the tests compare.
     */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (MeaLabeledEditTextView input : inputs(decor(), new ArrayList<>())) labels.add(input.getLabelText());
        return labels;
    }

    /** The text field of the n-th shown input whose label starts with the text. */
    private EditText input(String label, int n) {
        for (MeaLabeledEditTextView input : inputs(decor(), new ArrayList<>())) {
            // n counts down only on a matching label, because the && short-circuits;
            // input("Login", 1) skips the first "Login*" field (n drops from 1 to 0) and returns
            // the second (0 == 0).
            if (input.getLabelText().startsWith(label) && n-- == 0) return input.getInput();
        }
        // Listing the shown labels in the message shows what the screen offered when the lookup
        // fails.
        throw new AssertionError("no input " + label + " in " + labels());
    }

    private void open(androidx.fragment.app.Fragment fragment) {
        ViewController.getInstance().changeFragment(fragment, true, true);
        // Waits on the fragment's class, so any shown fragment of that type ends the wait, not
        // only this instance.
        waitForScreen(fragment.getClass());
    }

    /** Taps the overview button that shows the text. */
    private void clickButton(String text) {
        ((View) viewWithText(text).getParent()).performClick();
        idle();
    }

    @Test
    public void newUserFinishesTheSetupFromTheMailLinkAndCanLogIn() throws Exception {
        start();
        openLoginMask();
        click("Register");
        waitForScreen(RegisterFragment.class);
        ((EditText) app.get().findViewById(R.id.emailInput)).setText("neu@example.org");
        app.get().findViewById(R.id.termsCheckbox).performClick();
        app.get().findViewById(R.id.policyCheckbox).performClick();
        app.get().findViewById(R.id.registerButton).performClick();
        // The registration is checked only through the mail the server records; once the first one
        // arrives, its link is handed to the activity as a VIEW intent.
        waitUntil("the mail", () -> !server.mails().isEmpty());

        // the user opens the link of the mail
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.mails().get(0).get("link").getAsString())));
        waitForScreen(SetupPasswordFragment.class);
        ((MeaLabeledEditTextView) app.get().findViewById(R.id.passwordInput)).getInput().setText("Sommer2027");
        ((MeaLabeledEditTextView) app.get().findViewById(R.id.passwordConfirmInput)).getInput().setText("Sommer2027");
        click("Next");
        waitForScreen(ProfileFragment.class);
        waitUntil("the profile form", () -> labels().contains("About me"));
        // The setup form has two Login fields: the first takes the chosen login name, and the
        // second holds the registered mail, as the next assertion shows.
        assertEquals(List.of("Login*", "Login*", "First name*", "Title", "Last name*", "Country", "Company", "About me"), labels());
        assertEquals("the registered mail, locked", "neu@example.org", input("Login", 1).getText().toString());
        input("Login", 0).setText("nora");
        input("First name", 0).setText("Nora");
        input("Last name", 0).setText("Neumann");
        screenshot(app.get(), "backend-setup-profile");
        click("Save");

        // The save runs asynchronously, so the test polls until the user exists on the server and
        // its needGlobalSetup flag is false; only then are the stored password, name and mail
        // read.
        waitUntil("set up", () -> server.user("nora") != null && !server.user("nora").get("needGlobalSetup").getAsBoolean());
        JsonObject user = server.user("nora");
        assertEquals("Sommer2027", user.get("password").getAsString());
        assertEquals("Nora", user.get("firstName").getAsString());
        assertEquals("neu@example.org", user.get("personEmail").getAsString());
        waitForScreen(DashboardFragment.class);
        // Logging in with the new password proves the account works; logInWithApi itself asserts
        // the logged-in state.
        logInWithApi("nora", "Sommer2027", false);
    }

    /** Anna edits her profile and saves it after her session expired. */
    private void saveAfterSessionExpired(boolean stayLogged) {
        start();
        logInWithApi("anna", "secret1", stayLogged);
        open(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalProfile.ordinal()));
        waitUntil("the profile form", () -> labels().contains("About me"));
        input("First name", 0).setText("Annika");
        // Both the session and the refresh tokens are invalidated before the tap, so neither the
        // save nor a session recovery can succeed; the two tests below tell the stayLogged cases
        // apart by the login state afterwards.
        server.expireSessions();
        server.revokeRefreshTokens();
        click("Save");
        waitUntil("the error", () -> texts().contains("Saving is not possible right now."));
        // The server still holds the old first name, so the failed save changed nothing.
        assertEquals("Anna", server.user("anna").get("firstName").getAsString());
    }

    @Test
    public void aSaveWithoutSessionRecoveryShowsItsError() {
        saveAfterSessionExpired(false);
        // Without stay-logged the failed save leaves the user logged in.
        assertTrue(UserManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void aSaveWhoseSessionRecoveryFailsShowsItsErrorAndLogsOut() {
        saveAfterSessionExpired(true);
        // With stay-logged the recovery is tried, fails, and the user ends up logged out.
        assertFalse(UserManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void profileFormsShowTheSeededFields() throws Exception {
        start();
        logInWithApi("anna", "secret1", false);
        open(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalProfile.ordinal()));
        waitUntil("the profile form", () -> labels().contains("About me"));
        // Unlike the setup form, the global profile of an existing user shows a single Login
        // field, holding the mail.
        assertEquals(List.of("Login*", "First name*", "Title", "Last name*", "Country", "Company", "About me"), labels());
        assertEquals("anna@example.org", input("Login", 0).getText().toString());
        assertEquals("Anna", input("First name", 0).getText().toString());
        screenshot(app.get(), "backend-profile-fields");

        // Cleared again before the convention profile so the global profile's fields do not feed
        // its form.
        DynamicProfileData.INSTANCE.resetDynamicProfileData();
        open(new ConventionOverviewFragment());
        waitUntil("the conventions", () -> texts().contains("Open Source Days"));
        click("Open Source Days");
        waitForScreen(DashboardFragment.class);
        // The convention form is opened only once the stored version for convention "1" is no
        // longer -1.
        waitUntil("the convention's data", () -> GlobalPreferences.getInstance().getVersionOffline("1") != -1);
        open(ProfileFragment.newInstance(ProfileFragment.ProfileType.ConventionProfile.ordinal()));
        waitUntil("the convention's form", () -> labels().contains("Topics"));
        assertEquals(List.of("First name*", "Last name*", "E-mail", "Company", "Topics"), labels());
    }

    /** Anna logs in from the start and enters the Partner Summit (matchmaking) with its data. */
    private void enterSummit() {
        enterAsAnna("Partner Summit", true);
        // The tag and privacy screens are opened only after the persons version for convention "2"
        // is set and matchmaking is enabled.
        waitUntil("the convention's data", () -> GlobalPreferences.getInstance().getVersionPersons("2") != -1
                && GlobalPreferences.getInstance().getMatchmakingEnabled());
    }

    private static JsonObject part(String convention) {
        // Reads anna's stored profile for the given convention straight from the server's user
        // record.
        return server.user("anna").getAsJsonObject("conventionProfiles").getAsJsonObject(convention);
    }

    /** Adds an own tag on the matchmaking screen of the profile and saves. */
    private void saveOwnTag(String tag) {
        open(ProfileOverviewFragment.newInstance());
        clickButton("Matchmaking");
        waitForScreen(TagsFragment.class);
        // The last child of the offered-tags layout is taken as the field for a new tag; the Done
        // action turns the typed text into a tag before Save.
        FlowLayout offered = app.get().findViewById(R.id.offerTagsLayout);
        EditText newTag = (EditText) offered.getChildAt(offered.getChildCount() - 1);
        newTag.setText(tag);
        newTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        click("Save");
        // hasTags is expected on the server's profile part only after the save, so its presence
        // ends the wait.
        waitUntil("the tags saved", () -> part("2").has("hasTags"));
    }

    @Test
    public void savingTagsOrPrivacyKeepsWhatTheSaveDidNotChange() {
        enterSummit();
        saveOwnTag("Kotlin");
        // The tag save sent only own tags, so chat, visible and the seeded searchTags keep their
        // values.
        assertEquals("yes", part("2").get("chat").getAsString());
        assertEquals("yes", part("2").get("visible").getAsString());
        assertEquals("[\"Robotics\",\"Cloud\"]", part("2").get("searchTags").toString());

        open(ProfileOverviewFragment.newInstance());
        clickButton("Privacy");
        waitForScreen(PrivacyFragment.class);
        // Tapping the visibility text toggles it; the wait below expects visible to turn "no".
        click(app.get().getString(R.string.privacy_visible));
        click("Save");
        waitUntil("privacy saved", () -> "no".equals(part("2").get("visible").getAsString()));
        // The privacy save in turn keeps the hasTags written by the earlier tag save.
        assertEquals("[\"Kotlin\"]", part("2").get("hasTags").toString());
        assertEquals("yes", part("2").get("chat").getAsString());
    }

    private static List<String> storedTags(String type) {
        List<String> names = new ArrayList<>();
        // Queries the local greenDAO tags of person p-anna with the given type, in the order the
        // query returns them.
        for (Tag tag : DatabaseController.getDaoSession().getTagDao().queryBuilder()
                .where(TagDao.Properties.Person_id.eq("p-anna"), TagDao.Properties.Type.eq(type)).list()) {
            names.add(tag.getName());
        }
        return names;
    }

    @Test
    public void savedTagsStayWhenThePersonsAreDownloadedAgain() {
        enterSummit();
        saveOwnTag("Kotlin");
        // The old persons version is kept so the wait detects a new download by any change of it.
        int version = GlobalPreferences.getInstance().getVersionPersons("2");

        // Entering the convention again downloads its persons again, which replaces the local
        // person data the tags are stored with.
        EnterConventionHelper.INSTANCE.enterConvention();
        waitUntil("the persons again", () -> GlobalPreferences.getInstance().getVersionPersons("2") != version);
        // The saved own tag and the seeded search tags survive in the database after the download.
        assertEquals(List.of("Kotlin"), storedTags("ownTag"));
        assertEquals(List.of("Robotics", "Cloud"), storedTags("searchTag"));
    }

    @Test
    public void aSeededDocumentIsFetchedFromTheBackend() throws Exception {
        openAsGuest("Documents");
        waitForScreen(DocumentsFragment.class);
        waitUntil("documents", () -> texts().contains("Badge rules"));
        ((View) viewWithText("Badge rules").getParent()).performClick();
        waitForScreen(CachedPdfFragment.class);

        // The document is expected in the app's cache directory at documents/203.pdf.
        File cached = new File(app.get().getCacheDir(), "documents/203.pdf");
        waitUntil("the file", cached::exists);
        try (InputStream served = BackendServer.class.getResourceAsStream("files/badge.pdf")) {
            // Compares the cached bytes with the resource the backend replacement serves, so a
            // partial or altered download fails.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(cached.toPath()));
        }
        // The document's title is still shown on the PDF screen.
        viewWithText("Badge rules");
        // the platform's PDF renderer has no native part under Robolectric: the page is not drawn here
        waitUntil("the renderer", () -> !texts().contains(app.get().getString(R.string.pdf_loading)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu closes
        screenshot(app.get(), "backend-document");
    }

    private DialogFragment ad() {
        // The ad is found by its fragment tag, "fullScreenAds"; null means it is not shown yet.
        return (DialogFragment) app.get().getSupportFragmentManager().findFragmentByTag("fullScreenAds");
    }

    @Test
    public void theAdShowsItsPictureAndItsTapOpensTheLinkedScreen() throws Exception {
        enterSummit();
        waitUntil("the ad's picture", () -> ad() != null && ad().getView() != null
                && ((ImageView) ad().requireView().findViewById(R.id.adImage)).getDrawable() != null);
        // the served picture (Glide may have it in its memory from an earlier test)
        Bitmap picture = ((BitmapDrawable) ((ImageView) ad().requireView().findViewById(R.id.adImage)).getDrawable()).getBitmap();
        // Checks the pixel at (10, 10) of the drawn bitmap against a fixed ARGB value.
        assertEquals(0xFF6A1B9A, picture.getPixel(10, 10));
        // The ad is a dialog with its own window, which is not part of the activity's decor view,
        // so it is drawn here rather than through screenshot().
        View root = ad().requireDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/screens", "backend-ad.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Tapping the ad picture opens the profile overview and makes the app send a tracking
        // call; the first recorded tracking must carry "on_ad" under ad_fullscreen_click.
        ad().requireView().findViewById(R.id.adImage).performClick();
        waitForScreen(ProfileOverviewFragment.class);
        waitUntil("the tracking", () -> !CoreRoutes.of(server).adTrackings().isEmpty());
        assertEquals("on_ad", CoreRoutes.of(server).adTrackings().get(0).get("ad_fullscreen_click").getAsString());
    }
}
