/*
 * Launches MainActivity and checks it has its main view, shows the start screen and has a
 * LoadingOverlay somewhere in its window.
 */
package net.caldetra.mea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.LoadingOverlay;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void appStartsWithMainViewAndLoadingOverlay() {
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.mainView));
        assertTrue("the start screen is shown", screen() instanceof SplashScreenFragment);
        assertTrue("the loading overlay is in the activity's view", findOverlay((ViewGroup) activity.getWindow().getDecorView()));
    }

    /**
     * Depth-first search through the view tree that returns true at the first LoadingOverlay found
     * at any depth, and false if none exists.
     */
    private static boolean findOverlay(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof LoadingOverlay) return true;
            if (group.getChildAt(i) instanceof ViewGroup && findOverlay((ViewGroup) group.getChildAt(i))) return true;
        }
        return false;
    }
}
