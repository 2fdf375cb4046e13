/*
 * Shows one wall of ideas as a list of posts and keeps it refreshed. onCreateView loads the wall
 * by the id in its arguments, builds the adapter, and creates a handler whose runnable fetches the
 * feed through WoiController and reposts itself every 60 seconds. onStart starts that tick,
 * onResume posts it again and onPause removes it, while the adapter can stop and delay it through
 * WOIUpdateControl. Each completed fetch redraws the adapter and switches between the list and the
 * empty-state layout. The title bar's post button opens WOIPostFragment unless an alert about
 * posting rights is shown instead.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.manager.MeaVisibilityManager;
import net.caldetra.mea.controll.refac.WoiController;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.WOIAdapter;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

public class WOIFragment extends MeaFragment {
    private static final String TAG = "WOIFragment";
    /**
     * Each instance keeps its own name and nav type, so two walls stacked on each other keep theirs.
     */
    private String mName;
    private int mNavType;

    /**
     * Handed to the adapter in onCreateView; its two methods are the only way code outside this
     * fragment stops or delays the tick.
     */
    private WOIUpdateControl updateControl;
    private WOIAdapter mWOIAdapter;
    /**
     * Read from the "woi_id" argument and stays 0 without arguments; it keys the screen tracking,
     * the fetch, the info popup flag and the post fragment's arguments.
     */
    private long mWallId;
    /**
     * Null when there were no arguments or no wall with that id is stored; onStart then calls
     * errorHandling, and neither onStart nor onResume posts a tick.
     */
    private WallOfIdea mWall;
    /**
     * Computed once in onCreateView; each post click reads this cached value through
     * showAnonWarning.
     */
    private boolean mCanPost;

    private RecyclerView mWoiRecyclerView;

    private MeaConnectionManager mConnection;
    private MeaVisibilityManager mVisibility;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View.OnClickListener mOnPostClick;
    private RelativeLayout noEntriesLayout;

    /**
     * Created with no looper argument in onCreateView, so it uses the main thread's looper and the
     * tick may touch views directly.
     */
    private Handler mFeedUpdateHandler;
    private Runnable mFeedUpdateRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        Bundle args = this.getArguments();
        if (args != null) {
            mNavType = args.getInt("woi_nav");
            mWallId = args.getLong("woi_id");
            // greenDAO's load returns null when no row has this key, which leaves mWall null.
            mWall = mDaoSession.getWallOfIdeaDao().load(mWallId);
        }

        MeaRelativeLayout rl = (MeaRelativeLayout) inflater.inflate(R.layout.woi_fragment, container, false);
        rl.setBackgroundColor(mColors.getBackgroundColor());

        noEntriesLayout = rl.findViewById(R.id.errorLayout);
        TextView noEntriesText = noEntriesLayout.findViewById(R.id.noEntries);
        noEntriesText.setText(Utils.prepareContent(L.get(LKey.SCHEDULE_LBL_NO_MATCH)));
        noEntriesText.setTextColor(mColors.getLighterFontColor());
        noEntriesText.setTypeface(TypeFaces.bold);
        MeaIcoMoonTextView icon = noEntriesLayout.findViewById(R.id.searchIcon);
        icon.setTextColor(mColors.getLighterFontColor());

        mWOIAdapter = new WOIAdapter(mActivity, mWall);
        mCanPost = WoiController.INSTANCE.canPost(mWall);

        // Bottom divider space
        View bottomSpace = new View(mActivity);
        bottomSpace.setBackgroundColor(mColors.getBackgroundColor());
        bottomSpace.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));

        mFeedUpdateHandler = new Handler();
        mFeedUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "*** Woi Post Feed Update Tick ***");
                requestFeed();
                // The runnable reposts itself, so one post starts a tick every 60 seconds until
                // removeCallbacks in onPause or pause stops it; onResume posts it again.
                mFeedUpdateHandler.postDelayed(this, 60000L);
            }
        };
        // The adapter uses this to stop the tick and restart it after waitTime milliseconds.
        // resume turns the spinner on; the tick it starts turns it off when its fetch completes, or
        // at once when the fetch is skipped.
        updateControl = new WOIUpdateControl() {
            @Override
            public void pause() {
                mSwipeRefreshLayout.setRefreshing(false);
                mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
            }

            @Override
            public void resume(long waitTime) {
                mSwipeRefreshLayout.setRefreshing(true);
                // A tick that onResume posted meanwhile is replaced, so only one stays pending.
                mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
                mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, waitTime);
            }
        };
        mWOIAdapter.setUpdateControl(updateControl);
        mWoiRecyclerView = rl.findViewById(R.id.woiRecyclerView);
        // Tablets get a two-column staggered grid, phones a single list; checkVisibility also uses
        // this split.
        if (Utils.isTablet(mActivity)) {
            StaggeredGridLayoutManager cardsStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);
            mWoiRecyclerView.setLayoutManager(cardsStaggeredGridLayoutManager);
        }
        else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            mWoiRecyclerView.setLayoutManager(linearLayoutManager);
        }
        mWoiRecyclerView.setAdapter(mWOIAdapter);
        mSwipeRefreshLayout = rl.findViewById(R.id.swipeContainer);
        // A pull fetches once and does not touch the pending tick, so the next tick still fires on
        // its own schedule.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFeed();
            }
        });

        mOnPostClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPostFragment();
            }
        };
        mConnection = MeaConnectionManager.getInstance();
        mVisibility = MeaVisibilityManager.getInstance();

        return rl;

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // Everything that reads the wall's name, info or flags is guarded here, since those calls
        // need a non-null mWall.
        if (mWall != null) {

            mPiwikTracker.trackScreenView("wall-of-ideas/" + mWallId, mWall.getName(), mActivity.getApplicationContext());
            updateTitle(0);

            // Nav type 0 shows the menu button and 1 the back button, both with the post button;
            // any other value adds no title bar buttons.
            switch (mNavType) {
                case 0:
                    enableMenuButton();
                    enableRightMultiPurposeButton(L.get(LKey.GENERAL_BTN_POST), R.drawable.write_post, mOnPostClick);
                    break;
                case 1:
                    enableBackButton();
                    enableRightMultiPurposeButton(L.get(LKey.GENERAL_BTN_POST), R.drawable.write_post, mOnPostClick);
                    break;
            }

            // Paired with endAppVisibilityTask in onDestroyView; requestFeed asks the same manager
            // whether the app is in the background.
            mVisibility.startAppVisibilityTask();
            // Each start posts one tick and onPause removes it; onResume replaces it, so at most one
            // tick is pending.
            startFeed();
            showInfoPopup();

        } else {

            errorHandling();
        }
        PushController.resumePendingQueue();

        // Tapping the title scrolls the list back to the top; the null check covers a tap before
        // the view exists.
        setTitleBarTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mWoiRecyclerView) {
                    mWoiRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        checkVisibility();
        // A pause without a stop (a dialog, another window) removed the tick: it is posted again,
        // once, as long as the wall was found.
        if (mWall != null) {
            mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
            mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, 60000L);
        }
    }

    @Override
    public void onPause() {
        // Stopping the tick here means no fetch fires while the fragment is paused. The next
        // onResume posts it again.
        mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mVisibility.endAppVisibilityTask();
        super.onDestroyView();
    }

    private void checkVisibility() {
        // Phones need more than one adapter item and tablets more than two before the list is
        // shown. For example, two items show the list on a phone but the empty-state layout on a
        // tablet.
        if (mWOIAdapter.getItemCount() > 1 && ( ! Utils.isTablet(mActivity) || (mWOIAdapter.getItemCount() > 2))) {
            mWoiRecyclerView.setVisibility(View.VISIBLE);
            noEntriesLayout.setVisibility(View.GONE);
        } else {
            mWoiRecyclerView.setVisibility(View.GONE);
            noEntriesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whatever setName stored, or null if it was never called.
     */
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    private void startFeed() {
        // Shows the empty-state layout before the first fetch, so an empty wall is not shown as a
        // blank list while loading.
        if (mWOIAdapter.getItemCount() == 0) {
            mWoiRecyclerView.setVisibility(View.GONE);
            noEntriesLayout.setVisibility(View.VISIBLE);
        }
        // Offline, the adapter is redrawn from stored data instead of fetching.
        if (mConnection.isNetworkConnected()) {
            requestFeed();
        } else {
            showFeed();
        }
        // The first tick comes 60 seconds after start, since the fetch above already covers the
        // moment of opening.
        mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, 60000L);
    }

    private void requestFeed() {
        // No fetch happens while offline or while the app is in the background; the spinner stops.
        // The tick keeps running and tries again a minute later.
        boolean doUpdate = mConnection.isNetworkConnected() && !mVisibility.isInBackGround();
        if (doUpdate) {
            mSwipeRefreshLayout.setRefreshing(true);
            // The callback stops the spinner and redraws the list, including the empty-state
            // check, once the fetch finishes.
            WoiController.INSTANCE.fetchFeed(mWallId, () -> {
                mSwipeRefreshLayout.setRefreshing(false);
                showFeed();
                return null;
            });
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showFeed() {
        mWoiRecyclerView.setVisibility(View.VISIBLE);
        mWOIAdapter.customNotifyDataSetChanged();
        checkVisibility();
    }

    /**
     * A count of 0 gives just the wall name; a count of 3 gives the name followed by " (3)".
     * onStart always passes 0.
     */
    private void updateTitle(int count) {
        String title = mWall.getName();
        if (count != 0) {
            title += " (" + count + ")";
        }
        setTitle(title);
    }

    private void showInfoPopup() {
        String info = mWall.getInfo();
        // The popup appears once per wall, and only if the wall has info text; the flag set below
        // keeps it from showing again.
        if (!mGlobalPreferences.getWOIPopupShown(mWallId) && Utils.hasContent(info)) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(info)
                    .setPositiveButton(L.get(LKey.GENERAL_BTN_OK), null)
                    .create()
                    .show();
            // The flag is stored together with the current convention string.
            mGlobalPreferences.setWOIPopupShown(mWallId, mGlobalPreferences.getCurrentConventionString());
        }
    }

    /**
     * Returns true when an alert was shown, which tells goToPostFragment not to open the post
     * screen. When mCanPost is true no alert appears and it returns false. A logged-out user
     * without rights gets a login message whose positive button opens the splash screen. A
     * logged-in user without rights gets a "not allowed" message whose OK does nothing.
     */
    private boolean showAnonWarning() {
        boolean loggedIn = UserManager.INSTANCE.isLoggedIn();
        // anonymous users without posting rights are sent to the login
        boolean navigateToLogin = !loggedIn && !mCanPost;
        boolean showAlert = navigateToLogin || !mCanPost;

        if (showAlert) {
            DialogInterface.OnClickListener onPostCreationClick = (dialog, which) -> {
                if(navigateToLogin) {
                    mViewController.changeFragment(SplashScreenFragment.newInstance(), false, false);
                }
            };

            String message;
            String positiveBtnText;
            if(navigateToLogin){
                message = L.get(LKey.WOI_ALERT_MSG_LOGIN_FIRST);
                positiveBtnText = L.get(LKey.LOGIN_BTN_LOGIN);
            }
            else if(!mCanPost) {
                message = L.get(LKey.WOI_ALERT_MSG_POST_NOT_ALLOWED);
                positiveBtnText = L.get(LKey.GENERAL_BTN_OK);
            }
            else {
                positiveBtnText = "";
                message = "";
            }

            Utils.alert(
                    L.get(LKey.ALERT_TITLE_ADVICE),
                    message,
                    L.get(LKey.GENERAL_BTN_CANCEL),
                    positiveBtnText,
                    null,
                    onPostCreationClick,
                    mActivity);
        }

        return showAlert;
    }

    private void goToPostFragment() {
        if (!showAnonWarning()) {
            // The post fragment gets the wall id and whether the wall allows anonymous posts.
            Bundle args = new Bundle();
            args.putLong("woi_id", mWallId);
            args.putBoolean("woi_anon", mWall.getAnonymousAllowed());
            WOIPostFragment postFrag = new WOIPostFragment();
            postFrag.setArguments(args);
            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
            // On tablets the post screen is added over the wall, so the wall stays beneath it; on
            // phones it replaces the wall.
            if (Utils.isTablet(mActivity)) {
                fragTransaction = fragTransaction.add(R.id.mainView, postFrag);
            } else {
                fragTransaction = fragTransaction.replace(R.id.mainView, postFrag);
            }
            // Back from the post screen pops this entry and returns to the wall.
            fragTransaction.addToBackStack("WOI_POST");
            ViewController.getInstance().performFragmentTransaction(fragTransaction);
        }
    }

    /**
     * Implemented in onCreateView: pause turns off the spinner and removes the pending tick;
     * resume turns the spinner on and reposts the tick after waitTime milliseconds.
     */
    public interface WOIUpdateControl {
        void pause();
        void resume(long waitTime);
    }

    /**
     * Accepts any deep link parameters without reading them and always reports success.
     */
    @Override
    public boolean initDeepLinkParams(String linkParams) { return true; }
}
