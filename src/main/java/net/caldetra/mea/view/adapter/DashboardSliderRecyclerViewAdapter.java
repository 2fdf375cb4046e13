/*
 * Builds a fixed list of persons for one dashboard slider when it is created: the group's persons
 * from PersonQueries, optionally only those with a thumbnail, shuffled for sort "random", then cut
 * to limit. The rows past the kept persons become one "more" entry that shows how many were cut
 * and opens the person list. With no persons at all it shows DUMMIES blank, unclickable
 * placeholders. A tap on a person opens their details.
 */
package net.caldetra.mea.view.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.PersonListFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The persons of a dashboard slider (of a user group, if given): in random order for "random",
 * else by name, at most limit of them (0: all), then a "more" entry that opens the person list.
 * No favourites of persons are stored, so a favourites-only slider has none. Without persons it
 * shows a few empty placeholders (a dummy list).
 */
public class DashboardSliderRecyclerViewAdapter extends RecyclerView.Adapter<DashboardSliderRecyclerViewAdapter.Holder> {

    /**
     * Number of placeholder rows in an empty slider.
     */
    private static final int DUMMIES = 4;

    private final List<Person> persons = new ArrayList<>();
    private final Long groupId;
    /**
     * Persons dropped by the limit; for 10 matching persons and limit 4 this is 6.
     */
    private final int remainingCount;

    public DashboardSliderRecyclerViewAdapter(MainActivity activity, Long groupId, boolean favOnly, String sort, String display, int limit, boolean imgRequired) {
        this.groupId = groupId;
        List<Person> all = new ArrayList<>();
        // With favOnly the source list is empty, so the slider always ends up as a dummy list.
        for (Person person : favOnly ? new ArrayList<Person>() : new PersonQueries().getPersons(groupId)) {
            if (!imgRequired || Utils.hasContent(person.getThumbnailPath())) all.add(person);
        }
        if ("random".equals(sort)) Collections.shuffle(all);
        // A limit of 0, or one not smaller than the count, keeps every person and leaves
        // remainingCount at 0; addAll takes the sublist's elements into persons.
        persons.addAll(limit > 0 && limit < all.size() ? all.subList(0, limit) : all);
        remainingCount = all.size() - persons.size();
    }

    public boolean isDummyList() {
        return persons.isEmpty();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (isDummyList()) {
            // Placeholder rows get a null listener, which bind turns into an unclickable row.
            holder.bind(null, R.drawable.profile_placeholder, "", null);
        } else if (position < persons.size()) {
            Person person = persons.get(position);
            holder.bind(person.getThumbnailPath(), R.drawable.profile_placeholder, person.getFirstname() + " " + person.getLastname(),
                    v -> ViewController.getInstance().changeFragment(new PersonsDetailsFragment(person.getID()), true, true));
        } else {
            holder.bindMore(remainingCount, v -> {
                // A null group is passed on as -1.
                PersonListFragment list = new PersonListFragment(groupId != null ? groupId : -1L);
                Bundle arguments = new Bundle();
                arguments.putBoolean("fromDashboard", true);
                list.setArguments(arguments);
                list.setName(L.get(LKey.PERSONS_NAV_ITEM_TITLE));
                ViewController.getInstance().changeFragment(list, true, true);
            });
        }
    }

    @Override
    public int getItemCount() {
        // With 4 of 10 persons kept this gives 4 + 1 = 5 rows; with all of them kept, just the
        // persons; with none, DUMMIES.
        return isDummyList() ? DUMMIES : persons.size() + (remainingCount > 0 ? 1 : 0);
    }

    /** One entry of a dashboard slider: a picture and a name, or "more". */
    public static class Holder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView text;

        public Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_slider, parent, false));
            image = itemView.findViewById(R.id.sliderImage);
            text = itemView.findViewById(R.id.sliderText);
        }

        public void bind(String imageUrl, int placeholder, String name, View.OnClickListener listener) {
            // The literal string "null" counts as no image, as does an empty one.
            if (Utils.hasContent(imageUrl) && !imageUrl.equals("null")) {
                MeaGlide.with(itemView).load(imageUrl).apply(new RequestOptions().placeholder(placeholder)).into(image);
            } else {
                image.setImageResource(placeholder);
            }
            // Holders are reused, so a tint left behind by bindMore is cleared here.
            image.clearColorFilter();
            text.setText(name);
            itemView.setOnClickListener(listener);
            // Setting a click listener makes a view clickable, so a null listener needs this step
            // to turn the row back to unclickable.
            itemView.setClickable(listener != null);
        }

        public void bindMore(int remainingCount, View.OnClickListener listener) {
            bind(null, R.drawable.teaser_dot, L.get(LKey.DASHBOARD_LBL_MORE) + " (+" + remainingCount + ")", listener);
            // The tint goes on after bind, because bind clears any color filter.
            image.setColorFilter(MeaColor.getInstance().getCorporateLinkColor());
        }
    }
}
