package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController;
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class ProfileTest extends AppTest {

    /** Launches the app and logs the seeded user in. */
    private void launchLoggedIn() {
        launch();
        AtomicReference<Object> done = new AtomicReference<>();
        LoginController.INSTANCE.login("anna", "secret1", false, () -> {
            done.set("ok");
            return kotlin.Unit.INSTANCE;
        }, (code, error, handled) -> {
            done.set(code);
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("login", () -> done.get() != null);
        assertTrue(UserManager.INSTANCE.isLoggedIn());
    }

    /** A profile field of a convention (0: the global profile), as the config download stores it. */
    private static void field(long id, long convention, String type, String name, String personKey, boolean system, boolean required) {
        DatabaseController.getDaoSession().getMetaFieldsDao().insertOrReplace(new MetaFields(id, convention, type, name, personKey,
                null, null, "public", (int) id, required, false, system, true));
    }

    /** The labelled input whose label starts with the text. */
    private MeaLabeledEditTextView input(String label) {
        return find(app.get().getWindow().getDecorView(), label);
    }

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
        field(1, 0, "text", "First name", "person_firstname", true, true);
        field(2, 0, "text", "Title", "person_title", true, false);
        field(3, 0, "text", "Company", "", false, false);
        ViewController.getInstance().changeFragment(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalProfile.ordinal()), true, true);
        waitUntil("profile form", () -> input("Company") != null);

        assertEquals("Anna", input("First name").getInput().getText().toString());
        assertEquals("no title shows empty", "", input("Title").getInput().getText().toString());
        input("First name").getInput().setText("Annika");
        input("Company").getInput().setText("Acme");
        click("GENERAL_BTN_SAVE");

        waitUntil("saved", () -> "Annika".equals(server.user("anna").get("firstName").getAsString()));
        assertEquals("Acme", metaValue(server.user("anna"), 3));
        waitUntil("stored", () -> "Annika".equals(UserPreferences.INSTANCE.getProfile().getFirstName()));
        PersonMetaFields stored = DatabaseController.getDaoSession().getPersonMetaFieldsDao().queryBuilder().list().get(0);
        assertEquals("Acme", stored.getDataValue());
    }
}
