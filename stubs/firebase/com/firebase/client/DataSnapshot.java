// Stand-in for Firebase's DataSnapshot of com.firebase.client (see Firebase.java): one child's value.
package com.firebase.client;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
