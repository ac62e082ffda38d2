/*
 * Has no setters and no constructor taking values, so its fields are set only by reflective JSON
 * parsing; a missing key leaves 0 or false.
 */
package com.valralio.photoframeshq.model;

/**
 * One entry of the frame JSON: position indexes the frame arrays in TextData, and visibility
 * false marks a locked frame.
 */
public class NaiveUser {
    private int position;
    private boolean visibility;

    public int getPosition() {
        return position;
    }

    public boolean getVisibility() {
        return visibility;
    }
}
