package com.bridario.live.rongcloud.model;

/**
 * One gift of the bag; type 0 gifts can be sent in the live room.
 */
public class GiftItem {
    private int id;
    private String name;
    private int count;
    private int type;
    private String image_url_normal;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public String getImage_url_normal() {
        return image_url_normal;
    }
}
