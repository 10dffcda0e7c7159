/*
 * Serializable holder of one picture's url, width and height, so it can be put into an Intent;
 * both sizes are 0 until set, so a caller computing an aspect ratio must guard against dividing by
 * zero.
 */
package com.entity;

import java.io.Serializable;

/**
 * 明星图片：地址和原图宽高，随 Intent 传给图片预览页。
 */
public class StarPicture implements Serializable {
    private String pic_url;
    private int pic_height;
    private int pic_width;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public int getPic_height() {
        return pic_height;
    }

    public void setPic_height(int pic_height) {
        this.pic_height = pic_height;
    }

    public int getPic_width() {
        return pic_width;
    }

    public void setPic_width(int pic_width) {
        this.pic_width = pic_width;
    }
}
