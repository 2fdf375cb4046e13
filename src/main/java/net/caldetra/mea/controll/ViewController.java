package net.caldetra.mea.controll;

import net.caldetra.mea.view.fragments.matchmaking.overview.MatchmakingOverviewFragment;
import net.caldetra.mea.view.fragments.geofencing.acceptance.AcceptanceFragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.caldetra.mea.model.refac.documents.EDocumentDisplay;
import net.caldetra.mea.view.fragments.documents.DocumentsFragment;
import net.caldetra.mea.R;
import net.caldetra.mea.network.NetworkListenerImpl;
import net.caldetra.mea.network.core.LoadingOptions;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.AgendaFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.WeatherFragment;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.PersonListFragment;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.TicketFragment;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.imprint.parent.ImprintFragment;
import net.caldetra.mea.view.fragments.profile.overview.ProfileOverviewFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController;
import net.caldetra.mea.view.fragments.globalSetup.password.setup.SetupPasswordFragment;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Puts screens into the main activity's {@code R.id.mainView}. */
public class ViewController {

    private static ViewController sInstance;

    private MenuVisibilityNotifier menuVisibilityNotifier;
    private LinkNotifier linkNotifier;

    public static synchronized ViewController getInstance() {
        if (sInstance == null) {
            sInstance = new ViewController();
        }
        return sInstance;
    }

