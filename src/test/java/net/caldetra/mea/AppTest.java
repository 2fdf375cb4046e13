package net.caldetra.mea;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.stub.BackendServer;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the backend replacement runs on 127.0.0.1 for the test class and the app
 * is pointed at it; helpers launch the app and wait on its main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected static BackendServer server;
    protected ActivityController<MainActivity> app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(Endpoints.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(net.caldetra.mea.view.fragments.WeatherFragment.FORECAST_URL_PROPERTY, server.baseUrl() + "/weather/forecast");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(Endpoints.BASE_URL_PROPERTY);
        System.clearProperty(net.caldetra.mea.view.fragments.WeatherFragment.FORECAST_URL_PROPERTY);
        server.close();
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Lets the answers still under way reach the app before it closes. */
    @After
    public void closeApp() {
        if (app == null) return;
        waitUntilQuiet(200);
        idle();
        app.pause().stop().destroy();
    }

    /** Runs the main looper until no call has been under way at the backend for quietMillis (5 s at most). */
    protected static void waitUntilQuiet(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 5_000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < quietMillis) {
            if (server.inFlight() > 0) quietSince = System.currentTimeMillis();
            idle();
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(20);
        }
    }

    /** Starts the app as the launcher does. */
    protected MainActivity launch() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return app.get();
    }

    /** Starts the app and waits until its start screen takes taps. */
    protected MainActivity start() {
        launch();
        waitUntil("the start screen", () -> screen() instanceof SplashScreenFragment
                && ((SplashScreenFragment) screen()).getAlreadyInitialized$mea());
        return app.get();
    }

    /** Taps the start screen, which opens its login mask. */
    protected void openLoginMask() {
        screen().requireView().performClick();
        idle();
    }

    /** Logs in through the login mask and the login screen. */
    protected void logIn(String user, String password) {
        openLoginMask();
        click("Log in");
        waitForScreen(net.caldetra.mea.view.fragments.globalSetup.login.LoginFragment.class);
        ((net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView) app.get().findViewById(R.id.usernameInput)).input.setText(user);
        ((net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView) app.get().findViewById(R.id.passwordInput)).input.setText(password);
        app.get().findViewById(R.id.loginButton).performClick();
    }

    /**
     * Logs anna in from the start (through the login screen, or without the screens) and enters the
     * named convention from the overview.
     */
    protected void enterAsAnna(String convention, boolean throughLoginScreen) {
        start();
        if (throughLoginScreen) {
            logIn("anna", "secret1");
        } else {
            logInWithApi("anna", "secret1", true);
            net.caldetra.mea.view.fragments.splashscreen.SplashScreenController.INSTANCE.redirectIfLoggedIn();
        }
        waitForScreen(net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment.class);
        waitUntil(convention, () -> texts().contains(convention));
        click(convention);
        waitForScreen(DashboardFragment.class);
    }

    /** Logs in through LoginController, without the screens, and waits for the answer. */
    protected void logInWithApi(String user, String password, boolean stayLogged) {
        AtomicReference<Object> done = new AtomicReference<>();
        LoginController.INSTANCE.login(user, password, stayLogged, () -> {
            done.set("ok");
            return kotlin.Unit.INSTANCE;
        }, (code, error, handled) -> {
            done.set(code);
            return kotlin.Unit.INSTANCE;
        });
        waitUntil("login", () -> done.get() != null);
        assertTrue(user + " logged in", UserManager.INSTANCE.isLoggedIn());
    }

    /**
     * Opens the side menu with its button once the current convention's data and menu are in and
     * taps the entry; the menu's closing slide does not run here, so it closes at once, as it ends.
     */
    protected void openFromMenu(String entry) {
        GlobalPreferences preferences = GlobalPreferences.getInstance();
        waitUntil("convention data", () -> preferences.getVersionOffline(preferences.getCurrentConventionString()) != -1
                && !preferences.getString("conv." + preferences.getCurrentConventionString() + ".menu").isEmpty());
        app.get().findViewById(R.id.menuButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(entry);
        ((DrawerLayout) app.get().findViewById(R.id.drawerLayout)).closeDrawer(GravityCompat.START, false);
    }

    /** Enters the public convention as a guest and opens the entry of its menu. */
    protected void openAsGuest(String entry) {
        start();
        openLoginMask();
        click("Continue without login");
        waitForScreen(DashboardFragment.class);
        openFromMenu(entry);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers of the backend come in on it). */
    protected static void waitUntil(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(50);
        }
    }

    /** The screen in the main view. */
    protected Fragment screen() {
        return app.get().getSupportFragmentManager().findFragmentById(R.id.mainView);
    }

    protected void waitForScreen(Class<? extends Fragment> type) {
        try {
            waitUntil(type.getSimpleName(), () -> type.isInstance(screen()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + screen() + " " + texts());
        }
    }

    /** The shown view whose text is the given one. */
    protected View viewWithText(String text) {
        for (TextView view : textViews(app.get().getWindow().getDecorView())) {
            if (view.isShown() && text.contentEquals(view.getText())) return view;
        }
        fail("no view shows \"" + text + "\"; shown: " + texts());
        return null;
    }

    protected void click(String text) {
        viewWithText(text).performClick();
        idle();
    }

    /** Taps the view that shows the text, or its first clickable parent (a row, tile or button). */
    protected void tapRow(String text) {
        View view = viewWithText(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** The texts shown in the window. */
    protected List<String> texts() {
        return visibleTexts(app.get().getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(root)) {
            if (view.isShown() && view.getText().length() > 0) texts.add(view.getText().toString());
        }
        return texts;
    }

    private static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView) found.add((TextView) root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(textViews(group.getChildAt(i)));
        }
        return found;
    }

    /** Draws the window into target/screens/NAME.png. */
    public static File screenshot(android.app.Activity activity, String name) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** The window's picture once the menu is closed (its animation does not run here) and the screen is still. */
    protected void picture(String name) throws Exception {
        ((DrawerLayout) app.get().findViewById(R.id.drawerLayout)).closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screenshot(app.get(), name);
    }
}
