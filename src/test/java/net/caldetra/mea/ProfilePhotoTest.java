/*
 * Checks that a picture picked from the gallery goes through the crop and reaches the backend as a
 * 512 x 512 PNG data URI, and that a discarded picture does not come back. Both tests share
 * pickPicture, which drives the flow up to a cropped but unsaved photo. It logs Anna in and opens
 * the global profile. It answers the gallery request with a generated 800 x 600 file. It then runs
 * the real UCropActivity on the intent the app started and hands its result back. The first test
 * then saves; the second presses back and confirms the discard dialog.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.dataStructures.DynamicProfileData;
import net.caldetra.mea.view.fragments.profile.setup.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The profile picture: picked from the gallery, cropped square to at most 512 px, saved. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest extends AppTest {

    @Test
    public void pickedPictureIsCroppedSquareAndSaved() throws Exception {
        pickPicture();
        click("Save");
        // The backend's copy of the user gains a photo key only once the save request has arrived,
        // so the test polls for it.
        waitUntil("saved", () -> server.user("anna").has("photo"));
        String photo = server.user("anna").get("photo").getAsString();
        assertTrue(photo, photo.startsWith("data:image/png;base64,"));
        // Everything after the first comma is the Base64 payload. Decoding it and then
        // BitmapFactory yields the pixels as stored.
        byte[] png = Base64.decode(photo.substring(photo.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 800 x 600 source exceeds 512 on both sides, so the square saved picture comes out at
        // exactly 512 x 512.
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
    }

    @Test
    public void discardedPictureIsGoneAtTheNextOpening() throws Exception {
        Activity activity = pickPicture();
        // With an unsaved picture, back brings up an AlertDialog; its positive button confirms
        // leaving without the picture.
        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reopening the profile reloads it, so a null photo here shows the cropped picture was not
        // kept.
        openProfile();
        assertTrue("the discarded picture is gone", DynamicProfileData.INSTANCE.getUserProfile().getPhoto() == null);
    }

    private void openProfile() {
        ViewController.getInstance().changeFragment(ProfileFragment.newInstance(ProfileFragment.ProfileType.GlobalProfile.ordinal()), true, true);
        waitForScreen(ProfileFragment.class);
    }

    /** Anna's profile with a picture picked from the gallery and cropped, not yet saved. */
    private Activity pickPicture() throws Exception {
        // Clears the shared profile singleton so a photo left by an earlier test cannot satisfy
        // the final wait in this method.
        DynamicProfileData.INSTANCE.resetDynamicProfileData();
        Activity activity = start();
        logInWithApi("anna", "secret1", false);
        // The camera and storage permissions are granted on the shadow application before the
        // picker is opened.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openProfile();

        activity.findViewById(R.id.userImageLayout).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The option is found by its string resource rather than by a literal, so the lookup
        // matches whatever the current locale shows.
        withText(dialog.getWindow().getDecorView(), activity.getString(R.string.from_gallery)).performClick();
        idle();

        // the gallery hands back a 800 x 600 picture
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric records activities started for a result instead of launching them, so the
        // gallery request is taken from the shadow's queue.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // A real PNG file is written so that the crop step has a readable file Uri to load.
        File picture = new File(activity.getCacheDir(), "holiday.png");
        Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the gallery's answer for that exact intent, as if the user had chosen the file.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        // the crop runs and answers as uCrop does
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop activity is built with the app's own intent, and setup runs its lifecycle. The
        // result code check shows it finished and set its result during that setup.
        UCropActivity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());

        // Both conditions are needed: the photo is set in the profile data and the next button has
        // been enabled.
        waitUntil("picture ready", () -> DynamicProfileData.INSTANCE.getUserProfile().getPhoto() != null && activity.findViewById(R.id.nextButton).isEnabled());
        return activity;
    }

    /**
     * Depth-first search returning the first view in child order whose text equals the string, or
     * null if none matches. contentEquals compares the CharSequence, so styled text still matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
