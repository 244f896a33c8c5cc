/*
 * Plain mutable holder for a picture's list position and on-screen bounds, filled through its
 * setters and read back through its getters. It holds no logic, and being Serializable lets the
 * whole object be passed along as one value.
 */
package com.jd.lib.icssdk.v2.model.entity;

import java.io.Serializable;

/**
 * Place and size of a picture on screen, handed to the image preview so it can open from there.
 */
public class ImagePositionInfo implements Serializable {
    /**
     * All five values start at 0 until their setters run, so a reader cannot tell an unset field
     * from a real zero, such as a picture at the left edge.
     */
    private int position;
    private int imageX;
    private int imageY;
    private int imageWidth;
    private int imageHeight;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getImageX() {
        return imageX;
    }

    public void setImageX(int imageX) {
        this.imageX = imageX;
    }

    public int getImageY() {
        return imageY;
    }

    public void setImageY(int imageY) {
        this.imageY = imageY;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
