/*
 * Holder for one dua row, filled and read only through its accessors, with no checks.
 */
package com.valretec.adan.models.douae;

/**
 * One dua. The content may hold the tags of GlobalVariables.baliseList; favorite is 1 for a
 * favorite and 0 otherwise.
 */
public class Douae {
    private int id;
    private String title;
    private String content;
    private String note;
    /**
     * Kept as an int holding 1 or 0. The setter accepts any int without checking, so callers must
     * keep to those two values.
     */
    private int favorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
