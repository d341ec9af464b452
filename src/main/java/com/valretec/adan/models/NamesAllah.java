package com.valretec.adan.models;

/**
 * One of the names of Allah with its meaning. The favorite mark lives only in this object: it is
 * not stored in the database.
 */
public class NamesAllah {
    private int id;
    private String name;
    private String tafsir;
    private boolean favorite = false;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTafsir() {
        return tafsir;
    }

    public void setTafsir(String tafsir) {
        this.tafsir = tafsir;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
