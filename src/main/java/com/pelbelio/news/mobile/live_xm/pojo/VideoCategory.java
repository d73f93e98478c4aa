/*
 * A plate as parsed from JSON: the field names are the reply's keys, and only id and name have
 * getters.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * A video plate.
 */
public class VideoCategory {
    private int plate_id;
    private String plate_name;
    private int is_show;

    public int getPlate_id() {
        return plate_id;
    }

    public String getPlate_name() {
        return plate_name;
    }
}
