package com.bridario.live.rongcloud.model;

/**
 * The API's answer envelope {"data": ...}, read with Gson.
 */
public class Result<T> {
    private T data;

    public T getData() {
        return data;
    }
}
