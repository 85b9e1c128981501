/*
 * Mutable holder for one indexed entry made of two ints, a count and three strings. It is set
 * through a six-argument constructor or through individual setters, and no field is checked
 * against another or computed.
 */
package com.zennevel.quran.murajaah.data;

public class IndexSurah {
    /**
     * surah_id and surah_no are stored independently, and nothing keeps them equal or ordered.
     */
    private int surah_id;
    private int surah_no;
    private String surah_text;
    private String surah_arabic;
    /**
     * This is a plain stored count that nothing here ties to any collection of records, so it
     * stays at whatever the caller supplied.
     */
    private int surah_numofayah;
    private String surah_terjemahan;

    /**
     * Leaves the ints at 0 and the strings at null, for code that fills the fields one setter at a
     * time.
     */
    public IndexSurah() {
    }

    /**
     * The parameters follow the field declaration order exactly.
     */
    public IndexSurah(int surah_id, int surah_no, String surah_text, String surah_arabic, int surah_numofayah, String surah_terjemahan) {

        this.surah_id = surah_id;
        this.surah_no = surah_no;
        this.surah_text = surah_text;
        this.surah_arabic = surah_arabic;
        this.surah_numofayah = surah_numofayah;
        this.surah_terjemahan = surah_terjemahan;

    }

    public int getSurah_id() {
        return surah_id;
    }

    public void setSurah_id(int surah_id) {
        this.surah_id = surah_id;
    }

    public int getSurah_no() {
        return surah_no;
    }

    public void setSurah_no(int surah_no) {
        this.surah_no = surah_no;
    }

    public String getSurah_text() {
        return surah_text;
    }

    public void setSurah_text(String surah_text) {
        this.surah_text = surah_text;
    }

    public String getSurah_arabic() {
        return surah_arabic;
    }

    public void setSurah_arabic(String surah_arabic) {
        this.surah_arabic = surah_arabic;
    }

    public int getSurah_numofayah() {
        return surah_numofayah;
    }

    public void setSurah_numofayah(int surah_numofayah) {
        this.surah_numofayah = surah_numofayah;
    }

    public String getSurah_terjemahan() {
        return surah_terjemahan;
    }

    public void setSurah_terjemahan(String surah_terjemahan) {
        this.surah_terjemahan = surah_terjemahan;
    }
}
