package com.valretec.adan.models;

/**
 * One adhan sound of the list: its position, the title shown and the asset name it plays. The
 * played flag marks the row chosen (and previewed) in the list.
 */
public class Athan {
    private int id;
    private String title;
    private String value;
    private boolean isPlayed;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setIsPlayed(boolean isPlayed) {
        this.isPlayed = isPlayed;
    }
}
