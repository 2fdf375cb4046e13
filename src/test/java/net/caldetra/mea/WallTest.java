/*
 * Robolectric tests of the wall of ideas, run against the wall routes of the stub server: feed
 * order and counters, deep links, posting on an open and a moderated wall, guests sent to the
 * login, comment threads, likes, a per-wall info popup and points from posting. Helpers find a
 * list row by walking up from a text to the RecyclerView's child, and look up what the server
 * stored by post text to check what the app sent. Native graphics mode lets views draw real
 * pixels, which screenshot and picture save as PNG files. The server is shared through the static
 * field inherited from AppTest, so post() can be static.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.stub.WallRoutes;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WOIPostFragment;
import net.caldetra.mea.view.fragments.WoiCommentsFragment;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The wall of ideas, from the main menu of a convention: feed, posting, comments, likes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallTest extends AppTest {

    /**
     * Seeded post texts; the feed is expected to list WORKSHOP above COFFEE.
     */
    private static final String COFFEE = "Longer coffee breaks between the talks, please.";
    private static final String WORKSHOP = "Which workshop should we repeat next year?";

    /** Logs anna in from the start, enters the convention and opens the wall's menu entry. */
    private void openWall(String convention, String entry) {
        enterAsAnna(convention, true);
        // Entering as anna and opening the named menu entry must both finish before the wall
        // screen is awaited.
        openFromMenu(entry);
        waitForScreen(WOIFragment.class);
    }

    /** The list row that shows the text. */
    private View row(String text) {
        View view = viewWithText(text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static JsonObject post(String text) {
        // Linear search by post_text, first match wins, null when none; comments are stored the
        // same way, as commentIsAddedToThePostsThreadAndCounts reads post_root_id from one.
        for (JsonObject post : WallRoutes.posts(server)) {
            if (text.equals(post.get("post_text").getAsString())) return post;
        }
        return null;
    }

    /** Writes a post in the post screen, opened from the wall's Post button. */
    private void writePost(String text) {
        // This Post button on the wall only opens the post screen; callers then press the post
        // screen's own Post button to send.
        click("Post");
        waitForScreen(WOIPostFragment.class);
        ((EditText) app.get().findViewById(R.id.postInput)).setText(text);
    }

    @Test
    public void wallShowsTheSeededPostsNewestFirst() throws Exception {
        openWall("Open Source Days", "Ideas");
        waitUntil("the seeded posts", () -> texts().containsAll(List.of(COFFEE, WORKSHOP)));
        // A lower index in the visible texts means higher on screen, so WORKSHOP above COFFEE
        // proves the newest-first order.
        assertTrue(texts().indexOf(WORKSHOP) < texts().indexOf(COFFEE));
        viewWithText("Ideas for next year");
        assertTrue(visibleTexts(row(WORKSHOP)).containsAll(List.of("The organizers", "0 likes", "1 comment")));
        assertTrue(visibleTexts(row(COFFEE)).containsAll(List.of("Lena Hoff", "1 like", "0 comments")));
        // The text of a comment must not appear in the feed, only its count.
        assertFalse(texts().contains("The Kotlin workshop!"));
        screenshot(app.get(), "wall-feed");

        // offline, a pull to refresh stops its spinner
        shadowOf(app.get().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The refresh listener is private, so it is read through reflection to call onRefresh
        // directly instead of faking a pull gesture.
        SwipeRefreshLayout swipe = app.get().findViewById(R.id.swipeContainer);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turning the spinner on first means the assertFalse below proves that the offline refresh
        // switched it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aDeepLinkOpensTheWallItNames() {
        openWall("Open Source Days", "Ideas");
        // The link names wall 2; pressing back then returning to the first wall shows the link
        // pushed onto the back stack.
        ViewController.getInstance().deepLinkNavigation("net.caldetra.mea.iicagm://woi/2");
        waitUntil("the other wall", () -> texts().containsAll(List.of("Questions to the board", "When will the slides be online?")));
        app.get().onBackPressed();
        waitUntil("back on the first wall", () -> texts().contains("Ideas for next year"));
    }

    @Test
    public void postAppearsInTheFeedAndWaitsOnAModeratedWall() throws Exception {
        openWall("Open Source Days", "Ideas");
        waitUntil("the feed", () -> texts().contains(COFFEE));
        writePost("A quiet room for phone calls");
        screenshot(app.get(), "wall-post");
        click("Post");
        waitForScreen(WOIFragment.class);
        waitUntil("the new post", () -> texts().contains("A quiet room for phone calls"));
        // The new row carries anna's display name as author.
        assertTrue(visibleTexts(row("A quiet room for phone calls")).contains("Anna Berg"));

        openFromMenu("Questions");
        waitForScreen(WOIFragment.class);
        waitUntil("the moderated wall", () -> texts().contains("When will the slides be online?"));
        writePost("Will there be a hackathon?");
        click("Post");
        // On the moderated wall the app shows the pending toast, keeps the post out of the feed,
        // and the server holds it with is_published false.
        waitUntil("the pending note", () -> L.get(LKey.WOI_ALERT_MSG_POST_PENDING).equals(ShadowToast.getTextOfLatestToast()));
        waitForScreen(WOIFragment.class);
        waitUntil("the feed again", () -> texts().contains("When will the slides be online?"));
        assertFalse(texts().contains("Will there be a hackathon?"));
        assertFalse(post("Will there be a hackathon?").get("is_published").getAsBoolean());
    }

    @Test
    public void guestWhoTapsPostIsSentToTheLogin() {
        openAsGuest("Ideas");
        waitForScreen(WOIFragment.class);
        waitUntil("the feed", () -> texts().contains(COFFEE));
        click("Post");
        // The guest gets an alert instead of the post screen; its positive button leads to the
        // splash screen.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(L.get(LKey.WOI_ALERT_MSG_LOGIN_FIRST), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForScreen(SplashScreenFragment.class);
    }

    @Test
    public void commentIsAddedToThePostsThreadAndCounts() throws Exception {
        openWall("Open Source Days", "Ideas");
        waitUntil("the feed", () -> texts().contains(WORKSHOP));
        // The comment button inside the row opens the thread for that post.
        row(WORKSHOP).findViewById(R.id.postCommentButton).performClick();
        waitForScreen(WoiCommentsFragment.class);
        waitUntil("the thread", () -> texts().containsAll(List.of(WORKSHOP, "The Kotlin workshop!")));
        ((EditText) app.get().findViewById(R.id.commentInput)).setText("The testing workshop, please.");
        click("Post");
        waitUntil("the comment in the thread", () -> texts().contains("The testing workshop, please."));
        screenshot(app.get(), "wall-comments");
        JsonObject comment = post("The testing workshop, please.");
        // The comment is stored as a reply under root post 12, the seeded WORKSHOP post, and with
        // anna's person id.
        assertEquals(12, comment.get("post_root_id").getAsLong());
        assertEquals("p-anna", comment.get("person_id").getAsString());

        app.get().onBackPressed();
        waitForScreen(WOIFragment.class);
        // After back, the feed must show the count raised from 1 comment to 2 comments.
        waitUntil("the new count", () -> texts().contains(WORKSHOP) && visibleTexts(row(WORKSHOP)).contains("2 comments"));
    }

    @Test
    public void likeCountsAtTheReplacement() {
        openWall("Open Source Days", "Ideas");
        waitUntil("the feed", () -> texts().contains(WORKSHOP));
        // A tap on the row itself also opens the thread, whose first row again shows the post
        // text.
        row(WORKSHOP).performClick();
        waitForScreen(WoiCommentsFragment.class);
        waitUntil("the thread", () -> texts().contains("The Kotlin workshop!"));
        row(WORKSHOP).findViewById(R.id.commentLikeButton).performClick();
        idle();
        // Right after the tap the row already reads 1 like and no longer offers Like; the server's
        // like_list is only awaited afterwards.
        assertTrue(visibleTexts(row(WORKSHOP)).contains("1 like"));
        assertFalse(visibleTexts(row(WORKSHOP)).contains("Like"));
        waitUntil("the like at the replacement", () -> post(WORKSHOP).has("like_list")
                && post(WORKSHOP).getAsJsonArray("like_list").contains(new JsonPrimitive("p-anna")));
    }

    @Test
    public void infoPopupShowsOncePerWall() throws Exception {
        openWall("Open Source Days", "Ideas");
        String info = "Tell us what would make next year better. Be kind to each other.";
        // The null check is needed because the dialog may not exist yet while the wall loads.
        waitUntil("the info", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && info.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        picture(ShadowAlertDialog.getLatestAlertDialog(), "wall-info");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        openFromMenu("Questions");
        waitForScreen(WOIFragment.class);
        waitUntil("the other wall's info", () -> "The board answers here. Questions show once they are approved."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Clearing the recorded dialogs makes a null later mean that reopening Ideas showed no
        // popup a second time.
        ShadowAlertDialog.reset();
        openFromMenu("Ideas");
        waitForScreen(WOIFragment.class);
        waitUntil("the wall again", () -> texts().contains(COFFEE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void postThatEarnsPointsUpdatesScoreAndRank() {
        openWall("Partner Summit", "Summit wall");
        waitUntil("the feed", () -> texts().contains("Let us share the slides after each session."));
        writePost("Lunch in the garden");
        click("Post");
        waitUntil("the new score", () -> UserPreferences.INSTANCE.getProfile().getMemberPoints() == 10
                && UserPreferences.INSTANCE.getProfile().getMemberRank() == 1);
        // The server keeps anna's score per convention under key 2 of conventionProfiles.
        assertEquals(10, server.user("anna").getAsJsonObject("conventionProfiles").getAsJsonObject("2").get("score").getAsInt());
        app.get().openMenu();
        // One second of main-looper time lets the opened menu lay out before its points text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView points = app.get().findViewById(R.id.menuGamification);
        waitUntil("the points in the menu", () -> points.isShown() && points.getText().toString().startsWith("10 (+10) · #1"));
    }

    /** Draws the dialog over the screen into target/screens/NAME.png. */
    private void picture(android.app.Dialog dialog, String name) throws Exception {
        View screen = app.get().getWindow().getDecorView();
        View window = dialog.getWindow().getDecorView();
        // The bitmap has the activity's size; the dialog's own window is drawn on top of it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // An alpha of 120 out of 255 in black darkens the screen behind the dialog.
        canvas.drawARGB(120, 0, 0, 0);
        // Centres the dialog: for a 1080 by 1920 screen and an 800 by 600 dialog the canvas moves
        // by 140 and 660.
        canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
        window.draw(canvas);
        // mkdirs does nothing if the folder already exists; its result is not checked.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
