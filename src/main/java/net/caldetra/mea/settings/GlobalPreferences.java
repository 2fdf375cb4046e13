/*
 * Keeps app settings and config values in one private SharedPreferences file. Missing values read
 * as an empty string, false, 0 or -1. Convention-scoped values live under keys of the form
 * "conv.<id>.<name>". Their readers fill the id from the current convention, while
 * putConventionFlag and setWOIPopupShown take it as an argument. A value written for another
 * convention is therefore read only once that convention becomes current. Writes use apply(), so
 * they reach the in-memory map at once and disk later.
 */
package net.caldetra.mea.settings;

import android.content.Context;
import android.content.SharedPreferences;

import net.caldetra.mea.Main;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings and what the global and convention configs set, kept in SharedPreferences.
 * Convention flags are stored per convention and read for the current one.
 */
public class GlobalPreferences {

    private static final String PREFS = "mea_global";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. The long literal makes the whole product long
     * arithmetic.
     */
    private static final long FULLSCREEN_ADS_INTERVAL = 24L * 60 * 60 * 1000;
    /**
     * Set by init, or created lazily by getInstance from the application context when init has not
     * run.
     */
    private static GlobalPreferences sInstance;

    private final SharedPreferences prefs;

    private GlobalPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Opens the settings; the application does this at its start. */
    public static synchronized void init(Context context) {
        // Replaces any earlier instance; both instances open the same named file.
        sInstance = new GlobalPreferences(context);
    }

