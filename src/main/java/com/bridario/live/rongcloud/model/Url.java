package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;

/**
 * The anchor's push address, the "url" of the publish answer.
 */
public class Url {
    private String url;

    public String getUrl() {
        return url;
    }

    public static Url fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, Url.class);
    }
}