    /** Replaces the current screen. */
    public void changeFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        changeFragment(fragment, addToBackStack, animate, false);
    }

    /** Replaces the current screen; {@code backwards} animates as going back. */
    public void changeFragment(Fragment fragment, boolean addToBackStack, boolean animate, boolean backwards) {
        FragmentTransaction transaction = beginTransaction(animate, backwards);
        if (transaction == null) return;
        transaction.replace(R.id.mainView, fragment);
        if (addToBackStack) transaction.addToBackStack(fragment.getClass().getSimpleName());
        performFragmentTransaction(transaction);
    }

    /**
     * Opens a URL: outside the app when {@code isExtern}, otherwise in a web view screen.
     */
    public void changeFragment(String url, boolean isExtern, boolean isSingleSession, boolean addToBackStack) {
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        if (url == null || activity == null) return;
        if (isExtern) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            changeFragment(new WebViewFragment(url, isSingleSession), addToBackStack, true);
        }
    }

    /** Adds a screen on top of the current one. */
    public void addFragment(Fragment fragment, boolean addToBackStack, boolean animate, boolean backwards) {
        FragmentTransaction transaction = beginTransaction(animate, backwards);
        if (transaction == null) return;
        transaction.add(R.id.mainView, fragment);
        if (addToBackStack) transaction.addToBackStack(fragment.getClass().getSimpleName());
        performFragmentTransaction(transaction);
    }

    public void performFragmentTransaction(FragmentTransaction transaction) {
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        if (activity != null && activity.isActivityStateIsSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    private FragmentTransaction beginTransaction(boolean animate, boolean backwards) {
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        if (activity == null || activity.isDestroyed()) return null;
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setTransition(backwards ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE : FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        return transaction;
    }

    /**
     * Opens the screen that an app link names: {@code <scheme>://[<convention id>/]<screen>[/<params>]}.
     * A link for another convention makes it the current one first.
     */
    public void deepLinkNavigation(String link) {
        if (link == null) return;
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        if (activity == null) return;
        // the link may also be given without its scheme
        String prefix = activity.getString(R.string.custom_schema) + "://";
        List<String> parts = new ArrayList<>(Arrays.asList(link.substring(link.startsWith(prefix) ? prefix.length() : 0).split("/")));
        parts.removeAll(Collections.singleton(""));
        if (!parts.isEmpty() && parts.get(0).matches("\\d+")) {
            String conventionId = parts.remove(0);
            if (!conventionId.equals(GlobalPreferences.getInstance().getCurrentConventionString())) {
                GlobalPreferences.getInstance().setCurrentConvention(conventionId);
            }
        }
        if (parts.isEmpty()) return;
        String screen = parts.get(0);
        String params = TextUtils.join("/", parts.subList(1, parts.size()));
        if (screen.equals("setup")) {
            // a setup link ("setup/<type>/<token>") is validated by the start screen
            GlobalPreferences.getInstance().setDeeplinkSetup(params);
        } else if (screen.equals("saml")) {
            // the login provider's page hands back the refresh token of the new login
            LoginController.INSTANCE.finishSamlLogin(params);
            return;
        }
        MeaFragment fragment = deepLinkFragment(screen, params);
        if (fragment == null) {
            if (linkNotifier != null) linkNotifier.invalidLink(link);
            return;
        }
        // the screen reads its parameters from the whole path: "<screen>/<params>"
        if (!params.isEmpty()) fragment.initDeepLinkParams(TextUtils.join("/", parts));
        // the setup screens start a flow of their own: nothing to go back to
        boolean setup = screen.equals("setup") || screen.equals("password-setup");
        changeFragment(fragment, !setup, true);
    }

    /** The screen that a link's first path segment names, or null. */
    private MeaFragment deepLinkFragment(String screen, String params) {
        switch (screen) {
            case "setup":
                return SplashScreenFragment.newInstance();
            case "password-setup":
                return new SetupPasswordFragment();
            case "woi":
                // "woi/<wall id>": the screen takes its wall from the parameters
                return fragmentFactory("deeplink", screen, MainMenuFragment.titleOf(screen), params, false);
            default:
                return fragmentFactory("deeplink", screen, MainMenuFragment.titleOf(screen), null, false);
        }
    }

    /**
     * The screen of a feature, as the main menu, the dashboard and app links name it; its name
     * and parameters are handed to it. Null for a feature that the app does not know.
     */
    public MeaFragment fragmentFactory(String type, String feature, String name, String params, boolean fromMenu) {
        MeaFragment fragment;
        switch (feature) {
            case "dashboard":
                fragment = new DashboardFragment();
                break;
            case "conventions":
                fragment = new ConventionOverviewFragment();
                break;
            case "profile":
                // a guest has no profile: the start screen opens its login
                fragment = UserManager.INSTANCE.isLoggedIn() ? ProfileOverviewFragment.newInstance() : SplashScreenFragment.newInstanceForLeaving();
                break;
            case "ticket":
                fragment = new TicketFragment();
                break;
            case "imprint":
                fragment = ImprintFragment.newInstance(true);
                break;
            case "documents":
            case "document-list":
                // params name the display: "linked", "general" or "all"
                fragment = DocumentsFragment.newInstance(EDocumentDisplay.Companion.convert(params != null ? params : ""));
                break;
            case "geofencing":
                fragment = AcceptanceFragment.newInstance();
                break;
            case "matchmaking":
                fragment = new MatchmakingOverviewFragment();
                break;
            case "exhibitors":
                fragment = ExhibitorsFragment.newInstance(null, null, true, false);
                break;
            case "woi":
                // params: the wall id; from the menu the wall shows the menu button, else the back button
                fragment = new WOIFragment();
                android.os.Bundle woiArgs = new android.os.Bundle();
                woiArgs.putLong("woi_id", params != null && params.matches("\\d+") ? Long.parseLong(params) : -1);
                woiArgs.putInt("woi_nav", fromMenu ? 0 : 1);
                fragment.setArguments(woiArgs);
                break;
            case "weather":
                fragment = new WeatherFragment();
                break;
            case "gallery":
                // params: the album id, if any
                fragment = new GalleryFragment();
                break;
            case "agenda":
                fragment = new AgendaFragment();
                break;
            case "notification-center":
                fragment = new NotificationCenterFragment();
                break;
            case "sponsors":
                fragment = new SponsorsFragment(false);
                break;
            case "persons":
                // params name the user group, if any
                fragment = new PersonListFragment(params != null && params.matches("\\d+") ? Long.parseLong(params) : -1L);
                break;
            default:
                Log.w("ViewController", "no screen for " + type + " " + feature);
                return null;
        }
        fragment.setName(name);
        if (params != null && !params.isEmpty()) fragment.initDeepLinkParams(params);
        return fragment;
    }

    /** Hears of the links that no screen opens. */
    public void setLinkNotifier(LinkNotifier notifier) {
        linkNotifier = notifier;
    }

    public void setMenuVisibilityNotifier(MenuVisibilityNotifier notifier) {
        menuVisibilityNotifier = notifier;
    }

    public MenuVisibilityNotifier getMenuVisibilityNotifier() {
        return menuVisibilityNotifier;
    }

    public void setSlideOutMenuEnabled(boolean enabled) {
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        if (activity instanceof MainActivity) ((MainActivity) activity).setSlideOutMenuEnabled(enabled);
    }

    public void closeMenu() {
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        if (activity instanceof MainActivity) ((MainActivity) activity).closeMenu();
    }

    public static void showLoadingScreen(String text) {
        LoadingOptions options = new LoadingOptions(eLoadingType.VIEW);
        options.setLoadingText(text);
        NetworkListenerImpl.INSTANCE.onLoading(options, true);
    }

    public static void hideLoadingScreen() {
        NetworkListenerImpl.INSTANCE.onLoading(new LoadingOptions(eLoadingType.VIEW), false);
    }
}