    /**
     * Synchronized together with init, so the null check and the assignment cannot interleave
     * between threads.
     */
    public static synchronized GlobalPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalPreferences(Main.getContext());
        }
        return sInstance;
    }

    public String getString(String key) {
        // A missing key reads as an empty string, never as null.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // A null value is stored as an empty string, so a later read cannot tell null from unset.
        prefs.edit().putString(key, value == null ? "" : value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Example: with current convention "42" and name "chatEnabled", the key is
     * "conv.42.chatEnabled".
     */
    private String convKey(String name) {
        return "conv." + getCurrentConventionString() + "." + name;
    }

    // ---- current convention ----

    public String getCurrentConvention() {
        return getCurrentConventionString();
    }

    /** Sets the current convention; the previous one is kept in the history. */
    public void setCurrentConvention(String conventionId) {
        String old = getCurrentConventionString();
        if (!old.isEmpty()) {
            // The set from getStringSet must not be modified, so it is copied first. Being a set,
            // the history drops duplicate ids and keeps no order.
            Set<String> history = new HashSet<>(prefs.getStringSet("conventionHistory", new HashSet<>()));
            history.add(old);
            prefs.edit().putStringSet("conventionHistory", history).apply();
        }
        putString("currentConvention", conventionId);
    }

    public String getCurrentConventionString() {
        return getString("currentConvention");
    }

    /**
     * Returns null when no convention is set or the stored id is not a number. For example, "42"
     * gives 42 and "abc" gives null.
     */
    public Long getCurrentConventionLong() {
        String current = getCurrentConventionString();
        try {
            return current.isEmpty() ? null : Long.valueOf(current);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void clearConventionHistory() {
        prefs.edit().remove("conventionHistory").apply();
    }

    // ---- versions ----

    public int getVersionGlobal() {
        // -1 marks a version that was never stored.
        return prefs.getInt("version.global", -1);
    }

    public void setVersionGlobal(int version) {
        prefs.edit().putInt("version.global", version).apply();
    }

    public int getVersionConfig(String conventionId) {
        // The key is "version.config.<id>", for example "version.config.42". The offline and
        // persons versions below use the same pattern with their own word.
        return prefs.getInt("version.config." + conventionId, -1);
    }

    public void setVersionConfig(int version, String conventionId) {
        prefs.edit().putInt("version.config." + conventionId, version).apply();
    }

    public int getVersionOffline(String conventionId) {
        return prefs.getInt("version.offline." + conventionId, -1);
    }

    public void setVersionOffline(int version, String conventionId) {
        prefs.edit().putInt("version.offline." + conventionId, version).apply();
    }

    public int getVersionPersons(String conventionId) {
        return prefs.getInt("version.persons." + conventionId, -1);
    }

    public void setVersionPersons(int version, String conventionId) {
        prefs.edit().putInt("version.persons." + conventionId, version).apply();
    }

    // ---- language ----

    /** The chosen language's code, globally ("") or for a convention. */
    public String getChosenLanguage(String conventionId) {
        return getString("language." + conventionId);
    }

    public void setChosenLanguage(String conventionId, String language) {
        putString("language." + conventionId, language);
    }

    public boolean isLanguageSelected(String conventionId) {
        // True once a non-empty code is stored. Setting null stores an empty string, which makes
        // this false again.
        return !getChosenLanguage(conventionId).isEmpty();
    }

    // ---- setup deep link ----

    public String getDeeplinkSetup() {
        return getString("deeplinkSetup");
    }

    public void setDeeplinkSetup(String deeplinkSetup) {
        putString("deeplinkSetup", deeplinkSetup);
    }

    // ---- global config ----

    public String getSplashscreenImage() {
        return getString("splashscreenImage");
    }

    public String getSplashscreenPosition() {
        return getString("splashscreenPosition");
    }

    public String getAppVersion() {
        return getString("appVersion");
    }

    public boolean isTwoFactorAuthEnabled() {
        return getBoolean("twoFactorAuthEnabled");
    }

    public boolean getBrandingMeaLogoStart() {
        return getBoolean("brandingMeaLogoStart");
    }

    public boolean getBrandingShowRealization() {
        return getBoolean("brandingShowRealization");
    }

    public boolean getSamlTermsAccepted() {
        return getBoolean("samlTermsAccepted");
    }

    public void setSamlTermsAccepted(boolean accepted) {
        putBoolean("samlTermsAccepted", accepted);
    }

    public String getImprint() {
        return getString("imprint");
    }

    public String getPolicy() {
        return getString("policy");
    }

    public String getPolicyPiwik() {
        return getString("policyPiwik");
    }

    public String getPiwikId() {
        return getString("piwikId");
    }

    public String getTerms() {
        return getString("terms");
    }

    public String getCookie() {
        return getString("cookie");
    }

    // ---- convention config ----

    public boolean getMatchmakingEnabled() {
        // Like the other convention flags below, this reads through convKey, so it follows
        // whichever convention is current. An unset flag reads false.
        return getBoolean(convKey("matchmakingEnabled"));
    }

    public boolean isRankingEnabled() {
        return getBoolean(convKey("rankingEnabled"));
    }

    public boolean getChatEnabled() {
        return getBoolean(convKey("chatEnabled"));
    }

    public boolean getQrCodeMemberEnabled() {
        return getBoolean(convKey("qrCodeMemberEnabled"));
    }

    public boolean getUserProfileEmailEnabled() {
        return getBoolean(convKey("userProfileEmailEnabled"));
    }

    public boolean getBooking() {
        return getBoolean(convKey("booking"));
    }

    public void putConventionFlag(String conventionId, String name, boolean value) {
        // Builds the same key shape that convKey does, but for the given conventionId and not the
        // current one.
        putBoolean("conv." + conventionId + "." + name, value);
    }

    // ---- small device state ----

    public void setUserTriedToRegisterPush(boolean tried) {
        putBoolean("userTriedToRegisterPush", tried);
    }

    public boolean getUserTriedToRegisterPush() {
        return getBoolean("userTriedToRegisterPush");
    }

    public boolean getWOIPopupShown(long wallId) {
        // Read for the current convention; the setter below writes for an explicit one. The two
        // meet only when that id is the current convention.
        return getBoolean(convKey("woiPopupShown." + wallId));
    }

    public void setWOIPopupShown(long wallId, String conventionId) {
        putBoolean("conv." + conventionId + ".woiPopupShown." + wallId, true);
    }

    /** Remembers when a full-screen ad was last shown. */
    public void setFullscreenAdsTimer() {
        // The time is stored per current convention, so each convention has its own timer.
        prefs.edit().putLong(convKey("fullscreenAdsShown"), System.currentTimeMillis()).apply();
    }

    /** Whether a full-screen ad may be shown again. */
    public boolean isFullscreenAdsTimerOver() {
        // An unset time reads 0, so the difference is the whole time since the epoch and the check
        // is true. Example: shown at t, a check at t + 86,400,001 ms is true, and one at exactly t
        // + 86,400,000 ms is false because of the strict ">".
        return System.currentTimeMillis() - prefs.getLong(convKey("fullscreenAdsShown"), 0) > FULLSCREEN_ADS_INTERVAL;
    }

    public String getLastWeatherData() {
        return getString(convKey("weather"));
    }

    /** Keeps the current convention's last forecast (its JSON). */
    public void setLastWeatherData(String json) {
        // Stored under the current convention's key, so switching conventions switches which
        // forecast getLastWeatherData returns.
        putString(convKey("weather"), json);
    }

    public int getSystemDefaultBrightnessValue() {
        // -1 means no value has been stored yet; the mode getter below uses the same default.
        return prefs.getInt("systemDefaultBrightnessValue", -1);
    }

    public void setSystemDefaultBrightnessValue(int value) {
        prefs.edit().putInt("systemDefaultBrightnessValue", value).apply();
    }

    public int getSystemBrightnessMode() {
        return prefs.getInt("systemBrightnessMode", -1);
    }

    public void setSystemBrightnessMode(int mode) {
        prefs.edit().putInt("systemBrightnessMode", mode).apply();
    }

    /** True from the second call on: the brightness question is asked once. */
    public boolean isSystemBrightnessAlreadyAsked() {
        // The flag is read before it is written, so the first call returns false and every later
        // call returns true. The write happens on every call.
        boolean asked = getBoolean("systemBrightnessAsked");
        putBoolean("systemBrightnessAsked", true);
        return asked;
    }
}
