/*
 * Hosts the app's screens in R.id.mainView and the main menu in a drawer, on top of
 * BasicActivity's activity registration and back handling. On a fresh start it places the shared
 * menu fragment, shows the start screen that container mode calls for, and then follows a link
 * from the launch intent; later links arrive through onNewIntent. The drawer starts locked closed.
 * It reports its opening and closing to whatever menu visibility notifier the view controller
 * holds at that moment.
 */
package net.caldetra.mea.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.FCMController;
import net.caldetra.mea.controll.InstanceController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.container.ContainerFragment;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

/**
 * The app's one activity: a title bar, the main view that holds the screens, and the slide-out
 * main menu. Opened by the launcher or by a link in the app's scheme.
 */
public class MainActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BasicActivity's setContentView also tells the network listener about this activity, so
        // the layout is set here before any of its views are looked up.
        setContentView(R.layout.activity_main);
        findViewById(R.id.menuButton).setOnClickListener(v -> openMenu());
        ((DrawerLayout) findViewById(R.id.drawerLayout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The menu is refreshed each time it opens; a null notifier means no screen is
                // listening, so nobody is told.
                MainMenuFragment.getInstance().updateMenu();
                MenuVisibilityNotifier notifier = ViewController.getInstance().getMenuVisibilityNotifier();
                if (notifier != null) notifier.menuIsOpen();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                MenuVisibilityNotifier notifier = ViewController.getInstance().getMenuVisibilityNotifier();
                if (notifier != null) notifier.menuIsHidden();
            }
        });
        // Locked closed, the drawer can't be swiped open, though openMenu still opens it from code
        // through the menu button.
        setSlideOutMenuEnabled(false);
        // Only on a fresh start: after recreation the fragment manager restores the menu and the
        // screens itself, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            MainMenuFragment menu = MainMenuFragment.getInstance();
            // The menu fragment is one shared instance; if an earlier activity's manager still
            // holds it, commitNow removes it at once so this activity's manager can take it.
            if (menu.isAdded()) menu.getParentFragmentManager().beginTransaction().remove(menu).commitNow();
            getSupportFragmentManager().beginTransaction().replace(R.id.menuContainer, menu).commit();
            showStartScreen();
            // Runs after the start screen is put in place, so link navigation starts from that
            // screen.
            handleDeepLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    /** The start screen; in container mode the list of event instances. */
    private void showStartScreen() {
        if (InstanceController.isContainerMode()) {
            // the push registration follows the entered instance
            InstanceController.get().addInstanceListener(FCMController.INSTANCE);
            ViewController.getInstance().changeFragment(ContainerFragment.newInstance(), false, false);
        } else {
            ViewController.getInstance().changeFragment(SplashScreenFragment.newInstance(), false, false);
        }
    }

    /** In an event instance, the back key on its first screen leaves the instance for the container. */
    @Override
    public void handleBackButton() {
        // Only when nothing is on the back stack, an instance is entered and the shown screen
        // isn't the container list; in every other case the base class pops the stack or finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && InstanceController.get().getCurrentInstance() != null
                && !(getSupportFragmentManager().findFragmentById(R.id.mainView) instanceof ContainerFragment)) {
            InstanceController.get().leaveInstance();
        } else {
            super.handleBackButton();
        }
    }

    private void handleDeepLink(Intent intent) {
        if (intent != null && intent.getData() != null) {
            ViewController.getInstance().deepLinkNavigation(intent.getData().toString());
        }
    }

    /** Whether Google Play services can be used on this device (for push). */
    public boolean checkPlayServices() {
        // Any result other than SUCCESS, such as services that are missing, disabled or outdated,
        // gives false.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    /**
     * Opens without animation.
     */
    public void openMenu() {
        ((DrawerLayout) findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
    }

    public void closeMenu() {
        ((DrawerLayout) findViewById(R.id.drawerLayout)).closeDrawer(Gravity.START);
    }

    public void setSlideOutMenuEnabled(boolean enabled) {
        ((DrawerLayout) findViewById(R.id.drawerLayout)).setDrawerLockMode(
                enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
