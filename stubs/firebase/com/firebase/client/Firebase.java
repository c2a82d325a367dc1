// Stand-in for Firebase's realtime database client (com.firebase.client), which needs Firebase's
// service. It keeps the app's one database as an in-memory tree keyed by path (the URL's host is
// dropped), shared with the com.google.firebase.database stand-in. Listeners are called on the
// main looper, as the real client does.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Firebase {
    private static final Map<String, LinkedHashMap<String, Object>> tree = new HashMap<>();
    private static final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private static long lastKey = 0;

    private final String path;
    private final String key;

    public Firebase(String url) {
        this(url.replaceFirst("^[a-z]+://[^/]*", "").replaceAll("^/+|/+$", ""), null);
    }

    private Firebase(String path, String key) {
        this.path = path;
        this.key = key;
    }

    public static void setAndroidContext(Context context) {
    }

    public Firebase push() {
        synchronized (Firebase.class) {
            return new Firebase(path, String.format("-K%015d", ++lastKey));
        }
    }

    public String getKey() {
        return key;
    }

    public void setValue(Object value) {
        List<ChildEventListener> called;
        synchronized (Firebase.class) {
            tree.computeIfAbsent(path, p -> new LinkedHashMap<>()).put(key, value);
            called = new ArrayList<>(listeners.getOrDefault(path, new ArrayList<>()));
        }
        for (ChildEventListener listener : called) {
            post(listener, value, null);
        }
    }

    public void addChildEventListener(ChildEventListener listener) {
        List<Map.Entry<String, Object>> present;
        synchronized (Firebase.class) {
            listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
            present = new ArrayList<>(tree.getOrDefault(path, new LinkedHashMap<>()).entrySet());
        }
        for (Map.Entry<String, Object> child : present) {
            post(listener, child.getValue(), child.getKey());
        }
    }

    public void removeValue() {
        synchronized (Firebase.class) {
            tree.remove(path);
        }
    }

    /**
     * Raises onChildAdded on the main looper; a child that was already there when the listener
     * came (existingKey) is passed on only if it has not been removed by then.
     */
    private void post(final ChildEventListener listener, final Object value, final String existingKey) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (Firebase.class) {
                if (existingKey != null && !tree.getOrDefault(path, new LinkedHashMap<>()).containsKey(existingKey)) {
                    return;
                }
            }
            listener.onChildAdded(new DataSnapshot(value), null);
        });
    }
}
