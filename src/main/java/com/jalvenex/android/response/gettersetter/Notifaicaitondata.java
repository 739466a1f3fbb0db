package com.jalvenex.android.response.gettersetter;

/**
 * A sample notification row: an icon drawable, its text and a colour resource.
 */
public class Notifaicaitondata {
    private int image;
    private String text;
    private int color;

    public Notifaicaitondata(int image, String text, int color) {
        this.image = image;
        this.text = text;
        this.color = color;
    }
}
