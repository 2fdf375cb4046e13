package net.caldetra.mea.util;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

import java.util.List;
import java.util.Objects;

/** The choices of the schedule's filter and the rows that show them. */
public class AgendaFilterHelper {

    public enum eType { GENERAL, CATEGORY, ROOM }

    /** The name of the category choice for sessions without a category. */
    public static String UNCATEGORIZED_FILTER = L.get(LKey.SCHEDULE_LBL_UNCATEGORIZED);

    /** One choice: general ones and rooms have an icon, categories an id (none: uncategorized) and their colour. */
    public static class FilterData {
        private final String icon;
        private final String name;
        private final Long id;
        private final int color;
        private final eType type;

        public FilterData(String icon, String name, Long id, int color, eType type) {
            this.icon = icon;
            this.name = name;
            this.id = id;
            this.color = color;
            this.type = type;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public Long getId() {
            return id;
        }

        public int getColor() {
            return color;
        }

        public eType getType() {
            return type;
        }
    }

    /** Whether the list holds a choice of the same type, name and id. */
    public static boolean isFilterActive(FilterData item, List<FilterData> activeFilter) {
        for (FilterData active : activeFilter) {
            if (active.type == item.type && active.name.equals(item.name) && Objects.equals(active.id, item.id)) return true;
        }
        return false;
    }

    /** A row with the choice's icon glyph. */
    public static View generateIconAgendaFilterItem(FilterData item, LinearLayout parent, boolean active, boolean isLast) {
        View row = generateRow(item, parent, active, isLast);
        TextView icon = row.findViewById(R.id.filterIcon);
        icon.setText(item.getIcon());
        icon.setTextColor(MeaColor.getInstance().getFontColor());
        icon.setVisibility(View.VISIBLE);
        return row;
    }

    /** A row with a circle in the choice's colour. */
    public static View generateCircleAgendaFilterItem(FilterData item, LinearLayout parent, boolean active, boolean isLast) {
        View row = generateRow(item, parent, active, isLast);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(item.getColor());
        circle.setStroke(2, MeaColor.getInstance().getSeparatorColor());
        View circleView = row.findViewById(R.id.filterCircle);
        circleView.setBackground(circle);
        circleView.setVisibility(View.VISIBLE);
        return row;
    }

    private static View generateRow(FilterData item, LinearLayout parent, boolean active, boolean isLast) {
        MeaColor colors = MeaColor.getInstance();
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agenda_filter, parent, false);
        TextView name = row.findViewById(R.id.filterName);
        name.setText(item.getName());
        name.setTextColor(colors.getFontColor());
        TextView checkmark = row.findViewById(R.id.checkmark);
        checkmark.setTextColor(colors.getCorporateLinkColor());
        checkmark.setVisibility(active ? View.VISIBLE : View.GONE);
        View divider = row.findViewById(R.id.filterDivider);
        divider.setBackgroundColor(colors.getSeparatorColor());
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        row.setContentDescription(PersonFilterHelper.Companion.getFilterDescription(item.getName(), checkmark));
        AccessibilityHelper.setViewButtonRole(row);
        return row;
    }
}
