/*
 * Feeds a dashboard slider with one item per exhibitor, bound through the shared slider Holder,
 * plus a trailing "more" item when remainingCount is above zero. Taps go through
 * ViewController.changeFragment: either to the exhibitor's detail, or to ExhibitorsFragment
 * filtered by the category ids copied from the tile's data at construction.
 */
package net.caldetra.mea.view.adapter.dashboard;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.adapter.DashboardSliderRecyclerViewAdapter.Holder;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.exhibitors.detail.ExhibitorDetailFragment;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The exhibitors of a dashboard slider, each opening its detail, then (when more exhibitors are
 * left) a "more" entry that opens the exhibitor list of the tile's categories.
 */
public class DashExhibitorAdapter extends RecyclerView.Adapter<Holder> {

    private final List<Exhibitor> exhibitors;
    private final String[] categoryIds;
    private final int remainingCount;

    public DashExhibitorAdapter(MainActivity activity, List<Exhibitor> exhibitors, DashboardData data, int remainingCount) {
        // A null list is treated as empty, so only the more item can show.
        this.exhibitors = exhibitors != null ? exhibitors : new ArrayList<>();
        // read now: the data is shared by all tiles and changes with the next one
        this.categoryIds = data.getIds();
        this.remainingCount = remainingCount;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ViewController viewController = ViewController.getInstance();
        // Positions past the exhibitors can only be the more item, since getItemCount adds at most
        // one.
        if (position < exhibitors.size()) {
            Exhibitor exhibitor = exhibitors.get(position);
            holder.bind(exhibitor.getPicturelink(), R.drawable.imageplaceholder, exhibitor.getName(),
                    v -> viewController.changeFragment(ExhibitorDetailFragment.newInstance(exhibitor.getId()), true, true));
        } else {
            holder.bindMore(remainingCount, v -> {
                // Clears the main menu's highlighted entry before opening the list.
                MainMenuFragment.getInstance().resetActiveEntry();
                viewController.changeFragment(ExhibitorsFragment.newInstance(categoryIds, null, true, false), true, true);
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 exhibitors and remainingCount 3 give 6 items, the last one showing 3;
        // remainingCount 0 gives just 5.
        return exhibitors.size() + (remainingCount > 0 ? 1 : 0);
    }
}
