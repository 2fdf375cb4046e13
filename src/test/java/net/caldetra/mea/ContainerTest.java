/*
 * Robolectric UI tests drive the app in its container mode, where it opens on a list of event
 * instances and the user enters one by tapping it, typing an event code or scanning a QR code. A
 * JVM system property turns the mode on before each test and is cleared afterwards. Each test
 * first launches the app and waits for the instance list. It then acts through views, through the
 * latest alert dialog, and through private listener fields reached by reflection where the widgets
 * offer no public hook. The stub server is edited, reset and checked through its push
 * registrations and its request log.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.fragments.container.ContainerFragment;
import net.caldetra.mea.view.fragments.container.imprint.ContainerImprintFragment;
import net.caldetra.mea.view.fragments.container.scanner.EventCodeScannerFragment;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The container variant: the app starts with the list of event instances and enters one. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContainerTest extends AppTest {

    @Before
    public void containerMode() {
        // This runs before each test's launch, so the property is already set when the app starts.
        System.setProperty(InstanceController.CONTAINER_MODE_PROPERTY, "true");
    }

    @After
    public void normalMode() {
        // System properties are global to the JVM, so clearing this keeps later tests in the same
        // JVM from starting with the property still set.
        System.clearProperty(InstanceController.CONTAINER_MODE_PROPERTY);
    }

    /** Starts the app in container mode and waits for the public instances. */
    private void startContainer() {
        launch();
        waitForScreen(ContainerFragment.class);
        // The public instance's name shows that the list has loaded, not just that the empty
        // fragment is up.
        waitUntil("the instances", () -> texts().contains("Open Source Days"));
    }

    private AlertDialog dialog() {
        // Robolectric keeps the most recently created alert dialog, and callers rely on the dialog
        // they just opened being that one.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types an event code into the open dialog and confirms it. */
    private void enterCode(String code) {
        ((EditText) dialog().findViewById(R.id.eventCodeInput)).setText(code);
        // The positive button submits the code. On a wrong code the dialog stays open with its
        // error, as the wrong-code test checks.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the instance's start screen shows. */
    private void waitForInstanceStart(long instanceId) {
        // Both conditions are needed because the splash fragment appears before it has finished
        // starting. The current instance id is then compared with the expected one, for example 3
        // after the code ps-2027.
        waitUntil("the instance's start screen", () -> screen() instanceof SplashScreenFragment
                && ((SplashScreenFragment) screen()).getAlreadyInitialized$mea());
        assertEquals(Long.valueOf(instanceId), InstanceController.get().getCurrentInstance());
    }

    @Test
    public void instancesShowInTheirTwoSections() throws Exception {
        // A session for the seeded user is stored before launch, so the list can include that
        // user's private instances under My events.
        UserPreferences.INSTANCE.setSessionIdentifier(server.loginFor("anna")[0]);
        startContainer();
        waitUntil("my events", () -> texts().contains("My events"));
        List<String> texts = texts();
        // indexOf gives -1 for a missing text, so each comparison fails if either side is absent.
        // Together the three assertions require the order My events, Partner Summit, Public
        // events, City Marathon Expo.
        assertTrue(texts.indexOf("My events") < texts.indexOf("Partner Summit"));
        assertTrue(texts.indexOf("Partner Summit") < texts.indexOf("Public events"));
        assertTrue(texts.indexOf("Public events") < texts.indexOf("City Marathon Expo"));
        // another user's private instance is not offered
        assertFalse(texts.contains("Board Retreat"));
        screenshot(app.get(), "container-instances");
    }

    @Test
    public void pullToRefreshFetchesTheInstancesAgain() throws Exception {
        startContainer();
        // The new public instance is added to the seed after the first load, so it can only appear
        // through the refresh.
        server.edit(seed -> seed.getAsJsonArray("instances").add(JsonParser.parseString(
                "{\"id\": 5, \"name\": \"Trade Fair\", \"icon\": \"/files/instance.png\", \"is_private\": false, \"code\": \"TF\", \"members\": []}")));
        // the pull as the swipe layout reports it once the spinner is pulled down
        SwipeRefreshLayout swipe = app.get().findViewById(R.id.eventSwipeRefresh);
        // The refresh listener is a private field of SwipeRefreshLayout. Reading it by reflection
        // lets the test call onRefresh as a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // A real pull sets the spinner running before the listener is called, so the test does the
        // same.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil("the new instance", () -> texts().contains("Trade Fair"));
        // another pull within the minute is refused
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refused pull must not leave the spinner running with no request behind it.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchFiltersAndClearingRestoresTheSections() throws Exception {
        startContainer();
        SearchView search = app.get().findViewById(R.id.searchEvent);
        // Passing false submits nothing, so the filtering here reacts to the changed text alone.
        search.setQuery("marathon", false);
        // The filtered list drops the non-matching instance and the section headers.
        waitUntil("the hit alone", () -> !texts().contains("Open Source Days") && !texts().contains("Public events"));
        assertTrue(texts().contains("City Marathon Expo"));
        screenshot(app.get(), "container-search");

        search.requestFocus();
        // Cancelling must clear the filter and bring back both sections with their instances.
        app.get().findViewById(R.id.cancelSearch).performClick();
        waitUntil("the sections again", () -> texts().contains("Public events") && texts().contains("Open Source Days"));
    }

    @Test
    public void validEventCodeEntersItsInstance() {
        startContainer();
        // The Event code row opens the dialog that enterCode fills in.
        tapRow("Event code");
        enterCode("ps-2027");
        waitForInstanceStart(3);
        // Entering an instance also registers the device for push with the backend.
        waitUntil("the push registration", () -> !server.pushRegistrations().isEmpty());
    }

    @Test
    public void leavingReturnsToTheContainerAndAWrongCodeShowsTheError() throws Exception {
        startContainer();
        ((View) viewWithText("City Marathon Expo").getParent().getParent()).performClick();
        // Tapping a public instance asks for confirmation in a dialog instead of entering at once.
        // Confirming enters instance 2.
        assertTrue(dialog().isShowing());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForInstanceStart(2);
        waitUntil("the push registration", () -> !server.pushRegistrations().isEmpty());

        // Going back from the instance's start screen leaves the instance: the list returns, the
        // push registration is removed and no instance is current.
        app.get().onBackPressed();
        waitForScreen(ContainerFragment.class);
        waitUntil("the registration is gone", () -> server.pushRegistrations().isEmpty());
        assertEquals(null, InstanceController.get().getCurrentInstance());

        tapRow("Event code");
        enterCode("NO-CODE");
        // The error view belongs to the same dialog, which stays open after the wrong code.
        View error = dialog().findViewById(R.id.errorText);
        waitUntil("the error", () -> error.isShown());
        assertEquals("There is no event with this code.", ((android.widget.TextView) error).getText().toString());
        assertTrue(dialog().isShowing());
        screenshotWithDialog("container-code-error");
    }

    @Test
    public void failingUnregisterIsRetriedAFewTimesOnly() throws Exception {
        startContainer();
        tapRow("Event code");
        enterCode("ps-2027");
        waitForInstanceStart(3);
        waitUntil("the push registration", () -> !server.pushRegistrations().isEmpty());
        server.reset(); // the backend forgets the token, so every unregister fails
        app.get().onBackPressed();
        waitForScreen(ContainerFragment.class);
        // Each attempt logs one DELETE /push/ line, so four lines are the first call plus three
        // retries.
        waitUntil("the unregister and its retries", () -> unregisters() >= 4);
        // Thirty rounds of 50 ms sleep plus idling, about 1.5 s, give any further retry time to
        // run before the exact count of 4 is checked.
        for (int i = 0; i < 30; i++, Thread.sleep(50)) idle();
        assertEquals(4, unregisters());
    }

    private long unregisters() {
        // This counts every unregister request the stub server logged, failed ones included.
        return server.log().stream().filter(line -> line.startsWith("DELETE /push/")).count();
    }

    @Test
    public void scannedCodeEntersAndAnInvalidOneShowsTheError() throws Exception {
        // The camera permission is granted up front, so the scanner screen can start the camera
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startContainer();
        tapRow("Scan QR code");
        waitForScreen(EventCodeScannerFragment.class);
        // Half a second of looper time lets the scanner's delayed camera start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // leaving at once after coming back takes back the camera's pending start; coming back
        // again starts it
        app.pause().resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // While the screen is paused the scanner view stays hidden.
        assertEquals(View.GONE, app.get().findViewById(R.id.scannerView).getVisibility());
        app.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the final resume and another half second the view is shown, so results can be
        // handed to it.
        assertTrue(app.get().findViewById(R.id.scannerView).isShown());
        scan("not-an-event");
        // Text that is not an event code is refused, and the error replaces the scanner's status
        // text.
        waitUntil("the error", () -> texts().contains("This QR code is not a valid event code."));
        screenshot(app.get(), "container-scanner");
        // After 2.1 s of looper time the status text must be back, so the error shows only for a
        // while and scanning goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        viewWithText("Searching for a QR code …");

        scan("OSD-2027");
        // After the error the scanner accepts codes again, and OSD-2027 enters instance 1.
        waitForInstanceStart(1);
    }

    /** Hands a code to the scanner's result handler, as the camera does. */
    private void scan(String code) throws Exception {
        // mResultHandler is private in ZXingScannerView. Calling it directly skips the camera and
        // the decoder.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ZXingScannerView scanner = app.get().findViewById(R.id.scannerView);
        ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void moreMenuOpensTheImprintPages() {
        startContainer();
        // The more button opens a menu whose Imprint entry leads to the container's own imprint
        // screen.
        app.get().findViewById(R.id.moreButton).performClick();
        click("Imprint");
        waitForScreen(ContainerImprintFragment.class);
        // The imprint text keeps the line break between the name and the address line.
        assertTrue(texts().contains("Example Corp\n2 Sample Road, Sampletown"));
        app.get().onBackPressed();
        waitForScreen(ContainerFragment.class);
    }

    /** Draws the window with the open dialog over it into target/screens/NAME.png. */
    private void screenshotWithDialog(String name) throws Exception {
        // Pending work runs first, so both windows are laid out at their final sizes before they
        // are drawn.
        idle();
        View root = app.get().getWindow().getDecorView();
        View dialogRoot = dialog().getWindow().getDecorView();
        // The bitmap has the size of the activity's window, and the dialog is drawn into that same
        // image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A translucent black fill dims the window under the dialog.
        canvas.drawColor(0x99000000);
        // This centres the dialog. For a 1080 px wide window and a 900 px wide dialog the shift is
        // (1080 - 900) / 2 = 90 px, and the same is done vertically.
        canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
        dialogRoot.draw(canvas);
        // mkdirs creates the folder for the first screenshot and does nothing once it exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
