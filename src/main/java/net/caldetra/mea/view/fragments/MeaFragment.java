package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.view.activities.MainActivity;

/**
 * Base of every screen. A screen sits in MainActivity's main view and drives the activity's title
 * bar through the methods below; one shown as a dialog drives the title bar in its own layout.
 */
public abstract class MeaFragment extends DialogFragment {

    public MainActivity mActivity;
    public ViewController mViewController = ViewController.getInstance();
    public DaoSession mDaoSession = DatabaseController.getDaoSession();
    public GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    public MeaColor mColors = MeaColor.getInstance();
    public PiwikTracker mPiwikTracker = PiwikTracker.getInstance();
    public Long currentConvention = GlobalPreferences.getInstance().getCurrentConventionLong();

    /** Shown as a full-screen dialog rather than in the main view. */
    public boolean useFullScreen = false;
    /** The parent may colour the status bar for this screen. */
    public boolean allowColoringStatusBarByParent = true;
    /** The menu button may be shown for this screen. */
    public boolean allowEnableMenu = true;

    private String title;
    private RecyclerView savedRecyclerView;
    private Parcelable savedRecyclerState;

    public abstract String getName();

    public abstract void setName(String name);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the title comes back with the screen when the activity is recreated
        if (savedInstanceState != null && title == null) title = savedInstanceState.getString("mea.title");
        if (useFullScreen) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // a full-screen dialog fills the window, whenever the screen chose it before it shows
        if (useFullScreen && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // a screen starts with a plain title bar of its own (a page inside a screen leaves the
        // screen's bar alone) and the menu marks its entry
        if (mActivity == null || getParentFragment() != null) return;
        MainMenuFragment.getInstance().screenShown(this);
        View titlebar = titlebarView(R.id.titlebar);
        if (titlebar != null) titlebar.setBackgroundColor(mColors.getCorporateBackgroundColor());
        hide(R.id.bigTitlebar);
        hide(R.id.leftMultiPurposeButton);
        hide(R.id.rightMultiPurposeButton);
        hide(R.id.backButton);
        hide(R.id.menuButton);
        SearchView search = titlebarView(R.id.titlebarSearch);
        if (search != null) {
            search.setOnQueryTextListener(null);
            search.setOnSearchClickListener(null);
            search.setOnCloseListener(null);
            search.setQuery("", false);
            search.setIconified(true);
            search.setVisibility(View.GONE);
        }
        // a screen without a title (such as the start screen) shows no title bar
        if (title != null) {
            setTitle(title);
        } else {
            hide(R.id.titlebar);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (title != null) outState.putString("mea.title", title);
    }

    /** Deep-link parameters after the screen's path; true when they were understood. */
    public boolean initDeepLinkParams(String query) {
        return false;
    }

    /** Goes back as the back key does: through the newest back-button listener, else the back stack. */
    public void handleBackButton() {
        if (mActivity != null) mActivity.onBackPressed();
    }

    /**
     * A screen in the main view leaves as it came: the back-stack entry that showed it (named by
     * ViewController after the screen's class) is popped; a dialog, or a screen without one, goes.
     */
    @Override
    public void dismiss() {
        FragmentManager manager = getParentFragmentManager();
        String entry = getClass().getSimpleName();
        for (int i = 0; i < manager.getBackStackEntryCount() && !getShowsDialog(); i++) {
            if (entry.equals(manager.getBackStackEntryAt(i).getName())) {
                manager.popBackStack(entry, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        super.dismiss();
    }

    public void errorHandling() {
        if (mViewController != null) ViewController.hideLoadingScreen();
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogInterface.OnDismissListener listener = getOnDismissListener();
        if (listener != null) listener.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        if (savedRecyclerView != null && savedRecyclerView.getLayoutManager() != null) {
            savedRecyclerState = savedRecyclerView.getLayoutManager().onSaveInstanceState();
        }
        savedRecyclerView = null;
        super.onDestroyView();
    }

    /** Keeps the list's scroll position when the screen's view is rebuilt (back from another screen). */
    public void enableSaveRecyclerViewPosition(RecyclerView recyclerView) {
        savedRecyclerView = recyclerView;
        if (recyclerView != null && savedRecyclerState != null && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerState);
            savedRecyclerState = null;
        }
    }

    /** A search notifier for screens that change nothing else while the search is open. */
    public static class StartSearchNotifier implements SearchNotifier {
        @Override
        public void searchIsEnabled() {
        }

        @Override
        public void searchIsDisabled() {
        }
    }

    /**
     * Shows the title bar's search: typed text goes to the listener; the notifier hears when the
     * search opens and closes (closing clears the text).
     */
    public void enableSearchButtonTitlebar(SearchView.OnQueryTextListener listener, SearchView.OnCloseListener closeListener,
                                           SearchNotifier notifier) {
        SearchView search = titlebarView(R.id.titlebarSearch);
        if (search == null) return;
        search.setVisibility(View.VISIBLE);
        search.setOnQueryTextListener(listener);
        search.setOnSearchClickListener(v -> {
            if (notifier != null) notifier.searchIsEnabled();
        });
        search.setOnCloseListener(() -> {
            search.setQuery("", true);
            if (notifier != null) notifier.searchIsDisabled();
            return closeListener != null && closeListener.onClose();
        });
    }

    // ---- title bar ----

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        TextView text = titlebarView(R.id.titlebarText);
        if (text != null) {
            text.setText(title);
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            text.setOnClickListener(null);
        }
        View bar = titlebarView(R.id.titlebar);
        if (bar != null) bar.setVisibility(View.VISIBLE);
    }

    public void setTitleAndIcon(String title, @DrawableRes int icon) {
        setTitle(title);
        TextView text = titlebarView(R.id.titlebarText);
        if (text != null) text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setTitleBarTextOnClickListener(View.OnClickListener listener) {
        TextView text = titlebarView(R.id.titlebarText);
        if (text != null) text.setOnClickListener(listener);
    }

    public void enableMenuButton() {
        if (!allowEnableMenu) return;
        show(R.id.menuButton);
        hide(R.id.backButton);
        if (mViewController != null) mViewController.setSlideOutMenuEnabled(true);
    }

    public void disableMenuButton() {
        hide(R.id.menuButton);
        if (mViewController != null) mViewController.setSlideOutMenuEnabled(false);
    }

    public View enableBackButton() {
        hide(R.id.menuButton);
        View back = titlebarView(R.id.backButton);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(v -> handleBackButton());
        }
        return back;
    }

    public void enableLeftMultiPurposeButton(String text, View.OnClickListener listener) {
        TextView button = titlebarView(R.id.leftMultiPurposeButton);
        if (button == null) return;
        hide(R.id.menuButton);
        hide(R.id.backButton);
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    public void enableLeftMultiPurposeButton(@DrawableRes int icon, View.OnClickListener listener) {
        enableLeftMultiPurposeButton("", listener);
        TextView button = titlebarView(R.id.leftMultiPurposeButton);
        if (button != null) button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void enableRightMultiPurposeButton(String text, View.OnClickListener listener) {
        TextView button = titlebarView(R.id.rightMultiPurposeButton);
        if (button == null) return;
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }

    public void enableRightMultiPurposeButton(String text, @DrawableRes int icon, View.OnClickListener listener) {
        enableRightMultiPurposeButton(text, listener);
        TextView button = titlebarView(R.id.rightMultiPurposeButton);
        if (button != null) button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /** The large title bar of the setup screens: an icon and a description. */
    public void setBigTitlebarIconAndDesc(@DrawableRes int icon, String desc) {
        show(R.id.bigTitlebar);
        ImageView image = titlebarView(R.id.bigTitlebarIcon);
        if (image != null) image.setImageResource(icon);
        TextView text = titlebarView(R.id.bigTitlebarDesc);
        if (text != null) text.setText(desc);
        hide(R.id.bigTitlebarProgress);
    }

    public void addProgressToBigTitlebar(int step, int total) {
        ProgressBar progress = titlebarView(R.id.bigTitlebarProgress);
        if (progress == null) return;
        progress.setVisibility(View.VISIBLE);
        progress.setMax(total);
        progress.setProgress(step);
    }

    /** Keeps the large title bar from collapsing while the screen scrolls. */
    public void lockBigTitlebar() {
        View big = titlebarView(R.id.bigTitlebar);
        if (big != null) big.setTag(Boolean.TRUE);
    }

    public void coloringStatusBar(int red, int green, int blue) {
        if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setStatusBarColor(android.graphics.Color.rgb(red, green, blue));
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T titlebarView(int id) {
        if (mActivity == null) return null;
        // a screen shown as a dialog drives the title bar of its own layout, where it has one
        if (getShowsDialog()) return getView() == null ? null : (T) getView().findViewById(id);
        return (T) mActivity.findViewById(id);
    }

    private void show(int id) {
        View view = titlebarView(id);
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    private void hide(int id) {
        View view = titlebarView(id);
        if (view != null) view.setVisibility(View.GONE);
    }
}
