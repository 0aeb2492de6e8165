package com.bridario.live.rongcloud.model;

import java.util.List;

/**
 * The user's gift bag from /api/mybag: its gifts and bonus points.
 */
public class GiftData {
    private List<GiftItem> item;
    private int bonusPoint;

    public List<GiftItem> getItem() {
        return item;
    }

    public int getBonusPoint() {
        return bonusPoint;
    }
}
