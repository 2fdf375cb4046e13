package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the dashboard tiles that build themselves: the constructor inflates the tile's layout
 * (inflateLayout); the title, if the layout has one, shows the item's title in its colours.
 */
abstract class DashboardTile extends RelativeLayout {

    DashboardTile(Context context) {
        super(context);
        inflateLayout();
    }

    public abstract void inflateLayout();

    /** The item's settings, with its title shown in R.id.tileTitle. */
    DashboardData read(DashboardItems item) {
        DashboardData data = new DashboardData();
        try {
            data.setData(new JSONObject(item.getData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView title = findViewById(R.id.tileTitle);
        if (title != null) {
            boolean hasTitle = !data.getTitle().isEmpty() && !data.getTitle().equals("null");
            title.setText(data.getTitle());
            title.setTextColor(data.getTitleColor());
            title.getBackground().setColorFilter(data.getTitleBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            title.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        }
        if (data.getBackgroundColor() != -1) setBackgroundColor(data.getBackgroundColor());
        return data;
    }

    /** Opens the screen of a feature, as the main menu does. */
    static void openFeature(String feature, String params) {
        MeaFragment fragment = ViewController.getInstance().fragmentFactory("feature", feature, MainMenuFragment.titleOf(feature), params, true);
        if (fragment == null) return;
        MainMenuFragment.getInstance().resetActiveEntry();
        ViewController.getInstance().changeFragment(fragment, true, false);
        MainMenuFragment.getInstance().setActiveStateForEntry(feature);
    }
}
