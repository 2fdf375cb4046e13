/*
 * Robolectric tests of the two-factor setup that turn on twoFactorAuthEnabled in the stub server's
 * seed, log anna in, enter a mobile number and confirm the code the app asked the server to text.
 * TwoFactorRoutes records each SMS the server would send, and the tests read that list to learn
 * the code and to count resends. openSetup, type and toCodeScreen are chained in that order by
 * most tests, and toCodeScreen counts the SMS before and after so it picks the one its own request
 * caused. The server seed and the app singletons such as UserPreferences and GlobalPreferences are
 * what the assertions inspect after each step.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.ConfigController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.stub.TwoFactorRoutes;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment;
import net.caldetra.mea.view.fragments.twoFactor.Setup2FAFragment;
import net.caldetra.mea.view.fragments.twoFactor.code.Setup2FACodeFragment;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TwoFactorTest extends AppTest {

    /**
     * Typed into the number field and also expected as the prefix, followed by a colon, of every
     * SMS the server records for this setup.
     */
    private static final String NUMBER = "+49 30 1234567";

    /** Anna logged in and the global texts loaded. */
    private void login() {
        start();
        // Set from fetchGlobalConfig's callback, so waitUntil can block until the config is in;
        // the Kotlin lambda has to return Unit.INSTANCE when written in Java.
        AtomicBoolean config = new AtomicBoolean();
        ConfigController.INSTANCE.fetchGlobalConfig(loaded -> {
            config.set(true);
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("the global texts", config::get);
        logInWithApi("anna", "secret1", true);
    }

    /** With two-factor login switched on, a user without a mobile number is led to its setup after the login. */
    private void openSetup() {
        // The flag is put into the seed before start() and the login, so the app meets it on its
        // first requests after launch.
        server.edit(seed -> seed.getAsJsonObject("global").addProperty("twoFactorAuthEnabled", true));
        start();
        logIn("anna", "secret1");
        waitForScreen(Setup2FAFragment.class);
    }

    private void type(int id, String text) {
        EditText input = ((MeaLabeledEditTextView) app.get().findViewById(id)).input;
        input.requestFocus();
        shadowOf(app.get()).setCurrentFocus(input); // Robolectric's activity does not track focus itself
        input.setText(text);
        // Lets the main looper run what setText queued, such as watchers on the field, before the
        // next step.
        idle();
    }

    private List<String> sms() {
        return TwoFactorRoutes.of(server).sentSms();
    }

    /** Enters the number and waits for the code screen; gives the code sent. */
    private String toCodeScreen() {
        // Counting first makes index sent the SMS of this request, whatever earlier steps sent:
        // with sent = 1 the test expects 2 entries and reads index 1.
        int sent = sms().size();
        type(R.id.phoneNumber, NUMBER);
        click("Next");
        waitForScreen(Setup2FACodeFragment.class);
        assertEquals(sent + 1, sms().size());
        String last = sms().get(sent);
        assertTrue(last, last.startsWith(NUMBER + ":"));
        // The last six characters of the recorded SMS are returned as the code.
        return last.substring(last.length() - 6);
    }

    @Test
    public void validNumberRequestsChallengeAndOpensCodeScreen() {
        openSetup();
        toCodeScreen();
        viewWithText("Enter the code we sent to " + NUMBER);
    }

    @Test
    public void numberIsSentAlsoWhenNoFieldHasTheFocus() {
        openSetup();
        ((MeaLabeledEditTextView) app.get().findViewById(R.id.phoneNumber)).input.setText(NUMBER);
        click("Next");
        waitForScreen(Setup2FACodeFragment.class);
    }

    @Test
    public void backLeadsToTheOverviewAlsoAfterThePauseOfTheApp() {
        openSetup();
        // Pausing and resuming the activity first checks that back navigation still works after
        // the lifecycle round trip.
        app.pause().resume();
        app.get().onBackPressed();
        waitForScreen(ConventionOverviewFragment.class);
    }

    @Test
    public void afterTheGlobalSetupTheTwoFactorSetupComesBeforeAnyConvention() {
        server.edit(seed -> seed.getAsJsonObject("global").addProperty("twoFactorAuthEnabled", true));
        start();
        AtomicBoolean stored = new AtomicBoolean(); // a guest's look at the public convention
        ConventionController.INSTANCE.fetchConventions(list -> {
            stored.set(true);
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("conventions", stored::get);
        logInWithApi("anna", "secret1", false);
        // Opens the profile form in its global-setup mode directly; the mode is passed as the
        // enum's ordinal.
        ViewController.getInstance().changeFragment(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalSetup.ordinal()), false, true);
        waitUntil("the profile form", () -> texts().contains("About me"));
        click("Save");
        waitForScreen(Setup2FAFragment.class);
        // After the setup screen shows, the test waits for quiet and asserts again, so a later
        // jump to a convention would fail it; the empty current convention proves none was
        // entered.
        waitUntilQuiet(500);
        assertTrue(screen() instanceof Setup2FAFragment);
        assertEquals("", GlobalPreferences.getInstance().getCurrentConventionString());
    }

    @Test
    public void unparsableNumberShowsFormatError() {
        openSetup();
        int sent = sms().size();
        type(R.id.phoneNumber, "call me");
        click("Next");
        viewWithText(app.get().getString(R.string.tf_number_format_error));
        assertTrue(screen() instanceof Setup2FAFragment);
        // An unchanged SMS count shows that no challenge was requested for the bad number.
        assertEquals(sent, sms().size());
    }

    @Test
    public void rightCodeStoresNumberAndGoesOnIntoTheConvention() {
        openSetup();
        type(R.id.codeInput, toCodeScreen());
        click("Finish");
        waitUntil("the number in the profile", () -> NUMBER.equals(UserPreferences.INSTANCE.getProfile().getMobile()));
        // Checks both the local profile and the server's stored user record.
        assertEquals(NUMBER, server.user("anna").get("mobile").getAsString());
        waitForScreen(ConventionOverviewFragment.class); // anna may enter two conventions: the list
    }

    @Test
    public void wrongCodeShowsCodeError() {
        openSetup();
        String code = toCodeScreen();
        String before = UserPreferences.INSTANCE.getProfile().getMobile();
        // Picks a code that surely differs from the real one: 111111 if the sent code is 000000,
        // else 000000.
        type(R.id.codeInput, code.equals("000000") ? "111111" : "000000");
        click("Finish");
        waitUntil("the code error", () -> texts().contains("The code is not correct."));
        assertTrue(screen() instanceof Setup2FACodeFragment);
        assertEquals(before, UserPreferences.INSTANCE.getProfile().getMobile());
    }

    @Test
    public void smsNotReceivedResendsOnlyOnce() throws Exception {
        openSetup();
        toCodeScreen();
        int sent = sms().size();
        click("SMS not received?");
        click("SMS not received?");
        // Two taps, but only one extra SMS may arrive; the sleep and idle give a late second
        // resend time to show before the count is checked.
        waitUntil("the resent SMS", () -> sms().size() == sent + 1);
        Thread.sleep(300);
        idle();
        assertEquals(sent + 1, sms().size());
    }

    @Test
    public void fromProfileTheRightCodeLeadsBackToTheScreenBefore() {
        login();
        ViewController.getInstance().changeFragment(new ConventionOverviewFragment(), false, false);
        ViewController.getInstance().changeFragment(Setup2FAFragment.newInstance("", true), true, true);
        waitForScreen(Setup2FAFragment.class);
        type(R.id.codeInput, toCodeScreen());
        click("Finish");
        waitForScreen(ConventionOverviewFragment.class);
        // Exactly one fragment may sit in the mainView container, so the setup screens were
        // removed and not left stacked over the overview.
        assertEquals(1, app.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.mainView).count());
    }
}
