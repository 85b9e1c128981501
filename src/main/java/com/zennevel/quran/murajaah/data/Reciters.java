package com.zennevel.quran.murajaah.data;

/**
 * Holds one reciter row: id is its one-based position in the list, subfolder names its audio
 * folder on the server and in the local cache.
 */
public class Reciters {
    private int id;
    private String subfolder;
    private String name;
    private String sort_name;
    private String bitrate;

    public Reciters(int id, String subfolder, String name, String sort_name, String bitrate) {
        this.id = id;
        this.subfolder = subfolder;
        this.name = name;
        this.sort_name = sort_name;
        this.bitrate = bitrate;
    }

    public String getSubfolder() {
        return subfolder;
    }

    public String getSort_name() {
        return sort_name;
    }
}
