/*
 * Mutable holder for one record of four int identifiers, a page number and two strings. It is
 * filled either all at once through the seven-argument constructor or field by field through
 * setters. No value is validated or derived, so each getter returns exactly what was last stored.
 */
package com.zennevel.quran.murajaah.data;

public class DataAyat {
    private int aya_id;
    private int aya_number;
    private int sura_id;
    private int juz_id;

    /**
     * Leaves every int at 0 and every String at null until the setters run.
     */
    public DataAyat() {
    }

    /**
     * The argument order differs from the field order: the text comes third, between aya_number
     * and sura_id, and the translation comes last. A positional call therefore reads (aya_id,
     * aya_number, text, sura_id, juz_id, page_number, translation).
     */
    public DataAyat(int aya_id, int aya_number, String aya_text, int sura_id, int juz_id, int page_number, String translation_aya_text) {
        this.aya_id = aya_id;
        this.aya_number = aya_number;
        this.sura_id = sura_id;
        this.juz_id = juz_id;
        this.page_number = page_number;
        this.aya_text = aya_text;
        this.translation_aya_text = translation_aya_text;
    }

    /**
     * Placing these fields after the constructor changes nothing, because they have no
     * initialisers and the constructor's assignments set them.
     */
    private int page_number;
    private String aya_text;
    private String translation_aya_text;

    public int getAya_id() {
        return aya_id;
    }

    public void setAya_id(int aya_id) {
        this.aya_id = aya_id;
    }

    public int getAya_number() {
        return aya_number;
    }

    public void setAya_number(int aya_number) {
        this.aya_number = aya_number;
    }

    public int getJuz_id() {
        return juz_id;
    }

    public void setJuz_id(int juz_id) {
        this.juz_id = juz_id;
    }

    public int getPage_number() {
        return page_number;
    }

    public void setAya_text(String aya_text) {
        this.aya_text = aya_text;
    }

    public int getSura_id() {
        return sura_id;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    public String getAya_text() {
        return aya_text;
    }

    public void setSura_id(int sura_id) {
        this.sura_id = sura_id;
    }

    public String getTranslation_aya_text() {
        return translation_aya_text;
    }

    public void setTranslation_aya_text(String translation_aya_text) {
        this.translation_aya_text = translation_aya_text;
    }
}
