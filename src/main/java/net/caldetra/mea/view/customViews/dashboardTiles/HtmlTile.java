/*
 * Sets the tile's text from the item's data after Utils.prepareContent, while read(item) also
 * applies the title and background colours.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.util.Utils;

/** A dashboard tile with the item's HTML text. */
public abstract class HtmlTile extends DashboardTile {

    public HtmlTile(Context context) {
        super(context);
    }

    public void generateHtmlTile(DashboardItems item) {
        ((TextView) findViewById(R.id.tileText)).setText(Utils.prepareContent(read(item).getText()));
    }
}
