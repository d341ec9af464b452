/*
 * Holds one verse of the Quran, identified by surah and ayah number, together with its text in
 * Arabic, in eleven other languages and in a phonetic form, each kept in its own field. The type
 * has no logic of its own: it is filled through its setters after the empty constructor runs and
 * read back through the matching getters. Fields that no setter has touched stay at their Java
 * defaults, so an unfilled language reads as null and an unset number reads as 0.
 */
package com.valretec.adan.models.quran;

public class Verses {
    /**
     * The setters accept any int, including zero and negative values; nothing here checks that the
     * number names a real surah.
     */
    private int surahNumber;
    /**
     * Like surahNumber, this is stored unchecked, so the pair can only be trusted as far as the
     * code that fills it.
     */
    private int ayahNumber;
    /**
     * Each content field is independent: setting one language leaves every other language as it
     * was, null if it was never set.
     */
    private String arabicContent;
    private String englishContent;
    private String frenchContent;
    private String turkishContent;
    private String urduContent;
    private String persianContent;
    private String malayContent;
    private String indonesianContent;
    private String dutchContent;
    private String norwegianContent;
    private String swedishContent;
    /**
     * Stored like the other texts and not derived from arabicContent; changing the Arabic text
     * leaves this value unchanged.
     */
    private String phoneticContent;

    /**
     * No field is set here, so a fresh instance has surahNumber 0, ayahNumber 0 and every text
     * null until the setters run.
     */
    public Verses() {
    }

    public int getSurahNumber() {
        return surahNumber;
    }

    public void setSurahNumber(int surahNumber) {
        this.surahNumber = surahNumber;
    }

    public int getAyahNumber() {
        return ayahNumber;
    }

    public void setAyahNumber(int ayahNumber) {
        this.ayahNumber = ayahNumber;
    }

    public String getArabicContent() {
        return arabicContent;
    }

    public void setArabicContent(String arabicContent) {
        this.arabicContent = arabicContent;
    }

    public String getEnglishContent() {
        return englishContent;
    }

    public void setEnglishContent(String englishContent) {
        this.englishContent = englishContent;
    }

    public String getFrenchContent() {
        return frenchContent;
    }

    public void setFrenchContent(String frenchContent) {
        this.frenchContent = frenchContent;
    }

    public String getTurkishContent() {
        return turkishContent;
    }

    public void setTurkishContent(String turkishContent) {
        this.turkishContent = turkishContent;
    }

    public String getUrduContent() {
        return urduContent;
    }

    public void setUrduContent(String urduContent) {
        this.urduContent = urduContent;
    }

    public String getPersianContent() {
        return persianContent;
    }

    public void setPersianContent(String persianContent) {
        this.persianContent = persianContent;
    }

    public String getMalayContent() {
        return malayContent;
    }

    public void setMalayContent(String malayContent) {
        this.malayContent = malayContent;
    }

    public String getIndonesianContent() {
        return indonesianContent;
    }

    public void setIndonesianContent(String indonesianContent) {
        this.indonesianContent = indonesianContent;
    }

    public String getDutchContent() {
        return dutchContent;
    }

    public void setDutchContent(String dutchContent) {
        this.dutchContent = dutchContent;
    }

    public String getNorwegianContent() {
        return norwegianContent;
    }

    public void setNorwegianContent(String norwegianContent) {
        this.norwegianContent = norwegianContent;
    }

    public String getSwedishContent() {
        return swedishContent;
    }

    public void setSwedishContent(String swedishContent) {
        this.swedishContent = swedishContent;
    }

    public String getPhoneticContent() {
        return phoneticContent;
    }

    public void setPhoneticContent(String phoneticContent) {
        this.phoneticContent = phoneticContent;
    }

    @Override
    public String toString() {
        // Every field is printed, so with all twelve texts filled the result can be very long; a
        // text that was never set prints as 'null' inside the quotes, for example
        // englishContent='null'.
        return "Verses{" +
                "surahNumber=" + surahNumber +
                ", ayahNumber=" + ayahNumber +
                ", arabicContent='" + arabicContent + '\'' +
                ", englishContent='" + englishContent + '\'' +
                ", frenchContent='" + frenchContent + '\'' +
                ", turkishContent='" + turkishContent + '\'' +
                ", urduContent='" + urduContent + '\'' +
                ", persianContent='" + persianContent + '\'' +
                ", malayContent='" + malayContent + '\'' +
                ", indonesianContent='" + indonesianContent + '\'' +
                ", dutchContent='" + dutchContent + '\'' +
                ", norwegianContent='" + norwegianContent + '\'' +
                ", swedishContent='" + swedishContent + '\'' +
                ", phoneticContent='" + phoneticContent + '\'' +
                '}';
    }
}
