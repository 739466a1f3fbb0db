package com.jalvenex.android.connectionService;

/**
 * Delivery state of a chat row; DatabaseHelper stores getValue() and reads it back with fromInteger.
 */
public enum Status {
    SENDING(0), SEND(1);

    private final int value;

    Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Status fromInteger(int value) {
        return value == SENDING.value ? SENDING : SEND;
    }
}
