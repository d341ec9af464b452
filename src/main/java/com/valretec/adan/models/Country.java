/*
 * Holder for one country row, filled by setters. Only the code and the three names can be read
 * back, since id and method have setters but no getters.
 */
package com.valretec.adan.models;

/**
 * One row of Locations.db's countries, listed by the manual location search.
 */
public class Country {
    private int id;
    private String countryCode;
    private String countryName;
    private String countryNameFr;
    private String countryNameAr;
    private int method;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Links a country to its cities: SearchManualLocationActivity passes it to
     * LocationHelper.findCityByCountry, page by page.
     */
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

    public void setMethod(int method) {
        this.method = method;
    }
}
