/*
 * Holder for one surah row, filled and read through accessors with no checks.
 */
package com.valretec.adan.models.quran;

/**
 * One row of the surah table: its number, names, verse count and a short description in Arabic
 * and in English.
 */
public class Surah {
    /**
     * The surah's own number: SurahFragment hands it to the activity, and VersesFragment uses it
     * to fetch the verses. It need not match a list position.
     */
    private int number;
    private String nameAr;
    private String name;
    /**
     * Number of verses as read from the row; nothing here ties it to the verses VersesFragment
     * loads.
     */
    private int ayahCount;
    private String infoAr;
    private String info;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAyahCount() {
        return ayahCount;
    }

    public void setAyahCount(int ayahCount) {
        this.ayahCount = ayahCount;
    }

    public String getInfoAr() {
        return infoAr;
    }

    public void setInfoAr(String infoAr) {
        this.infoAr = infoAr;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
