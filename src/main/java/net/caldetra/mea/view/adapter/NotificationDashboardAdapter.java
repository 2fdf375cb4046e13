/*
 * Keeps a stack of notification cards for the dashboard tile. It is filled once at creation with
 * the fetched notifications of the current convention if the user is logged in, and stays empty
 * otherwise. switchCards drops the card at index 0 after a swipe, and each change rewrites the
 * tile's count label.
 */
package net.caldetra.mea.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.NotificationController;
import net.caldetra.mea.model.refac.notification.AppNotification;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.view.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The card stack of the dashboard's notification tile: the user's fetched notifications of the
 * convention, the top one first. Each swiped card leaves the stack; the tile's label counts the
 * cards left.
 */
public class NotificationDashboardAdapter extends BaseAdapter {

    private final MainActivity activity;
    private final RelativeLayout tile;
    private final List<AppNotification> cards = new ArrayList<>();

    /**
     * The tile must contain R.id.notificationUnreadMessagesLabel, which is looked up again on each
     * label update.
     */
    public NotificationDashboardAdapter(MainActivity activity, RelativeLayout tile) {
        this.activity = activity;
        this.tile = tile;
        // When logged out, the stack stays empty and the label is built for 0.
        if (UserManager.INSTANCE.isLoggedIn()) {
            cards.addAll(NotificationController.fetchedNotifications(GlobalPreferences.getInstance().getCurrentConventionString()));
        }
        updateLabel();
    }

    /** The top card was swiped away. */
    public void switchCards() {
        // Index 0 is the card shown on top; the rest move up by one.
        cards.remove(0);
        notifyDataSetChanged();
        updateLabel();
    }

    /**
     * The plural form is chosen by the card count, and the count is also filled in as the format
     * argument, so 1 card and 3 cards can read differently.
     */
    private void updateLabel() {
        ((TextView) tile.findViewById(R.id.notificationUnreadMessagesLabel))
                .setText(activity.getResources().getQuantityString(R.plurals.dashboard_notifications, cards.size(), cards.size()));
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public AppNotification getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = cards.get(position).getId();
        // Falls back to the position when a notification has no id.
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A card view handed back for reuse is only rebound, not inflated again.
        View card = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_notification_card, parent, false);
        bind(card, getItem(position));
        return card;
    }

    /** Shows a notification in a card (of R.layout.item_notification_card). */
    public static void bind(View card, AppNotification notification) {
        ((TextView) card.findViewById(R.id.notificationTitle)).setText(notification.getTitle());
        ((TextView) card.findViewById(R.id.notificationText)).setText(notification.getText());
    }
}
