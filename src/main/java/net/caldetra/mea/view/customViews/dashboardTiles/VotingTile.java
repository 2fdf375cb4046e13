package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.DashboardItems;

/** A dashboard tile that calls for a vote: its title and its text. */
public abstract class VotingTile extends DashboardTile {

    public VotingTile(Context context) {
        super(context);
    }

    public void generateVotingTile(DashboardItems item) {
        ((TextView) findViewById(R.id.tileText)).setText(read(item).getText());
    }
}
