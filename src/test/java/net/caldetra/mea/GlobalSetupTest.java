/*
 * Walks the registration, forgotten user name and forgotten password screens against the test
 * server. open() starts the app, taps a chain of buttons from the login mask and waits for the
 * target screen. waitForInfo polls R.id.errorText, which holds success and failure messages alike.
 * The two are told apart by BaseColors.successColor and failColor. Effects at the backend are read
 * back with server.user and server.log.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.ConfigController;
import net.caldetra.mea.util.BaseColors;
import net.caldetra.mea.view.fragments.globalSetup.forgotUsername.ForgotUsernameFragment;
import net.caldetra.mea.view.fragments.globalSetup.password.forgot.ForgotPasswordFragment;
import net.caldetra.mea.view.fragments.globalSetup.registration.RegisterFragment;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

/** Registration, forgotten user name and forgotten password. */
public class GlobalSetupTest extends AppTest {

    /** Starts the app and goes from the login mask (through the login screen) to the screen. */
    private void open(Class<? extends Fragment> screen, String... buttons) {
        start();
        openLoginMask();
        for (String button : buttons) {
            click(button);
            // idle lets each tap's screen change finish before the next button is looked up by its
            // text.
            idle();
        }
        // The wait runs after all buttons, so only the final screen is checked.
        waitForScreen(screen);
    }

    private <T extends View> T view(int id) {
        return app.get().findViewById(id);
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
        idle();
    }

    private TextView waitForInfo(String text) {
        TextView info = view(R.id.errorText);
        // contentEquals compares characters, since getText returns a CharSequence that need not be
        // a String.
        waitUntil("info \"" + text + "\"", () -> info.isShown() && text.contentEquals(info.getText()));
        return info;
    }

    @Test
    public void registerNeedsMailAndBothTicksThenCreatesTheUserOnce() {
        open(RegisterFragment.class, "Register");
        View button = view(R.id.registerButton);
        // Both boxes are ticked first, so the e-mail is the only thing missing while the button
        // stays disabled.
        this.<CheckBox>view(R.id.termsCheckbox).performClick();
        this.<CheckBox>view(R.id.policyCheckbox).performClick();
        assertFalse("no e-mail: disabled", button.isEnabled());
        type(R.id.emailInput, "neu@example.org");
        assertTrue(button.isEnabled());
        // Unticking the policy alone disables the button again. It is ticked once more before
        // submitting.
        this.<CheckBox>view(R.id.policyCheckbox).performClick();
        assertFalse("policy not ticked: disabled", button.isEnabled());
        this.<CheckBox>view(R.id.policyCheckbox).performClick();

        button.performClick();
        TextView info = waitForInfo("We have sent you an e-mail to set your password.");
        assertEquals(BaseColors.successColor, info.getCurrentTextColor());
        // The server now has a user under the submitted address.
        assertNotNull(server.user("neu@example.org"));

        // Submitting the same address again must fail with the fail colour, so the user is created
        // only once.
        button.performClick();
        info = waitForInfo("This e-mail address is already registered.");
        assertEquals(BaseColors.failColor, info.getCurrentTextColor());
    }

    @Test
    public void forgotUsernameSendsTheNameToTheMailAddress() {
        open(ForgotUsernameFragment.class, "Log in", "Forgot user name?");
        // Send stays disabled until an e-mail is typed.
        assertFalse(viewWithText("Send").isEnabled());
        type(R.id.emailInput, "anna@example.org");
        click("Send");
        waitForInfo("We have sent your user name to anna@example.org.");
        assertTrue(server.log().contains("MAIL anna@example.org Your user name: anna"));
    }

    @Test
    public void forgotPasswordSendsResetMailAndReportsUnknownUser() {
        open(ForgotPasswordFragment.class, "Log in", "Forgot password?");
        type(R.id.usernameInput, "nobody");
        // An unknown name is tried first. The same screen then takes a known name, and the server
        // logs a reset mail to that user's address.
        click("Send");
        assertEquals(BaseColors.failColor, waitForInfo("There is no user with this name.").getCurrentTextColor());

        type(R.id.usernameInput, "anna");
        click("Send");
        waitForInfo("We have sent you an e-mail with a link to set a new password.");
        assertTrue(server.log().contains("MAIL anna@example.org A new password: a link to set a new password for anna"));
    }
}
