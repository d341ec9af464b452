package com.valretec.adan.models;

/**
 * One tasbih row: the words to repeat, an optional note and how many times are left.
 */
public class Tasbih {
    private String content;
    private String note;
    private int count;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
