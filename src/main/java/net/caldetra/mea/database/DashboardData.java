package net.caldetra.mea.database;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings of one dashboard tile, read from its item's JSON data. Text values are never null:
 * an absent one reads as "" (a JSON null as "null"). Colours are "#RRGGBB"; an absent or
 * unreadable colour reads as -1. Flags are "yes"/"no"; durations are given in seconds.
 */
public class DashboardData {

    private static DashboardData sInstance;

    private JSONObject data = new JSONObject();

    public static synchronized DashboardData getInstance() {
        if (sInstance == null) sInstance = new DashboardData();
        return sInstance;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    private String text(String key) {
        return data.optString(key, "");
    }

    private int color(String key) {
        try {
            return Color.parseColor(text(key));
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    private Long number(String key) {
        return data.has(key) && !data.isNull(key) ? data.optLong(key) : null;
    }

    public int getBackgroundColor() {
        return color("background_color");
    }

    public int getTextColor() {
        return color("text_color");
    }

    public int getTitleColor() {
        return color("title_color");
    }

    public int getTitleBackgroundColor() {
        return color("title_background_color");
    }

    /** A path on the CMS host. */
    public String getBackgroundImage() {
        return text("background_image");
    }

    public String getCountdownVisibility() {
        return text("countdown_visibility");
    }

    public String getHeaderTitle() {
        return text("header_title");
    }

    /** "left", "center" or "right". */
    public String getOrientation() {
        return text("orientation");
    }

    public String getCountdownTitle() {
        return text("countdown_title");
    }

    /** The countdown's end in Unix seconds, as given. */
    public String getCountdownTarget() {
        return text("countdown_target");
    }

    /** The countdown's end in milliseconds since the Unix epoch. */
    public Long getCountdownTargetUnix() {
        Long seconds = number("countdown_target");
        return seconds == null ? null : seconds * 1000;
    }

    public String getAlternativeText() {
        return text("alternative_text");
    }

    public String getExtern() {
        return text("extern");
    }

    public String getSession() {
        return text("session");
    }

    public String getTitle() {
        return text("title");
    }

    public String getIcon() {
        return text("icon");
    }

    /** "random", "checkin", or another value for the given order. */
    public String getSort() {
        return text("sort");
    }

    public String getUseLink() {
        return text("use_link");
    }

    public String getText() {
        return data.has("text") ? text("text") : null;
    }

    public String getUrl() {
        return data.has("url") ? text("url") : null;
    }

    public boolean getFavOnly() {
        return text("fav_only").equals("yes");
    }

    public boolean getImgRequired() {
        return text("img_required").equals("yes");
    }

    /** At most this many entries; 0 for all. */
    public int getLimit() {
        return data.optInt("limit", 0);
    }

    /** In milliseconds. */
    public int getDuration() {
        return data.optInt("duration", 6) * 1000;
    }

    public String[] getIds() {
        JSONArray ids = data.optJSONArray("ids");
        String[] out = new String[ids == null ? 0 : ids.length()];
        for (int i = 0; i < out.length; i++) out[i] = ids.optString(i);
        return out;
    }

    public Long getGroupId() {
        return number("group_id");
    }

    public String getDisplay() {
        return data.has("display") ? text("display") : null;
    }

    public Long getCategoryId() {
        return number("category_id");
    }
}
