/*
 * Builds the slide-out menu as one shared fragment, reached through getInstance. Its entries come
 * from a JSON array stored in GlobalPreferences for the current convention, and are rebuilt on
 * start and on each UpdateManager update while the fragment is started. Tapping an entry opens a
 * screen through ViewController, and the weak map remembers which feature opened that screen. When
 * the screen later reports itself through screenShown, its entry is highlighted by matching view
 * tags against the feature. updateGamification stores a score line that updateProfileInformation
 * shows under the user's name.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.UpdateManager;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The slide-out main menu of a convention: the user's name (and points), the entries of the
 * convention's config, and the way back to the list of conventions. A tap opens the entry's
 * screen.
 */
public class MainMenuFragment extends Fragment {

    /**
     * Created on the first getInstance call and then returned to every caller, so the menu and the
     * screens calling screenShown share one object.
     */
    private static MainMenuFragment sInstance;

    /**
     * Kept even while the fragment has no view, so that updateMenu can apply the highlight again
     * to freshly built entries; "" marks no active entry.
     */
    private String activeEntry = "";
    /** The screens that the menu opened, with their entries. */
    private final Map<Fragment, String> entryOfScreen = new WeakHashMap<>();
    /**
     * Written by updateGamification and shown by updateProfileInformation; while it is empty, the
     * points line stays hidden.
     */
    private String gamificationText = "";

