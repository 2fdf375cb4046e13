/*
 * Cycles through agenda blocks on a dashboard tile. generateScheduleTile sets colours from the
 * item's data, collects the blocks, shows the first one and, when there are two or more, posts
 * runnable. runnable moves shown on, calls show and posts itself again, so it repeats until
 * removed from the handler. show renders the block at shown and replays the fade.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard tile with agenda blocks: one at a time (time, event, room), the next one fading in
 * after each animation duration; a tap opens the agenda. Its runnable and handler are handed to
 * the dashboard, which pauses and stops them.
 */
public abstract class ScheduleTile extends DashboardTile {

    private final MeaHandler handler = new MeaHandler();
    private final List<Block> blocks = new ArrayList<>();
    /**
     * Delay between blocks in ms; it is read on each post, so a change applies from the next one.
     */
    private int animationDuration = 6000;
    /**
     * Index into blocks of the block on screen; starts at 0.
     */
    private int shown;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with three blocks the order is 0, 1, 2, 0.
            shown = (shown + 1) % blocks.size();
            show();
            handler.postDelayed(this, animationDuration);
        }
    };

    public ScheduleTile(Context context) {
        super(context);
    }

    public abstract void inflateLayout(Context context);

    @Override
    public final void inflateLayout() {
        inflateLayout(getContext());
    }

    public void setAnimationDuration(int milliseconds) {
        animationDuration = milliseconds;
    }

    /** Shows the blocks in the item's colours (the corporate ones when it has none). */
    public void generateScheduleTile(DashboardItems item, ArrayList<?> blockList) {
        // Reads the data itself instead of calling read(), so no tile title is set; broken JSON
        // leaves the new DashboardData without data.
        DashboardData data = new DashboardData();
        try {
            data.setData(new JSONObject(item.getData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MeaColor colors = MeaColor.getInstance();
        setBackgroundColor(data.getBackgroundColor() != -1 ? data.getBackgroundColor() : colors.getCorporateLinkColor());
        int textColor = data.getTextColor() != -1 ? data.getTextColor() : colors.getCorporateContrastColor();
        for (int id : new int[]{R.id.scheduleTileTime, R.id.scheduleTileEvent, R.id.scheduleTileRoom}) {
            ((TextView) findViewById(id)).setTextColor(textColor);
        }
        // Each entry must be a Block, or the cast throws.
        for (Object block : blockList) blocks.add((Block) block);
        if (!blocks.isEmpty()) show();
        // One block stays still and none shows nothing; only two or more start the cycle.
        if (blocks.size() > 1) handler.postDelayed(runnable, animationDuration);
        setOnClickListener(v -> openFeature("agenda", null));
    }

    private void show() {
        Block block = blocks.get(shown);
        // When the block has a day, the day's date and a space go before both times; otherwise
        // they are left out.
        String day = block.getDay() != null ? block.getDay().getDay_date() + " " : "";
        ((TextView) findViewById(R.id.scheduleTileTime)).setText(Format.convert(day + block.getStart(), Format.eDateTimeFormats.dateTime)
                + " - " + Format.convert(day + block.getEnd(), Format.eDateTimeFormats.time));
        // A missing event leaves the name blank.
        Event event = DatabaseController.getDaoSession().getEventDao().load(block.getEvent_id());
        ((TextView) findViewById(R.id.scheduleTileEvent)).setText(event != null ? event.getName() : "");
        ((TextView) findViewById(R.id.scheduleTileRoom)).setText(block.getRoom());
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        // Each switch fades the content in over 750 ms.
        fadeIn.setDuration(750);
        findViewById(R.id.scheduleTileContentContainer).startAnimation(fadeIn);
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public MeaHandler getHandler() {
        return handler;
    }
}
