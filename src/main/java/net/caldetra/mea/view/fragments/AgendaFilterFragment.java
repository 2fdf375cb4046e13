/*
 * Builds and runs a dialog where the user picks agenda filters from three lists, general, category
 * and room, and sees each pick as a removable chip in a horizontal slider. Each list row toggles a
 * checkmark; checking a row adds its FilterData to mActiveFilter and inserts a chip. Unchecking a
 * row, closing a chip or pressing reset removes entries again and clears the matching checkmarks.
 * updateCounter keeps the "active filter (n)" label and the reset button in step with the slider's
 * chip count. Apply hands mActiveFilter to AgendaFilterCallbacks, first signalling the live filter
 * when the live row is checked, and then dismisses.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.interfaces.AgendaFilterCallbacks;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.PersonFilterHelper;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class AgendaFilterFragment extends MeaFragment {

    private static final String TAG = "AgendaFilterFragment";

    private View mLayout;
    private LayoutInflater mInflater;
    /**
     * Icon text given to every room row and room chip; removeFromSlider finds a room chip only
     * when its icon text equals this value and its name equals the room name.
     */
    private String mRoomIcon = "\ue9f4";
    private AgendaFilterCallbacks mCallback;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private MeaButton mResetFilterButton;
    /**
     * The fragment's own list: the constructor copies the caller's items into it, so the caller's
     * list is never changed here. The FilterData objects themselves are shared, and the callback
     * receives this same list instance.
     */
    private List<AgendaFilterHelper.FilterData> mActiveFilter = new ArrayList<>();
    /**
     * Number of categories returned by the query in addCategoryItemToFilter; onStart hides the
     * whole category section when it is zero.
     */
    private int mCategoryCounter = 0;
    /**
     * Number of rooms returned by the query, counted before the schedule-context room check, so
     * the room section is hidden only when the query returns no rooms at all.
     */
    private int mRoomCounter = 0;
    private ScheduleContext mScheduleContext;
    /**
     * True while the "currently running" general row is checked; apply calls onLiveFilterActivated
     * only when it is set.
     */
    boolean isLiveActive = false;

    /**
     * A fragment built this way has no callback, listener or schedule context, so onStart
     * dismisses it straight away.
     */
    public AgendaFilterFragment(){
    }

    /**
     * Stores the callbacks and schedule context and seeds mActiveFilter; the rows and chips are
     * only built later, in onStart.
     */
    public AgendaFilterFragment(AgendaFilterCallbacks callback, DialogInterface.OnDismissListener onDismissListener, List<AgendaFilterHelper.FilterData> activeFilter, ScheduleContext scheduleContext){
        mCallback = callback;

        mOnDismissListener = onDismissListener;

        mActiveFilter.clear();
        mActiveFilter.addAll(activeFilter);

        mScheduleContext = scheduleContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       // Kept so that addToActiveSlider can inflate chip views after the view is created.
       mInflater = inflater;
        mLayout = mInflater.inflate(R.layout.agenda_filter_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The schedule context is needed to choose categories and rooms; without it nothing is
        // built.
        if(mScheduleContext == null){
            // scheduleContext is null, sth is not ok; fail gracefully
            dismiss();
            return;
        }

        this.setTitleAndIcon(L.get(LKey.SCHEDULE_LBL_FILTER), R.drawable.ic_filter);
        disableMenuButton();

        // Calls onLiveFilterActivated before updateFilter, so the receiver learns about the live
        // filter before it gets the new filter list.
        this.enableRightMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_APPLY), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLiveActive){
                    mCallback.onLiveFilterActivated();
                }
                mCallback.updateFilter(mActiveFilter);
                dismiss();
            }
        });
        this.enableLeftMultiPurposeButton(L.get(LKey.SCHEDULE_LBL_CLOSE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mResetFilterButton = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.resetFilterButton);

        LinearLayout sliderContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.sliderContainer);
        // onStart can run again when the fragment restarts, so every container is emptied before
        // it is rebuilt from mActiveFilter; without this, rows and chips would be duplicated.
        sliderContainer.removeAllViews();

        LinearLayout generalContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.generalContainer);
        generalContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        generalContainer.removeAllViews();

        // general Items
        AgendaFilterHelper.FilterData myPlannerFilterItem = new AgendaFilterHelper.FilterData("\uea0f",L.get(LKey.SCHEDULE_LBL_MY_PLANNER), null,  mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
        AgendaFilterHelper.FilterData liveFilterItem = new AgendaFilterHelper.FilterData("\uea00",L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);

        // Row order: my planner first. When logged in, booking comes next if the booking
        // preference is on, then live, then reminder; otherwise only live follows. The last row
        // added gets isLast set to true.
        addGeneralItemToFilter(myPlannerFilterItem, false);
        if(UserManager.INSTANCE.isLoggedIn()){
            AgendaFilterHelper.FilterData reminderFilterItem = new AgendaFilterHelper.FilterData("\uea09",L.get(LKey.SCHEDULE_LBL_REMINDER), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            AgendaFilterHelper.FilterData bookingFilterItem = new AgendaFilterHelper.FilterData("\ue9ca",L.get(LKey.SCHEDULE_LBL_BOOKING), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.GENERAL);
            if(GlobalPreferences.getInstance().getBooking()){
                addGeneralItemToFilter(bookingFilterItem, false);
            }
            addGeneralItemToFilter(liveFilterItem, false);
            addGeneralItemToFilter(reminderFilterItem, true);
        } else{
            addGeneralItemToFilter(liveFilterItem, true);
        }
        // These two calls set mCategoryCounter and mRoomCounter, which the checks below read, so
        // they must run before the section visibility is decided.
        addCategoryItemToFilter();
        addRoomItemToFilter();

        MeaRegularTextView labelActiveFilter = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.labelActiveFilter);
        // Placeholder count; it is overwritten by updateCounter as soon as a chip is added.
        labelActiveFilter.setText(L.get(LKey.SCHEDULE_LBL_ACTIVE_FILTER) + " (0)");
        labelActiveFilter.setTextColor(mColors.getLighterFontColor());

        MeaRegularTextView labelCategoryFilter = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.categoryFilterLabel);
        labelCategoryFilter.setText(L.get(LKey.SCHEDULE_LBL_CATEGORY));
        labelCategoryFilter.setTextColor(mColors.getLighterFontColor());

        // When no categories exist, the uncategorized row is still added but stays hidden with the
        // rest of the section.
        if(mCategoryCounter == 0) {
            labelCategoryFilter.setVisibility(View.GONE);
            mLayout.findViewById(net.caldetra.mea.iicagm.R.id.categoryContainer).setVisibility(View.GONE);

            mLayout.findViewById(net.caldetra.mea.iicagm.R.id.categoryTopDivider).setVisibility(View.GONE);
            mLayout.findViewById(net.caldetra.mea.iicagm.R.id.categoryBottomDivider).setVisibility(View.GONE);
        }

        MeaRegularTextView labelRoomFilter = mLayout.findViewById(R.id.roomFilterLabel);
        labelRoomFilter.setText(L.get(LKey.SCHEDULE_LBL_ROOM));
        labelRoomFilter.setTextColor(mColors.getLighterFontColor());

        if(mRoomCounter == 0) {
            labelRoomFilter.setVisibility(View.GONE);
            mLayout.findViewById(R.id.roomContainer).setVisibility(View.GONE);

            mLayout.findViewById(R.id.roomTopDivider).setVisibility(View.GONE);
            mLayout.findViewById(R.id.roomBottomDivider).setVisibility(View.GONE);
        }

        mResetFilterButton.setText(L.get(LKey.SCHEDULE_LBL_RESET_FILTER));
        // Reset clears the checkmarks and chips only when the slider holds chips, but it always
        // clears the live flag and mActiveFilter. Nothing is sent to the callback until apply is
        // pressed.
        mResetFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout sliderContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.sliderContainer);

                if(sliderContainer.getChildCount() > 0) {
                    sliderContainer.removeAllViews();

                    LinearLayout generalContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.generalContainer);
                    for(int i = 0; i < generalContainer.getChildCount(); i++) {
                        View item = generalContainer.getChildAt(i);

                        View checkmark = item.findViewById(R.id.checkmark);
                        checkmark.setVisibility(View.GONE);
                    }

                    LinearLayout categoryContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.categoryContainer);
                    for(int i = 0; i < categoryContainer.getChildCount(); i++) {
                        View item = categoryContainer.getChildAt(i);

                        View checkmark = item.findViewById(R.id.checkmark);
                        checkmark.setVisibility(View.GONE);
                    }

                    LinearLayout roomContainer = mLayout.findViewById(R.id.roomContainer);
                    for(int i = 0; i < roomContainer.getChildCount(); i++) {
                        View item = roomContainer.getChildAt(i);

                        View checkmark = item.findViewById(R.id.checkmark);
                        checkmark.setVisibility(View.GONE);
                    }

                    // The slider is now empty, so this sets the label to "(0)" and disables the
                    // reset button.
                    updateCounter();
                }

                isLiveActive = false;

                mActiveFilter.clear();
            }
        });

        MeaButton acceptFilterButton = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.acceptFilterButton);
        acceptFilterButton.setText(L.get(LKey.SCHEDULE_LBL_APPLY_FILTER));
        // Performs the same steps as the title-bar apply button.
        acceptFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLiveActive){
                    mCallback.onLiveFilterActivated();
                }
                mCallback.updateFilter(mActiveFilter);

                dismiss();
            }
        });

        // Rebuilds a chip for each preloaded item that AgendaFilterHelper reports as active. The
        // rows already got their checked state when they were generated above.
        if(!(mActiveFilter.size() == 0)) {
            updateCounter();

            for (AgendaFilterHelper.FilterData item : mActiveFilter) {
                if(AgendaFilterHelper.isFilterActive(item, mActiveFilter)) {
                    addToActiveSlider(item);
                }
            }
        } else {
            // Nothing is preloaded, so there is nothing to reset yet; updateCounter turns the
            // button back on once a chip appears.
            mResetFilterButton.setAlpha(0.5f);
            mResetFilterButton.setEnabled(false);
        }

        // Every key event is reported as handled, and back dismisses the dialog through the
        // fragment.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Creates one general row with the helper, starting checked when the item is already in
     * mActiveFilter, and wires the click toggle before appending the row to the general container.
     */
    private void addGeneralItemToFilter(final AgendaFilterHelper.FilterData item, boolean isLast) {
        final LinearLayout generalContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.generalContainer);
        boolean filterActive = AgendaFilterHelper.isFilterActive(item, mActiveFilter);
        final View itemView = AgendaFilterHelper.generateIconAgendaFilterItem(item, generalContainer, filterActive,  isLast);
        itemView.setOnClickListener(
                v -> {
                    View checkMark = v.findViewById(R.id.checkmark);
                    // The checkmark's visibility is the row's only toggle state; GONE means the
                    // item is currently off.
                    if(checkMark.getVisibility() == View.GONE){
                        // The live row is recognised by comparing its name with the localized
                        // "currently running" label, not by its type.
                        if(item.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))){
                            isLiveActive = true;
                        }
                        checkMark.setVisibility(View.VISIBLE);
                        addToActiveSlider(item);

                        // When a row is checked, the chip is inserted first and then the item is
                        // added to mActiveFilter. When it is unchecked, removeFromSlider removes
                        // both the chip and the list entry.
                        mActiveFilter.add(item);
                        AccessibilityHelper.Companion.requestFocus(v);
                    } else{
                        if(item.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))){
                            isLiveActive = false;
                        }
                        checkMark.setVisibility(View.GONE);
                        // General items carry an icon, so the chip is matched by its icon text
                        // plus its name.
                        removeFromSlider(item.getIcon(), item.getName());
                    }
                    // Rebuilds the accessibility description from the name and the new checkmark
                    // state after each toggle.
                    v.setContentDescription(PersonFilterHelper.Companion.getFilterDescription(item.getName(), checkMark));
                }
        );
        generalContainer.addView(itemView);
    }

    /**
     * Fills the category list: an "uncategorized" row first, then one circle row per category,
     * each coloured from its stored colour.
     */
    private void addCategoryItemToFilter() {
        LinearLayout categoryContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.categoryContainer);
        categoryContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        categoryContainer.removeAllViews();

        List<BlockCategory> categories = null;
        // A planner-only context or a null category set falls back to all categories; otherwise
        // the query is narrowed to the context's category set.
        if (mScheduleContext != null && !mScheduleContext.isPlannerOnly && mScheduleContext.cats != null) {
            categories = BlockQueries.getInstance().getBlockCategoriesPrefiltered(mScheduleContext.cats);
        } else {
            categories = BlockQueries.getInstance().getBlockCategories();
        }
        mCategoryCounter = categories.size();

        // A category item with no icon and no id, named by the helper constant rather than a
        // localized label.
        final AgendaFilterHelper.FilterData uncategorizedFilter =  new AgendaFilterHelper.FilterData(null, AgendaFilterHelper.UNCATEGORIZED_FILTER, null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.CATEGORY);
        boolean filterActive = AgendaFilterHelper.isFilterActive(uncategorizedFilter, mActiveFilter);
        final View uncategorizedView = AgendaFilterHelper.generateCircleAgendaFilterItem(uncategorizedFilter, categoryContainer, filterActive, false);
        uncategorizedView.setOnClickListener(
                view -> {
                    View checkMark = view.findViewById(R.id.checkmark);
                    if(checkMark.getVisibility() == View.GONE){
                        checkMark.setVisibility(View.VISIBLE);
                        addToActiveSlider(uncategorizedFilter);

                        mActiveFilter.add(uncategorizedFilter);
                    } else {
                        checkMark.setVisibility(View.GONE);
                        // A null icon selects the chip branch of removeFromSlider that matches by
                        // name alone.
                        removeFromSlider(null, AgendaFilterHelper.UNCATEGORIZED_FILTER);
                    }
                    // The description uses the localized uncategorized label even though the
                    // item's name is the helper constant.
                    uncategorizedView.setContentDescription(PersonFilterHelper.Companion.getFilterDescription(L.get(LKey.SCHEDULE_LBL_UNCATEGORIZED), checkMark));
                }
        );
        categoryContainer.addView(uncategorizedView);

        for(int i = 0; i < mCategoryCounter; i++) {
            final BlockCategory category = categories.get(i);
            // Color.parseColor throws IllegalArgumentException if a category's stored colour
            // string is in a format it does not accept; unlike the other items, category items
            // keep their id.
            final AgendaFilterHelper.FilterData categoryFilter =  new AgendaFilterHelper.FilterData(null, category.getName(), category.getId(), Color.parseColor(category.getColor()), AgendaFilterHelper.eType.CATEGORY);
            filterActive = AgendaFilterHelper.isFilterActive(categoryFilter, mActiveFilter);
            // isLast is true only for the final category in the query result; the uncategorized
            // row above always passes false.
            final View categoryView = AgendaFilterHelper.generateCircleAgendaFilterItem(categoryFilter, categoryContainer, filterActive, i == categories.size() - 1);
            final AgendaFilterFragment self = this;
            categoryView.setOnClickListener(
                    view -> {
                        View checkMark = view.findViewById(R.id.checkmark);
                        if(checkMark.getVisibility() == View.GONE){
                            checkMark.setVisibility(View.VISIBLE);
                            self.addToActiveSlider(categoryFilter);

                            self.mActiveFilter.add(categoryFilter);
                        } else {
                            checkMark.setVisibility(View.GONE);
                            // Matching is by name only, so if two categories share a name, the
                            // first matching icon-less chip and list entry are the ones removed.
                            removeFromSlider(null, category.getName());
                        }
                        categoryView.setContentDescription(PersonFilterHelper.Companion.getFilterDescription(category.getName(), checkMark));
                    }
            );
            categoryContainer.addView(categoryView);
        }
    }

    /**
     * Fills the room list from all rooms, keeping only those allowed by the schedule context.
     */
    private void addRoomItemToFilter() {
        LinearLayout roomContainer = mLayout.findViewById(R.id.roomContainer);
        roomContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        roomContainer.removeAllViews();

        List<Block> rooms;
        rooms = BlockQueries.getInstance().getBlockRooms();
        mRoomCounter = rooms.size();

        for(int i = 0; i < mRoomCounter; i++) {
            final Block room = rooms.get(i);
            // A null context room shows every room; otherwise only the room whose name equals it.
            // For example, with context room "Hall B", only "Hall B" gets a row.
            if (mScheduleContext != null && (mScheduleContext.room == null || room.getRoom().equals(mScheduleContext.room))) {
                final AgendaFilterHelper.FilterData roomFilter = new AgendaFilterHelper.FilterData(mRoomIcon, room.getRoom(), null, mColors.getLighterBackgroundColor(), AgendaFilterHelper.eType.ROOM);
                boolean filterActive = AgendaFilterHelper.isFilterActive(roomFilter, mActiveFilter);
                // isLast is judged against the full query list, so it is true only when the room
                // shown is also the last one queried.
                final View roomView = AgendaFilterHelper.generateIconAgendaFilterItem(roomFilter, roomContainer, filterActive, i == rooms.size() - 1);
                roomView.setOnClickListener(
                        view -> {
                            View checkMark = view.findViewById(R.id.checkmark);
                            if (checkMark.getVisibility() == View.GONE) {
                                checkMark.setVisibility(View.VISIBLE);
                                addToActiveSlider(roomFilter);

                                mActiveFilter.add(roomFilter);
                            } else {
                                checkMark.setVisibility(View.GONE);
                                // The chip is matched by the shared room icon text plus the room
                                // name.
                                removeFromSlider(mRoomIcon, room.getRoom());
                            }
                            roomView.setContentDescription(PersonFilterHelper.Companion.getFilterDescription(room.getRoom(), checkMark));
                        }
                );
                roomContainer.addView(roomView);
            }
        }
    }

    /**
     * Inflates one chip for the item, colours it by type, wires its close icon, inserts it at the
     * front of the slider and refreshes the counter. It does not add the item to mActiveFilter;
     * callers do that.
     */
    private void addToActiveSlider(AgendaFilterHelper.FilterData item) {
        LinearLayout sliderContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.sliderContainer);
        View activeItem = mInflater.inflate(R.layout.item_filter_active, sliderContainer, false);

        // Mutated, so that the colours set below stay on this chip instead of the shared resource.
        LayerDrawable background = (LayerDrawable) activeItem.getBackground().mutate();
        GradientDrawable border = (GradientDrawable) background.findDrawableByLayerId(R.id.border);
        GradientDrawable backgroundItem = (GradientDrawable) background.findDrawableByLayerId(R.id.background);

        // Category chips are outlined in their own colour; all other chips use the separator
        // colour.
        if (item.getType() == AgendaFilterHelper.eType.CATEGORY) {
            border.setColor(item.getColor());
        } else {
            border.setColor(mColors.getSeparatorColor());
        }
        // The chip fill is always the item's colour; general and room items were built with the
        // lighter background colour.
        backgroundItem.setColor(item.getColor());

        MeaMediumTextView filterName = activeItem.findViewById(R.id.filterName);
        MeaIcoMoonTextView filterIcon = activeItem.findViewById(R.id.filterIcon);
        ImageView closeIcon = activeItem.findViewById(net.caldetra.mea.iicagm.R.id.closeIcon);

        activeItem.setContentDescription(item.getName());
        closeIcon.setContentDescription(L.str(R.string.tb_person_filter_remove, item.getName()));

        // Only non-category chips show the icon. removeFromSlider relies on this visibility to
        // tell icon chips from icon-less ones.
        if(item.getType() != AgendaFilterHelper.eType.CATEGORY) {
            filterIcon.setText(item.getIcon());
            filterIcon.setTextColor(mColors.getFontColor());
            filterIcon.setVisibility(View.VISIBLE);
            filterName.setTextColor(mColors.getFontColor());
            closeIcon.getDrawable().mutate().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Uncategorized and other category chips get different text and close-icon tints; a
            // real category chip clears its close-icon tint.
            if (item.getName().equals(AgendaFilterHelper.UNCATEGORIZED_FILTER)) {
                filterName.setTextColor(mColors.getFontColor());
                closeIcon.getDrawable().mutate().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                filterName.setTextColor(mColors.getCorporateContrastColor());
                closeIcon.getDrawable().mutate().setColorFilter(null);
            }
        }

        filterName.setText(item.getName());

        // Only items built with an id, which here means real categories, show their id in the key
        // view.
        if(item.getId() != null) {
            TextView filterKey = activeItem.findViewById(R.id.filterKey);
            filterKey.setText(item.getId().toString());
        }

        // Closing a chip unchecks the first row with the same name in the list for its type, then
        // drops the item and the chip; the live chip also clears the live flag.
        activeItem.findViewById(net.caldetra.mea.iicagm.R.id.closeIcon).setOnClickListener(
                v -> {
                    // Closing the live chip clears the flag as well, so apply will not signal the
                    // live filter.
                    if (item.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))) {
                        isLiveActive = false;
                    }
                    LinearLayout container;
                    switch (item.getType()) {
                        case GENERAL:
                            container = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.generalContainer);
                            break;
                        case ROOM:
                            container = mLayout.findViewById(R.id.roomContainer);
                            break;
                        case CATEGORY:
                            container = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.categoryContainer);
                            break;
                        default:
                            container = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.generalContainer);
                            break;
                    }

                    // Rows are matched by the text of their name view alone, and only the first
                    // match is unchecked.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        View child = container.getChildAt(i);

                        MeaRegularTextView childName = child.findViewById(R.id.filterName);

                        if (childName.getText().toString().equals(item.getName())) {
                            child.findViewById(R.id.checkmark).setVisibility(View.GONE);

                            break;
                        }
                    }

                    LinearLayout sliderContainer1 = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.sliderContainer);

                    // List.remove(Object) drops the first entry equal to this item, whereas
                    // removeFromSlider removes entries by icon and name.
                    mActiveFilter.remove(item);
                    sliderContainer1.removeView(activeItem);

                    updateCounter();
                }
        );

        // Index 0 puts the newest chip first in the slider.
        sliderContainer.addView(activeItem, 0);

        updateCounter();
    }

    /**
     * Finds the first chip whose name matches and whose icon fits iconText, removes the first list
     * entry with the same icon and name, then removes that chip. For example, unchecking room
     * "Hall A" removes the room chip "Hall A" and its entry, and the label drops from "(3)" to
     * "(2)".
     */
    private void removeFromSlider(String iconText, String filterName) {
        LinearLayout activeFilterContainer = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.sliderContainer);

        for(int i = 0; i < activeFilterContainer.getChildCount(); i++) {
            View child = activeFilterContainer.getChildAt(i);

            MeaMediumTextView name = child.findViewById(R.id.filterName);
            MeaIcoMoonTextView icon = child.findViewById(R.id.filterIcon);

            // Icon chips match only when the icon view is showing and its text equals iconText;
            // the list entry must match both the icon and the name.
            if (iconText != null && icon.getVisibility() != View.GONE && icon.getText().equals(iconText) && name.getText().toString().equals(filterName)) {
                for(int j = 0; j < mActiveFilter.size(); j++) {
                    AgendaFilterHelper.FilterData datum = mActiveFilter.get(j);

                    if(datum.getIcon() != null) {
                        if (datum.getIcon().equals(iconText) && datum.getName().equals(filterName)) {
                            mActiveFilter.remove(j);

                            break;
                        }
                    }
                }

                activeFilterContainer.removeView(child);

                break;
            } else if (iconText == null && icon.getVisibility() == View.GONE && name.getText().toString().equals(filterName)) {
                for(int j = 0; j < mActiveFilter.size(); j++) {
                    AgendaFilterHelper.FilterData datum = mActiveFilter.get(j);

                    if(datum.getIcon() == null) {
                        if (datum.getName().equals(filterName)) {
                            mActiveFilter.remove(j);

                            break;
                        }
                    }
                }

                activeFilterContainer.removeView(child);

                break;
            }
        }

        // Runs even when no chip matched, so the label always reflects the slider.
        updateCounter();
    }

    /**
     * The count comes from the slider's child count, not from mActiveFilter. For example, two
     * chips give "… (2)" and an enabled reset button, while zero chips dims the button to 0.5
     * alpha and disables it.
     */
    private void updateCounter() {
        int counter = ((LinearLayout) mLayout.findViewById(net.caldetra.mea.iicagm.R.id.sliderContainer)).getChildCount();
        MeaRegularTextView labelActiveFilter = mLayout.findViewById(net.caldetra.mea.iicagm.R.id.labelActiveFilter);
        labelActiveFilter.setText(L.get(LKey.SCHEDULE_LBL_ACTIVE_FILTER) + " (" + counter + ")");
        labelActiveFilter.setTextColor(mColors.getLighterFontColor());

        if (counter == 0) {
            mResetFilterButton.setAlpha(0.5f);
            mResetFilterButton.setEnabled(false);
        } else {
            mResetFilterButton.setAlpha(1f);
            mResetFilterButton.setEnabled(true);
        }
    }

    /**
     * Empties the list that updateFilter handed to the callback, so a receiver that kept that
     * reference sees it cleared.
     */
    @Override
    public void onDestroy() {
        mActiveFilter.clear();

        super.onDestroy();
    }

    /**
     * The outside listener runs before the superclass handles the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }

        super.onDismiss(dialog);
    }

    /**
     * The fragment has no name: getName returns null and setName ignores its argument.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }
}
