/*
 * Holds one prayer's name and its time, both as plain strings, plus a flag saying whether that
 * prayer should raise an alarm; toString prints all three fields for logging.
 */
package com.valretec.adan.models;

public class PrayerTime {
    private String prayerName;
    private String prayerTime;
    /**
     * Starts as true, so an instance made with the empty constructor has its alarm on until
     * setIsAlarm(false) is called; the three-argument constructor replaces it with whatever it is
     * given.
     */
    private boolean isAlarm = true;

    public PrayerTime() {
    }

    public PrayerTime(String prayerName, String prayerTime, boolean isAlarm) {
        this.prayerName = prayerName;
        this.prayerTime = prayerTime;
        this.isAlarm = isAlarm;
    }


    public String getPrayerName() {
        return prayerName;
    }

    public void setPrayerName(String prayerName) {
        this.prayerName = prayerName;
    }

    public String getPrayerTime() {
        return prayerTime;
    }

    public void setPrayerTime(String prayerTime) {
        this.prayerTime = prayerTime;
    }

    /**
     * The getter is named isAlarm while the setter is setIsAlarm, so code that pairs accessors by
     * name sees them as different properties.
     */
    public boolean isAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    @Override
    public String toString() {
        return "PrayerTime{" +
                "prayerName='" + prayerName + '\'' +
                ", prayerTime='" + prayerTime + '\'' +
                ", isAlarm=" + isAlarm +
                '}';
    }
}