    /**
     * Synchronized so that two threads asking for the first time cannot create two menus.
     */
    public static synchronized MainMenuFragment getInstance() {
        if (sInstance == null) {
            sInstance = new MainMenuFragment();
        }
        return sInstance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_menu, container, false);
    }

    /** The convention's menu entries come with its config: the menu follows each update. */
    private final Function0<Unit> updateListener = () -> {
        updateMenu();
        return Unit.INSTANCE;
    };

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered here and removed in onStop, so updates rebuild the menu only
        // while it is started. The direct call catches config changes that arrived while it was
        // stopped.
        UpdateManager.INSTANCE.addUpdateListener(updateListener);
        updateMenu();
    }

    @Override
    public void onStop() {
        UpdateManager.INSTANCE.removeUpdateListener(updateListener);
        super.onStop();
    }

    /** Builds the entries of the current convention's menu. */
    public void updateMenu() {
        View root = getView();
        // Before onCreateView, or after the view is destroyed, there is nothing to build.
        if (root == null) return;
        root.setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
        updateProfileInformation();
        LinearLayout entries = root.findViewById(R.id.menuEntries);
        // Without clearing, each update would append a second copy of every entry.
        entries.removeAllViews();
        for (JsonElement element : menuItems()) {
            JsonObject item = element.getAsJsonObject();
            // Each item needs a "feature" string: Gson's get returns null for a missing key, so
            // getAsString would throw.
            String feature = item.get("feature").getAsString();
            // Without a title, the feature id is shown: {"feature":"sponsors"} gives an entry
            // reading "sponsors".
            String title = item.has("title") ? item.get("title").getAsString() : feature;
            String params = item.has("params") ? item.get("params").getAsString() : null;
            // Each listener captures the feature, title and params of its own item.
            addEntry(entries, feature, title, v -> openEntry(feature, title, params));
        }
        // The way back to the convention list is always added last, tagged "conventions". It
        // closes the menu before leaving.
        addEntry(entries, "conventions", L.get(LKey.CONVENTIONS_LBL_TITLE), v -> {
            ViewController.getInstance().closeMenu();
            ConventionController.INSTANCE.leaveToGlobal();
        });
        // New entries start unselected, so the remembered entry is marked again.
        setActiveStateForEntry(activeEntry);
    }

    /** The entries of the current convention's menu. */
    private static JsonArray menuItems() {
        String conventionId = GlobalPreferences.getInstance().getCurrentConventionString();
        // The key is built from the convention id: id 42 reads "conv.42.menu".
        String menu = GlobalPreferences.getInstance().getString("conv." + conventionId + ".menu");
        // An empty value gives no entries. Any other value must parse as a JSON array of objects.
        return menu.isEmpty() ? new JsonArray() : JsonParser.parseString(menu).getAsJsonArray();
    }

    /** The title of the current convention's menu entry for a feature; the feature where the menu has none. */
    public static String titleOf(String feature) {
        for (JsonElement element : menuItems()) {
            JsonObject item = element.getAsJsonObject();
            // The first item with this feature and a title wins. A matching item without a title
            // does not end the search.
            if (item.get("feature").getAsString().equals(feature) && item.has("title")) return item.get("title").getAsString();
        }
        return feature;
    }

    private void addEntry(LinearLayout entries, String feature, String title, View.OnClickListener listener) {
        // The layout's root must be a MeaRegularTextView, or the cast throws.
        MeaRegularTextView entry = (MeaRegularTextView) getLayoutInflater().inflate(R.layout.item_menu_entry, entries, false);
        entry.setText(title);
        // setActiveStateForEntry finds the entry by comparing this tag.
        entry.setTag(feature);
        entry.setOnClickListener(listener);
        AccessibilityHelper.setViewButtonRole(entry);
        entries.addView(entry);
    }

    private void openEntry(String feature, String title, String params) {
        ViewController viewController = ViewController.getInstance();
        // The menu closes whatever the factory returns. A null screen leaves the highlight and the
        // map unchanged.
        MeaFragment fragment = viewController.fragmentFactory("feature", feature, title, params, true);
        viewController.closeMenu();
        if (fragment == null) return;
        // Weak keys let a screen that is no longer referenced drop out of the map.
        entryOfScreen.put(fragment, feature);
        viewController.changeFragment(fragment, true, true);
        setActiveStateForEntry(feature);
    }

    /** Marks the entry of a screen as it shows: one that the menu opened, or a convention's dashboard. */
    public void screenShown(Fragment screen) {
        // A dashboard always marks "dashboard", even when the menu did not open it. An unknown
        // screen gives null and keeps the current highlight.
        String feature = screen instanceof DashboardFragment ? "dashboard" : entryOfScreen.get(screen);
        if (feature != null) setActiveStateForEntry(feature);
    }

    /** Marks the entry of the shown screen. */
    public void setActiveStateForEntry(String feature) {
        // Null becomes "", so the equals check below never throws.
        activeEntry = feature == null ? "" : feature;
        View root = getView();
        if (root == null) return;
        LinearLayout entries = root.findViewById(R.id.menuEntries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            boolean active = activeEntry.equals(entry.getTag());
            entry.setSelected(active);
            // Colour 0 is transparent and clears the highlight of inactive entries.
            entry.setBackgroundColor(active ? MeaColor.getInstance().getCorporateColorLight() : 0);
        }
    }

    public void resetActiveEntry() {
        setActiveStateForEntry("");
    }

    /** Shows who is logged in. */
    public void updateProfileInformation() {
        View root = getView();
        if (root == null) return;
        TextView name = root.findViewById(R.id.menuProfileName);
        Profile profile = UserPreferences.INSTANCE.getProfile();
        if (UserManager.INSTANCE.isLoggedIn() && profile != null) {
            // Missing parts become "": first "Ana" with a null last name gives "Ana " trimmed to
            // "Ana". If both are null, the username is shown.
            String full = ((profile.getFirstName() == null ? "" : profile.getFirstName()) + " "
                    + (profile.getLastName() == null ? "" : profile.getLastName())).trim();
            name.setText(full.isEmpty() ? profile.getUsername() : full);
        } else {
            name.setText("");
        }
        TextView points = root.findViewById(R.id.menuGamification);
        points.setText(gamificationText);
        points.setVisibility(gamificationText.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the user's new score and rank (the old ones for the change). */
    public void updateGamification(int oldScore, int oldRank) {
        Profile profile = UserPreferences.INSTANCE.getProfile();
        if (profile == null) return;
        int score = profile.getMemberPoints();
        int rank = profile.getMemberRank();
        // Score 120 from 100 at rank 5 from 8 reads "120 (+20) · #5 (#8)". Score 90 from 100 gives
        // "(-10)", no change gives "(+0)", and an unchanged rank omits the bracket.
        gamificationText = score + " (" + (score - oldScore >= 0 ? "+" : "") + (score - oldScore) + ") · #" + rank
                + (rank != oldRank ? " (#" + oldRank + ")" : "");
        // Shows the new text at once when the view exists.
        updateProfileInformation();
    }
}
