/*
 * Exercises profile editing against the stub backend, checking results both at the backend's JSON
 * copy of the user and in the device's own stores. A fresh backend is started on the same port
 * before each test. Most tests then log Anna in and seed greenDao meta-field rows before opening
 * the screen that uses them. Screens are opened through ViewController. Inputs are located by
 * walking the window for a MeaLabeledEditTextView whose label starts with a given text. Backend
 * state is read through server.user, and local state through UserPreferences, MetaQueries and the
 * DAO session.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.dataStructures.DynamicProfileData;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.database.customQueries.MetaQueries;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.stub.BackendServer;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.profile.badge.BadgeFragment;
import net.caldetra.mea.view.fragments.profile.credentials.CredentialsFragment;
import net.caldetra.mea.view.fragments.profile.description.ProfileDescriptionFragment;
import net.caldetra.mea.view.fragments.profile.overview.ProfileOverviewFragment;
import net.caldetra.mea.view.fragments.profile.privacy.PrivacyFragment;
import net.caldetra.mea.view.fragments.profile.tags.TagsFragment;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.wasabeef.richeditor.RichEditor;

import java.util.concurrent.atomic.AtomicReference;

public class ProfileTest extends AppTest {

    /** Each test starts from the seeded backend state (on the port that the app was given). */
    @Before
    public void freshBackend() throws Exception {
        // The port is read before closing, because the app was configured with this address and
        // the replacement must listen on the same port.
        int port = java.net.URI.create(server.baseUrl()).getPort();
        // Closing first frees the port for the new server; starting a second one on an occupied
        // port would fail.
        server.close();
        server = BackendServer.start(port);
    }

    /** Launches the app and logs the seeded user in. */
    private void launchLoggedIn() {
        // Clears profile data held in the singleton by an earlier test.
        DynamicProfileData.INSTANCE.resetDynamicProfileData();
        start();
        logInWithApi("anna", "secret1", false);
    }

    /** A profile field of a convention (0: the global profile), as the config download stores it. */
    private static void field(long id, long convention, String type, String name, String personKey, boolean system, boolean required) {
        // insertOrReplace overwrites any row with the same id, so seeding a field that already
        // exists does not fail.
        DatabaseController.getDaoSession().getMetaFieldsDao().insertOrReplace(new MetaFields(id, convention, type, name, personKey,
                null, null, "public", (int) id, required, false, system, true));
    }

    /** The labelled input whose label starts with the text. */
    private MeaLabeledEditTextView input(String label) {
        // Returns null while the form has not yet built the input, which the waitUntil checks
        // depend on.
        return find(app.get().getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search, first match in child order wins. Because the label is matched by prefix,
     * a label that begins another label's text could match the wrong field.
     */
    private static MeaLabeledEditTextView find(View view, String label) {
        if (view instanceof MeaLabeledEditTextView && ((MeaLabeledEditTextView) view).getLabelText().startsWith(label)) {
            return (MeaLabeledEditTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MeaLabeledEditTextView found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the dataVal of the first meta entry with the field id. It returns null when the user
     * has no meta array, the field is absent, or the entry has no dataVal.
     */
    private static String metaValue(JsonObject user, long fieldId) {
        if (!user.has("meta")) return null;
        for (JsonElement e : user.getAsJsonArray("meta")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("fieldId").getAsLong() == fieldId) return m.has("dataVal") ? m.get("dataVal").getAsString() : null;
        }
        return null;
    }

    @Test
    public void editedProfileIsSavedAtTheBackendAndKeptOnTheDevice() {
        launchLoggedIn();
        // Fields are seeded after login and before the form opens, so the form is built with them:
        // id 1 and 2 are system fields tied to person keys, and id 3 is a free field with an empty
        // key.
        field(1, 0, "text", "First name", "person_firstname", true, true);
        field(2, 0, "text", "Title", "person_title", true, false);
        field(3, 0, "text", "Company", "", false, false);
        ViewController.getInstance().changeFragment(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalProfile.ordinal()), true, true);
        waitUntil("profile form", () -> input("Company") != null);

        // The first name comes from the seeded backend user, and an absent title shows as an empty
        // input.
        assertEquals("Anna", input("First name").getInput().getText().toString());
        assertEquals("no title shows empty", "", input("Title").getInput().getText().toString());
        input("First name").getInput().setText("Annika");
        input("Company").getInput().setText("Acme");
        click("Save");

        // Checks the backend first. It then waits for the local copy, since the device store is
        // updated separately from the request.
        waitUntil("saved", () -> "Annika".equals(server.user("anna").get("firstName").getAsString()));
        assertEquals("Acme", metaValue(server.user("anna"), 3));
        waitUntil("stored", () -> "Annika".equals(UserPreferences.INSTANCE.getProfile().getFirstName()));
        // The free field is stored per person and field id, here person "p-anna" and field 3.
        assertEquals("Acme", MetaQueries.getInstance().getPersonMetaField("p-anna", 3).getDataValue());
    }

    /** Enters convention 1 as the app does after fetching the conventions. */
    private void enterConvention() {
        // The callback may run on another thread; the reference holds the result, and non-null
        // marks completion. The lambda returns Unit because fetchConventions takes a Kotlin
        // function.
        AtomicReference<Object> fetched = new AtomicReference<>();
        ConventionController.INSTANCE.fetchConventions(list -> {
            fetched.set(list);
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("conventions", () -> fetched.get() != null);
        // The current convention must be set before enterConvention, which acts on it.
        ConventionController.INSTANCE.setCurrentConvention(1L);
        EnterConventionHelper.INSTANCE.enterConvention();
    }

    private static JsonObject conventionPart(String convention) {
        JsonObject user = server.user("anna");
        // Returns null when the user has no conventionProfiles, as in a user who has never entered
        // a convention.
        return user.has("conventionProfiles") ? user.getAsJsonObject("conventionProfiles").getAsJsonObject(convention) : null;
    }

    private void open(Fragment fragment) {
        ViewController.getInstance().changeFragment(fragment, true, true);
        // Waits for the class of the fragment just opened rather than a fixed screen, so one
        // helper serves every screen.
        waitForScreen(fragment.getClass());
    }

    @Test
    public void dropdownChoiceIsSavedAsOptionIds() throws Exception {
        launchLoggedIn();
        // A radio field with options 1 and 2, stored as "[1,2]"; the option rows name them Austria
        // and Germany.
        DatabaseController.getDaoSession().getMetaFieldsDao().insertOrReplace(new MetaFields(5L, 0L, "radio", "Country", "",
                null, "[1,2]", "public", 5, false, false, false, true));
        DatabaseController.getDaoSession().getMetaFieldOptionsDao().insertOrReplace(new MetaFieldOptions(1L, 5L, 0L, "Austria", 1));
        DatabaseController.getDaoSession().getMetaFieldOptionsDao().insertOrReplace(new MetaFieldOptions(2L, 5L, 0L, "Germany", 2));
        // the stored choice also names an option (9) that the device no longer has
        DatabaseController.getDaoSession().getPersonMetaFieldsDao().insert(new PersonMetaFields(null, "p-anna", 0L, 5L, "[1,9]"));
        open(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalProfile.ordinal()));
        waitUntil("profile form", () -> input("Country") != null);
        // Only option 1 of the stored "[1,9]" is known, so the input shows Austria alone.
        assertEquals("Austria", input("Country").getInput().getText().toString());

        input("Country").getInput().performClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the dialog's list with id 2 selects Germany.
        dialog.getListView().performItemClick(null, 1, 2);
        idle();
        assertEquals("Germany", input("Country").getInput().getText().toString());
        click("Save");

        waitUntil("saved", () -> server.user("anna").has("meta"));
        // The backend receives the choice as an array of id strings, so choosing Germany sends
        // ["2"].
        assertEquals("[\"2\"]", server.user("anna").getAsJsonArray("meta").get(0).getAsJsonObject().get("optionsList").toString());
        // First waits until the seeded "[1,9]" has been replaced. The stored value is then a JSON
        // array of numbers, "[2]", without quotes and without the unknown 9.
        waitUntil("stored", () -> !"[1,9]".equals(MetaQueries.getInstance().getPersonMetaField("p-anna", 5).getDataValue()));
        assertEquals("[2]", MetaQueries.getInstance().getPersonMetaField("p-anna", 5).getDataValue());
    }

    @Test
    public void conventionOnboardingSavesThePrivacyChoicesAndOpensTheDashboard() {
        // Without a profile for convention 1, entering it starts onboarding at the privacy screen.
        server.user("anna").remove("conventionProfiles");
        launchLoggedIn();
        enterConvention();
        waitForScreen(PrivacyFragment.class);

        // Clicking the visibility choice once leads to "no" at the backend and on the device.
        click(app.get().getString(R.string.privacy_visible));
        click("Next");
        waitForScreen(ProfileFragment.class);
        click("Save");

        waitForScreen(DashboardFragment.class);
        assertEquals("no", conventionPart("1").get("visible").getAsString());
        assertEquals("no", UserPreferences.INSTANCE.getProfile().getUserProfile().getVisible());
        // set up now: entering again goes straight to the dashboard
        open(ProfileOverviewFragment.newInstance());
        EnterConventionHelper.INSTANCE.enterConvention();
        waitForScreen(DashboardFragment.class);
    }

    @Test
    public void overviewOpensPrivacyWhoseChoicesAreSaved() {
        launchLoggedIn();
        ConventionController.INSTANCE.setCurrentConvention(1L);
        open(ProfileOverviewFragment.newInstance());
        // The overview shows the seeded user's name and the ticket entry.
        viewWithText("Anna Berg");
        viewWithText("Show my ticket");

        clickButton("Privacy");
        waitForScreen(PrivacyFragment.class);
        click(app.get().getString(R.string.privacy_visible));
        click("Save");

        waitForScreen(ProfileOverviewFragment.class);
        assertEquals("no", conventionPart("1").get("visible").getAsString());
        // Chat was not touched and stays "yes", so only the clicked choice changed.
        assertEquals("yes", conventionPart("1").get("chat").getAsString());
    }

    @Test
    public void ownTagsAreSavedForTheConvention() {
        launchLoggedIn();
        // The matchmaking flag for convention 1 is set before the overview opens, since the test
        // then looks for its Matchmaking entry.
        GlobalPreferences.getInstance().putConventionFlag("1", "matchmakingEnabled", true);
        ConventionController.INSTANCE.setCurrentConvention(1L);
        open(ProfileOverviewFragment.newInstance());
        clickButton("Matchmaking");
        waitForScreen(TagsFragment.class);

        FlowLayout offered = app.get().findViewById(R.id.offerTagsLayout);
        // The last child of the offered-tags layout is the EditText for a new tag; the done action
        // turns its text into a tag.
        EditText newTag = (EditText) offered.getChildAt(offered.getChildCount() - 1);
        newTag.setText("Kotlin");
        newTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // back warns of the unsaved tag, also after Cancel
        for (int i = 0; i < 2; i++) {
            app.get().onBackPressed();
            idle();
            androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(warning.isShowing());
            // The negative button keeps the user on the tags screen; the loop shows the warning
            // appears again on the second back press.
            warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        click("Save");

        waitUntil("tags saved", () -> conventionPart("1").has("hasTags"));
        // The backend holds the tags as a string array. One Tag row exists locally afterwards.
        assertEquals("[\"Kotlin\"]", conventionPart("1").get("hasTags").toString());
        assertEquals(1, DatabaseController.getDaoSession().getTagDao().loadAll().size());
    }

    @Test
    public void textBlockWrittenInTheEditorIsSavedWithTheProfile() {
        launchLoggedIn();
        field(4, 0, "textblock", "About me", "", false, false);
        open(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalProfile.ordinal()));
        waitUntil("profile form", () -> input("About me") != null);

        // Tapping the text-block input opens ProfileDescriptionFragment. The HTML set in the
        // RichEditor there comes back to the form on back.
        input("About me").getInput().performClick();
        waitForScreen(ProfileDescriptionFragment.class);
        ((RichEditor) app.get().findViewById(R.id.richDescription)).setHtml("<b>Hello</b>");
        app.get().onBackPressed();
        waitForScreen(ProfileFragment.class);
        // The form is rebuilt after returning, so the input is awaited again before saving.
        waitUntil("profile form", () -> input("About me") != null);
        click("Save");

        // The HTML is sent unchanged as the field's dataVal.
        waitUntil("saved", () -> "<b>Hello</b>".equals(metaValue(server.user("anna"), 4)));
    }

    @Test
    public void accountDataChangesOnlyWithTheCurrentPassword() {
        launchLoggedIn();
        open(CredentialsFragment.newInstance());
        input(app.get().getString(R.string.credentials_email)).getInput().setText("anna@berg.example");
        // With a wrong current password, saving shows the generic error and deleting shows the
        // credentials error. The user stays logged in after both.
        input(app.get().getString(R.string.credentials_current_password)).getInput().setText("wrong");
        click("Save");
        waitUntil("refused", () -> findText("Something went wrong. Please try again."));

        click("Delete");
        waitUntil("delete refused", () -> findText("User name or password is wrong."));
        assertTrue(UserManager.INSTANCE.isLoggedIn());

        // With the right password the new email reaches the backend and then the stored profile.
        input(app.get().getString(R.string.credentials_current_password)).getInput().setText("secret1");
        click("Save");
        waitUntil("changed", () -> "anna@berg.example".equals(server.user("anna").get("email").getAsString()));
        waitUntil("stored", () -> "anna@berg.example".equals(UserPreferences.INSTANCE.getProfile().getEmail()));
    }

    @Test
    public void badgeShowsMemberCodeAndOverviewLogsOut() {
        launchLoggedIn();
        GlobalPreferences.getInstance().putConventionFlag("1", "qrCodeMemberEnabled", true);
        ConventionController.INSTANCE.setCurrentConvention(1L);
        ContentResolver settings = app.get().getContentResolver();
        // Automatic brightness mode and a level of 100 are set beforehand so that restoring them
        // afterwards can be checked.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        open(ProfileOverviewFragment.newInstance());
        clickButton("Show my QR code");
        waitForScreen(BadgeFragment.class);
        viewWithText("m-1001");
        assertTrue(((ImageView) app.get().findViewById(R.id.qrImage)).getDrawable() != null);
        // The badge screen raises the screen brightness to the full 255.
        assertEquals(255, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, 0));
        app.pause().stop().restart().resume(); // the app in the background and back

        app.get().onBackPressed();
        waitForScreen(ProfileOverviewFragment.class);
        // After leaving the badge, both the level of 100 and the automatic mode are back.
        assertEquals("the user's brightness again", 100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        click("Log out");
        waitUntil("logged out", () -> !UserManager.INSTANCE.isLoggedIn());
    }

    /** Taps the overview button that shows the text. */
    private void clickButton(String text) {
        ((View) viewWithText(text).getParent()).performClick();
        idle();
    }

    private boolean findText(String text) {
        // An exact match against the texts currently on screen, not a prefix match.
        return texts().contains(text);
    }
}
