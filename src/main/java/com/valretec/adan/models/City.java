/*
 * Plain holder, filled field by field with setters and read back through getters. It does no
 * checks or conversion, so each value is exactly what the reader set.
 */
package com.valretec.adan.models;

/**
 * One row of Locations.db's cities joined with its country: the place the prayer times are
 * computed for. Time zone is in hours from UTC, altitude in metres, method is the country's
 * calculation method number (see PrayTime).
 */
public class City {
    private int id;
    private String name;
    private String nameAr;
    /**
     * Degrees. SearchGPSLocationActivity finds cities near the device by passing its position to
     * LocationHelper.findCityGps.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private double timeZone;
    /**
     * Same key as Country.getCountryCode. The manual search passes a country's code to
     * findCityByCountry to list that country's cities.
     */
    private String countryCode;
    /**
     * The country's name in its three forms, carried on each city from the joined country row.
     */
    private String countryName;
    private String countryNameFr;
    private String countryNameAr;
    private int method;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(double timeZone) {
        this.timeZone = timeZone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNameFr() {
        return countryNameFr;
    }

    public void setCountryNameFr(String countryNameFr) {
        this.countryNameFr = countryNameFr;
    }

    public String getCountryNameAr() {
        return countryNameAr;
    }

    public void setCountryNameAr(String countryNameAr) {
        this.countryNameAr = countryNameAr;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }
}
