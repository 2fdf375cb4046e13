/*
 * Builds the dashboard's tile views, one method per tile kind, from DashboardItems whose data
 * field holds a JSON string. Most builders parse that JSON into the shared DashboardData singleton
 * and then read its getters straight away, so each tile's values are only valid until the next
 * builder calls setData. Builders inflate tile layouts without attaching them, style them with
 * colours from the data or from MeaColor, and wire clicks to ViewController navigation or deep
 * links. The countdown, sponsor rotation and schedule tiles register a runnable and its handler as
 * a pair, which pauseAllRunnables, resumeAllRunnables and killAllRunnables then act on.
 */
package net.caldetra.mea.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.joshdholtz.sentry.Sentry;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.DashboardQueries;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.database.customQueries.SponsorQueries;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.adapter.DashboardSliderRecyclerViewAdapter;
import net.caldetra.mea.view.adapter.NotificationDashboardAdapter;
import net.caldetra.mea.view.adapter.dashboard.DashExhibitorAdapter;
import net.caldetra.mea.view.customViews.dashboardTiles.GalleryTile;
import net.caldetra.mea.view.customViews.dashboardTiles.HtmlTile;
import net.caldetra.mea.view.customViews.dashboardTiles.QRCodeTile;
import net.caldetra.mea.view.customViews.dashboardTiles.ScheduleTile;
import net.caldetra.mea.view.customViews.dashboardTiles.VotingTile;
import net.caldetra.mea.view.customViews.text.MeaCostumIconTextView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.PersonListFragment;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileCreator {

    private static final String TAG = "TileCreator";
    /**
     * Shared singleton that each builder, except the schedule builder, refills with setData before
     * reading the tile's values, so getters always reflect the most recently parsed item.
     */
    private DashboardData mDashboardData;
    private DashboardQueries mDashboardQueries;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mDashboardLayout;
    /**
     * Height for regular tiles, derived once from the screen width in the constructor.
     */
    private int mTileHeight;
    /**
     * Height for the wide header tile, derived once from the screen width in the constructor.
     */
    private int mTileBigHeight;
    MainActivity mActivity;
    RecyclerView.OnScrollListener mScrollListener;
    private ChatDao mChatDAO;
    ViewController mViewController;
    /**
     * Parallel to mHandler: every place that adds a runnable here adds its handler to mHandler
     * right after, so index i in both lists belongs to the same loop.
     */
    List<Runnable> mRunnables;
    /**
     * Handlers for the looping tiles, index-matched with mRunnables; killAllRunnables relies on
     * that pairing to remove each runnable from the handler that posted it.
     */
    List<MeaHandler> mHandler;
    float downX;
    float upX;
    int votingCounterMultiselect;
    int votingCounterCurrent;
    boolean stopAnimation;

    /**
     * Used by countQuestion to limit questions to the current convention.
     */
    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    /**
     * Supplies fallback and theme colours when a tile's data has none of its own, such as the
     * slider text colour and the corporate colours.
     */
    protected MeaColor mColors = MeaColor.getInstance();


    /**
     * Reads AppSettings.screenWidth here, so that value must already be set; tile heights are not
     * recomputed if the width changes later.
     */
    public TileCreator(LayoutInflater pLayoutInflater, LinearLayout pLinearLayout, MainActivity pActivity) {
        mViewController = ViewController.getInstance();
        mRunnables = new ArrayList<>();
        mHandler = new ArrayList<>();
        mDashboardData = DashboardData.getInstance();
        mDashboardQueries = DashboardQueries.getInstance();
        // The half width is divided as an int before the double division; for a 1080 px screen,
        // 540 / 1.231 = 438.67, cast down to 438.
        mTileHeight = (int) (((double) (AppSettings.screenWidth / 2)) / 1.231);
        // For a 1080 px screen, 1080 / 2.667 = 404.95, truncated to 404.
        mTileBigHeight = (int) (((double) AppSettings.screenWidth)/2.667);
        downX = 0;
        upX = 0;
        votingCounterMultiselect = 0;
        votingCounterCurrent = 0;
        stopAnimation = false;

        this.mLayoutInflater = pLayoutInflater;
        this.mDashboardLayout = pLinearLayout;
        mActivity = pActivity;
        // Fetches the chat DAO from the database session once, at construction time.
        mChatDAO = DatabaseController.getDaoSession().getChatDao();
    }

    /**
     * Returns the header view even when parsing fails, styled only as far as it got before the
     * exception.
     */
    public View createHeaderTile(DashboardItems pDashboardItem) {

        // Inflating with the dashboard as parent but without attaching gives the view LinearLayout
        // params, so its height can be set before the caller adds it.
        final RelativeLayout welcomeFrame = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_welcome_tile, mDashboardLayout, false);
        welcomeFrame.getLayoutParams().height = mTileBigHeight;

        RelativeLayout countdownView = welcomeFrame.findViewById(R.id.countdownView);
        JSONObject headerObject;
        try {
            headerObject = new JSONObject(pDashboardItem.getData());
            // Refills the shared DashboardData; every getter below reads this item's values.
            mDashboardData.setData(headerObject);

            int backgroundColor = mDashboardData.getBackgroundColor();
            final int fontColor = mDashboardData.getTextColor();
            String backgroundImage = mDashboardData.getBackgroundImage();
            String countdownVisibility = mDashboardData.getCountdownVisibility();
            String headerTitle = mDashboardData.getHeaderTitle();
            final String orientation = mDashboardData.getOrientation();
            String countdownTitle = mDashboardData.getCountdownTitle();
            mDashboardData.getCountdownTarget();
            String alternativeText = mDashboardData.getAlternativeText();
            // Boxed Long passed on to setCounter, where it is unboxed.
            Long countdownTargetUnix = mDashboardData.getCountdownTargetUnix();
            // Marks the whole header as a button for accessibility services.
            AccessibilityHelper.Companion.setViewButtonRole(welcomeFrame);
            welcomeFrame.setBackgroundColor(backgroundColor);

            ImageView welcomeImageView = welcomeFrame.findViewById(R.id.welcomeImage);
            // The literal string "null" counts as no image, and no load is started once the
            // activity is destroyed.
            if (!backgroundImage.equals("null") && !backgroundImage.isEmpty() && !mActivity.isDestroyed()) {
                // The image value is a path that is appended to the API base URL.
                final String constructedUrl = Endpoints.INSTANCE.getC_BASE_URL() + backgroundImage;

                MeaGlide.with(mActivity)
                        .load(constructedUrl)
                        .into(welcomeImageView);
                welcomeImageView.setVisibility(View.VISIBLE);
                // The alt text becomes the description here but is replaced below when a header
                // title exists.
                welcomeFrame.setContentDescription(alternativeText);
            } else {
                welcomeImageView.setVisibility(View.GONE);
            }

            final MeaRegularTextView welcomeText = welcomeFrame.findViewById(R.id.welcomeText);
            // A title, when present, takes over the content description from the image alt text.
            if (Utils.hasContent(headerTitle)){
                welcomeText.setText(headerTitle);
                welcomeFrame.setContentDescription(headerTitle);
            }
            welcomeText.setTextColor(fontColor);
            welcomeText.setTypeface(TypeFaces.bold);

            // Any other orientation value leaves the gravity the layout file defines.
            if (orientation.equals("center")) {
                welcomeText.setGravity(Gravity.CENTER);
            } else if (orientation.equals("right")) {
                welcomeText.setGravity(Gravity.RIGHT);
            }

            // Only the exact value "yes" shows the countdown; anything else hides its view.
            if (countdownVisibility.equals("yes")) {
                // May throw ParseException, handled by the catch below together with JSON errors.
                setCounter(countdownTitle, fontColor, countdownTargetUnix, welcomeFrame, countdownView);
            } else {
                countdownView.setVisibility(View.GONE);
            }

            final String url = mDashboardData.getUrl();
            // The link flags are true only for the exact string "yes".
            final boolean isExtern = mDashboardData.getExtern().equals("yes");
            final boolean isSingleSession = mDashboardData.getSession().equals("yes");

            // Without a URL the header gets no click listener and stays inert.
            if (url != null && !url.isEmpty()) {
                welcomeFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The notifier is set on every click, before navigating, so a link that
                        // fails in this navigation is reported with the header's own message.
                        mViewController.setLinkNotifier(new LinkNotifier() {
                            @Override
                            public void invalidLink(String pURL, Exception... errors) {

                                StringBuilder sb = new StringBuilder();
                                // The varargs array may be null, in which case only the URL is
                                // reported.
                                if(errors != null){
                                    for(Exception e : errors){
                                        // Each exception is followed by its stack frames, one per
                                        // line, so the report carries full traces.
                                        sb.append(e+"\n");

                                        for(int i = 0; i < e.getStackTrace().length; i++){
                                            sb.append(e.getStackTrace()[i]+"\n");
                                        }
                                    }
                                }

                                // Invalid links are sent as warnings, not errors, and do not
                                // change the UI.
                                Sentry.captureEvent(new Sentry.SentryEventBuilder()
                                        .setMessage("Invalid link: Dashboard header" + pURL + sb)
                                        .setLevel(Sentry.SentryEventLevel.WARNING));
                            }
                        });

                        // A URL containing the app's custom scheme string anywhere is treated as a
                        // deep link; all others go to changeFragment with the extern and session
                        // flags.
                        if (!url.contains(mActivity.getResources().getString(R.string.custom_schema))) {
                            mViewController.changeFragment(url, isExtern, isSingleSession, true);
                        } else {
                            // Splitting on "://" and taking element 1 passes the text between the
                            // first and any second "://" to the deep link router.
                            String[] deeplinkUrl = url.split("://");

                            mViewController.deepLinkNavigation(deeplinkUrl[1]);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // Parsing errors are only logged; the frame is returned with whatever styling was
            // applied before the failure.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return welcomeFrame;
    }

    /**
     * Always returns the root layout; when there are no notifications it shrinks to wrap its
     * content and hides the card stack.
     */
    public View createNotificationTile(DashboardItems pDashboardItem) {

        final RelativeLayout mRootNotificationLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_notification_tile, mDashboardLayout, false);
        // The params are LinearLayout params because the inflate used the dashboard LinearLayout
        // as parent; they are mutated below and applied at the end.
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRootNotificationLayout.getLayoutParams();

        final SwipeFlingAdapterView flingContainer = mRootNotificationLayout.findViewById(R.id.notificationCardFrame);
        MeaRegularTextView notificationUnreadMessages = mRootNotificationLayout.findViewById(R.id.notificationUnreadMessagesLabel);
        MeaRegularTextView notificationShowAll = mRootNotificationLayout.findViewById(R.id.notificationShowAllLabel);

        try {
            mDashboardData.setData(new JSONObject(pDashboardItem.getData()));
            final int backgroundColor = mDashboardData.getBackgroundColor();
            final int fontColor = mDashboardData.getTextColor();

            notificationUnreadMessages.setTextColor(fontColor);

            mRootNotificationLayout.setBackgroundColor(backgroundColor);
            notificationShowAll.setText(L.get(LKey.DASHBOARD_LBL_MORE));
            notificationShowAll.setContentDescription(L.get(LKey.DASHBOARD_LBL_MORE));
            notificationShowAll.disableColorChange();

            notificationShowAll.setTextColor(fontColor);
            // Opens the notification centre: clears the active menu entry, builds the fragment
            // through the factory and then marks that menu entry active.
            notificationShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainMenuFragment.getInstance().resetActiveEntry();

                    MeaFragment fragmentToDisplay = mViewController.fragmentFactory("feature",
                            "notification-center", "notification-center", null, true);
                    mViewController.changeFragment(fragmentToDisplay, true, false);
                    MainMenuFragment.getInstance().setActiveStateForEntry("notification-center");
                }
            });
            // Marks the "more" label as a button for accessibility services.
            AccessibilityHelper.Companion.setViewButtonRole(notificationShowAll);
            // The adapter receives the root layout as well as the activity.
            final NotificationDashboardAdapter adapter = new NotificationDashboardAdapter(mActivity, mRootNotificationLayout);

            // The card stack is shown only when the adapter has at least one notification.
            if (adapter.getCount() != 0) {
                if (Utils.isTablet(mActivity)) {
                    // Fixed card stack heights: 225 dp on tablets and 165 dp on phones, converted
                    // to pixels.
                    lp.height =(int) Utils.convertDpToPixel(225);
                } else {
                    lp.height =(int) Utils.convertDpToPixel(165);
                }

                flingContainer.setAdapter(adapter);

                flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
                    @Override
                    public void removeFirstObjectInAdapter() {
                        // When the top card leaves, the adapter rearranges its cards instead of
                        // dropping the data.
                        adapter.switchCards();
                    }

                    @Override
                    public void onLeftCardExit(Object dataObject) {
                    }

                    @Override
                    public void onRightCardExit(Object dataObject) {
                    }

                    @Override
                    public void onAdapterAboutToEmpty(int itemsInAdapter) {
                        // Collapses the tile once when the adapter runs empty; the height check
                        // stops repeated relayouts on later callbacks.
                        if (itemsInAdapter == 0 && lp.height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
                            flingContainer.setVisibility(View.GONE);
                            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            mRootNotificationLayout.setLayoutParams(lp);
                        }
                    }

                    @Override
                    public void onScroll(float scrollProgressPercent) {
                    }
                });
                flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClicked(int itemPosition, Object dataObject) {
                        // Forward the click to the top card and swipe it away.
                        flingContainer.getChildAt(flingContainer.getChildCount()-1).callOnClick();
                        // After forwarding the click, the top card is swiped out to the left.
                        flingContainer.getTopCardListener().selectLeft();
                    }
                });
            } else {
                // No notifications: the tile wraps its content and the card stack is hidden.
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                flingContainer.setVisibility(View.GONE);
            }

            // Reapplies the params so the height chosen above takes effect.
            mRootNotificationLayout.setLayoutParams(lp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRootNotificationLayout;
    }

    /**
     * Fills the countdown labels and, if the target is still ahead, starts a once-a-second tick on
     * its own MeaHandler that rewrites the values until the target passes.
     */
    private void setCounter(String pCounterTitle, int pColor, Long pTargetTimeMillis, RelativeLayout pWelcomeFrame, final RelativeLayout pCountdownView) throws ParseException {

        final MeaLightTextView countdownTitle = pWelcomeFrame.findViewById(R.id.textViewCountdownTitle);
        final MeaLightTextView dayTextViewValue = pWelcomeFrame.findViewById(R.id.textViewDaysValue);
        final MeaLightTextView hourTextViewValue = pWelcomeFrame.findViewById(R.id.textViewHoursValue);
        final MeaLightTextView minTextViewValues = pWelcomeFrame.findViewById(R.id.textViewMinutesValues);
        final MeaLightTextView secondTextViewValues = pWelcomeFrame.findViewById(R.id.textViewSecondsValues);
        final MeaRegularTextView dayTextViewDesk = pWelcomeFrame.findViewById(R.id.textViewDaysDesk);
        final MeaRegularTextView hourTextViewDesk = pWelcomeFrame.findViewById(R.id.textViewHoursDesk);
        final MeaRegularTextView minuteTextViewdesk = pWelcomeFrame.findViewById(R.id.textViewMinutesDesk);
        final MeaRegularTextView secondsTextViewDesk = pWelcomeFrame.findViewById(R.id.textViewSecondsDesk);

        // The title is shown as given, even when empty.
        countdownTitle.setText(pCounterTitle);

        // Unit labels start as plurals; the tick swaps the day label to singular when exactly one
        // day is left.
        dayTextViewDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_DAYS));
        hourTextViewDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_HOUR));
        minuteTextViewdesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_MIN));
        secondsTextViewDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_SEC));

        // A null pTargetTimeMillis fails when it is unboxed.
        final Date d = new Date(pTargetTimeMillis);
        // Both calendars come from the same factory, so the comparison and the subtraction use one
        // calendar setup.
        final Calendar futureDate = Format.createCalendarInstance();

        futureDate.setTime(d);

        final Calendar now = Format.createCalendarInstance();

        // An exact match with the target counts as not passed, so one tick shows all zeros before
        // the next tick fades the view.
        if (!now.after(futureDate)) {
            final MeaHandler loopHandler = new MeaHandler();

            final Runnable loopRunnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        // A fresh "now" on every tick keeps the count tied to the clock rather
                        // than to the number of ticks.
                        final Calendar now = Format.createCalendarInstance();

                        if (!now.after(futureDate)) {
                            // Example: a diff of 93,784,000 ms gives 1 day, 2 hours, 3 minutes and
                            // 4 seconds through the divisions and remainders below.
                            final long diff = futureDate.getTimeInMillis() - now.getTimeInMillis();
                            final long days = diff / TimeUnit.DAYS.toMillis(1);
                            // The remainder after whole days is divided into hours, so hours
                            // always stay in 0 to 23; minutes and seconds follow the same pattern.
                            final long hours = diff % TimeUnit.DAYS.toMillis(1) / TimeUnit.HOURS.toMillis(1);
                            final long minutes = diff % TimeUnit.HOURS.toMillis(1) / TimeUnit.MINUTES.toMillis(1);
                            final long seconds = diff % TimeUnit.MINUTES.toMillis(1) / TimeUnit.SECONDS.toMillis(1);

                            // Check if 0 days or 1 day or more.
                            if(days == 1 && !dayTextViewDesk.getText().equals(L.get(LKey.DASHBOARD_LBL_HEADER_DAY))){
                                dayTextViewDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_DAY));
                            } else if (days == 0 && dayTextViewDesk.getText().equals(L.get(LKey.DASHBOARD_LBL_HEADER_DAY))){
                                dayTextViewDesk.setText(L.get(LKey.DASHBOARD_LBL_HEADER_DAYS));
                            }
                            // Values are zero-padded to at least two digits: 4 becomes "04", while
                            // 120 days stays "120".
                            dayTextViewValue.setText(String.format("%02d", days));
                            hourTextViewValue.setText(String.format("%02d", hours));
                            minTextViewValues.setText(String.format("%02d", minutes));
                            secondTextViewValues.setText(String.format("%02d", seconds));



                            String contentDescription = "";

                            // The spoken description always uses the plural unit labels and
                            // unpadded numbers, e.g. "1 days 2 hours ...".
                            contentDescription = contentDescription + days + " "
                                    + L.get(LKey.DASHBOARD_LBL_HEADER_DAYS) + " "
                                    + hours + " " + L.get(LKey.DASHBOARD_LBL_HEADER_HOUR) + " "
                                    + minutes + " " + L.get(LKey.DASHBOARD_LBL_HEADER_MIN) + " "
                                    + seconds + " " + L.get(LKey.DASHBOARD_LBL_HEADER_SEC);
                            // Refreshing the description each tick keeps screen readers in step
                            // with the visible numbers.
                            pWelcomeFrame.setContentDescription(contentDescription);

                            // Rescheduling itself every 1000 ms is what keeps the loop running.
                            loopHandler.postDelayed(this, 1000);
                        } else {

                            // The fade starts from the view's current alpha, so a view already
                            // partly transparent does not jump back to full.
                            final AlphaAnimation fadeOut = new AlphaAnimation(pCountdownView.getAlpha(), 0.0f);
                            fadeOut.setDuration(750);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // An AlphaAnimation does not change visibility or layout, so
                                    // the view is set to GONE once the fade ends.
                                    pCountdownView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            pCountdownView.startAnimation(fadeOut);

                            // In this branch the runnable does not repost itself, so the loop ends
                            // here.
                            loopHandler.removeCallbacks(this);
                        }

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The runnable is added before its handler, keeping both lists index-matched for
            // killAllRunnables.
            mRunnables.add(loopRunnable);
            // A delay of 0 runs the first tick on the next pass of the message loop, so values
            // appear without waiting a second.
            loopHandler.postDelayed(loopRunnable, 0);
            mHandler.add(loopHandler);
        } else {
            // A target already in the past hides the countdown and starts no handler.
            pCountdownView.setVisibility(View.GONE);
        }

    }


    /**
     * Builds a horizontal slider for the types "person" or "exhibitor", each with its own
     * placeholder when the filtered list is empty.
     */
    public View createSliderTile(DashboardItems pDashboardItem) {
        // A parse failure is only logged, and the builder then continues with whatever data the
        // shared object still holds.
        try {
            JSONObject data = new JSONObject(pDashboardItem.getData());
            mDashboardData.setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RelativeLayout mRootSliderLayout = null;
        RecyclerView sliderContainer = null;
        switch (pDashboardItem.getType()) {
            case "person":
                mRootSliderLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_slider_tile, mDashboardLayout, false);
                sliderContainer = mRootSliderLayout.findViewById(net.caldetra.mea.iicagm.R.id.sliderContainer);

                // The person adapter loads and filters its own data from the group, favourites,
                // sort, display, limit and image flags of this item.
                final DashboardSliderRecyclerViewAdapter adapter =
                    new DashboardSliderRecyclerViewAdapter(mActivity,
                            mDashboardData.getGroupId(),
                            mDashboardData.getFavOnly(),
                            mDashboardData.getSort(),
                            mDashboardData.getDisplay(),
                            mDashboardData.getLimit(),
                            mDashboardData.getImgRequired());
                sliderContainer.setAdapter(adapter);

                // No Data available after loading and filtering process is finished.
                if (adapter.isDummyList()) {
                    final MeaLightTextView noContentText = mRootSliderLayout.findViewById(R.id.dashPersonNoContentText);
                    // Placeholder text priority: favourites only, then sort "checkin", then the
                    // generic no-person text.
                    if(mDashboardData.getFavOnly()){
                        noContentText.setText(L.get(LKey.DASHBOARD_LBL_PLACEHOLDER_PERSON));
                    }else if(mDashboardData.getSort().equals("checkin")){
                        noContentText.setText(L.get(LKey.DASHBOARD_LBL_PLACEHOLDER_PERSON_CHECKIN));
                    }else{
                        noContentText.setText(L.get(LKey.DASHBOARD_LBL_PLACEHOLDER_NO_PERSON));
                    }
                    noContentText.setTextColor(mColors.getDashboardSliderTextColor());
                    noContentText.setTypeface(TypeFaces.italic);

                    MeaRegularTextView noContentButton = mRootSliderLayout.findViewById(R.id.dashPersonNoContentButton);
                    // Only a favourites-only tile gets a call-to-action button; other empty person
                    // sliders hide it.
                    if(mDashboardData.getFavOnly()){
                        Drawable unwrappedDrawable = noContentButton.getBackground();
                        // Tints the button's background drawable with the corporate link colour.
                        unwrappedDrawable.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                        noContentButton.setText(L.get(LKey.DASHBOARD_BTN_PLACEHOLDER_PERSON));
                        noContentButton.setTypeface(TypeFaces.bold);
                        noContentButton.setTextColor(mActivity.getResources().getColor(android.R.color.white)); // Change text color

                        // Opens the person list marked as coming from the dashboard, after
                        // clearing the active menu entry.
                        noContentButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainMenuFragment.getInstance().resetActiveEntry();

                                Bundle personListBundle = new Bundle();
                                personListBundle.putBoolean("fromDashboard", true);

                                PersonListFragment personListFragment = new PersonListFragment(-1L);
                                personListFragment.setArguments(personListBundle);
                                personListFragment.setName(L.get(LKey.PERSONS_NAV_ITEM_TITLE));

                                mViewController.changeFragment(personListFragment, true, true);
                            }
                        });
                    }else{
                        noContentButton.setVisibility(View.GONE);
                    }

                    mRootSliderLayout.findViewById(R.id.noContentLayout).setVisibility(View.VISIBLE);
                    // Freezing the layout stops the empty placeholder list from scrolling.
                    sliderContainer.setLayoutFrozen(true);
                }
                break;
            case "exhibitor":
                mRootSliderLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_exhibitor_slider, mDashboardLayout, false);
                sliderContainer = mRootSliderLayout.findViewById(net.caldetra.mea.iicagm.R.id.sliderContainer);
                // The exhibitor query applies the item's limit, sort, favourites flag, image flag
                // and ids, and also returns how many exhibitors exceed the limit.
                ExhibitorQueries.DashExhibitorData dashData = ExhibitorQueries.getsInstance().getExhibitorForDash(mDashboardData.getLimit(),
                        mDashboardData.getSort(),
                        mDashboardData.getFavOnly(),
                        mDashboardData.getImgRequired(),
                        mDashboardData.getIds());

                final List<Exhibitor> exhibitorList = dashData.exhibitorList;

                // No Data available after loading and filtering process is finished.
                if (exhibitorList == null || (exhibitorList.isEmpty() && mDashboardData.getFavOnly())) {
                    // The adapter is still attached in the placeholder case, together with the
                    // remaining count.
                    sliderContainer.setAdapter(new DashExhibitorAdapter(mActivity, exhibitorList, mDashboardData, dashData.remainingCount));
                    final MeaLightTextView noContentText = mRootSliderLayout.findViewById(R.id.dashExhibitorNoContentText);
                    noContentText.setText(L.get(LKey.DASHBOARD_LBL_PLACEHOLDER_EXHIBITOR));
                    noContentText.setTextColor(mColors.getDashboardSliderTextColor());
                    noContentText.setTypeface(TypeFaces.italic);

                    MeaRegularTextView noContentButton = mRootSliderLayout.findViewById(R.id.dashExhibitorNoContentButton);
                    Drawable unwrappedDrawable = noContentButton.getBackground();
                    // This button is tinted with the general font colour, unlike the person
                    // button.
                    unwrappedDrawable.setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);

                    // The ids are captured now so the click opens the exhibitor list filtered to
                    // the same ids.
                    final String[] categoryIds = mDashboardData.getIds();
                    noContentButton.setText(L.get(LKey.DASHBOARD_BTN_PLACEHOLDER_EXHIBITOR));
                    noContentButton.setTypeface(TypeFaces.bold);
                    noContentButton.setTextColor(mActivity.getResources().getColor(android.R.color.white)); // Change text color

                    noContentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainMenuFragment.getInstance().resetActiveEntry();

                            ExhibitorsFragment frag = ExhibitorsFragment.newInstance(categoryIds, null, true, false);
                            mViewController.changeFragment(frag, true, true);
                        }
                    });


                    mRootSliderLayout.findViewById(R.id.noContentLayout).setVisibility(View.VISIBLE);
                    sliderContainer.setLayoutFrozen(true);
                } else if (exhibitorList.isEmpty()) {
                    mRootSliderLayout.setVisibility(View.GONE);
                    break;
                } else {
                    // With data, the placeholder views are hidden and the divider takes the
                    // separator colour before the adapter is attached.
                    sliderContainer.setVisibility(View.VISIBLE);
                    mRootSliderLayout.findViewById(R.id.exhibitorDivider).setBackgroundColor(mColors.getSeparatorColor());
                    mRootSliderLayout.findViewById(R.id.dashExhibitorNoContentText).setVisibility(View.GONE);
                    mRootSliderLayout.findViewById(R.id.dashExhibitorNoContentButton).setVisibility(View.GONE);
                    sliderContainer.setAdapter(new DashExhibitorAdapter(mActivity, exhibitorList, mDashboardData, dashData.remainingCount));
                }

                break;
        }

        ((MeaRegularTextView) mRootSliderLayout.findViewById(R.id.tileName)).setText(mDashboardData.getTitle());
        ((MeaRegularTextView) mRootSliderLayout.findViewById(R.id.tileName)).setTextColor(mColors.getDashboardSliderTextColor());

        // Both slider types scroll horizontally; the manager can be set after the adapter.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        sliderContainer.setLayoutManager(layoutManager);

        return mRootSliderLayout;
    }


    /**
     * Builds a free-form tile with optional title badge, background image, icon glyph and text,
     * plus an optional link; its content description joins the visible parts.
     */
    public View createCustomTile(DashboardItems pDashboardItem) {
        final RelativeLayout mRootCustomLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_custom_tile, mDashboardLayout, false);
        // Uses the regular tile height computed in the constructor.
        mRootCustomLayout.getLayoutParams().height = mTileHeight;
        try {
            mDashboardData.setData(new JSONObject(pDashboardItem.getData()));
            final String title = mDashboardData.getTitle();
            final int titleColor = mDashboardData.getTitleColor();
            final int titleBGColor = mDashboardData.getTitleBackgroundColor();
            final String backgroundImage = mDashboardData.getBackgroundImage();
            final String icon = mDashboardData.getIcon();
            final String text = mDashboardData.getText();
            String alternativeText = mDashboardData.getAlternativeText();
            String contentDesc = "";
            final String url = mDashboardData.getUrl();
            // Both flags are true only for the exact string "yes".
            final boolean isExtern = mDashboardData.getExtern().equals("yes");
            final boolean isSingleSession = mDashboardData.getSession().equals("yes");

            final int backgroundColor = mDashboardData.getBackgroundColor();
            mRootCustomLayout.setBackgroundColor(backgroundColor);

            MeaRegularTextView customTitle = mRootCustomLayout.findViewById(R.id.customTitle);

            // A title that is empty or the literal "null" hides the badge.
            if(!title.isEmpty() && !title.equals("null")){
                customTitle.setText(title);
                customTitle.setTextColor(titleColor);
                Drawable unwrappedDrawable = customTitle.getBackground();
                // The badge background is tinted with the title background colour, not replaced.
                unwrappedDrawable.setColorFilter(titleBGColor, PorterDuff.Mode.SRC_ATOP);
                // Content description is built from title, alt text and text, each followed by a
                // space except the last; e.g. "Map", "Hall plan", "Find" gives "Map Hall plan
                // Find".
                contentDesc = contentDesc + title + " ";
                customTitle.setVisibility(View.VISIBLE);
            }else{
                customTitle.setVisibility(View.GONE);
            }

            ImageView customBackgroundImage = mRootCustomLayout.findViewById(R.id.customBackgroundImage);

            if (!backgroundImage.equals("null") && !backgroundImage.isEmpty()) {
                final String backgroundImageUrl = Endpoints.INSTANCE.getC_BASE_URL() + backgroundImage;

                    // The placeholder drawable shows while the background image loads.
                    final RequestOptions placeholderOption = new RequestOptions()
                        .placeholder(R.drawable.custom_placeholder);

                    MeaGlide.with(mActivity)
                        .load(backgroundImageUrl)
                        .apply(placeholderOption)
                        .into(customBackgroundImage);
                customBackgroundImage.setVisibility(View.VISIBLE);
                customBackgroundImage.setContentDescription(alternativeText);
                contentDesc = contentDesc + alternativeText + " ";
            } else {
                customBackgroundImage.setVisibility(View.GONE);
            }

            final int fontColor = mDashboardData.getTextColor();
            final MeaCostumIconTextView customIcon = mRootCustomLayout.findViewById(R.id.customIcon);
            MeaRegularTextView customText = mRootCustomLayout.findViewById(R.id.customText);

            // An empty icon or a single space hides the glyph.
            if (icon.isEmpty() || icon.equals(" ")) {
                customIcon.setVisibility(View.GONE);
                LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) customText.getLayoutParams();
                // With no icon the text loses its top margin; the params are edited in place,
                // before the tile's first layout.
                tempParams.topMargin = 0;
            } else {
                // The icon value is rendered as text by the icon text view.
                customIcon.setText(icon);
                customIcon.setTextColor(fontColor);
                customIcon.setVisibility(View.VISIBLE);
            }

            if(text != null && !text.isEmpty()){
                customText.setText(text);
                customText.setTextColor(fontColor);
                customText.setVisibility(View.VISIBLE);
                contentDesc = contentDesc + text;
            }else{
                customText.setVisibility(View.GONE);
            }

            // Without a URL the tile gets no click listener.
            if (url != null && !url.isEmpty()) {
                mRootCustomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the header tile, this one clears the active menu entry before
                        // navigating.
                        MainMenuFragment.getInstance().resetActiveEntry();

                        // Same routing as the header: URLs with the custom scheme go to deep link
                        // navigation, all others to changeFragment.
                        if (!url.contains(mActivity.getResources().getString(R.string.custom_schema))) {
                            mViewController.changeFragment(url, isExtern, isSingleSession, true);
                        } else {
                            String[] deeplinkUrl = url.split("://");

                            mViewController.deepLinkNavigation(deeplinkUrl[1]);
                        }
                    }
                });
            }
            // Set even when empty, then the tile is marked as a button.
            mRootCustomLayout.setContentDescription(contentDesc);
            AccessibilityHelper.Companion.setViewButtonRole(mRootCustomLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRootCustomLayout;
    }


    /**
     * Builds the schedule tile from its own DashboardData instance, so it neither reads nor
     * changes the shared one.
     */
    public View createScheduleTile(DashboardItems pDashboardItem) {
        // Raw list filled with whatever the block query returns for the dashboard.
        final ArrayList scheduleBlockList = new ArrayList<>();
        int backgroundColor = -1;
        int textColor = -1;
        // In seconds here; the parse below converts the value from the data to milliseconds.
        int animationDuration = 6;

        try {
            JSONObject dashboardItemDataObject = new JSONObject(pDashboardItem.getData());
            // A local instance, so the shared DashboardData keeps the previous tile's values.
            DashboardData dashData = new DashboardData();
            dashData.setData(dashboardItemDataObject);
            // Missing ids default to -1, which means "not filtered by this".
            long blockId = dashboardItemDataObject.optLong("block_id", -1);
            long catId = dashboardItemDataObject.optLong("category_id", -1);

            // Duration in seconds from the data, times 1000; the default of 6 gives 6000 ms.
            animationDuration = dashboardItemDataObject.optInt("duration", 6) * 1000;


            // Get Tile Color.
            backgroundColor = dashData.getBackgroundColor();

            // Get Text Color.
            textColor = dashData.getTextColor();

            // Later checks override earlier ones, so the priority is all, then current only, then
            // planner only, then category, then block; e.g. block_id 5 with all "yes" gives all.
            BlockQueries.eScheduleTileType scheduleTileType = null;
            if (blockId != -1) {
                scheduleTileType = BlockQueries.eScheduleTileType.block;
            }
            if (catId != -1 ) {
                scheduleTileType = BlockQueries.eScheduleTileType.category;
            }
            if (dashboardItemDataObject.optString("planner_only").equals("yes")){
                scheduleTileType = BlockQueries.eScheduleTileType.myPlaner;
            }
            if( dashboardItemDataObject.optString("current_only").equals("yes")) {
                scheduleTileType = BlockQueries.eScheduleTileType.current;
            }
            if (dashboardItemDataObject.optString("all").equals("yes")) {
                scheduleTileType = BlockQueries.eScheduleTileType.all;
            }

            // The display setting is passed as a string, empty when missing.
            String dashboardTileTimeSettings = dashboardItemDataObject.optString("display", "");
            scheduleBlockList.addAll(BlockQueries.getInstance().getBlocksForDashboard(scheduleTileType,
                    dashboardTileTimeSettings, blockId, catId));

        } catch (Exception e) {
        }

        // Fall back to the corporate colors if no colors are set.
        if (backgroundColor == -1) {
            // -1 is also the int value of opaque white, so a white colour from the data is
            // replaced by the corporate colour too.
            backgroundColor = mColors.getCorporateLinkColor();
        }
        if (textColor == -1) {
            textColor = mColors.getCorporateContrastColor();
        }

        // Darker variant of the background color for the placeholder.
        float[] originColorFloat = new float[3];
        // Lowers the HSV value to 80 percent; a colour with value 1.0 becomes 0.8, same hue and
        // saturation.
        Color.colorToHSV(backgroundColor, originColorFloat);
        originColorFloat[2] = originColorFloat[2] * 0.8f; // value component (Brightness)
        final int darkBackgroundColor = Color.HSVToColor(originColorFloat);

        // Final copies so the anonymous tile class below can read the colours.
        final int originBgColor = backgroundColor;
        final int fc = textColor;
        final int bgc = darkBackgroundColor;

        ScheduleTile scheduleTile = new ScheduleTile(mActivity) {
            @Override
            public void inflateLayout(Context pContext) {
                // Inflates straight into the tile itself, so it becomes the tile's content.
                mLayoutInflater.inflate(R.layout.dashboard_schedule_tile, this);

                // Uses RelativeLayout params with the regular tile height.
                this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));

                // Show a placeholder for empty content.
                if (scheduleBlockList == null || scheduleBlockList.isEmpty()) {
                    // An empty block list switches to the placeholder: the icon takes the original
                    // background colour and the panel the darker one.
                    ImageView placeholderImage = findViewById(R.id.scheduleTilePlaceholderImg);
                    placeholderImage.setColorFilter(originBgColor);

                    View layoutPlaceholder = findViewById(R.id.scheduleTilePlaceholderLayout);

                    Drawable gd = layoutPlaceholder.getBackground();
                    // Tints the placeholder panel's background drawable rather than replacing it.
                    gd.setColorFilter(bgc, PorterDuff.Mode.SRC_ATOP);

                    MeaRegularTextView scheduleTilePlaceholderText = findViewById(R.id.scheduletilePlaceholderTxt);

                    scheduleTilePlaceholderText.setText(L.get(LKey.DASHBOARD_LBL_NO_AGENDA_AVAILABLE));
                    scheduleTilePlaceholderText.setTextColor(fc);

                    layoutPlaceholder.setVisibility(View.VISIBLE);
                    // The real content container is hidden so only the placeholder shows.
                    findViewById(R.id.scheduleTileContentContainer).setVisibility(View.GONE);
                }
            }
        };

        // Apply needed changes.
        scheduleTile.setAnimationDuration(animationDuration);

        // Passes the blocks collected above; the tile itself builds its content from them.
        scheduleTile.generateScheduleTile(pDashboardItem, scheduleBlockList);

        // The tile's runnable and handler are added as a pair so the dashboard can pause, resume
        // or stop it.
        mRunnables.add(scheduleTile.getRunnable());
        mHandler.add(scheduleTile.getHandler());

        return scheduleTile;
    }


    /**
     * Shows the sponsors of the chosen categories; with more than one, it cross-fades between two
     * image views in a loop.
     */
    public View createSponsorTile(final DashboardItems pDashboardItem) {
        final RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_sponsor_tile, mDashboardLayout, false);
        // Uses the regular tile height computed in the constructor.
        layout.getLayoutParams().height = mTileHeight;

        JSONObject data;
        try {
            data = new JSONObject(pDashboardItem.getData());
            mDashboardData.setData(data);
            String title = mDashboardData.getTitle();

            final int titleColor = mDashboardData.getTitleColor();
            final int titleBGColor = mDashboardData.getTitleBackgroundColor();
            mDashboardData.getCategoryId();
            final String sponsorSort = mDashboardData.getSort();
            // The duration is used as a millisecond delay by the rotation loop below.
            final int duration = mDashboardData.getDuration();
            // "yes" makes clicks open the sponsor's own link, "no" opens the sponsor list; any
            // other value leaves clicks inert.
            final String useLink = mDashboardData.getUseLink();

            final MeaRegularTextView sponsorTitle = layout.findViewById(R.id.sponsorTitle);
            // Without a title the badge is hidden and the description falls back to the sponsors
            // menu title.
            if (!title.equals("null") && !title.isEmpty()) {

                sponsorTitle.setText(title);
                sponsorTitle.setTextColor(titleColor);
                Drawable unwrappedDrawable = sponsorTitle.getBackground();
                unwrappedDrawable.setColorFilter(titleBGColor, PorterDuff.Mode.SRC_ATOP);
                sponsorTitle.setVisibility(View.VISIBLE);
                layout.setContentDescription(title);
            } else {
                sponsorTitle.setVisibility(View.GONE);
                layout.setContentDescription(L.get(LKey.SPONSORS_NAV_ITEM_TITLE));
            }

            List<Long> tmpSponsorCategories = new ArrayList<>();
            // Captured for the click handlers, which choose between the filtered and the full
            // sponsor list.
            final JSONArray tmpCategoryIds = data.optJSONArray("ids");

            if (tmpCategoryIds != null) {
                for (int i = 0; i < tmpCategoryIds.length(); i++) {
                    // Entries that are not numbers become -1 and are skipped.
                    long categoryId = tmpCategoryIds.optLong(i, -1);

                    if (categoryId != -1) {
                        tmpSponsorCategories.add(categoryId);
                    }
                }
            }


            // The sort is set on the shared SponsorQueries singleton, so it must happen before the
            // query below; anything but "random" sorts by position.
            if(sponsorSort.equals("random")){
                SponsorQueries.getInstance().setSort(SponsorQueries.eSponsorSort.random);
            }else{
                SponsorQueries.getInstance().setSort(SponsorQueries.eSponsorSort.position);
            }

            final List<Sponsor> sponsorsByCategories = SponsorQueries.getInstance().getSponsorsByCategories(tmpSponsorCategories);

            // With no sponsors the tile stays empty with no click handling.
            if (sponsorsByCategories.size() != 0) {
                final ImageView sponsorImage1 = layout.findViewById(R.id.sponsorImage1);
                final ImageView sponsorImage2 = layout.findViewById(R.id.sponsorImage2);
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                // The fade-in keeps its end state and runs over one second, started as soon as the
                // load is queued.
                fadeIn.setFillAfter(true);
                fadeIn.setDuration(1000);

                // The first sponsor loads into the first image; all further setup waits for this
                // load to succeed.
                MeaGlide.with(mActivity)
                        .load(sponsorsByCategories.get(0).getPic())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.sponsoren_placeholder)
                                .dontAnimate())
                        .into(new DrawableImageViewTarget(sponsorImage1) {
                            @Override
                            public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                super.onResourceReady(resource, transition);

                                // The white background and the click handling are set only once an
                                // image is ready.
                                layout.setBackgroundColor(Color.WHITE);

                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clicks need a link that is neither empty nor the literal
                                        // "null"; a custom-scheme link is routed as a deep link,
                                        // others open in a web view.
                                        if (useLink.equals("yes") && !sponsorsByCategories.get(0).getLink().equals("null") && !sponsorsByCategories.get(0).getLink().isEmpty()) {

                                            if (!sponsorsByCategories.get(0).getLink().contains(mActivity.getResources().getString(R.string.custom_schema))) {
                                                WebViewFragment fragment = new WebViewFragment(sponsorsByCategories.get(0).getLink(), true);
                                                Bundle generalWebViewBundle = new Bundle();
                                                generalWebViewBundle.putBoolean("fromDashboard", true);
                                                fragment.setArguments(generalWebViewBundle);

                                                mViewController.changeFragment(fragment, true, true);
                                            } else {
                                                String[] deeplinkUrl = sponsorsByCategories.get(0).getLink().split("://");

                                                mViewController.deepLinkNavigation(deeplinkUrl[1]);
                                            }
                                        } else if (useLink.equals("no")) {
                                            MainMenuFragment.getInstance().resetActiveEntry();

                                            if (tmpCategoryIds != null) {
                                                // With category ids present, the raw "ids" value of
                                                // the tile is handed to the sponsor list as a
                                                // string.
                                                mViewController.changeFragment(new SponsorsFragment(true, data.optString("ids", "")), true, true);
                                            } else {
                                                mViewController.changeFragment(new SponsorsFragment(true), true, true);
                                            }
                                        }
                                    }
                                });

                                // Rotation starts only for two or more sponsors.
                                if (sponsorsByCategories.size() > 1) {
                                    final MeaHandler sponsorHandler = new MeaHandler();
                                    final Runnable loopRunnable = new Runnable() {
                                        // Index of the sponsor that the next fade-in will show,
                                        // starting at the second sponsor.
                                        int sponsorCounter = 1;
                                        boolean firstRun = true;

                                        // Click handling for the sponsor at the given position.
                                        View.OnClickListener generateClickListener(final int position) {
                                            return new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (useLink.equals("yes") && !sponsorsByCategories.get(position).getLink().equals("null") && !sponsorsByCategories.get(position).getLink().isEmpty()) {

                                                        if (!sponsorsByCategories.get(position).getLink().contains(mActivity.getResources().getString(R.string.custom_schema))) {
                                                            WebViewFragment fragment = new WebViewFragment(sponsorsByCategories.get(position).getLink(), true);
                                                            Bundle generalWebViewBundle = new Bundle();
                                                            generalWebViewBundle.putBoolean("fromDashboard", true);
                                                            fragment.setArguments(generalWebViewBundle);

                                                            mViewController.changeFragment(fragment, true, true);
                                                        } else {
                                                            String[] deeplinkUrl = sponsorsByCategories.get(position).getLink().split("://");

                                                            mViewController.deepLinkNavigation(deeplinkUrl[1]);
                                                        }
                                                    } else if (useLink.equals("no")) {
                                                        MainMenuFragment.getInstance().resetActiveEntry();

                                                        if (tmpCategoryIds != null) {
                                                            mViewController.changeFragment(new SponsorsFragment(true, data.optString("ids", "")), true, true);
                                                        } else {
                                                            mViewController.changeFragment(new SponsorsFragment(true), true, true);
                                                        }
                                                    }
                                                }
                                            };
                                        }

                                        // Wraps the index; with 3 sponsors, 0 goes to 1, 1 to 2
                                        // and 2 back to 0.
                                        void updateCounter() {
                                            if (sponsorCounter < sponsorsByCategories.size() - 1) {
                                                sponsorCounter++;
                                            } else {
                                                sponsorCounter = 0;
                                            }
                                        }

                                        @Override
                                        public void run() {
                                            // Whichever image is visible fades out while the other
                                            // fades in, then the hidden one preloads the next
                                            // sponsor.
                                            if (sponsorImage1.getAlpha() != 0 && !firstRun) {
                                                if (sponsorImage2.getAlpha() == 0) {
                                                    // The fade-in only starts while the second image is
                                                    // fully transparent.
                                                    sponsorImage2.animate().alpha(1).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                            // Listener and description switch at the start of
                                                            // the fade-in, so they always match the image that
                                                            // is appearing.
                                                            layout.setOnClickListener(generateClickListener(sponsorCounter));
                                                            layout.setContentDescription(sponsorsByCategories.get(sponsorCounter).getTitle());
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {

                                                        }
                                                    });

                                                    sponsorImage1.animate().alpha(0).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            // Once the first image is hidden, the counter moves
                                                            // on and that image loads the next sponsor, ready
                                                            // for the next swap.
                                                            updateCounter();

                                                            // Loads are skipped once the activity is destroyed.
                                                            if (!mActivity.isDestroyed()) {
                                                                MeaGlide.with(mActivity)
                                                                        .load(sponsorsByCategories.get(sponsorCounter).getPic())
                                                                        .apply(new RequestOptions()
                                                                                .placeholder(R.drawable.sponsoren_placeholder)
                                                                                .dontAnimate())
                                                                        .into(sponsorImage1);
                                                            }
                                                        }
                                                    });
                                                }
                                            } else if (!firstRun) {
                                                // Mirror case: the first image comes back while the
                                                // second fades out.
                                                sponsorImage1.animate().alpha(1).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        layout.setOnClickListener(generateClickListener(sponsorCounter));
                                                        layout.setContentDescription(sponsorsByCategories.get(sponsorCounter).getTitle());
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {

                                                    }
                                                });

                                                sponsorImage2.animate().alpha(0).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        updateCounter();

                                                        if (!mActivity.isDestroyed()) {
                                                            MeaGlide.with(mActivity)
                                                                    .load(sponsorsByCategories.get(sponsorCounter).getPic())
                                                                    .apply(new RequestOptions()
                                                                            .placeholder(R.drawable.sponsoren_placeholder)
                                                                            .dontAnimate())
                                                                    .into(sponsorImage2);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // First run only: preloads the sponsor at the
                                                // current index (1) into the second image without
                                                // animating.
                                                if (sponsorCounter < sponsorsByCategories.size() && !mActivity.isDestroyed()) {
                                                    MeaGlide.with(mActivity)
                                                            .load(sponsorsByCategories.get(sponsorCounter).getPic())
                                                            .apply(new RequestOptions()
                                                                    .placeholder(R.drawable.sponsoren_placeholder)
                                                                    .dontAnimate())
                                                            .into(sponsorImage2);
                                                }
                                                // Every later run cross-fades. E.g. with 3 sponsors:
                                                // run 2 shows sponsor 1 and loads 2 into image 1;
                                                // run 3 shows 2 and loads 0 into image 2.
                                                firstRun = false;
                                            }

                                            // The 750 ms added to the delay covers the cross-fade,
                                            // so each sponsor stays visible for about the full
                                            // duration.
                                            sponsorHandler.postDelayed(this, duration + 750);
                                        }
                                    };

                                    mRunnables.add(loopRunnable);
                                    // The first run waits one duration; it reads the runnable just
                                    // added at the end of the list.
                                    sponsorHandler.postDelayed(mRunnables.get(mRunnables.size() - 1), duration);

                                    // The handler is added after its runnable, keeping both lists
                                    // index-matched.
                                    mHandler.add(sponsorHandler);

                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }
                        });
                // The fade-in runs on the first image whether or not its load succeeds.
                sponsorImage1.startAnimation(fadeIn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tile is marked as a button whether or not any sponsor exists.
        AccessibilityHelper.Companion.setViewButtonRole(layout);
        return layout;
    }

    /**
     * Collects gallery thumbnails, either from the given albums or from a general dashboard query,
     * and builds a gallery tile or a no-data variant from them.
     */
    public View createGalleryTile(DashboardItems pDashboardItem) {
        JSONObject data = null;

        try {
            data = new JSONObject(pDashboardItem.getData());
        } catch (Exception pE) {
            // Invalid JSON gives an empty plain view instead of a tile.
            return new View(mActivity);
        }

        mDashboardData.setData(data);
        final String title = mDashboardData.getTitle();
        final int titleColor = mDashboardData.getTitleColor();
        final int titleBGColor = mDashboardData.getTitleBackgroundColor();

        final List<Long> albumIds = new ArrayList<>();
        List<Photo> photoList;

        JSONArray tmpIds = data.optJSONArray("ids");
        String sortString = mDashboardData.getSort();

        // The sort is set on the shared GalleryQueries singleton before any photos are queried;
        // anything but "random" sorts by position.
        if(sortString.equals("random")){
            GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.random);
        }else{
            GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
        }

        // Without "ids" the photos come from the dashboard query using the sort value.
        if (tmpIds == null) {
            photoList = mDashboardQueries.getGalleryList(mDashboardData.getSort());
        } else {
            for (int i = 0; i < tmpIds.length(); i++) {
                // Ids that are not numbers are kept as -1 rather than skipped.
                albumIds.add(tmpIds.optLong(i, -1L));
            }

            photoList = GalleryQueries.getInstance().getPhotosFromMultipleAlbums(albumIds);
        }

        final ArrayList<String> mThumbnailList = new ArrayList<>();
        // Photos without a thumbnail are left out, so they never count toward the data check.
        for(Photo pic : photoList){
            if(pic.getThumbnail() != null){
                mThumbnailList.add(pic.getThumbnail());
            }
        }

        GalleryTile galleryTile = new GalleryTile(mActivity) {
            @Override
            public void inflateLayout() {
                // The no-data layout is used when no thumbnail remains.
                if(mThumbnailList.size() != 0){
                    mLayoutInflater.inflate(R.layout.dashboard_gallery_tile, this);
                }else{
                    mLayoutInflater.inflate(R.layout.dashboard_gallery_tile_nodata, this);
                }


                final MeaRegularTextView galleryTitle = findViewById(R.id.galleryTitle);
                // Without a title the badge is hidden and the description falls back to the
                // gallery menu title.
                if (!title.equals("null") && !title.isEmpty()) {
                    galleryTitle.setText(title);
                    galleryTitle.setTextColor(titleColor);
                    Drawable unwrappedDrawable = galleryTitle.getBackground();
                    unwrappedDrawable.setColorFilter(titleBGColor, PorterDuff.Mode.SRC_ATOP);
                    galleryTitle.setVisibility(View.VISIBLE);
                    // Brings the title badge in front of the thumbnails.
                    galleryTitle.bringToFront();
                    this.setContentDescription(title);
                } else {
                    galleryTitle.setVisibility(View.GONE);
                    this.setContentDescription(L.get(LKey.GALLERY_NAV_ITEM_TITLE));
                }

                this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        // The thumbnail list is passed on with the item to fill the tile.
        galleryTile.generateGalleryTile(pDashboardItem, mThumbnailList);

        return galleryTile;
    }

    /**
     * Supplies only the layout and height; the tile fills itself from the item.
     */
    public View createVotingTile(DashboardItems pDashboardItem) {
        VotingTile votingTile = new VotingTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_voting_tile, this);

                this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        votingTile.generateVotingTile(pDashboardItem);

        return votingTile;
    }

    /**
     * Supplies only the layout and height; the tile fills itself from the item.
     */
    public View createHtmlTile(DashboardItems pDashboardItem) {
        HtmlTile htmlTile = new HtmlTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_html_tile, this);

                this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        htmlTile.generateHtmlTile(pDashboardItem);

        return htmlTile;
    }

    /**
     * Supplies only the layout and height; the tile fills itself from the item.
     */
    public View createQRCodeTile(DashboardItems pDashboardItem) {
        QRCodeTile qrCodeTile = new QRCodeTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_qrcode_tile, this);
                this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };
        qrCodeTile.generateQRCodeTile(pDashboardItem);

        return qrCodeTile;
    }

    /**
     * Removes each pending runnable from the handler at the same index, then clears both lists, so
     * later pause or resume calls have nothing left to act on.
     */
    public void killAllRunnables() {
        if(mHandler != null && mRunnables !=null){
            for (int i = 0; i < mHandler.size(); i++) {
                // Relies on every runnable being added together with its handler, so both lists
                // are the same length.
                if (mHandler.get(i) != null && mRunnables.get(i) != null){
                    mHandler.get(i).removeCallbacks(mRunnables.get(i));
                }
            }
            mHandler.clear();
            mRunnables.clear();
        }
    }

    /**
     * Wrap-around increment; with 3 answers, 2 returns 0. For an empty list size minus one is -1,
     * so it returns 0.
     */
    private int updateCounter(List<EventsHaveVotings> pAnswerList , int counter){
        if (counter < pAnswerList.size() - 1) {
            return counter + 1;
        } else {
            return 0;
        }
    }

    /**
     * Counts the survey's questions in the current convention by loading them through the DAO and
     * wrapping each in the survey model type; the result is the number of matching rows.
     */
    private int countQuestion(DaoSession s, Survey pSurvey) {
        List<net.caldetra.mea.model.refac.survey.Question> questionList = new ArrayList<>();

        List<Question> tmpQuestionList = s
                .getQuestionDao()
                .queryBuilder()
                .where(QuestionDao.Properties.SurveyId
                                .eq(pSurvey.getId()),
                        QuestionDao.Properties.Convention_id
                                .eq(mGlobalPreferences
                                        .getCurrentConventionString()))
                .list();

        for (Question q : tmpQuestionList) {
            questionList.add(new net.caldetra.mea.model.refac.survey.Question(q));
        }

        return questionList.size();
    }

    /**
     * Calls pauseHandler on every registered handler, skipping null entries; the runnables stay
     * registered.
     */
    public void pauseAllRunnables(){
        for(int i=0; i < mHandler.size(); i++) {
          MeaHandler handler = mHandler.get(i);
            if (handler != null){
                handler.pauseHandler();
            }

        }
    }

    /**
     * Calls resumeHandler on every registered handler, skipping null entries, the counterpart of
     * pauseAllRunnables.
     */
    public void resumeAllRunnables(){
        for(int i=0; i < mHandler.size(); i++) {
            MeaHandler handler = mHandler.get(i);
            if (handler != null){
                handler.resumeHandler();
            }

        }
    }
}
