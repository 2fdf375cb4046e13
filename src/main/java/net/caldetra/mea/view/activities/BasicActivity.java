package net.caldetra.mea.view.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.network.NetworkListenerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: registers itself as the current activity, moves the loading
 * overlay into its view, hands the back button to the newest listener and activity results to
 * the fragment that asked for them.
 */
public class BasicActivity extends AppCompatActivity {

    private final List<BackButtonListener> backButtonListeners = new ArrayList<>();
    private Fragment fragmentForCustomActivityResult;
    private boolean activityStateIsSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Controller.getInstance().setCurrentActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        NetworkListenerImpl.INSTANCE.onActivityChanged(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityStateIsSaved = false;
        Controller.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        activityStateIsSaved = true;
        super.onSaveInstanceState(outState);
    }

    public boolean isActivityStateIsSaved() {
        return activityStateIsSaved;
    }

    public void setBackButtonListener(BackButtonListener listener) {
        backButtonListeners.remove(listener);
        backButtonListeners.add(listener);
    }

    public void removeBackButtonListener(BackButtonListener listener) {
        backButtonListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        if (!backButtonListeners.isEmpty()) {
            backButtonListeners.get(backButtonListeners.size() - 1).backButtonPressed();
        } else {
            handleBackButton();
        }
    }

    /**
     * The default back behaviour: pop the fragment back stack, or leave when it is empty. The screen
     * shown leaves with the entry, also one that was opened outside the back stack.
     */
    public void handleBackButton() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            Fragment shown = manager.findFragmentById(R.id.mainView);
            manager.popBackStackImmediate();
            if (shown != null && shown.isAdded()) manager.beginTransaction().remove(shown).commit();
        } else {
            finish();
        }
    }

    public void setFragmentForCustomActivityResult(Fragment fragment) {
        fragmentForCustomActivityResult = fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentForCustomActivityResult != null) {
            fragmentForCustomActivityResult.onActivityResult(requestCode, resultCode, data);
        }
    }
}
