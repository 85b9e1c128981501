/*
 * Mutable triple of strings, a key, a value and a description, with no validation and no equality
 * or hashing of its own.
 */
package com.zennevel.quran.murajaah.data;

public class Keyvalue {

    /**
     * All three fields stay null until they are set.
     */
    public Keyvalue(){

    }

    public Keyvalue( String col_key, String col_value, String col_descriptions){
        this.col_key = col_key;
        this.col_value = col_value;
        this.col_descriptions = col_descriptions;
    }
    /**
     * Nothing enforces a unique or non-null key here.
     */
    private String col_key;
    private String col_value;
    private String col_descriptions;

    public String getCol_key() {
        return col_key;
    }
    public void setCol_key(String col_key) {
        this.col_key = col_key;
    }
    public String getCol_value() {
        return col_value;
    }
    public void setCol_value(String col_value) {
        this.col_value = col_value;
    }
    public String getCol_descriptions() {
        return col_descriptions;
    }
    public void setCol_descriptions(String col_descriptions) {
        this.col_descriptions = col_descriptions;
    }


}
