/*
 * Reads and writes the app's settings in the default SharedPreferences, with one getter and
 * usually one setter per value. Most keys are taken from string resources, and a few are literal
 * strings or GlobalVariables constants. Getters return a fixed default when a key is absent.
 * Setters use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.valretec.adan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valretec.adan.R;

public class PreferencesHelper {
    Context mContext;
    /**
     * Each key must always be written with one type; reading it through a getter of another type
     * throws ClassCastException.
     */
    SharedPreferences sharedPreferences;

    /**
     * Every instance reads the same default preferences file, so a value written through one
     * instance is seen by the others.
     */
    public PreferencesHelper(Context context) {
        this.sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);
        mContext = context;
    }

    public String getDefaultLanguage() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_language), "");

    }

    public void setDefaultLanguage(String defaultLanguage) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_language),
                defaultLanguage).apply();
    }


    /**
     * Decides whether PrayAlarm uses the three stored method strings or the city's method with
     * fixed choices; it is off by default.
     */
    public boolean isCustomPrayerSettings() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_prayer), false);
    }

    public void setCustomPrayerSettings(Boolean value) {
        sharedPreferences.edit().putBoolean(mContext.getString(R.string.pref_settings_prayer),
                value).apply();
    }

    /**
     * Stored as text but parsed with Integer.parseInt by PrayAlarm, so only digit strings should
     * be stored here.
     */
    public String getDefaultOrganizationMethod() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_organization_method), "3");
    }

    public void setDefaultOrganizationMethod(String defaultOrganizationMethod) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_organization_method),
                defaultOrganizationMethod).apply();
    }


    /**
     * PrayAlarm reads "2" as 12-hour clock text and picks AM or PM by position; any other value,
     * including the default "0", sets the hour of day directly.
     */
    public String getDefaultTimeFormat() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_time_format), "0");
    }

    public void setDefaultTimeFormat(String defaultTimeFormat) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_time_format),
                defaultTimeFormat).apply();
    }


    public String getDefaultJuristicMethod() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_juristic_method), "0");
    }

    public void setDefaultJuristicMethod(String defaultJuristicMethod) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_juristic_method),
                defaultJuristicMethod).apply();
    }

    public String getDefaultAdjustHighLats() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_high_lats), "0");
    }

    public void setDefaultAdjustHighLats(String defaultAdjustHighLats) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_high_lats),
                defaultAdjustHighLats).apply();
    }

    /**
     * Minutes added to a prayer through the calculator's tune step, 0 when never set; sunrise and
     * sunset have no offset keys.
     */
    public int getOffsetFajr() {
        return sharedPreferences.getInt(mContext.getString(R.string.pref_settings_prayer_offset_fajr), 0);

    }

    public void setOffsetFajr(int offsetFajr) {
        sharedPreferences.edit().putInt(mContext.getString(R.string.pref_settings_prayer_offset_fajr),
                offsetFajr).apply();
    }

    public int getOffsetDohr() {
        return sharedPreferences.getInt(mContext.getString(R.string.pref_settings_prayer_offset_dohr), 0);
    }

    public void setOffsetDohr(int offsetDohr) {
        sharedPreferences.edit().putInt(mContext.getString(R.string.pref_settings_prayer_offset_dohr),
                offsetDohr).apply();
    }

    public int getOffsetAsr() {
        return sharedPreferences.getInt(mContext.getString(R.string.pref_settings_prayer_offset_asr), 0);

    }

    public void setOffsetAsr(int offsetAsr) {
        sharedPreferences.edit().putInt(mContext.getString(R.string.pref_settings_prayer_offset_asr),
                offsetAsr).apply();
    }

    public int getOffsetMaghrib() {
        return sharedPreferences.getInt(mContext.getString(R.string.pref_settings_prayer_offset_maghrib), 0);

    }

    public void setOffsetMaghrib(int offsetMaghrib) {
        sharedPreferences.edit().putInt(mContext.getString(R.string.pref_settings_prayer_offset_maghrib),
                offsetMaghrib).apply();
    }

    public int getOffsetIchae() {
        return sharedPreferences.getInt(mContext.getString(R.string.pref_settings_prayer_offset_ichae), 0);

    }

    public void setOffsetIchae(int offsetIchae) {
        sharedPreferences.edit().putInt(mContext.getString(R.string.pref_settings_prayer_offset_ichae),
                offsetIchae).apply();
    }

    /**
     * When true, PrayAlarm adds one extra hour on top of the system DST offset; this class has no
     * setter for it.
     */
    public boolean isDefaultDstSettings() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_dst), false);

    }

    //Alarm Settings

    public String getAlarmMode() {
        // "0" makes PrayAlarm send a broadcast to MyReceiver; any other value, including the
        // default "1", opens AdhanAlertDialogActivity.
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_alarm_mode), "1");

    }

    public void setAlarmMode(String alarmMode) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_alarm_mode),
                alarmMode).apply();
    }


    /**
     * Each alarm switch defaults to true, so fajr, dohr, asr, maghreb and ichae are all flagged on
     * until changed.
     */
    public boolean isAlarmFajrEnable() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_alarm_fajr), true);
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException;
     * the same holds for every Boolean setter here.
     */
    public void setAlarmFajr(Boolean alarmFajr) {
        sharedPreferences.edit().putBoolean(mContext.getString(R.string.pref_settings_alarm_fajr),
                alarmFajr).apply();
    }

    public boolean isAlarmDohrEnable() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_alarm_dohr), true);
    }

    public void setAlarmDohr(Boolean alarmDohr) {
        sharedPreferences.edit().putBoolean(mContext.getString(R.string.pref_settings_alarm_dohr),
                alarmDohr).apply();
    }

    public boolean isAlarmAsrEnable() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_alarm_asr), true);
    }

    public void setAlarmAsr(Boolean alarmAsr) {
        sharedPreferences.edit().putBoolean(mContext.getString(R.string.pref_settings_alarm_asr),
                alarmAsr).apply();
    }

    public boolean isAlarmMaghrebEnable() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_alarm_maghreb), true);
    }

    public void setAlarmMaghreb(Boolean alarmMaghreb) {
        sharedPreferences.edit().putBoolean(mContext.getString(R.string.pref_settings_alarm_maghreb),
                alarmMaghreb).apply();
    }

    public boolean isAlarmIchaeEnable() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_alarm_ichae), true);

    }

    public void setAlarmIchae(Boolean alarmIchae) {
        sharedPreferences.edit().putBoolean(mContext.getString(R.string.pref_settings_alarm_ichae),
                alarmIchae).apply();

    }

    /**
     * The tasbih values use literal keys, not resource strings.
     */
    public int getCurrentTasbihCount() {
        return sharedPreferences.getInt("tasbih_count", 0);
    }

    public void setCurrentTasbihCount(int tasbihCount) {
        sharedPreferences.edit().putInt("tasbih_count", tasbihCount).apply();
    }

    public int getCurrentTasbih() {
        return sharedPreferences.getInt("tasbih", 0);
    }

    public void setCurrentTasbih(int tasbih) {
        sharedPreferences.edit().putInt("tasbih", tasbih).apply();
    }


    /**
     * The radius is kept as text with default "5000", so callers must parse it.
     */
    public String getDefaultRadiusMosque() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_localisation_mosque), "5000");

    }

    public void setDefaultRadiusMosque(String defaultRadiusMosque) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_localisation_mosque), defaultRadiusMosque).apply();
    }

    /**
     * Position, in PrayAlarm's five-entry list, of the prayer whose alarm was last scheduled; it
     * is -1 until the first scheduling.
     */
    public int getNextAlarmPrayer() {

        return sharedPreferences.getInt(GlobalVariables.pref_next_alarm_prayer, -1);

    }

    public void setNextAlarmPrayer(int nextAlarmPrayer) {
        sharedPreferences.edit().putInt(GlobalVariables.pref_next_alarm_prayer, nextAlarmPrayer).apply();
    }

    /**
     * Returns true until false is stored; the first-read flag below works the same way.
     */
    public Boolean isFirstTime() {
        return sharedPreferences.getBoolean(GlobalVariables.pref_is_first_time, true);
    }

    public void setFirstTime(Boolean isFirstTime) {
        sharedPreferences.edit().putBoolean(GlobalVariables.pref_is_first_time, isFirstTime).apply();
    }

    public String getSelectedAlarmAthan() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_alarm_azan), "makkah");
    }

    public void setSelectedAlarmAthan(String selectedAlarmAthan) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_alarm_azan), selectedAlarmAthan).apply();
    }

    /**
     * Kept under its own key, separate from the athan name; each setter updates only its own
     * value.
     */
    public int getSelectedAlarmAthanIndex() {
        return sharedPreferences.getInt(GlobalVariables.pref_selected_athan, 0);
    }

    public void setSelectedAlarmAthanIndex(int selectedAlarmAthan) {
        sharedPreferences.edit().putInt(GlobalVariables.pref_selected_athan, selectedAlarmAthan).apply();
    }

    public Boolean isFirstReadQuran() {
        return sharedPreferences.getBoolean(GlobalVariables.pref_is_first_read, true);
    }

    public void setFirstReadQuran(Boolean isFirstTimeRead) {
        sharedPreferences.edit().putBoolean(GlobalVariables.pref_is_first_read, isFirstTimeRead).apply();
    }

    public Boolean isQuranTranslation() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_quran_translation), false);
    }

    public void setQuranTranslation(Boolean quranTranslation) {
        sharedPreferences.edit().putBoolean(mContext.getString(R.string.pref_settings_quran_translation), quranTranslation).apply();
    }


    public String getSelectedQuranTranslation() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_quran_selected_translation), "");
    }

    public void setSelectedQuranTranslation(String selectedQuranTranslation) {
        sharedPreferences.edit().putString(mContext.getString(R.string.pref_settings_quran_selected_translation), selectedQuranTranslation).apply();
    }

    /**
     * Returns text with default "0"; this class has no setter for it.
     */
    public String getSettingIslamicDate() {
        return sharedPreferences.getString(mContext.getString(R.string.pref_settings_islamic_date), "0");

    }

    /**
     * The reminder switches default to true and are only read here.
     */
    public Boolean getReminderJumma() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_notification_quran_friday), true);
    }

    public Boolean getReminderDailyQuran() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_notification_daily_quran), true);

    }

    public Boolean getReminderDailyDuaa() {
        return sharedPreferences.getBoolean(mContext.getString(R.string.pref_settings_notification_daily_duaa), true);

    }

    /**
     * This can only clear the flag, since it always writes false, so getFirstTimeLanguages returns
     * true only before the first call.
     */
    public void setFirstTimeLanguages() {
        sharedPreferences.edit().putBoolean("first_time_language", false).apply();
    }

    public boolean getFirstTimeLanguages() {
        return sharedPreferences.getBoolean("first_time_language", true);
    }

    public void setAdsType(String adsType) {
        sharedPreferences.edit().putString("ads_type", adsType).apply();
    }

    /**
     * Returns a fixed default name until setAdsType stores a value.
     */
    public String getAdsType() {
        return sharedPreferences.getString("ads_type", "Admob");
    }

}
