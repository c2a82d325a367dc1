// Stand-in for Firebase's DataSnapshot of com.firebase.client (see Firebase.java): one child's value.
package com.firebase.client;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
