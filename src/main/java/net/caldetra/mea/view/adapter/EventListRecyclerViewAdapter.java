/*
 * Shows a scrollable list of event instances grouped under section titles, with a trailing contact
 * footer, and lets the user search it. The backing list mixes three kinds of element: a String is
 * a section title, an Instances object is an event row, and null is the footer. getItemViewType
 * and onBindViewHolder both decide what to draw from each element's runtime type, so the list
 * contents alone control the layout. initLists builds the grouped list from the database, and
 * customNotifyDataSetChanged and the Filter replace it wholesale. Tapping an event row opens the
 * enter dialog for that instance's id.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.dialogs.ContainerEnterInstanceDialogHelper;

public class EventListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public static final int HEADER_LAYOUT = 0;
    public static final int FOOTER_LAYOUT = 1;
    public static final int EVENT_LAYOUT = 2;
    /**
     * Each list assigned here ends with a null footer, because both initLists and performFiltering
     * append one. As a result, getItemCount() is at least 1 after construction.
     */
    private List<Object> mInstanceList = new ArrayList<>();

    /**
     * The database is queried in the constructor. Controller's current activity must already be
     * set, because initLists reads string resources from it.
     */
    public EventListRecyclerViewAdapter() {
        mInstanceList = initLists();
    }

    /**
     * A null element, or any type other than String or Instances, falls through to FOOTER_LAYOUT.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.mInstanceList.get(position) != null) {
            if (this.mInstanceList.get(position) instanceof String) {
                return HEADER_LAYOUT;
            } else if (this.mInstanceList.get(position) instanceof Instances) {
                return EVENT_LAYOUT;
            }
        }
        return FOOTER_LAYOUT;
    }

    /**
     * Header and footer rows are bare LinearLayouts that use the current activity as context, and
     * their holders add the text view themselves. A viewType outside 0–2 returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case HEADER_LAYOUT:
                LinearLayout headerRow = new LinearLayout(Controller.getInstance().getCurrentActivity());
                headerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                vh = new HeaderViewHolder(headerRow);
                break;
            case FOOTER_LAYOUT:
                LinearLayout footerRow = new LinearLayout(Controller.getInstance().getCurrentActivity());
                footerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                vh = new FooterViewHolder(footerRow);
                break;
            case EVENT_LAYOUT:
                final View instanceRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instance, parent, false);
                vh = new InstanceViewHolder(instanceRow);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts below assume that getItemViewType classified the same element the same way, so
        // holder and data type always agree.
        if (mInstanceList.get(position) != null) {
            if (mInstanceList.get(position) instanceof String) {
                final String data = (String) mInstanceList.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.headerName.setText(data);
                headerViewHolder.headerName.setTypeface(TypeFaces.bold);
            } else if (mInstanceList.get(position) instanceof Instances) {
                final Instances current = (Instances) mInstanceList.get(position);
                InstanceViewHolder instanceViewHolder = (InstanceViewHolder) holder;
                // getIcon() is appended directly to the backend's address, which has no trailing
                // slash, so the value has to carry its own leading separator.
                MeaGlide.with(instanceViewHolder.instanceIcon.getContext())
                        .load(Endpoints.getC_BASE_URL() + current.getIcon())
                        .apply(new RequestOptions().placeholder(R.drawable.instance_placeholder).dontAnimate())
                        .into(instanceViewHolder.instanceIcon);
                instanceViewHolder.instanceName.setText(current.getName());
                // The listener is replaced on every bind, and it captures the Instances bound
                // last. A recycled row therefore opens the instance it currently shows.
                instanceViewHolder.entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContainerEnterInstanceDialogHelper.createDialog(current.getId()).show();
                    }
                });
            }
        } else {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // no instances found
            if (getItemCount() == 1) {
                footerViewHolder.footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.list_empty) + "<br/><br/><br/><br/>" + Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));
            } else {
                footerViewHolder.footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));
            }

        }
    }

    @Override
    public int getItemCount() {
        return mInstanceList.size();
    }

    /**
     * Caches the views inflated from item_instance. entry is the whole row, which receives the
     * click.
     */
    class InstanceViewHolder extends RecyclerView.ViewHolder{
        View entry;
        MeaMediumTextView instanceName;
        RelativeLayout enterButton;
        RoundedImageViewGlide instanceIcon;

        public InstanceViewHolder(View itemView) {
            super(itemView);
            this.entry = itemView;
            instanceName = itemView.findViewById(R.id.instanceName);
            enterButton = itemView.findViewById(R.id.enterButton);
            instanceIcon = itemView.findViewById(R.id.instanceIcon);
        }
    }

    /**
     * itemView must be a ViewGroup for the addView cast; onCreateViewHolder guarantees this by
     * passing a LinearLayout.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        MeaRegularTextView headerName;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerName = new MeaRegularTextView(itemView.getContext());
            headerName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            headerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.instanceTextSize));
            headerName.setTypeface(TypeFaces.bold);
            headerName.setTextColor(Color.BLACK);
            headerName.setPadding(0, (int) itemView.getContext().getResources().getDimension(R.dimen.instanceHeaderPadding), 0, 0);
            ((ViewGroup) itemView).addView(headerName);
        }
    }

    /**
     * Links in the footer text are routed through LinkToWebView with the current activity's
     * fragment manager. The contact text set in this constructor is replaced on every bind.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{
        MeaRegularTextView footerName;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);

            footerName = new MeaRegularTextView(itemView.getContext());
            footerName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            footerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimension(R.dimen.instanceTextSize));
            footerName.setTextColor(itemView.getResources().getColor(R.color.pebbleGrey));
            footerName.setLinkTextColor(itemView.getResources().getColor(R.color.meaBlue));

            // Padding is the horizontal activity margin on both sides, 80dp on top and 30dp on the
            // bottom, converted to pixels.
            footerName.setPadding((int) itemView.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) Utils.convertDpToPixel(80),
                    (int) itemView.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) Utils.convertDpToPixel(30));
            footerName.setGravity(Gravity.CENTER);
            footerName.setLineSpacing(Utils.convertDpToPixel(8), 1.0f);

            footerName.setMovementMethod(new LinkToWebView(Controller.getInstance().getCurrentActivity().getSupportFragmentManager(), "InstanceList"));
            footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));

            ((ViewGroup) itemView).addView(footerName);
        }
    }

    /**
     * Builds the grouped list from the database into a new list; the shown list stays as it is
     * until the caller puts the new one in its place. A section header is added only when that
     * section has entries. For example, 2 private and 0 public instances give ["my events", p1,
     * p2, null], size 4.
     */
    private List<Object> initLists() {
        // Both query results must be non-null, because size() is called on them directly.
        List<Instances> privateInstances = InstanceQueries.get().getPrivateInstances();
        List<Instances> publicInstances = InstanceQueries.get().getPublicInstance();

        List<Object> instanceList = new ArrayList<>();

        if (privateInstances.size() > 0) {
            instanceList.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.my_events));
            instanceList.addAll(privateInstances);
        }

        if (publicInstances.size() > 0) {
            instanceList.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.public_events));
            instanceList.addAll(publicInstances);
        }

        // The null footer is appended last even when both sections are empty, so the list is never
        // empty.
        instanceList.add(null);
        return instanceList;
    }

    /**
     * Rebuilds the full grouped list from the database and redraws every row. Any active search
     * result is dropped.
     */
    public void customNotifyDataSetChanged() {
        mInstanceList = initLists();
        notifyDataSetChanged();
    }

    /**
     * A new Filter is created on each call. An empty constraint restores the grouped list; any
     * other text yields the search hits with no section headers, plus the footer. For example, 3
     * hits give [i1, i2, i3, null], which has size 4.
     */
    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Object> filteredInstances = new ArrayList<>();
                if(constraint.length() == 0) {
                    filteredInstances = initLists();
                } else{
                    filteredInstances.addAll(InstanceQueries.get().searchInstance(constraint.toString()));
                    filteredInstances.add(null);
                }

                FilterResults results = new FilterResults();
                results.values = filteredInstances;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast holds, because performFiltering only ever stores a
                // List<Object> in values.
                mInstanceList = (List<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
