/*
 * Tests the network layer against the test server: the loading overlay during a call made for a
 * view, and how the error handler reports a wrong password or missing network. It also covers
 * recovery from an expired session, and logout when that recovery fails. Each call's Kotlin
 * callback is bridged to the test thread through an AtomicReference that waitUntil polls. Server
 * switches such as delayMs, dropConnections, expireSessions and revokeRefreshTokens shape each
 * case. delayMs is reset in finally so later tests run without the delay.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.refac.PError;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkTest extends AppTest {

    private List<String> fetchConventionNames() {
        AtomicReference<List<? extends Convention>> result = new AtomicReference<>();
        ConventionController.INSTANCE.fetchConventions(list -> {
            result.set(list);
            return kotlin.Unit.INSTANCE;
        });
        // Polls until the callback has stored the list, which can be empty but not null.
        waitUntil("conventions", () -> result.get() != null);
        List<String> names = new ArrayList<>();
        for (Convention c : result.get()) names.add(c.getName());
        return names;
    }

    @Test
    public void viewCallShowsOverlayWhileLoadingAndGuestGetsPublicConventions() {
        start();
        // The delay keeps the response back long enough for the overlay to be seen after idle.
        server.delayMs = 400;
        try {
            AtomicReference<List<? extends Convention>> result = new AtomicReference<>();
            ConventionController.INSTANCE.fetchConventions(list -> {
                result.set(list);
                return kotlin.Unit.INSTANCE;
            });
            // idle runs the pending main-thread work, so the overlay is shown before it is
            // checked.
            idle();
            View overlay = app.get().getWindow().getDecorView().findViewById(R.id.loadingIndicator);
            assertTrue("overlay shown while loading", overlay.isShown());
            waitUntil("conventions", () -> result.get() != null);
            assertFalse("overlay hidden afterwards", overlay.isShown());
            // Without a login only the one public convention comes back.
            assertEquals(1, result.get().size());
            assertEquals("Open Source Days", result.get().get(0).getName());
        } finally {
            server.delayMs = 0;
        }
    }

    @Test
    public void wrongPasswordReachesErrorHandlerWithServerMessage() {
        start();
        AtomicReference<Integer> code = new AtomicReference<>();
        AtomicReference<PError> error = new AtomicReference<>();
        // The error callback gets the HTTP code, the error and a flag. The success callback does
        // nothing because it is not expected to run.
        LoginController.INSTANCE.login("anna", "wrong", true, () -> kotlin.Unit.INSTANCE, (c, e, handled) -> {
            code.set(c);
            error.set(e);
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("error", () -> code.get() != null);
        assertEquals(401, (int) code.get());
        // The message is the server's own text, passed through unchanged.
        assertEquals("User name or password is wrong.", error.get().getMessage());
        assertFalse(UserManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void noNetworkIsReportedAsNoInternet() {
        start();
        ConnectivityManager manager = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports no active network, and the server drops connections as well, so the
        // request fails as it would when offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        server.dropConnections = true;
        AtomicReference<Object[]> result = new AtomicReference<>();
        LoginController.INSTANCE.login("anna", "secret1", true, () -> kotlin.Unit.INSTANCE, (c, e, noInternet) -> {
            result.set(new Object[] {c, e, noInternet});
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("error", () -> result.get() != null);
        // No internet comes back as code 0 with the flag set and no error object.
        assertEquals(List.of(0, true), List.of(result.get()[0], result.get()[2]));
        assertNull(result.get()[1]);
    }

    @Test
    public void expiredSessionIsRecoveredAndTheCallRepeated() {
        start();
        logInWithApi("anna", "secret1", true);
        String firstSession = UserPreferences.INSTANCE.getSessionIdentifier();
        // Only the session expires; the refresh still works. The fetch below must renew the
        // session and repeat the call, and the logged-in user then sees both conventions.
        server.expireSessions();

        assertEquals(List.of("Open Source Days", "Partner Summit"), fetchConventionNames());
        // A new session id shows that the session was actually renewed.
        assertNotEquals(firstSession, UserPreferences.INSTANCE.getSessionIdentifier());
        assertTrue(UserManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void failedRecoveryLogsTheUserOut() {
        start();
        logInWithApi("anna", "secret1", true);
        server.expireSessions();
        // With refresh tokens revoked as well, recovery fails. The user must be logged out and the
        // session id emptied.
        server.revokeRefreshTokens();

        // The callback is ignored. Only the logout that the failed recovery causes is awaited.
        ConventionController.INSTANCE.fetchConventions(list -> kotlin.Unit.INSTANCE);
        waitUntil("logout", () -> !UserManager.INSTANCE.isLoggedIn());
        assertEquals("", UserPreferences.INSTANCE.getSessionIdentifier());
    }
}
