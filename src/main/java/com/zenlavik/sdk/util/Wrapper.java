package com.zenlavik.sdk.util;

/**
 * Holds one value, so that a callback can hand it back to its caller.
 */
public class Wrapper<T> {
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
