package com.norvaza.app.model;

/**
 * The backend's answer: whether the call succeeded, and its payload in result.
 */
public class BaseResponse<T> {
    private boolean succeed;
    private T result;

    public boolean isSucceed() {
        return succeed;
    }

    public T getResult() {
        return result;
    }
}
